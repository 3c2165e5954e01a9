/*
 * Turns a pre-sale JSON response into a PreVenta object: the fare summary is always read, while
 * the coupon, seat fares, promos, community discounts and other discounts are read only when their
 * keys are present. Each section is read by its own private helper, which returns a raw ArrayList
 * of entity objects. Community discounts take the most steps. Each community is first linked to a
 * root entry by matching description, and only after the whole community list is built are
 * validation fields and their allowed values attached to it by id.
 */
package com.melsatro.utils;

import com.melsatro.entities.CampoValidacion;
import com.melsatro.entities.Comunidad;
import com.melsatro.entities.Coupon;
import com.melsatro.entities.DescuentoDelorean;
import com.melsatro.entities.NameValue;
import com.melsatro.entities.PreVenta;
import com.melsatro.entities.TarifaAsiento;
import com.melsatro.entities.TarifaPromo;
import com.melsatro.entities.TarifaValores;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreVentaMapper {
    public PreVentaMapper() {}

    /**
     * Returns null for null input. Any missing required key or wrongly typed value surfaces as a
     * JSONException from org.json rather than a partial result.
     */
    public PreVenta map(JSONObject json) throws JSONException {
        if (json == null) return null;
        PreVenta item = new PreVenta();
        // Reads TarifasValores4 first. If that key is absent or any of its required fields fails
        // to parse, the whole fare block is read from TarifasValores6 instead. A failure there
        // propagates out of map.
        try {
            item.setTarifa(mapTarifaValores(json.getJSONObject("TarifasValores4")));
        } catch (Exception ex) {
            item.setTarifa(mapTarifaValores(json.getJSONObject("TarifasValores6")));
        }

        if (json.has("Cupones")) {
            JSONObject cupon = json.getJSONObject("Cupones");
            // Habilitar is a string compared case-insensitively with "true", so "TRUE" enables the
            // coupon and any other text, including "1", disables it. Mensaje and Status are
            // required once Cupones exists.
            item.setCoupon(new Coupon(cupon.getString("Habilitar").equalsIgnoreCase("true"), cupon.getString("Mensaje"), cupon.getString("Status")));
        }

        if (json.has("Asientos")) {
            item.setTarifaAsientos(mapTarifasAsiento(json.getJSONArray("Asientos")));
        }

        if (json.has("Promo")) {
            item.setPromo(mapTarifaPromo(json.getJSONArray("Promo")));
        }

        if (json.has("DescuentoComunidades")) {
            // The presence of DescuentoComunidades alone decides this branch. CamposValidacion,
            // ValoresPosibles and ComunidadesRoot must then also be arrays in the same object, or
            // getJSONArray throws.
            item.setComunidades(mapComunidades(json.getJSONArray("DescuentoComunidades"), json.getJSONArray("CamposValidacion"), json.getJSONArray("ValoresPosibles"), json.getJSONArray("ComunidadesRoot")));
        }

        if (json.has("Descuentos")) {
            item.setDescuentosDelorean(mapDescuentosDelorean(json.getJSONArray("Descuentos")));
        }

        return item;
    }

    /**
     * Builds one DescuentoDelorean per array entry from its Nombre and Valor, keeping the array
     * order. An empty array gives an empty list.
     */
    private ArrayList mapDescuentosDelorean(JSONArray list) throws JSONException {
        ArrayList<DescuentoDelorean> descs = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            DescuentoDelorean desc = new DescuentoDelorean();
            desc.setName(item.getString("Nombre"));
            desc.setValue(item.getDouble("Valor"));
            descs.add(desc);
        }
        return descs;
    }

    /**
     * Every key except DescuentoEspecial is required, and getDouble also accepts numeric strings.
     * Note that CostoFinancieroValor feeds setCostoFinancieroTotal.
     */
    private TarifaValores mapTarifaValores(JSONObject json) throws JSONException {
        TarifaValores item = new TarifaValores();
        item.setValorPasajes(json.getDouble("ValorDeLosPasajes"));
        item.setValorPasajesIda(json.getDouble("ValorDeLosPasajesIda"));
        item.setValorPasajesVta(json.getDouble("ValorDeLosPasajesVta"));
        item.setCargoPorTransaccion(json.getDouble("CargoPorTransaccion"));
        item.setCargoBonificado(json.getDouble("CargoBonificado"));
        item.setCostoFinancieroTotal(json.getDouble("CostoFinancieroValor"));
        // DescuentoEspecial is optional; when it is absent, the setter is simply not called.
        if (json.has("DescuentoEspecial"))
            item.setDescuentoEspecial(json.getDouble("DescuentoEspecial"));
        item.setDescuentoPersona(json.getDouble("DescuentoPersona"));
        item.setDescuentoPromoValor(json.getDouble("DescuentoPromoValor"));
        item.setDescuentoCantidad(json.getDouble("DescuentoPorCantidadValor"));
        item.setRG3819(json.getDouble("RG3819"));
        item.setTotal(json.getDouble("TotalAPagar"));
        return item;
    }

    private ArrayList mapTarifasAsiento(JSONArray list) throws JSONException {
        ArrayList<TarifaAsiento> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            TarifaAsiento asiento = new TarifaAsiento();
            asiento.setAsiento(item.getInt("Asiento"));
            asiento.setTarifa(item.getDouble("Tarifa"));
            asiento.setTipoIV(item.getString("TipoIV"));
            asiento.setIdPasajero(item.getInt("IdPasajeros"));
            items.add(asiento);
        }
        return items;
    }

    /**
     * Each promo needs Id as a long, Descuento as an int and the four text fields. Entries are
     * kept in array order.
     */
    private ArrayList mapTarifaPromo(JSONArray list) throws JSONException {
        ArrayList<TarifaPromo> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonItem = list.getJSONObject(i);
            if (jsonItem != null) {
                TarifaPromo item = new TarifaPromo();
                item.setId(jsonItem.getLong("Id"));
                item.setCodigo(jsonItem.getString("Codigo"));
                item.setDescripcion(jsonItem.getString("Descripcion"));
                item.setDetalle(jsonItem.getString("Detalle"));
                item.setDetalleCorto(jsonItem.getString("DetalleCorto"));
                item.setDescuento(jsonItem.getInt("Descuento"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Each community carries two ids: IdAiV is the entry's own Id, and Id is the id of the
     * matching root entry.
     */
    private ArrayList mapComunidades(JSONArray list, JSONArray _campoValidacion, JSONArray _valoresPosibles, JSONArray _comunidadesRoot) throws JSONException {
        ArrayList<Comunidad> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonItem = list.getJSONObject(i);
            Comunidad item = new Comunidad();
            item.setIdAiV(jsonItem.getInt("Id"));
            // Finds the root entry whose Descripcion exactly equals this entry's Descrip
            // (case-sensitive). The root supplies the community's Id and Descripcion.
            JSONObject comunidadRoot = searchComunidadRoot(jsonItem.getString("Descrip"), _comunidadesRoot);//comunidad root
            item.setId(comunidadRoot.getInt("Id"));
            item.setDescripcion(comunidadRoot.getString("Descripcion"));
            item.setCodigo(jsonItem.getString("Codigo"));
            item.setImportePorcentaje(jsonItem.getInt("ImportePorcentaje"));
            item.setValor(jsonItem.getInt("Valor"));
            item.setIdCode(jsonItem.getString("IdCode"));
            // TipoDescuento is used as an ordinal into the enum's constants, so 0 gives the first
            // constant. A value at or beyond the constant count throws
            // ArrayIndexOutOfBoundsException.
            item.setTipoDescuento(Comunidad.TipoDescuento.values()[jsonItem.getInt("TipoDescuento")]);
            item.setIdComunidad(jsonItem.getInt("IdComunidad"));
            items.add(item);
        }
        // Must run after the loop, because validation fields are attached by searching the
        // finished list of communities.
        mapCampoValidacion(_campoValidacion, _valoresPosibles, items);
        return items;
    }

    /**
     * Linear scan returning the first root whose Descripcion equals descripcion, or null when none
     * matches.
     */
    private JSONObject searchComunidadRoot(String descripcion, JSONArray _comunidadesRoot) throws JSONException {
        for (int i = 0; i < _comunidadesRoot.length(); i++) {
            JSONObject jsonItem = _comunidadesRoot.getJSONObject(i);
            if (descripcion.equals(jsonItem.getString("Descripcion"))) {
                return jsonItem;
            }
        }
        return null;
    }

    /**
     * Builds each validation field together with its allowed values, then appends it to the
     * community whose Id equals the field's IdComunidad.
     */
    private void mapCampoValidacion(JSONArray _campoValidacion, JSONArray _valoresPosibles, ArrayList items) throws JSONException {
        for (int i = 0; i < _campoValidacion.length(); i++) {
            JSONObject jsonItem = _campoValidacion.getJSONObject(i);
            CampoValidacion campoValidacion = new CampoValidacion();
            campoValidacion.setId(jsonItem.getInt("IdCamposValidacion"));
            campoValidacion.setCodigo(jsonItem.getString("Codigo"));
            campoValidacion.setDescripcion(jsonItem.getString("Descripcion"));
            campoValidacion.setTipo(jsonItem.getString("Tipo"));
            campoValidacion.setValidacion(jsonItem.getString("Validacion"));
            campoValidacion.setMensajeError(jsonItem.getString("MensajeError"));
            campoValidacion.setValoresPosibles(findValorPosibles(_valoresPosibles,campoValidacion.getId()));
            // The lookup compares against the root-derived Id set in mapComunidades, not the
            // stored IdComunidad. A field with no matching community is dropped. If two
            // communities share a root Id, only the first receives the field.
            Comunidad com = findCommunity(items,jsonItem.getInt("IdComunidad"));
            if(com != null){
                com.getCamposValidacion().add(campoValidacion);
            }
        }
    }

    /**
     * Returns the first community whose getId equals id, comparing Integer values with equals, or
     * null when none matches.
     */
    private Comunidad findCommunity(ArrayList items, Integer id) {
        for (Object item: items) {
            Comunidad com = (Comunidad)item;
            if(com.getId().equals(id)){
                return com;
            }
        }
        return null;
    }

    /**
     * Collects, in array order, every ValoresPosibles entry whose IdCamposValidacion equals id as
     * a name/value pair. The result is an empty list when none match.
     */
    private ArrayList findValorPosibles(JSONArray list, int id) throws JSONException {
        ArrayList<NameValue> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonItem = list.getJSONObject(i);
            if(jsonItem.getInt("IdCamposValidacion") == id){
                items.add(new NameValue(jsonItem.getString("name"),jsonItem.getString("value")));
            }
        }
        return items;
    }
}
