/*
 * Shows the requirements for travelling minors in a dialog, both title and body taken from string
 * resources and rendered as HTML. It reuses the terms layout and its text view, with tappable
 * links. Nothing is fetched or saved, so a recreated dialog simply renders the resources again.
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

import com.melsatro.R;

public class UnderageRequirementsDialog extends DialogFragment {
    private Dialog _dialog;
    private TextView _requirementsText;

    public static UnderageRequirementsDialog newInstance() throws CloneNotSupportedException {
        return new UnderageRequirementsDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tyc, container, false);

        _dialog = getDialog();

        // The dialog's own title view is made multi-line before the title is set, so a long title
        // wraps instead of being cut to one line.
        TextView title = _dialog.findViewById(android.R.id.title);
        title.setSingleLine(false);

        _dialog.setTitle(Html.fromHtml(getResources().getString(R.string.payment_data_underage_requirements_title)));

        _requirementsText = view.findViewById(R.id.tyc_text);
        _requirementsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Links in the resource HTML are tappable because the movement method is set first.
        _requirementsText.setText(Html.fromHtml(getResources().getString(R.string.payment_data_underage_requirements_text)));

        return view;
    }
}
