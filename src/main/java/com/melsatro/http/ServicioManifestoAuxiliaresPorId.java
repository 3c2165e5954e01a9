/*
 * Posts a request form to "ServicioManifiestoAuxiliaresPorId" and fills a Manifiesto with seven
 * lists of id, code and description entries, one list per key of the JSON reply. A rejected reply
 * returns an empty Manifiesto rather than null, so callers always receive an object.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.Manifiesto;
import com.melsatro.entities.ManifiestoDetalle;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServiceGoingReturnSessionRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioManifestoAuxiliaresPorId extends BaseService<Manifiesto> {

    public ServicioManifestoAuxiliaresPorId(Context ctx) {
        super(ctx);
        setResource("ServicioManifiestoAuxiliaresPorId");
    }

    public void execute(ServiceGoingReturnSessionRequest sessionData, BaseServiceResponse<Manifiesto> serviceResponse) {
        setPostForm(sessionData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected Manifiesto prepareResponse(HttpAsyncResponse httpAsyncResponse) throws JSONException {

        JSONObject json = validResponse(httpAsyncResponse);
        Manifiesto ret = new Manifiesto();

        if (json == null)
            return ret;

        // Each key is read on its own, so a reply lacking one key still fills the other lists.
        ret.setEstadosCiviles(getDetalleFor(json, "EstadosCiviles"));
        ret.setOcupaciones(getDetalleFor(json, "Ocupaciones"));
        ret.setSexos(getDetalleFor(json, "Sexos"));
        ret.setTipoDocumentos(getDetalleFor(json, "TiposDocumentos"));
        ret.setTipoIvas(getDetalleFor(json, "TiposIVAs"));
        ret.setTributarias(getDetalleFor(json, "Tributarias"));
        ret.setPaises(getDetalleFor(json, "Paises"));

        return ret;
    }

    /**
     * A missing key yields an empty list; a key that is present but not an array, or an entry
     * without Id, Codigo or Descrip, throws JSONException and fails the whole response. The list
     * is returned as a raw ArrayList.
     */
    private ArrayList getDetalleFor(JSONObject parent, String key) throws JSONException {
        ArrayList<ManifiestoDetalle> ret = new ArrayList<ManifiestoDetalle>();
        if (!parent.has(key)) {
            return ret;
        }

        JSONArray json = parent.getJSONArray(key);

        for (int i = 0; i < json.length(); i++) {
            JSONObject detalleJson = json.getJSONObject(i);

            ManifiestoDetalle detalle = new ManifiestoDetalle();
            detalle.setId(detalleJson.getInt("Id"));
            detalle.setCodigo(detalleJson.getString("Codigo"));
            detalle.setDescripcion(detalleJson.getString("Descrip"));

            ret.add(detalle);
        }

        return ret;

    }
}
