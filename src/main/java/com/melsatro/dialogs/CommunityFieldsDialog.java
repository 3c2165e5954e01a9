/*
 * Collects the values a Comunidad needs for validation and passes them to a CommunityValidator.
 * onCreateView reads the community and the request data from the arguments and takes the target
 * fragment as listener. It then creates one empty name/value pair per validation field code and
 * gives that list to both the request data and the list adapter. Accept runs the validator on the
 * request data without dismissing; Cancel notifies the listener and dismisses. onStart uses the
 * community for the title, so it relies on onCreateView having set it first.
 */
package com.melsatro.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.melsatro.R;
import com.melsatro.adapters.CommunityFieldsAdapter;
import com.melsatro.entities.CampoValidacion;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.NameValue;
import com.melsatro.utils.CommunityValidator;
import com.melsatro.utils.dto.VerificarComunidadRequestBuilderDTO;

import java.util.ArrayList;

public class CommunityFieldsDialog  extends BaseDialogFragment {
    private Comunidad community;
    private CommunityValidator communityValidator;
    private CommunityValidator.CommunitiesFieldsDialogListener listener;
    private ArrayList<NameValue> values = new ArrayList<>();
    /**
     * Request data read from the "builderData" argument; the Accept button runs the validator on
     * this object.
     */
    private VerificarComunidadRequestBuilderDTO data;

    public CommunityFieldsDialog() {}

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setTitle(community.getDescripcion());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // Three setups are rejected with IllegalArgumentException: missing arguments or community,
        // missing context or builderData, and no host activity. The assignments inside the
        // conditions are what fill the community and data fields.
        if(getArguments() == null || (community = getArguments().getParcelable("community")) == null){
            throw new IllegalArgumentException("No se encontró la comunidad dentro de los argumentos para validar las comunidades en el dialog o no se recibieron argumentos.");
        }

        if(getContext() != null && (data = getArguments().getParcelable("builderData")) != null){
            if(getActivity() != null) {
                // loadListener runs here, so a missing target fragment also fails before any view
                // is inflated.
                communityValidator = new CommunityValidator(loadListener(), getContext());
            } else{
                throw new IllegalArgumentException("No se pueden validar las comunidades con el dialog sin una actividad");
            }
        } else {
            throw new IllegalArgumentException("El dialog no tiene contexto o no se encontró la data necesaria para validar las comunidades en los argumentos " +
                    "recibidos.");
        }

        fillAndSetValues();
        View rootView = inflater.inflate(R.layout.fragment_community_fields, container,false);
        CommunityFieldsAdapter adapter = new CommunityFieldsAdapter(getActivity(), community,values);
        ListView communityFieldsList = rootView.findViewById(R.id.community_fields_list);
        communityFieldsList.setAdapter(adapter);
        setUpAcceptButton(rootView);
        setUpCancelButton(rootView);
        // Back press and outside taps do not close this dialog.
        setCancelable(false);
        return rootView;
    }

    private void setUpAcceptButton(View rootView){
        Button communityFieldsAccept = rootView.findViewById(R.id.community_fields_accept);
        communityFieldsAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                communityValidator.validate(data);
            }
        });
    }

    private void setUpCancelButton(View rootView){
        Button communityFieldsCancel = rootView.findViewById(R.id.community_fields_cancel);
        communityFieldsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                listener.onCancel();
                dismiss();
            }
        });
    }

    private CommunityValidator.CommunitiesFieldsDialogListener loadListener(){
        // The target fragment must implement CommunitiesFieldsDialogListener; any other type fails
        // the cast with ClassCastException, and no target at all gives IllegalArgumentException.
        listener = (CommunityValidator.CommunitiesFieldsDialogListener) getTargetFragment();
        if(listener == null) throw new IllegalArgumentException("No se recibió ningún target fragment.");
        return listener;
    }


    private void fillAndSetValues(){
        // Each pair starts with the field code as its name and an empty value; for example, fields
        // with codes X and Y give (X, "") and (Y, "").
        for(CampoValidacion campoValidacion : community.getCamposValidacion()){
            values.add(new NameValue(campoValidacion.getCodigo(),""));
        }
        data.setValores(values);
    }
}
