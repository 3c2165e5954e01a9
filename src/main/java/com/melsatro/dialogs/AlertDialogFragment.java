/*
 * Builds an AppCompat AlertDialog from the fields the chosen constructor fills.
 * onSaveInstanceState writes the title, the message and a flag telling whether any click handler
 * existed, and onCreate reads them back. onCreateDialog turns the fields into one builder chain,
 * and show adjusts the message TextView after the fragment is shown. Button texts, icon and
 * autoLink are not saved, so a recreated dialog without handlers comes back with only its title,
 * message and default OK button.
 */
package com.melsatro.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.melsatro.R;

/**
 * Dialog fragment whose title, message, buttons and icon are all fixed by the constructor. Only
 * the title, icon and negative button are optional. The system recreates it with the no-argument
 * constructor and the title and message kept in saved state; the button handlers cannot be kept,
 * so a recreated dialog that had them closes.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private String message;
    private String title;
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonHandler;
    private String negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonHandler;
    private Integer icon;
    /**
     * Read only by show, so setAutoLink has to be called before show for links to appear.
     */
    private boolean autoLink = false;

    public AlertDialogFragment() {
    }

    public AlertDialogFragment(String title, String message) {
        this.message = message;
        this.title = title;
    }

    public AlertDialogFragment(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonHandler, Integer icon) {
        this.message = message;
        this.title = title;
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonHandler = positiveButtonHandler;
        this.icon = icon;
    }

    public AlertDialogFragment(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonHandler,
                               String negativeButtonText, DialogInterface.OnClickListener negativeButtonHandler, Integer icon) {
        this.message = message;
        this.title = title;
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonHandler = positiveButtonHandler;
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonHandler = negativeButtonHandler;
        this.icon = icon;
    }

    public void setAutoLink(boolean autoLink) {
        this.autoLink = autoLink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            if (savedInstanceState.getBoolean("handlers")) {
                dismiss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("message", message);
        // For example, a dialog built with only a title and message saves false here and is
        // rebuilt, while one with just a negative handler saves true and is dismissed on
        // recreation.
        outState.putBoolean("handlers", positiveButtonHandler != null || negativeButtonHandler != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setCancelable(false);

        // Without a positive handler the button always carries the localized OK text and just
        // cancels the dialog, so positiveButtonText is ignored in that case; with a handler, the
        // given text and handler are used as they are.
        if (positiveButtonHandler == null) {
            builder.setPositiveButton(getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setPositiveButton(positiveButtonText, positiveButtonHandler);
        }

        // The negative button exists only when its text is non-null; its handler may be null, and
        // the click then just closes the dialog, as AlertDialog does after any button.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonHandler);
        }

        if (icon != null) {
            builder.setIcon(icon);
        }

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        // The message view is looked up only if a dialog already exists right after super.show
        // returns; otherwise neither adjustment below is applied.
        if(this.getDialog() != null){
            TextView textView = this.getDialog().findViewById(android.R.id.message);

            // The larger 18sp message text applies to the plain informational form, the one whose
            // OK button has no handler.
            if(positiveButtonHandler == null){
                textView.setTextSize(18);
            }

            // Linkify.ALL turns web address, email and phone number patterns, among others, in the
            // message into clickable links.
            if(autoLink){
                Linkify.addLinks(textView, Linkify.ALL);
                textView.setLinksClickable(true);
            }
        }
    }

    public boolean isShowing() {
        return getDialog().isShowing();
    }

}
