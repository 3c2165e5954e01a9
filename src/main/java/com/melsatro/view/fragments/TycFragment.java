/*
 * Shows terms and conditions as HTML with tappable links, loading the text through BusinessModel
 * only when no saved copy exists. getTycText turns the flow's progress indicator on and both
 * callbacks turn it off. A null response or an error shows a fixed error string and leaves
 * _tycContent null, so the text is requested again on recreation.
 */
package com.melsatro.view.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melsatro.R;
import com.melsatro.entities.TextosAuxiliares;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.SimpleFlow;

public class TycFragment extends BaseFragment<SimpleFlow> {

    TextView _tycTxt;

    private String _tycContent;

    @Override
    public void onSaveInstanceState(Bundle outState){
        // A null content is saved as well and reads back as null, which leads to a new request.
        outState.putString("tycText", _tycContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help_detail, container, false);

        _tycTxt = view.findViewById(R.id.help_detail_text);
        _tycTxt.setMovementMethod(LinkMovementMethod.getInstance());

        if ((savedInstanceState != null) && savedInstanceState.containsKey("tycText")) {
            _tycContent = savedInstanceState.getString("tycText");
        }

        // Restored content is rendered at once; otherwise the request fills the view when it
        // completes.
        if (_tycContent == null)
            getTycText();
        else
            _tycTxt.setText(Html.fromHtml(_tycContent));

        return view;

    }

    /*****************
     * Web Requests
     ****************/

    private void getTycText() {
        // Captured up front so the callbacks can look up the error string after the request
        // returns.
        final FragmentActivity activity = getActivity();
        _flow.showProgress(true);

        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getTermsAndConditions(new ModelServiceResponse<TextosAuxiliares>() {
            @Override
            public void onSuccess(TextosAuxiliares response) {

                if (response != null) {
                    // Keeping the raw HTML lets onSaveInstanceState store it for the next
                    // recreation.
                    _tycContent = response.getAuxiliar();
                    _tycTxt.setText(Html.fromHtml(_tycContent));
                } else {
                    _tycTxt.setText(activity.getResources().getString(R.string.tyc_error_text));
                }
                _flow.showProgress(false);
            }

            @Override
            public void onError(String error) {
                _tycTxt.setText(activity.getResources().getString(R.string.tyc_error_text));
                _flow.showProgress(false);
            }
        });
    }
}
