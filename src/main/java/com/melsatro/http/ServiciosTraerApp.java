/*
 * Requests the service list by posting a form built from a ServiciosTraerAppRequest to the
 * "ServiciosTraerApp4" resource, then turns the JSON reply into a ServicesListResult.
 * customValidResponse reads the result code and description into a ResultResponse, and passes the
 * parsed JSON on only for codes "0" and "214". prepareResponse uses that code to choose a status.
 * A missing body with code "212" or "213" gets its own status, and code "214" becomes
 * out-of-service with an optional sale state. Otherwise each selectable service is parsed with its
 * quality, fare, grouped qualities and any discount.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.entities.AppSaleStatus;
import com.melsatro.entities.ServicesListResult;
import com.melsatro.entities.Servicio;
import com.melsatro.entities.ServicioDescuento;
import com.melsatro.entities.enums.ServicesListStatus;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.ServiciosTraerAppRequest;
import com.melsatro.http.responses.ResultResponse;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiciosTraerApp extends BaseService {
    public ServiciosTraerApp(Context context) {
        super(context);
        setResource("ServiciosTraerApp4");
    }

    public void execute(ServiciosTraerAppRequest serviciosRequest, BaseServiceResponse baseServiceResponse)
    {
        // The form is set on the service before the base execute call so that the request goes out
        // with these parameters.
        setPostForm(serviciosRequest);
        execute(baseServiceResponse, HttpAsyncResponse.ResponseType.Json);
    }

    /**
     * Never returns null: every path returns the same ServicesListResult with a status set, unless
     * parsing throws. The service list is attached only on the last path, so on the "212", "213",
     * error and "214" paths it is left unset.
     */
    @Override
    protected ServicesListResult prepareResponse(HttpAsyncResponse response) throws ParseException, JSONException {

        // Creo el resultado
        ResultResponse resultResponse = new ResultResponse();
        ServicesListResult result = new ServicesListResult();

        // Valido la respuesta
        JSONObject jsonResult = customValidResponse(response, resultResponse);
        // A null JSON means there was no response, the body was not an object, or the code was
        // neither "0" nor "214". Only "212" and "213" get their own statuses; any other code, or
        // no code at all (as when the response itself was null), ends as ERROR.
        if (jsonResult == null) {
            if (resultResponse.getCodigo() != null) {
                switch (resultResponse.getCodigo()) {
                    case "212":
                        result.setStatus(ServicesListStatus.WITHOUT_SERVICES);
                        break;

                    case "213":
                        result.setStatus(ServicesListStatus.SOLD_OUT);
                        break;

                    default:
                        result.setStatus(ServicesListStatus.ERROR);
                }
            }
            else
                result.setStatus(ServicesListStatus.ERROR);

            return result;
        }

        // "214" is one of the two codes customValidResponse lets through, so its JSON arrives here
        // and is read only for the optional sale-state block, never for services.
        if (resultResponse.getCodigo() != null && resultResponse.getCodigo().equals("214")) {
            result.setStatus(ServicesListStatus.OUT_OF_SERVICE);

            // Verifico si la respuesta contiene la info sobre el estado
            if (jsonResult.has("AppEstadoVenta")) {
                // All five sale-state fields are required once "AppEstadoVenta" is present; a
                // missing one makes getBoolean or getString throw a JSONException out of
                // prepareResponse.
                JSONObject appStatus = jsonResult.getJSONObject("AppEstadoVenta");
                AppSaleStatus appSaleStatus = new AppSaleStatus();

                appSaleStatus.setDisabled(appStatus.getBoolean("Inactiva"));
                appSaleStatus.setTitle(appStatus.getString("Titulo"));
                appSaleStatus.setMessage(appStatus.getString("Mensaje"));
                appSaleStatus.setRedirectEnabled(appStatus.getBoolean("RedireccionActiva"));
                appSaleStatus.setRedirectURL(appStatus.getString("RedireccionURL"));

                result.setAppSaleStatus(appSaleStatus);
            }

            return result;
        }

        // Obtengo el array de Servicios
        JSONArray jsonServicios = null;
        // A missing or non-array "Servicios" leaves jsonServicios null because the exception is
        // swallowed, and that later yields ERROR with an empty list instead of OK.
        try {
            if (jsonResult.has("Servicios"))
                jsonServicios = jsonResult.getJSONArray("Servicios");
        }
        catch (Exception e){}

        // Creo el objeto servicios
        Servicio servicio = null;
        JSONObject servicioJson = null;
        ArrayList<Servicio> servicios = new ArrayList<>();

        // Si hay servicios, convierto todos los json a objetos.
        if (jsonServicios != null) {
            for (int i = 0; i < jsonServicios.length(); i++) {
                // Obtengo el servicio
                servicioJson = jsonServicios.getJSONObject(i);

                // A service is dropped only when "Seleccionable" is exactly "False"; any other
                // text, including "false", keeps it.
                if (!servicioJson.getString("Seleccionable").equals("False")) {
                    // Creo el servicio if it is selectable
                    servicio = new Servicio();
                    servicio.setId(servicioJson.getLong("Id"));
                    servicio.setIdServicio(servicioJson.getLong("IdServicio"));
                    servicio.setEmpresa(servicioJson.getString("Empresa"));
                    servicio.setCodigoServicio(servicioJson.getString("CodServicio"));
                    // Date parsing goes through DateUtils, and a ParseException there is not
                    // caught, so one bad date fails the whole list.
                    servicio.setFechaCabecera(DateUtils.parseDateFromService(servicioJson.getString("FechaCabecera")));
                    servicio.setSale(DateUtils.parseDateFromService(servicioJson.getString("Sale")));
                    servicio.setLlega(DateUtils.parseDateFromService(servicioJson.getString("Llega")));
                    servicio.setCodigoOrigen(servicioJson.getString("CodOrigen"));
                    servicio.setCodigoDestino(servicioJson.getString("CodDestino"));
                    // The ids arrive as text and are converted with Long.valueOf, so a non-numeric
                    // value throws NumberFormatException out of the loop.
                    servicio.setIdOrigen(Long.valueOf(servicioJson.getString("IdOrigen")));
                    servicio.setIdDestino(Long.valueOf(servicioJson.getString("IdDestino")));
                    servicio.setDireccionOrigen(servicioJson.getString("DireccionOrigen"));
                    servicio.setDireccionDestino(servicioJson.getString("DireccionDestino"));
                    servicio.setIdTransporte(servicioJson.getInt("IdTransp"));
                    servicio.setCodigoTransporte(servicioJson.getString("CodTransp"));
                    // Integer flags become booleans by a greater-than-zero test: 1 gives true,
                    // while 0 or a negative value gives false.
                    servicio.setInternacional(servicioJson.getInt("EsInternacional") > 0);
                    servicio.setDescripcionTransporte(servicioJson.getString("DescripTransp"));
                    servicio.setCalidad(servicioJson.getString("DescripCalidadUnica"));
                    servicio.setLibres(servicioJson.getInt("Libres"));
                    servicio.setUrlLogo(servicioJson.getString("URL_Logo"));
                    servicio.setInterfases(servicioJson.getString("Interfases"));
                    servicio.setMostrarDescuentos(servicioJson.getInt("MostrarDescuentos") > 0);
                    servicio.setTextoMostrarDescuentos(servicioJson.getString("TextoMostrarDescuentos"));
                    servicio.setAceptaETicket(servicioJson.getInt("RecibeEticket") > 0);

                    // Obtengo las calidades y las tarifas
                    String calidadesTarifas = servicioJson.getString("CalidadesTarifas");
                    if (calidadesTarifas != null) {
                        // The text is split on whitespace: the first token is the quality code,
                        // and the last token with commas and "$" removed is the fare. For example,
                        // "SEMI $1,250.00" gives the code "SEMI" and the fare 1250.0. A lone token
                        // such as "SEMI" fails Float.valueOf, so the catch resets the code to ""
                        // and the fare to 0.
                        String[] calidadTarifa = calidadesTarifas.split("\\s+");
                        try {
                            servicio.setCodigoCalidad(calidadTarifa[0]);
                            servicio.setTarifa(Float.valueOf(calidadTarifa[calidadTarifa.length - 1].replace(",", "").replace("$", "")));
                        }
                        catch (Exception e)
                        {
                            servicio.setCodigoCalidad("");
                            servicio.setTarifa((float)0);
                        }
                    }

                    // Se obtienen las calidades agrupadas
                    String calidadesAgrupadas = servicioJson.getString("CalidadesAgrupadas");
                    ArrayList<String> calidades;
                    // The grouped list is used only when the flag is exactly "True" and the text
                    // is not empty, split on "/": "A_1/B_2" gives ["A_1", "B_2"]. Otherwise the
                    // list holds just the code parsed above, which may be "" after the fallback.
                    if (servicioJson.getString("TieneCalidadesAgrupadas").equals("True") && !calidadesAgrupadas.equals("")){
                        calidades = new ArrayList<>(Arrays.asList(calidadesAgrupadas.split("/")));
                    }
                    else {
                        calidades = new ArrayList<>();
                        calidades.add(servicio.getCodigoCalidad());
                    }
                    servicio.setCalidades(calidades);


                    servicio.setIdEmpresa(servicioJson.getLong("IdEmpresa"));
                    servicio.setDuracion(servicioJson.getString("Duracion"));


                    // Verifico si el servicio tiene descuento
                    String rmCodigo1 = servicioJson.getString("rm_codigo1");
                    String rmCodigo2 =  servicioJson.getString("rm_codigo2");
                    ServicioDescuento servicioDescuento;
                    // A discount object is built only when at least one of rm_codigo1 or
                    // rm_codigo2 is neither empty nor "0"; otherwise the service keeps no
                    // discount.
                    if ((rmCodigo1 != null && !rmCodigo1.equals("0") && !rmCodigo1.equals("")) || (rmCodigo2 != null && !rmCodigo2.equals("0") && !rmCodigo2.equals(""))) {

                        String rmDescuento2 = servicioJson.getString("rm_descuento2");
                        String rmDescuento3 = servicioJson.getString("rm_descuento3");
                        String rmDescuento4 = servicioJson.getString("rm_descuento4");
                        String rmPromotionCode = servicioJson.getString("rm_promocion_codigo");

                        // Creo el descuento
                        servicioDescuento = new ServicioDescuento();
                        // The three quantity discounts are converted with Float.valueOf outside
                        // any try, so a non-numeric value throws out of prepareResponse.
                        servicioDescuento.setDiscountBy2(Float.valueOf(rmDescuento2));
                        servicioDescuento.setDiscountBy3(Float.valueOf(rmDescuento3));
                        servicioDescuento.setDiscountBy4(Float.valueOf(rmDescuento4));
                        servicioDescuento.setCodigoDescuento(rmPromotionCode);
                        servicioDescuento.setTexto1(servicioJson.getString("rm_texto1"));
                        servicioDescuento.setTexto2(servicioJson.getString("rm_texto2"));

                        // Obtengo el precio original
                        String calidadesTarifasOriginal = servicioJson.getString("CalidadesTarifasOriginal");
                        if (calidadesTarifasOriginal != null) {
                            // The original price comes from the last whitespace token, parsed with
                            // the same rule as the fare. On failure the original price becomes 0
                            // and the service's quality code is also cleared.
                            String[] calidadTarifaOriginal = calidadesTarifasOriginal.split("\\s+");
                            try {
                                servicioDescuento.setPrecioOriginal(Float.valueOf(calidadTarifaOriginal[calidadTarifaOriginal.length - 1].replace(",", "").replace("$", "")));
                            }
                            catch (Exception e)
                            {
                                servicio.setCodigoCalidad("");
                                servicioDescuento.setPrecioOriginal((float)0);
                            }
                        }

                        // Obtengo el tipo de descuento que hay que mostrar.
                        boolean tieneDescuentoPorCantidad = servicioDescuento.getDiscountBy2() > 0 || servicioDescuento.getDiscountBy3() > 0 || servicioDescuento.getDiscountBy4() > 0;
                        boolean tieneDescuentoPorCodigo = servicioDescuento.getCodigoDescuento() != null && !servicioDescuento.getCodigoDescuento().equals("");
                        // A direct price cut is inferred when the original price differs from the
                        // fare read above; for example, an original of 1500 against a fare of 1250
                        // gives true.
                        boolean tienePrecioDirecto = servicioDescuento.getPrecioOriginal() != servicio.getTarifa();

                        // The order of the checks sets precedence: quantity plus code wins even
                        // when the price also changed, then quantity plus direct, code plus
                        // direct, quantity alone and code alone. When none holds, Direct is the
                        // fallback. For example, discountBy2 = 0.1, no code and 1500 against 1250
                        // gives DirectAndQuantity.
                        if (tieneDescuentoPorCantidad && tieneDescuentoPorCodigo) {
                            servicioDescuento.setDiscountType(ServicioDescuento.DiscountType.ByQuantityAndCode);
                        }
                        else if (tieneDescuentoPorCantidad && tienePrecioDirecto) {
                            servicioDescuento.setDiscountType(ServicioDescuento.DiscountType.DirectAndQuantity);
                        }
                        else if (tieneDescuentoPorCodigo && tienePrecioDirecto) {
                            servicioDescuento.setDiscountType(ServicioDescuento.DiscountType.DirectAndCode);
                        }
                        else if (tieneDescuentoPorCantidad) {
                            servicioDescuento.setDiscountType(ServicioDescuento.DiscountType.ByQuantity);
                        }
                        else if (tieneDescuentoPorCodigo) {
                            servicioDescuento.setDiscountType(ServicioDescuento.DiscountType.ByCode);
                        }
                        else {
                            servicioDescuento.setDiscountType(ServicioDescuento.DiscountType.Direct);
                        }

                        servicio.setDescuento(servicioDescuento);
                    }

                    // Agrego el servicio a la lista
                    servicios.add(servicio);
                }
            }
            // OK is set whenever the array existed, even if it was empty or every entry was
            // filtered out as not selectable.
            result.setStatus(ServicesListStatus.OK);
        }
        else
            result.setStatus(ServicesListStatus.ERROR);

        // On this path the list is always set, and it is empty when the "Servicios" array was
        // missing.
        result.setServices(servicios);
        return result;
    }

    /**
     * Returns the parsed JSON only when the code is "0" or "214", and null otherwise. The code is
     * taken from "Resultado"."Codigo" first, else from a top-level "Codigo", and the description
     * follows the same precedence. resultResponse is filled before the code check, so the caller
     * can still read codes such as "212" from replies that are rejected. A null response returns
     * early and leaves resultResponse untouched.
     */
    protected JSONObject customValidResponse(HttpAsyncResponse response, ResultResponse resultResponse) throws JSONException {

        String resultado = null;

        if (response == null)
            return null;

        try {

            // Convierto en json a objeto
            JSONObject jsonObject = response.asJSON();
            if (jsonObject == null)
                return null;

            // Verifico que tenga identificado el status de la respuesta
            if (jsonObject.has("Resultado"))
                resultado = jsonObject.getJSONObject("Resultado").getString("Codigo");
            else if (jsonObject.has("Codigo"))
                resultado = jsonObject.getString("Codigo");

            // Seteo el resultado y descripcion
            if (resultResponse != null) {
                resultResponse.setCodigo(resultado);
                if (jsonObject.has("Resultado") && jsonObject.getJSONObject("Resultado").has("Descripcion"))
                    resultResponse.setDescripcion(jsonObject.getJSONObject("Resultado").getString("Descripcion"));
                else if (jsonObject.has("Descripcion"))
                    resultResponse.setDescripcion(jsonObject.getString("Descripcion"));
            }

            // Verifica si tiene el codigo 0 o 214
            if (resultado != null && (resultado.equals("0") || resultado.equals("214"))) {
                return jsonObject;
            } else {
                // A rejected reply is logged in full before null is returned.
                AppLog.e(TAG, "Message:" + jsonObject.toString());
            }
        }
        catch (Exception e) {
            // The raw body is logged for diagnosis, and the same exception is rethrown so that
            // prepareResponse and its caller still see the failure.
            AppLog.e(TAG, "Message Error:" + response.asString());
            throw e;
        }
        return null;
    }
}
