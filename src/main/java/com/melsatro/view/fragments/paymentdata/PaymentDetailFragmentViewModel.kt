/*
 * Runs the payment step of a buy flow. It loads payment method settings into TemporalValues,
 * registers the pre-sale travel, and then requests a checkout preference whose init point URL is
 * exposed through checkoutProLiveData. It also picks a browser package for Custom Tabs.
 * registerPreSaleData always ends in checkoutPro: on success it stores the travel id, request and
 * total, and on a null id or an error it first stores fallback data through loadData. State is
 * shared through the TemporalValues object and _flow.model. selectedArrive must be set before
 * registerPreSaleData or checkoutPro is called.
 */
package com.melsatro.view.fragments.paymentdata

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melsatro.entities.PaymentMethodConfigResponse
import com.melsatro.entities.TemporalValues
import com.melsatro.http.AddTravel
import com.melsatro.http.Base.BaseServiceResponse
import com.melsatro.http.GenerarCheckOutPreference
import com.melsatro.http.PaymentMethodStatus
import com.melsatro.http.requests.AddTravelRequest
import com.melsatro.http.requests.BaseSessionData
import com.melsatro.http.requests.GenerarCheckOutPreferenceRequest
import com.melsatro.http.requests.PaymentMethodStatusRequest
import com.melsatro.navigation.BuyFlow
import com.melsatro.utils.AppLog
import com.melsatro.utils.DateUtils
import com.melsatro.utils.DeviceUtils
import com.melsatro.view.fragments.paymentdata.model.CustomCheckoutPreference
import kotlinx.coroutines.launch

class PaymentDetailFragmentViewModel(private val context: Context, private val _flow: BuyFlow) : ViewModel() {


    /**
     * Only this class writes the value; the view observes checkoutProLiveData. A posted null means
     * no checkout URL could be obtained.
     */
    private val checkoutProUrlMutableLiveData = MutableLiveData<String?>()
    val checkoutProLiveData: LiveData<String?> = checkoutProUrlMutableLiveData

    /**
     * The selected ids are turned into strings with toString, so a missing return selection is
     * sent as the text "null".
     */
    fun getPaymentMethodStatus() {
        viewModelScope.launch {
            PaymentMethodStatus(context).execute(
                PaymentMethodStatusRequest(
                    context,
                    _flow.model.selectedArrive?.id.toString(),
                    _flow.model.selectedReturn?.id.toString(),
                    _flow.model.sessionId,
                ),
                object : BaseServiceResponse<PaymentMethodConfigResponse> {
                    override fun onSuccess(response: PaymentMethodConfigResponse?) {
                        // A null response leaves the stored payment methods as they were.
                        if (response != null) {
                            TemporalValues.updatePaymentMethods(
                                response.FormaDePago,
                                response.MPCHOPRO
                            )
                        }
                    }

                    // A failure changes no state and posts nothing.
                    override fun onError(errorMessage: String) {
                    }
                })
        }
    }

    /**
     * selectedArrive must be non-null, or the !! calls throw. The request is built before the
     * launch so that the same object can be stored in TemporalValues once the call succeeds. For a
     * one-way trip, both return fields are null.
     */
    fun registerPreSaleData(agencyCode: String, totPrice: Double) {
        // The session id is copied into TemporalValues before the network call, so it is set
        // whatever the outcome.
        TemporalValues.sessionId = _flow.model.sessionId
        val addTravelRequest = AddTravelRequest(
            agencyCode, 1, DeviceUtils.getDeviceId(
                context,
                TemporalValues.agencyName
            ),
            _flow.model.clientEmail, _flow.model._origin.codigo, _flow.model._destiny.codigo,
            DateUtils.formatDate(_flow.model.selectedArrive!!.sale, "yyyy-MM-dd'T'HH:mm:ssZ"),
            if (_flow.model.selectedReturn == null) null else DateUtils.formatDate(
                _flow.model.selectedReturn!!.sale,
                "yyyy-MM-dd'T'HH:mm:ssZ"
            ),
            1, _flow.model.selectedArrive!!.serviceCode,
            if (_flow.model.selectedReturn == null) null else _flow.model.selectedReturn!!.serviceCode,
            _flow.model._ticketQuantity
        )
        viewModelScope.launch {
            AddTravel(context).execute(addTravelRequest, object : BaseServiceResponse<Long?> {
                override fun onSuccess(response: Long?) {
                    // A null id is handled like an error: fallback data is stored, then checkout
                    // continues.
                    if (response == null) {
                        AppLog.e(
                            "PAYMENT_DETAIL_VIEW_MODEL",
                            "Error sending travel"
                        )
                        loadData()
                    } else {
                        TemporalValues.travelId = response
                        // Stores the request exactly as sent, with formatted dates and service
                        // codes.
                        TemporalValues.preSaleData = addTravelRequest
                        TemporalValues.totalPrice = totPrice
                        AppLog.d(
                            "PAYMENT_DETAIL_VIEW_MODEL",
                            "Sucessfuly sent travel"
                        )
                    }
                    // Checkout is requested whether or not the registration succeeded.
                    checkoutPro()
                }

                override fun onError(errorMessage: String) {
                    AppLog.e("PAYMENT_DETAIL_VIEW_MODEL", "Error sending travel")
                    loadData()
                    checkoutPro()
                }
            })

        }
    }

