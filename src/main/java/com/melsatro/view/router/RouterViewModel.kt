/*
 * After the server confirms a travel, records a purchase event with the Facebook app-events
 * logger, carrying the trip's stops, dates, item count and total in ARS. Separately, it waits a
 * few seconds and then queries the Mercado Pago sale status once, publishing the outcome through
 * two LiveData streams. Both flows read shared state from TemporalValues. travelId, preSaleData,
 * externalReference, sessionId and totalPrice must be set before either public method is called.
 */
package com.melsatro.view.router

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.appevents.AppEventsLogger
import com.melsatro.entities.EstadoMercadoPago
import com.melsatro.entities.TemporalValues
import com.melsatro.http.Base.BaseServiceResponse
import com.melsatro.http.ConfirmTravel
import com.melsatro.http.VerificarVentaMercadoPago
import com.melsatro.http.requests.ConfirmTravelRequest
import com.melsatro.http.requests.VerificarVentaMercadoPagoRequest
import com.melsatro.utils.AppLog
import java.util.Currency
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RouterViewModel(private val context: Context) : ViewModel() {

    /**
     * Posts false when the status query returned a result and true when it failed, so observers
     * can treat true as an error flag.
     */
    private val checkSaleStatusMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val checkSaleStatusLiveData: LiveData<Boolean>
        get() = checkSaleStatusMutableLiveData

    /**
     * Holds the last status returned by the service; it can be null when the success callback
     * delivers a null result.
     */
    private val estadoMercadoPagoMutableLiveData = MutableLiveData<EstadoMercadoPago>()
    val estadoMercadoPagoLiveData: MutableLiveData<EstadoMercadoPago>
        get() = estadoMercadoPagoMutableLiveData

    fun confirmTravel() {
        viewModelScope.launch {
            // The travelId is read when the coroutine runs, so it reflects TemporalValues at that
            // moment.
            val request = ConfirmTravelRequest(TemporalValues.travelId)
            ConfirmTravel(context).execute(request, object : BaseServiceResponse<Boolean> {
                override fun onSuccess(result: Boolean?) {
                    // The purchase event is logged only after a successful confirmation; on error
                    // the failure is only written to the log and observers get no update.
                    postConfirmation()
                }

                override fun onError(errorMessage: String) {
                    AppLog.e("ROUTING", "Error Confirmating travel")
                }
            })
        }
    }

    private fun postConfirmation() {
        val logger = AppEventsLogger.newLogger(context)

        // For stops 10 and 20 the itinerary is "10 -> 20"; the description then appends both
        // dates, and a one-way trip leaves the return part empty.
        val itinerary = String.format("%s -> %s", TemporalValues.preSaleData!!.stopDepartureId, TemporalValues.preSaleData!!.stopArrivalId)
        val description = String.format("%s -> %s | %s %s", TemporalValues.preSaleData!!.stopDepartureId, TemporalValues.preSaleData!!.stopArrivalId, TemporalValues.preSaleData!!.departureDateTime,
            TemporalValues.preSaleData!!.returnDateTime ?: "")


        val extras = Bundle()
        extras.putString("origin", TemporalValues.preSaleData!!.stopDepartureId)
        extras.putString("destiny", TemporalValues.preSaleData!!.stopArrivalId)
        extras.putString("date_going", TemporalValues.preSaleData!!.departureDateTime)
        extras.putString("date_return", TemporalValues.preSaleData!!.returnDateTime ?: "")
        extras.putString("fb_description", description)
        // The voucher extra is added only when an external reference exists.
        TemporalValues.externalReference?.run { extras.putString("mp_voucher_number", this) }
        // A return company code marks a round trip, which counts as two items; otherwise it counts
        // as one.
        if (TemporalValues.preSaleData!!.returnCompanyCode != null) {
            extras.putString("fb_num_items", "2")
        } else {
            extras.putString("fb_num_items", "1")
        }
        extras.putString("fb_search_string", itinerary)
        extras.putString("fb_success", "1")

        // totalPrice is converted to BigDecimal, and the currency is always ARS.
        logger.logPurchase(TemporalValues.totalPrice.toBigDecimal(), Currency.getInstance("ARS"), extras)
    }

    fun checkSaleStatus() {
        viewModelScope.launch {
            // Without an external reference nothing runs, and neither LiveData changes.
            TemporalValues.externalReference?.let {
                val request = VerificarVentaMercadoPagoRequest(context).apply {
                    setExternalReference(it)
                    setUsuarioSessionId(TemporalValues.sessionId)
                }
                // Wait before querying the sale status
                delay(3000)
                VerificarVentaMercadoPago(context).execute(request,
                    object : BaseServiceResponse<EstadoMercadoPago> {
                        override fun onSuccess(result: EstadoMercadoPago?) {
                            // postValue is used because the callback may not run on the main
                            // thread.
                            checkSaleStatusMutableLiveData.postValue(false)
                            estadoMercadoPagoMutableLiveData.postValue(result)
                        }

                        override fun onError(errorMessage: String) {
                            checkSaleStatusMutableLiveData.postValue(true)
                        }
                    })
            }
        }
    }
}
