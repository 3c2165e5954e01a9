/*
 * Runs a remote check of community discount data and reports progress to a listener. validate
 * calls onCommunityValidating at once, builds the request with a builder reused across calls, and
 * starts the VerificarCamposDescuentoComunidades service. The outcome arrives later through the
 * service callback: success passes the returned PreVenta to onCommunityValidated, and error calls
 * onCancel. Each outcome is followed by a toast.
 */
package com.melsatro.utils;

import android.content.Context;
import android.widget.Toast;

import com.melsatro.R;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.PreVenta;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.VerificarCamposDescuentoComunidades;
import com.melsatro.http.requests.VerificarComunidadRequest;
import com.melsatro.utils.dto.VerificarComunidadRequestBuilderDTO;

public class CommunityValidator {

    private CommunitiesFieldsDialogListener listener;
    private Context context;
    /**
     * Created once per validator; each validate call loads new data into it with setNewData before
     * building.
     */
    private VerificarComunidadRequestBuilder builder;

    public interface CommunitiesFieldsDialogListener {
        void onCancel();

        void onCommunityValidating();

        void onCommunityValidated(PreVenta preVenta);
    }

    public CommunityValidator(CommunitiesFieldsDialogListener aListener, Context anActivityContext) {
        this.listener = aListener;
        this.context = anActivityContext;
        this.builder = new VerificarComunidadRequestBuilder(anActivityContext);
    }

    /**
     * onCommunityValidating runs synchronously, before the request starts, so the listener sees it
     * before either outcome callback.
     */
    public void validate(final VerificarComunidadRequestBuilderDTO data) {
        listener.onCommunityValidating();

        final VerificarCamposDescuentoComunidades verificar = new VerificarCamposDescuentoComunidades(context);
        VerificarComunidadRequest requestData = builder.setNewData(data).build();
        verificar.execute(new BaseServiceResponse<PreVenta>() {
            @Override
            public void onSuccess(PreVenta response) {
                // The listener is notified before the success toast is shown.
                listener.onCommunityValidated(response);
                Toast.makeText(context, R.string.payment_detail_community_validation_success, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                listener.onCancel();

                // The failure text depends on the community's discount type: PorCompra selects the
                // per-purchase message, and any other type selects the per-passenger one. The
                // community description is formatted into either message.
                String message = data.getCommunity().getTipoDescuento() == Comunidad.TipoDescuento.PorCompra ?
                        String.format(context.getResources().getString(R.string.payment_detail_community_per_purchase_validation_fail), data.getCommunity().getDescripcion()) :
                        String.format(context.getResources().getString(R.string.payment_detail_community_per_passenger_validation_fail), data.getCommunity().getDescripcion());

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }, requestData);
    }

}
