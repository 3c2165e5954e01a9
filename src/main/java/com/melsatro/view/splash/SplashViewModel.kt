/*
 * Loads the app status once during splash. It stores the agency name from the environment manager
 * in TemporalValues, then calls the status service. Either outcome increments callComplete and
 * posts true to appStatusLoadedLiveData. A success with a non-null body also refreshes the shared
 * messages and versions.
 */
package com.melsatro.view.splash

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melsatro.MainApplication
import com.melsatro.entities.AppStatus
import com.melsatro.entities.TemporalValues
import com.melsatro.entities.enums.EnvironmentVariables
import com.melsatro.http.Base.BaseServiceResponse
import com.melsatro.http.EstadoApp
import com.melsatro.http.requests.BaseSessionData

class SplashViewModel(private val context: Context) : ViewModel() {

    /**
     * Increases by one for each finished status call, whether it succeeded or failed; calling
     * getAppStatus twice can bring it to 2.
     */
    var callComplete = 0
        private set
    private val appStatusLoadedMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val appStatusLoadedLiveData: LiveData<Boolean>
        get() = appStatusLoadedMutableLiveData

    fun getAppStatus() {
        val currentValues = TemporalValues
        // The application context must be a MainApplication, or this cast throws
        // ClassCastException.
        currentValues.agencyName = (context.applicationContext as MainApplication).environmentManager.getResourceString(EnvironmentVariables.AgencyName)
        EstadoApp(context).execute(BaseSessionData(context), object : BaseServiceResponse<AppStatus> {
            override fun onError(errorMessage: String) {
                // An error still reports loaded and counts as complete, so the splash never
                // waits indefinitely.
                callComplete++
                appStatusLoadedMutableLiveData.postValue(true)
            }

            override fun onSuccess(result: AppStatus?) {
                // A null result skips the updates but still counts as complete.
                result?.let {
                    currentValues.updateMessages(it.messages)
                    currentValues.updateVersions(it.versions)
                }
                // Counts finished requests, including responses with a null body.
                callComplete++
                appStatusLoadedMutableLiveData.postValue(true)
            }
        })
    }
}
