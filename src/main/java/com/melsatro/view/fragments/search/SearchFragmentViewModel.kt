/*
 * Looks up the home banner entry in the shared TemporalValues message list and publishes through
 * LiveData whether the screen should show it. When the answer is true, the matched Message is kept
 * in message for the observer to read.
 */
package com.melsatro.view.fragments.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melsatro.entities.Message
import com.melsatro.entities.TemporalValues

class SearchFragmentViewModel : ViewModel() {

    private val HOME = "MensajeHome"

    private val messageLoadMutableLiveData = MutableLiveData<Boolean>()
    val messageLoadLiveData: LiveData<Boolean> = messageLoadMutableLiveData

    /**
     * Stays unset until an enabled match is found, so read it only after a true emission.
     */
    lateinit var message: Message
        private set

    fun checkMessageBanner() {
        val message = TemporalValues.messages.find { it.content == HOME }

        if (message == null || !message.enabled) {
            messageLoadMutableLiveData.postValue(false)
        } else {
            this.message = message
            messageLoadMutableLiveData.postValue(true)
        }
    }
}
