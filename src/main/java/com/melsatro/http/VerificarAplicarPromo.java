/*
 * Posts a promotion request to "VerificarAplicarPromo" and builds a PreVenta from the validated
 * reply. Totals come from "TarifasValores2", per-seat fares from "Asientos" and promotions from
 * "Promo". A reply rejected by validation returns null, while a missing or malformed field inside
 * the parse block is logged with the raw reply and rethrown.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.PreVenta;
import com.melsatro.entities.TarifaAsiento;
import com.melsatro.entities.TarifaPromo;
import com.melsatro.entities.TarifaValores;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.PreVentaPromoRequest;
import com.melsatro.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificarAplicarPromo extends BaseService {
    public VerificarAplicarPromo(Context context) {
        super(context);
        setResource("VerificarAplicarPromo");
    }

    public void execute(BaseServiceResponse baseServiceResponse, PreVentaPromoRequest preVentaPromoRequest)
    {
        setPostForm(preVentaPromoRequest);
        super.execute(baseServiceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected PreVenta prepareResponse(HttpAsyncResponse response) throws JSONException {

        // Validate response code
        JSONObject jsonResult = validResponse(response);
        if (jsonResult == null)
            return null;

        // Creo el nuevo objeto
        PreVenta preVenta = new PreVenta();
        JSONObject jsonTarifaValores;
        JSONArray jsonAsientos = null;
        JSONArray jsonPromos = null;

        try {
            // Obtener valores de la tarifa
            jsonTarifaValores = jsonResult.getJSONObject("TarifasValores2");

            // Creo las tarifas y las seteo al objeto preventa
            TarifaValores tarifaValores = new TarifaValores();
            tarifaValores.setValorPasajes(jsonTarifaValores.getDouble("ValorDeLosPasajes"));
            tarifaValores.setValorPasajesIda(jsonTarifaValores.getDouble("ValorDeLosPasajesIda"));
            tarifaValores.setValorPasajesVta(jsonTarifaValores.getDouble("ValorDeLosPasajesVta"));
            tarifaValores.setCargoPorTransaccion(jsonTarifaValores.getDouble("CargoPorTransaccion"));
            tarifaValores.setCostoFinancieroTotal(jsonTarifaValores.getDouble("CostoFinancieroValor"));
            tarifaValores.setDescuentoEspecial(jsonTarifaValores.getDouble("DescuentoEspecial"));
            tarifaValores.setDescuentoPersona(jsonTarifaValores.getDouble("DescuentoPersona"));
            tarifaValores.setDescuentoPromoValor(jsonTarifaValores.getDouble("DescuentoPromoValor"));
            tarifaValores.setRG3819(jsonTarifaValores.getDouble("RG3819"));
            tarifaValores.setDescuentoCantidad(jsonTarifaValores.getDouble("DescuentoPorCantidadValor"));
            tarifaValores.setTotal(jsonTarifaValores.getDouble("TotalAPagar"));
            preVenta.setTarifa(tarifaValores);

            // Creo las tarifas de los asientos
            JSONObject jsonAsiento;
            ArrayList<TarifaAsiento> tarifaAsientos = new ArrayList<>();
            TarifaAsiento tarifaAsiento;
            // "Asientos" is optional: without it the PreVenta still gets an empty list, never
            // null. Every seat entry must carry all four fields.
            if (jsonResult.has("Asientos")) {
                jsonAsientos = jsonResult.getJSONArray("Asientos");
                for (int i=0; i<jsonAsientos.length(); i++) {
                    jsonAsiento = jsonAsientos.getJSONObject(i);
                    tarifaAsiento = new TarifaAsiento();
                    tarifaAsiento.setAsiento(jsonAsiento.getInt("Asiento"));
                    tarifaAsiento.setTarifa(jsonAsiento.getDouble("Tarifa"));
                    tarifaAsiento.setTipoIV(jsonAsiento.getString("TipoIV"));
                    tarifaAsiento.setIdPasajero(jsonAsiento.getInt("IdPasajeros"));
                    tarifaAsientos.add(tarifaAsiento);
                }
            }

            preVenta.setTarifaAsientos(tarifaAsientos);

            // Creo las promos
            JSONObject jsonPromo;
            ArrayList<TarifaPromo> tarifaPromos = new ArrayList<>();
            TarifaPromo tarifaPromo;
            // "Promo" is optional; when it is absent jsonPromos stays null and an empty promo list
            // is set.
            if (jsonResult.has("Promo")) {
                jsonPromos = jsonResult.getJSONArray("Promo");
            }

            if (jsonPromos != null) {
                for (int i = 0; i < jsonPromos.length(); i++) {
                    jsonPromo = jsonPromos.getJSONObject(i);
                    tarifaPromo = new TarifaPromo();
                    if (jsonPromo != null) {
                        tarifaPromo.setId(jsonPromo.getLong("Id"));
                        tarifaPromo.setCodigo(jsonPromo.getString("Codigo"));
                        tarifaPromo.setDescripcion(jsonPromo.getString("Descripcion"));
                        tarifaPromo.setDetalle(jsonPromo.getString("Detalle"));
                        tarifaPromo.setDetalleCorto(jsonPromo.getString("DetalleCorto"));
                        // The discount is read with getInt, which truncates a decimal value, so
                        // 12.5 becomes 12.
                        tarifaPromo.setDescuento(jsonPromo.getInt("Descuento"));
                    }

                    // One TarifaPromo is added per array entry, so the list keeps the reply's
                    // order and length.
                    tarifaPromos.add(tarifaPromo);
                }
            }
            preVenta.setPromo(tarifaPromos);



            // Retorno el objeto preventa
            return preVenta;
        } catch (Exception error) {
            // Any parse failure is logged with the raw reply text and rethrown, so no partly
            // filled PreVenta is returned.
            AppLog.e("TarifasCalcularPorId", "Error al matchear tarifas: " + response.asString(), error);
            throw error;
        }
    }
}
