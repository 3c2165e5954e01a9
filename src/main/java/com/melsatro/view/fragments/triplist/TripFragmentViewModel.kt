/*
 * Finds the trips banner entry in the shared TemporalValues message list and reports through
 * LiveData whether it is present and enabled. On success, the entry is exposed through message.
 */
package com.melsatro.view.fragments.triplist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melsatro.entities.Message
import com.melsatro.entities.TemporalValues

class TripFragmentViewModel : ViewModel() {

    private val MY_TRIPS = "MensajeMisViajes"

    private val messageLoadMutableLiveData = MutableLiveData<Boolean>()
    val messageLoadLiveData: LiveData<Boolean> = messageLoadMutableLiveData

    lateinit var message: Message
        private set

    fun checkMessageBanner() {
        val message = TemporalValues.messages.find { it.content == MY_TRIPS }

        // A missing entry and a disabled one both give false. find returns only the first entry
        // whose content matches, so later duplicates are ignored.
        if (message == null || !message.enabled) {
            messageLoadMutableLiveData.postValue(false)
        } else {
            this.message = message
            messageLoadMutableLiveData.postValue(true)
        }
    }

}
