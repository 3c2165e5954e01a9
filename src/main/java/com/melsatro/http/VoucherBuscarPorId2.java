/*
 * Posts a form request to VoucherBuscarPorId2 and maps the VoucherConsultado object in the JSON
 * reply onto a Voucher. The fields cover origin and destination with place names and coordinates,
 * departure and arrival times, company, passenger, seat and refund amounts. A missing key or
 * unreadable value throws from the org.json getters and reaches onError through processResponse.
 * In that case the whole voucher is dropped rather than partly filled.
 */
package com.melsatro.http;

import android.content.Context;
import android.text.TextUtils;

import com.melsatro.entities.Voucher;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.VoucherBuscarPorId2Request;
import com.melsatro.utils.DateUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherBuscarPorId2 extends BaseService {

    public VoucherBuscarPorId2(Context ctx) {
        super(ctx);
        setResource("VoucherBuscarPorId2");
    }

    public void execute(VoucherBuscarPorId2Request request, BaseServiceResponse responseHandler) {
        setPostForm(request);
        super.execute(responseHandler, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected Voucher prepareResponse(HttpAsyncResponse response) throws ParseException, JSONException {
        JSONObject json = super.validResponse(response);
        if(json == null){
            return null;
        }

        JSONObject jsObjVoucher  =json.getJSONObject("VoucherConsultado");
        if(jsObjVoucher == null){
            return null;
        }

        Voucher voucher = new Voucher();

        // getString throws when the key is absent, so every key read below must be present, even
        // if its value is empty.
        voucher.setIdentificador(jsObjVoucher.getString("Identificador"));
        voucher.setOrigenDescrip(jsObjVoucher.getString("OrigenDescrip"));
        voucher.setOrigenPartido(jsObjVoucher.getString("OrigenPartido"));
        voucher.setOrigenProvincia(jsObjVoucher.getString("OrigenProvincia"));
        voucher.setOrigenPais(jsObjVoucher.getString("OrigenPais"));
        String orgLat= jsObjVoucher.getString("OrigenLatitud");
        // Coordinates may arrive with a decimal comma, so "-34,5" becomes "-34.5" before parsing.
        // An empty string leaves the coordinate unset, while any other non-numeric text throws
        // NumberFormatException.
        if(!TextUtils.isEmpty(orgLat)){
            voucher.setOrigenLatitud(Double.parseDouble(orgLat.replace(',','.')));
        }
        String orgLon= jsObjVoucher.getString("OrigenLongitud");
        if(!TextUtils.isEmpty(orgLon)){
            voucher.setOrigenLongitud(Double.parseDouble(orgLon.replace(',','.')));
        }
        voucher.setDestinoDescrip(jsObjVoucher.getString("DestinoDescrip"));
        voucher.setDestinoPartido(jsObjVoucher.getString("DestinoPartido"));
        voucher.setDestinoProvincia(jsObjVoucher.getString("DestinoProvincia"));
        voucher.setDestinoPais(jsObjVoucher.getString("DestinoPais"));
        String destLat= jsObjVoucher.getString("DestinoLatitud");
        if(!TextUtils.isEmpty(destLat)){
            voucher.setDestinoLatitud(Double.parseDouble(destLat.replace(',','.')));
        }
        String destLon= jsObjVoucher.getString("DestinoLongitud");
        if(!TextUtils.isEmpty(destLon)){
            voucher.setDestinoLongitud(Double.parseDouble(destLon.replace(',','.')));
        }
        // Both timestamps use the same month-first, 24-hour pattern and the same offset argument,
        // so the server must send them in the same form.
        voucher.setFechaHoraPartida(DateUtils.parseDate(jsObjVoucher.getString("FechaHoraPartida"),"MM/dd/yyyy HH:mm",-3));
        voucher.setFechaHoraArribo(DateUtils.parseDate(jsObjVoucher.getString("FechaHoraArribo"),"MM/dd/yyyy HH:mm",-3));
        voucher.setEmpresa(jsObjVoucher.getString("Empresa"));
        voucher.setUrl_Logo(jsObjVoucher.getString("URL_Logo"));
        voucher.setPasajeroApellido(jsObjVoucher.getString("PasajeroApellido"));
        voucher.setPasajeroNombre(jsObjVoucher.getString("PasajeroNombre"));
        voucher.setDescripCalidad(jsObjVoucher.getString("DescripCalidad"));
        voucher.setAsiento(jsObjVoucher.getString("Asiento"));

        //Información de devolución
        voucher.setNroMercadoPago(jsObjVoucher.getString("NroMercadoPago"));
        // These amounts go through getDouble with no comma replacement, so they must arrive as
        // JSON numbers or dot-decimal strings.
        voucher.setImporteVendido(jsObjVoucher.getDouble("ImporteVendido"));
        voucher.setCargoPorTransaccion(jsObjVoucher.getDouble("CargoPorTransaccion"));
        voucher.setPercepcionImpositiva(jsObjVoucher.getDouble("PercepcionImpositiva"));
        voucher.setRetencionPorcentaje(jsObjVoucher.getDouble("RetencionPorcentaje"));
        voucher.setRetencionValor(jsObjVoucher.getDouble("RetencionValor"));
        voucher.setCostoAdministrativo(jsObjVoucher.getDouble("CostoAdministrativo"));
        voucher.setTotalADevolver(jsObjVoucher.getDouble("TotalADevolver"));

        return voucher;
    }
}
