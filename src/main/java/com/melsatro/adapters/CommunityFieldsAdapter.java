/*
 * Builds one form row per validation field of a community and writes what the user enters into the
 * shared values list of name/value pairs, keyed by each field's code. getView picks the row type:
 * a field with more than one possible value becomes a dropdown, and any other field becomes a text
 * box checked against the field's regular expression. setUpSpinner and setUpTextField both attach
 * listeners that report changes through replaceOrAddValue. The caller therefore reads the answers
 * from the list it passed in once the user has edited the form.
 */
package com.melsatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.entities.CampoValidacion;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.NameValue;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CommunityFieldsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    /**
     * Caller-owned list of NameValue pairs, one per field code once that field has been touched;
     * this adapter updates it in place and never clears it, so it outlives rebuilt rows.
     */
    private List values;

    private Comunidad community;

    public CommunityFieldsAdapter(Activity activity, Comunidad community, List values) {
        this.community = community;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.values = values;
    }

    @Override
    public int getCount() {
        // A community with no validation fields gives zero rows rather than a failure.
        if(community.getCamposValidacion() == null){
            return 0;
        }

        return community.getCamposValidacion().size();
    }

    @Override
    public Object getItem(int position) {
        return (community.getCamposValidacion() != null && community.getCamposValidacion().size() != 0)?community.getCamposValidacion().get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        // The field's own id serves as the row id; the position is returned only when there are no
        // fields.
        return (community.getCamposValidacion() != null && community.getCamposValidacion().size() > 0)?community.getCamposValidacion().get(position).getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CampoValidacion field = community.getCamposValidacion().get(position);

        // A new row is inflated on every call instead of reusing convertView, so each row gets
        // fresh listeners. A stored choice comes back through the spinner preselection, but the
        // text box is not refilled from values.
        View v = inflater.inflate(R.layout.item_community_field, null);

        // If there are possible values, it means is a Type Combo
        if(field.getValoresPosibles() != null && field.getValoresPosibles().size() > 1){
            // Setup dropdown
            setUpSpinner(field, v, position);
        }else{
            // Simple Text Field
            setUpTextField(v, field);
        }

        // The field is kept as the row's tag so code holding the view can tell which field it
        // edits.
        v.setTag(field);

        return v;
    }


    private void setUpTextField(View v, final CampoValidacion validationField) {
        TextInputLayout fieldContainer = v.findViewById(R.id.community_validation_field_container);
        Spinner fieldType = v.findViewById(R.id.community_validation_type);

        fieldContainer.setHint(validationField.getDescripcion());

        fieldContainer.setVisibility(View.VISIBLE);
        fieldType.setVisibility(View.GONE);

        final EditText inputField = v.findViewById(R.id.community_validation_input);
        final TextView wrongInput = v.findViewById(R.id.community_validation_wrong_input);

        // A field-specific error message wins; a blank one falls back to the generic resource
        // text.
        if(StringUtils.isNotBlank(validationField.getMensajeError())) {
            wrongInput.setText(validationField.getMensajeError());
        } else {
            wrongInput.setText(R.string.communities_wrong_input);
        }

        // Compiled once per row, and used with matches(), so the whole input must fit the pattern,
        // not just part of it: for a pattern \d{3}, "123" passes and "1234" fails.
        final Pattern pattern = Pattern.compile(validationField.getValidacion());

        inputField.addTextChangedListener(new TextWatcher() {

            /**
             * Method to validate the string
             *
             * @param text string to validate
             * @return true if valid, else false
             */
            private boolean isValid(CharSequence text) {
                 return pattern.matcher(text).matches();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text counts as valid, so clearing the box stores an empty value and hides
                // the error. Typed text that fails the pattern leaves the last stored value
                // unchanged and does not show the error yet.
                if (isValid(s) || StringUtils.isBlank(s)) {
                    replaceOrAddValue(validationField.getCodigo(), s.toString());
                    if(wrongInput.getVisibility() != View.GONE){
                        wrongInput.setVisibility(View.GONE);
                    }
                }
            }
        });

        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus, the error appears only for non-blank text that fails the
                    // pattern. The text is stored whatever the outcome, so the values list can
                    // hold a non-matching entry alongside a visible error.
                    if (!StringUtils.isBlank(inputField.getText()) && !pattern.matcher(inputField.getText()).matches()) {
                        wrongInput.setVisibility(View.VISIBLE);
                    }
                    replaceOrAddValue(validationField.getCodigo(), ((TextView)v).getText().toString());
                }
            }
        });

        // The field's type supplies the keyboard input type for the box.
        inputField.setInputType(validationField.getTipo().inputType);
    }

    private void setUpSpinner(final CampoValidacion campoValidacion, View v, int position){
        LinearLayout textFieldContainer = v.findViewById(R.id.community_validation_textfield_container);
        textFieldContainer.setVisibility(View.GONE);

        // Setup dropdown
        ArrayAdapter<NameValue> adapter = new ArrayAdapter<>(v.getContext(), R.layout.spinner_mask_item, campoValidacion.getValoresPosibles());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner validationType = v.findViewById(R.id.community_validation_type);
        validationType.setAdapter(adapter);

        validationType.setVisibility(View.VISIBLE);

        // A rebuilt row shows the option already stored for this field.
        for (Object value : values) {
            // Finds the stored pair by field code, then selects the option whose value equals the
            // stored value; StringUtils.equals also treats two nulls as equal.
            if (((NameValue) value).getName().equals(campoValidacion.getCodigo())) {
                for (int i = 0; i < campoValidacion.getValoresPosibles().size(); i++) {
                    if (StringUtils.equals(campoValidacion.getValoresPosibles().get(i).getValue(), ((NameValue) value).getValue())) validationType.setSelection(i);
                }
            }
        }

        validationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection, so the shown option's value is
                // stored once the row is laid out.
                final String typeMaskValue = campoValidacion.getValoresPosibles().get(position).getValue();

                replaceOrAddValue(campoValidacion.getCodigo(), typeMaskValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Updates the first pair whose name equals code, or appends a new pair if none does, so each
     * code keeps a single entry as long as the list started without duplicates.
     */
    private void replaceOrAddValue(String code, String newValue){
        boolean existing = false;

        for (Object value : values) {
            NameValue nameValue = (NameValue) value;

            if(nameValue.getName().equals(code)){
                nameValue.setValue(newValue);
                existing = true;

                break;
            }
        }

        if(!existing){
            values.add(new NameValue(code, newValue));
        }
    }
}
