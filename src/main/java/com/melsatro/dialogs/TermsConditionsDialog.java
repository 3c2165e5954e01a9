/*
 * Shows the terms and conditions as HTML with tappable links in a dialog. onCreateView reuses text
 * kept in saved state under "tycContent" if there is any. Otherwise getTyCText asks BusinessModel
 * for the text and renders the answer. A failed request shows a resource error message in its
 * place. Once text has arrived, a recreated dialog re-renders it without a second request.
 */
package com.melsatro.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melsatro.R;
import com.melsatro.entities.TextosAuxiliares;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;

public class TermsConditionsDialog extends DialogFragment {

    private Dialog _dialog;
    private TextView _tycText;
    /**
     * Raw HTML of the terms; null until restored from saved state or received from the model.
     */
    private String _tycContent;

    public static TermsConditionsDialog newInstance() throws CloneNotSupportedException {
        return new TermsConditionsDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved even while null, so a dialog recreated before the answer arrives finds no key
        // value and fetches again.
        outState.putString("tycContent", _tycContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tyc, container, false);

        _dialog = getDialog();
        _dialog.setTitle(R.string.tyc_title);

        _tycText = view.findViewById(R.id.tyc_text);
        // Without this movement method, links inside the HTML would be drawn but not respond to
        // taps.
        _tycText.setMovementMethod(LinkMovementMethod.getInstance());

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("tycContent")) {
                _tycContent = savedInstanceState.getString("tycContent");
            }
        }

        // Null here means neither saved state nor an earlier answer supplied the text, so the
        // model request is the only source.
        if (_tycContent == null) {
            getTyCText();
        } else {
            _tycText.setText(Html.fromHtml(_tycContent));
        }

        return view;
    }

    private void getTyCText() {
        // Captured when the request starts, so onError reads the error string from the activity
        // that made the request.
        final FragmentActivity parentActivity = getActivity();
        // The first argument to getInstance is null here, while the service dialogs pass their
        // BuyFlow.
        BusinessModel model = BusinessModel.getInstance(null, getActivity().getBaseContext());

        model.getTermsAndConditions(new ModelServiceResponse<TextosAuxiliares>() {
            @Override
            public void onSuccess(TextosAuxiliares tycTextos) {
                // Stored before rendering so onSaveInstanceState can keep it across recreation.
                _tycContent = tycTextos.getAuxiliar();
                _tycText.setText(Html.fromHtml(_tycContent));
            }

            @Override
            public void onError(String mensaje) {
                _tycText.setText(parentActivity.getResources().getString(R.string.tyc_error_text));
            }
        });
    }
}
