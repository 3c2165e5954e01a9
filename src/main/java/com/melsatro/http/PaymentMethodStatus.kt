/*
 * Posts a payment-method status request and turns the JSON reply into a
 * PaymentMethodConfigResponse. execute stores the request as the form body and hands off to the
 * base service with a JSON response type. prepareResponse overrides the base hook: it checks the
 * reply through validResponse, then reads the status block, the payment-method list and a flag.
 * getPaymentMethod maps each array item into a FormaDePago.
 */
package com.melsatro.http

import android.content.Context
import com.melsatro.entities.AppStatusResult
import com.melsatro.entities.FormaDePago
import com.melsatro.entities.PaymentMethodConfigResponse
import com.melsatro.http.Base.BaseServiceResponse
import com.melsatro.http.Base.HttpAsyncResponse
import com.melsatro.http.requests.PaymentMethodStatusRequest
import org.json.JSONArray
import org.json.JSONObject

class PaymentMethodStatus(context: Context) : BaseService<PaymentMethodConfigResponse>(context) {
    init {
        // Fixed at construction, so every call through this instance targets the same resource.
        setResource("VentaArmadoPrevioPorId3")
    }

    fun execute(request: PaymentMethodStatusRequest, response: BaseServiceResponse<PaymentMethodConfigResponse>?) {
        // The form must be set before the base execute runs so the request carries these fields; a
        // null response callback throws at the !! below.
        this.setPostForm(request)
        super.execute(response!!, HttpAsyncResponse.ResponseType.Json)
    }

    override fun prepareResponse(response: HttpAsyncResponse?): PaymentMethodConfigResponse? {
        var result: PaymentMethodConfigResponse? = null
        // A reply rejected by validResponse yields null; a missing key in the steps after it
        // throws JSONException, which this method does not catch.
        val data: JSONObject = super.validResponse(response) ?: return null

        var jData = data.getJSONObject("Resultado")
        var codigo = jData.getString("Codigo")
        var descripcion = jData.getString("Descripcion")
        var descripcionAmigable = jData.getString("DescripcionAmigable")
        var tituloAmigable = jData.getString("TituloAmigable")

        var status = AppStatusResult(codigo, descripcion, descripcionAmigable, tituloAmigable)
        var formasPago = data.getJSONArray("FormasDePago")
        var listaFormaPago = getPaymentMethod(formasPago)

        if (listaFormaPago != null) {
            var mpcHopro = data.getBoolean("MPCHOPRO")
            result = PaymentMethodConfigResponse(listaFormaPago, mpcHopro, status!!)
        }

        return result
    }

    /**
     * getInt and getBoolean accept numbers or numeric strings and throw otherwise; for example, if
     * the third of five items has Cuotas as "dos", the result holds the first two.
     */
    private fun getPaymentMethod(array: JSONArray): List<FormaDePago> {
        var list: MutableList<FormaDePago> = ArrayList()
        try {
            val itemCount = array.length()

            for (i in 0 until itemCount) {
                var item = array.getJSONObject(i)
                var codOnline = item.getString("CodOnline")
                var codTipoPago = item.getString("CodTipoPago")
                var codigo = item.getString("Codigo")
                var cuotas = item.getInt("Cuotas")
                var desactivaDescuentos = item.getInt("DesactivaDescuentos")
                var descrip = item.getString("Descrip")
                var descuentoRecargo = item.getInt("DescuentoRecargo")
                var esEfectivo = item.getBoolean("EsEfectivo")
                var id = item.getInt("Id")
                var idConversor = item.getInt("IdConversor")
                var idInterfaseValidacion = item.getInt("IdInterfaseValidacion")
                var idTipoPago = item.getInt("IdTipoPago")
                var porcentajeImporte = item.getInt("PorcentajeImporte")
                var valor = item.getInt("Valor")
                list.add(
                    FormaDePago(
                        codOnline,
                        codTipoPago,
                        codigo,
                        cuotas,
                        desactivaDescuentos,
                        descrip,
                        descuentoRecargo,
                        esEfectivo,
                        id,
                        idConversor,
                        idInterfaseValidacion,
                        idTipoPago,
                        porcentajeImporte,
                        valor
                    )
                )
            }
        } catch (ex: Exception) {
            // a malformed item stops parsing; the items read so far are kept
        }
        // An empty array gives an empty list, never null.
        return list
    }
}
