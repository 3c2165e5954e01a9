/*
 * Fetches the agency's active rules as JSON and turns each into one or more Offer objects.
 * prepareResponse reads discount values, origin and destination stops, service quality, validity
 * dates, weekdays, service ids and per-company purchasable dates from each rule, then passes the
 * built Offer to the BusinessModel's splitOffers and adds every offer it returns. getParadaById
 * and parseParada build Parada objects from the rule's own "paradas" array. A reply rejected by
 * validResponse gives an empty list.
 */
package com.melsatro.http;

import android.content.Context;
import android.text.TextUtils;

import com.melsatro.entities.Offer;
import com.melsatro.entities.OfferCompanyDates;
import com.melsatro.entities.Parada;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ReglasActivasAgenciaRequest;
import com.melsatro.model.BusinessModel;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReglasActivasAgencia extends BaseService<List<Offer>> {

    public ReglasActivasAgencia(Context ctx) {
        super(ctx);
        setResource("ReglasActivasAgencia");
    }

    public void execute(ReglasActivasAgenciaRequest sessionData, BaseServiceResponse<List<Offer>> serviceResponse) {
        setPostForm(sessionData);
        super.execute(serviceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected List<Offer> prepareResponse(HttpAsyncResponse httpAsyncResponse) throws CloneNotSupportedException, ParseException, JSONException {
        JSONObject json = super.validResponse(httpAsyncResponse);
        if (json == null) {
            return new ArrayList<Offer>();
        }
        JSONArray jsonData = json.getJSONArray("Reglas");

        ArrayList<Offer> offers = new ArrayList<>();

        // The model is fetched once, before the loop, and reused for every rule's split.
        BusinessModel businessModel =  BusinessModel.getInstance(null, this.ctx);

        for(int i=0; i< jsonData.length(); i++) {
            JSONObject reglaJson = jsonData.getJSONObject(i);
            // An offer whose fixed value is 2 is not generated.
            if (reglaJson.getDouble("modificadorNumero") > 0 && reglaJson.getLong("modificadorValor") == 2)
                continue;
            Offer offer = new Offer(reglaJson.getLong("id"));
            offer.setId(reglaJson.getLong("id"));
            // modificadorNumero is the main discount amount; only when it is above zero does
            // modificadorTipo decide how it applies: 1 sets it as a percentage, 2 as a fixed
            // amount, and any other type leaves the offer without a main discount.
            float descuentoPorcentaje = Float.parseFloat(reglaJson.getString("modificadorNumero"));
            if (descuentoPorcentaje > 0) {
                int descuentoTipo = (reglaJson.getInt("modificadorTipo"));
                switch (descuentoTipo) {
                    case 1:
                        offer.setDiscountPercentage(descuentoPorcentaje);
                        break;
                    case 2:
                        offer.setDiscountFixed(descuentoPorcentaje);
                        break;
                }
            }

            // Each descPackN value is passed to setDiscountByN only when it is above zero, e.g.
            // descPack3 "10" sets discountBy3 to 10, while "0" sets nothing.
            float descuentoPorcentaje2 = Float.parseFloat(reglaJson.getString("descPack2"));
            if (descuentoPorcentaje2 > 0)
                offer.setDiscountBy2(descuentoPorcentaje2);

            float descuentoPorcentaje3 = Float.parseFloat(reglaJson.getString("descPack3"));
            if (descuentoPorcentaje3 > 0)
                offer.setDiscountBy3(descuentoPorcentaje3);

            float descuentoPorcentaje4 = Float.parseFloat(reglaJson.getString("descPack4"));
            if (descuentoPorcentaje4 > 0)
                offer.setDiscountBy4(descuentoPorcentaje4);

            // A rule with all four values at zero produces no offer. The test is non-zero rather
            // than above zero, so a negative value still lets the rule through even though no
            // discount was set from it.
            if (descuentoPorcentaje != 0f
                    || descuentoPorcentaje2 != 0f
                    || descuentoPorcentaje3 != 0f
                    || descuentoPorcentaje4 != 0f){

                long paradaOrigenId = reglaJson.getLong("origen");
                // An id of 0 or less means no origin stop; a positive id that getParadaById cannot
                // match also leaves the departure unset.
                if (paradaOrigenId > 0){
                    JSONArray stopArray = reglaJson.getJSONArray("paradas");
                    Parada departureStop = getParadaById(stopArray, paradaOrigenId);

                    if (departureStop != null) {
                        offer.setPlaceDeparture(departureStop);
                    }
                }

                long paradaDestinoId = reglaJson.getLong("destino");
                // Destination follows the same rule as origin, searching the same "paradas" array.
                if (paradaDestinoId > 0){
                    JSONArray stopArray = reglaJson.getJSONArray("paradas");
                    Parada arrivalStop = getParadaById(stopArray, paradaDestinoId);

                    if (arrivalStop != null) {
                        offer.setPlaceArrival(arrivalStop);
                    }
                }

                offer.setDescription(reglaJson.getString("descripcion"));

                String calidad = reglaJson.getString("calidad");
                // An empty quality or "SD" leaves both quality fields unset; otherwise desCalidad
                // must be present or getString throws.
                if (!TextUtils.isEmpty(calidad) && !calidad.equals("SD")) {
                    offer.setServiceQualityId(calidad);
                    offer.setServiceQuality(reglaJson.getString("desCalidad"));
                }
                Calendar validSince = DateUtils.parseDate(reglaJson.getString("vigenciaDesde"), "dd/MM/yyyy",-3);
                offer.setValidSince(validSince);

                Calendar validUntil = DateUtils.parseDate(reglaJson.getString("vigenciaHasta"), "dd/MM/yyyy", -3);
                offer.setValidUntil(validUntil);

                offer.setValidDays(reglaJson.getString("dias"));

                // A list like "12,34" becomes ["12", "34"]; spaces around ids are kept, and an
                // empty string leaves services unset.
                String services = reglaJson.getString("servicios");
                if (!TextUtils.isEmpty(services)){
                    String[] serviceIds = services.split(",");
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(serviceIds));
                    offer.setServices(list);
                }

                //AgregarCompraFechas
                Map<String, OfferCompanyDates> companyDatesMap = new HashMap<>();
                // Dates are grouped by company id: the first entry for a company creates its
                // OfferCompanyDates with URL and description, and later entries only append their
                // date in milliseconds. Entries A/d1, B/d2, A/d3 give A with [d1, d3] and B with
                // [d2].
                JSONArray jCompanyDates = reglaJson.getJSONArray("fechas");
                for (int j = 0; j< jCompanyDates.length(); j++) {
                    JSONObject objCompanyDates = jCompanyDates.getJSONObject(j);
                    OfferCompanyDates companyDate = null;

                    String companyId = objCompanyDates.getString("Empresa");
                    if (!companyDatesMap.containsKey(companyId)){
                        companyDate = new OfferCompanyDates();
                        companyDate.setCompanyId(companyId);
                        companyDate.setCompanyURL(objCompanyDates.getString("URLEmpresa"));
                        companyDate.setCompanyDescription(objCompanyDates.getString("descEmpresa"));

                        companyDatesMap.put(companyId, companyDate);
                    }else{
                        companyDate = companyDatesMap.get(companyId);
                    }
                    Calendar date = DateUtils.parseDate(objCompanyDates.getString("Fecha"), "dd/MM/yyyy",-3);

                    companyDate.getPurchaseableDates().add(date.getTimeInMillis());
                }

                offer.setCompaniesDates(companyDatesMap);

                // splitOffers can turn one rule into several offers; all of them are appended in
                // the order returned.
                List<Offer> splittedOffers = businessModel.splitOffers(offer);
                for (Offer item: splittedOffers) {
                    offers.add(item);
                }

            }
        }

        return offers;
    }

    /**
     * Only the first two entries of the array are compared with id; a match in a later entry, an
     * empty array or a JSON error gives null, with the error logged.
     */
    private Parada getParadaById(JSONArray stopArray, long id){
        if (stopArray == null) return null;

        try {
            if (stopArray.length() > 0 && stopArray.getJSONObject(0).getLong("Id") == id) {
                return parseParada(stopArray.getJSONObject(0));
            }
            if (stopArray.length() > 1 && stopArray.getJSONObject(1).getLong("Id") == id) {
                return parseParada(stopArray.getJSONObject(1));
            }
        } catch (JSONException e) {
            AppLog.e("ReglasActivasAgencia", "Error en getParadaById", e);
        }

        return null;
    }

    /**
     * A missing field is logged and returns null instead of a partly filled Parada; an empty
     * coordinate string leaves that coordinate unset.
     */
    private Parada parseParada(JSONObject paradaJson) {
        if (paradaJson == null)
            return null;

        Parada parada = new Parada();
        try {
            parada.setId(paradaJson.getLong("Id"));
            parada.setCodigo(paradaJson.getString("Codigo"));
            parada.setDescripcion(paradaJson.getString("Descrip"));
            parada.setPartido(paradaJson.getString("PartidoDptoDescrip"));
            parada.setProvincia(paradaJson.getString("ProvEstadoDescrip"));
            parada.setPais(paradaJson.getString("PaisDescrip"));
            parada.setOrden(paradaJson.getInt("OrdenPreferencial"));

            String latStr = paradaJson.getString("Latitud");
            if (latStr != null && !latStr.equals("")) {
                parada.setLatitude(Double.valueOf(latStr));
            }
            String longStr = paradaJson.getString("Longitud");
            if (longStr != null && !longStr.equals("")) {
                parada.setLongitude(Double.valueOf(longStr));
            }

        } catch (JSONException e) {
            AppLog.e("ReglasActivasAgencia", "parseParada: Error al parsear una Parada", e);
            return null;
        }
        return parada;
    }
}
