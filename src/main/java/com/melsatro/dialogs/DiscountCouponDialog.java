/*
 * Asks the user for a discount coupon, optionally prefilled with an earlier entry, and hands a
 * non-empty entry to a DiscountCouponListener. onCreateView wires the two buttons and the text
 * field. A TextWatcher keeps userSpecialCouponInput in step with the field, so the validate click
 * reads that string rather than the view. Validate either shows a toast for an empty entry or
 * passes the entry on and dismisses; cancel dismisses without calling the listener. Back press and
 * outside taps cannot cancel the dialog.
 */
package com.melsatro.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsatro.R;
import com.melsatro.utils.TextUtils;

public class DiscountCouponDialog extends BaseDialogFragment {

    private final DiscountCouponListener listener;
    /**
     * Earlier coupon shown as prefill; null or empty leaves the field blank.
     */
    private String previousCouponInput;
    /**
     * Mirrors the edit text: the prefilled coupon, then every change through the watcher.
     */
    private String userSpecialCouponInput = "";
    private EditText editTextCouponInput;
    private Button buttonCancel;
    private Button buttonValidate;

    /**
     * Used by the system to recreate the dialog. The listener cannot be kept, so the recreated
     * dialog closes.
     */
    public DiscountCouponDialog() {
        this(null, null);
    }

    public DiscountCouponDialog(DiscountCouponListener listener, String previousCouponInput) {
        this.listener = listener;
        this.previousCouponInput = previousCouponInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check also keeps the validate click from reaching a null listener, since that click
        // calls it without a check of its own.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is used as an embedded view rather than as a dialog,
        // so the title is set only in the dialog case.
        if(getDialog() != null){
            getDialog().setTitle("Ingresar cupón de descuento");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_discout_coupon,container,false);
        editTextCouponInput = rootView.findViewById(R.id.edit_text_coupon_input);
        buttonCancel = rootView.findViewById(R.id.button_cancel);
        buttonValidate = rootView.findViewById(R.id.button_validate);
        setupCancelButton();
        setupValidateButton();
        setupEditTextCouponInput();
        setCancelable(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the input field exists by the time it takes focus.
        editTextCouponInput.requestFocus();
    }

    private void setupCancelButton(){
        buttonCancel.setOnClickListener(view -> dismiss());
    }

    private void setupValidateButton(){
        buttonValidate.setOnClickListener(view -> {
            // An empty mirror string, as after the user clears a prefilled field, shows a short
            // toast and keeps the dialog open. The toast needs the dialog's context, so none is
            // shown without one.
            if(TextUtils.isNullOrEmpty(userSpecialCouponInput)){
                if(getDialog() != null && getDialog().getContext() != null) Toast.makeText(getDialog().getContext(),"Error. El campo cupón está vacío.",Toast.LENGTH_SHORT).show();
            } else {
                listener.sendUserCouponInput(userSpecialCouponInput);
                dismiss();
            }
        });
    }

    private void setupEditTextCouponInput(){
        // The prefill happens before the watcher is added, so it sets userSpecialCouponInput
        // itself.
        if(!TextUtils.isNullOrEmpty(previousCouponInput)){
            editTextCouponInput.setText(previousCouponInput);
            userSpecialCouponInput = previousCouponInput;
        }
        editTextCouponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any empty text is stored as "", so the validate check treats it as empty.
                if(!TextUtils.isNullOrEmpty(charSequence.toString())){
                    userSpecialCouponInput = charSequence.toString();
                } else {
                    userSpecialCouponInput = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

}
