package com.melsatro.http;

import android.content.Context;
import android.text.TextUtils;

import com.melsatro.entities.PlanoItem;
import com.melsatro.entities.PlanoItemCalidad;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServiceSessionRequest;
import com.melsatro.http.responses.PlanoResponse;
import com.melsatro.utils.QualityColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a seat map and its seat qualities from the "ServicioPlanoTraerPorId" resource and links
 * each seat to its quality.
 */
public class ServicioPlanoTraerPorId extends BaseService {

    public ServicioPlanoTraerPorId(Context context) {
        super(context);
        setResource("ServicioPlanoTraerPorId");
    }

    public void execute(ServiceSessionRequest serviceSessionRequest, BaseServiceResponse baseServiceResponse)
    {
        setPostForm(serviceSessionRequest);
        execute(baseServiceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected PlanoResponse prepareResponse(HttpAsyncResponse response) throws JSONException {

        // Valido la respuesta
        JSONObject jsonResult = validResponse(response);
        // Validation failed, so the caller gets null instead of an empty map.
        if (jsonResult == null)
            return null;

        // Obtengo el array de items
        JSONArray planoItemsJson = jsonResult.getJSONArray("PlanoItems");
        JSONArray planoCalidadesJson = jsonResult.getJSONArray("PlanoCalidades");

        // Creo listas donde guardo los planos y calidades
        List<PlanoItem> planoItems = new ArrayList<>();
        List<PlanoItemCalidad> planoItemCalidades = new ArrayList<>();
        Map<String, PlanoItemCalidad> calidadesMap = new HashMap<>();

        // Recorro las calidades
        PlanoItemCalidad calidad;
        JSONObject calidadJson = null;
        for(int i=0; i < planoCalidadesJson.length(); i++) {
            // Obtengo el item
            calidadJson = planoCalidadesJson.getJSONObject(i);

            // Creo la calidad
            String codigoCalidad = calidadJson.getString("Codigo");
            // The group is the text before the first underscore, so "A_B" gives "A"; a code with
            // no underscore is its own group.
            String grupoCalidad = codigoCalidad.split("_")[0];
            calidad = new PlanoItemCalidad(codigoCalidad, grupoCalidad);
            calidad.setDescripcion(calidadJson.getString("Descrip"));
            try {
                String tarifa = calidadJson.getString("Tarifa");
                String[] tarifaParse = tarifa.split("\\.");
                // Keeps exactly two decimals: "1234.5678" becomes "1234.56", "1234.5" becomes
                // "1234.50" and "1234" becomes "1234.00".
                tarifa = tarifaParse[0] + "." + ((tarifaParse.length > 1 ? tarifaParse[1] : "") + "00").substring(0, 2);
                calidad.setTarifa(tarifa);
            }
            catch (Exception ex) {}
            calidad.set_simboloMoneda(calidadJson.getString("CodMoneda"));



            // Agrego a la lista de calidades
            planoItemCalidades.add(calidad);
        }

        // Calculo los colores
        QualityColorManager qualityColorManager = new QualityColorManager(ctx);
        // Colors are assigned to the list before the map is built, and the map holds the same
        // instances, so seats get colored qualities.
        qualityColorManager.calculateColors(planoItemCalidades);

        // Recorro las calidades y las agrego al map
        for (int i=0; i < planoItemCalidades.size(); i++) {
            // If two qualities share a code, the later one replaces the earlier one in the map.
            calidadesMap.put(planoItemCalidades.get(i).getCodigo(), planoItemCalidades.get(i));
        }

        // Recorro los items
        PlanoItem planoItem = null;
        JSONObject planoItemJson = null;
        Integer minRow = null;

        for(int i=0; i < planoItemsJson.length(); i++) {

            // Obtengo el item
            planoItemJson = planoItemsJson.getJSONObject(i);

            // Creo el item
            planoItem = new PlanoItem();
            planoItem.setPiso(planoItemJson.getInt("Piso"));
            planoItem.setFila(planoItemJson.getInt("Fila"));
            planoItem.setColumna(planoItemJson.getInt("Columna"));
            planoItem.setItem(planoItemJson.getString("Item"));
            // Estado 0 means the seat is free; any other value marks it taken.
            planoItem.setLibre(planoItemJson.getInt("Estado") == 0);
            planoItem.setCodigoCalidad(planoItemJson.getString("CodCalidad"));

            // Seteo el calidad
            if (calidadesMap.containsKey(planoItem.getCodigoCalidad()))
                planoItem.setCalidad(calidadesMap.get(planoItem.getCodigoCalidad()));

            // obtengo la fila mas chica de la primera planta que tiene calidad para verificar si tengo que
            // mostrar el mensaje que el asiento "Debe ser tomado por menor de edad"
            if (planoItem.getPiso() == 1 && !TextUtils.isEmpty(planoItem.getCodigoCalidad()))
            {
                // Tracks the smallest row on floor 1 among seats that carry a quality code.
                if (minRow == null || minRow > planoItem.getFila())
                    minRow = planoItem.getFila();
            }

            // Agrego el item a la lista
            planoItems.add(planoItem);
        }

        // Si tengo una fila (minim valor), verifico los asientos de esa fila
        if (minRow != null) {
            // This needs a second pass because the minimum row is only known after every seat has
            // been read. Every floor-1 seat in that row is flagged, including seats without a
            // quality code.
            for (PlanoItem item: planoItems) {
                if (item.getPiso() == 1 && item.getFila() == minRow)
                    item.setShowUnderageMessage(true);
            }
        }

        // Creo el response
        return new PlanoResponse(planoItems, planoItemCalidades);
    }
}