    // Fallback pre-sale data stored locally when the travel could not be registered
    private fun loadData() {
        // A travel id of 0 marks the travel as not registered.
        TemporalValues.travelId = 0
        // For a one-way trip, the return service id stays "0" and the return date stays empty.
        var idServicioVta = "0"
        var date = ""
        if (_flow.model.selectedReturn != null) {
            idServicioVta =
                _flow.model.selectedReturn!!.id.toString()
            date = _flow.model._returnDate.toString()
        }
        // Unlike the registered request, this one uses ids instead of codes, the model dates'
        // toString form, and the passenger list size instead of _ticketQuantity.
        val addTravelRequest = AddTravelRequest(
            TemporalValues.agencyCode, TemporalValues.devicePlatform,
            TemporalValues.deviceSk, _flow.model.clientEmail,
                    _flow.model._origin.id.toString(),
            _flow.model._destiny.id.toString(), _flow.model._arriveDate.toString(), date,
            0, _flow.model.selectedArrive?.id.toString(), idServicioVta, _flow.model.pasajeros.size
        )
        TemporalValues.preSaleData = addTravelRequest
    }

    /**
     * Throws if selectedArrive is null. A one-way trip sends 0 as the return service id. The
     * agency and user credentials come from BaseSessionData, not from the flow model.
     */
    fun checkoutPro() {
        val session = BaseSessionData(context)
        val request = GenerarCheckOutPreferenceRequest()
        request.setIdServicioIda(_flow.model.selectedArrive!!.id)
        request.setIdServicioVta(
            if (_flow.model.selectedReturn == null) 0 else _flow.model.selectedReturn!!.id)
        request.setEmailAddress(_flow.model.clientEmail)
        request.setUsuarioSessionId(_flow.model.sessionId)
        request.setIdCelular(DeviceUtils.getDeviceId(
            context,
            TemporalValues.agencyName
        ))
        request.setIdAgencia(session.idAgencia)
        request.setIdUsuario(session.idUsuario)
        request.setPassword(session.password)
        request.setCodigoSeguridad(session.codigoSeguridad)
        request.setTelefono(_flow.model.clientPhone)
        // The flow timer is paused before the preference request. It is not resumed in this class:
        // a failure posts null, and the view resumes it.
        _flow.pauseTimer()
        viewModelScope.launch {
            GenerarCheckOutPreference(context).execute(
                request,
                object : BaseServiceResponse<CustomCheckoutPreference> {
                    override fun onSuccess(response: CustomCheckoutPreference?) {
                        // A null response overwrites any earlier external reference with null.
                        TemporalValues.externalReference = response?.externalReference
                        // postValue lets the callback run off the main thread. A null response or
                        // a missing init point posts null, as a failure does.
                        checkoutProUrlMutableLiveData.postValue( response?.initPoint)
                    }

                    override fun onError(errorMessage: String) {
                        Log.d("ERROR", "ERROR")
                        checkoutProUrlMutableLiveData.postValue(null)
                    }
                })
        }
    }

    // Picks a browser package supporting Custom Tabs, preferring Chrome variants
    fun getPackageNameToUse(context: Context): String? {
        // Preference order used when several browsers support Custom Tabs.
        val packages = listOf(
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.google.android.apps.chrome"
        )

        val pm = context.packageManager

        // The URL only serves to find the installed activities that open web links; nothing is
        // loaded.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = mutableListOf<String>()

        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            // Keeps only the browsers that also expose the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                val existingPackage = info.activityInfo.packageName
                packagesSupportingCustomTabs.add(existingPackage)
            }
        }

        // If no browser qualifies, the result is null. If exactly one qualifies, it is returned,
        // whatever its name. If another browser and com.chrome.beta both qualify, the loop returns
        // com.chrome.beta.
        return when {
            packagesSupportingCustomTabs.isEmpty() -> null
            packagesSupportingCustomTabs.size == 1 -> packagesSupportingCustomTabs[0]
            else -> {
                for (packageName in packages) {
                    if (packagesSupportingCustomTabs.contains(packageName)) {
                        return packageName
                    }
                }
                // Several browsers qualify but none is in the preferred list, so the first one in
                // the package manager's resolve order is used.
                packagesSupportingCustomTabs[0]
            }
        }
    }
}
