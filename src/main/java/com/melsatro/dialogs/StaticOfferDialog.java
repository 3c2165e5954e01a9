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

import com.melsatro.R;
import com.melsatro.entities.StaticOffer;

/**
 * Shows a static offer's HTML detail with clickable links. The offer is kept in saved state under
 * "staticOffer".
 */
public class StaticOfferDialog extends DialogFragment {
    private Dialog _dialog;

    private TextView _textView;
    private StaticOffer _staticOffer;

    /**
     * Used by the system to recreate the dialog; the offer then comes from saved state.
     */
    public StaticOfferDialog() {
    }

    public StaticOfferDialog(StaticOffer staticOffer) {
        this._staticOffer = staticOffer;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putParcelable("staticOffer",this._staticOffer);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_static_offer, container, false);
        // After recreation, the saved offer replaces the one held by the instance before its title
        // and HTML are shown.
        if (savedInstanceState != null && savedInstanceState.containsKey("staticOffer")) {
            this._staticOffer = savedInstanceState.getParcelable("staticOffer");
        }
        _dialog = getDialog();
        _dialog.setTitle(_staticOffer.getDetailTitle());
        this._textView = rootView.findViewById(R.id.offer_html);
        // Lets taps on links inside the HTML text be followed.
        this._textView.setMovementMethod(LinkMovementMethod.getInstance());

        this._textView.setText(Html.fromHtml(_staticOffer.getHtmlDetail()));

        return rootView;
    }
}
