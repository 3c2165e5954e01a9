/*
 * Checks the shared TemporalValues message list for the services banner entry and posts a Boolean
 * telling the observing screen whether to show it. On true, the matching Message is stored in
 * message first.
 */
package com.melsatro.view.fragments.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melsatro.entities.Message
import com.melsatro.entities.TemporalValues

class TicketSelectionFragmentViewModel : ViewModel() {

    private val SERVICES = "MensajeServicios"

    private val messageLoadMutableLiveData = MutableLiveData<Boolean>()
    val messageLoadLiveData: LiveData<Boolean> = messageLoadMutableLiveData

    lateinit var message: Message
        private set

    private var link: String = ""

    fun checkMessageBanner() {
        val message = TemporalValues.messages.find { it.content == SERVICES }

        if (message == null || !message.enabled) {
            messageLoadMutableLiveData.postValue(false)
        } else {
            // Assigned before postValue, so the observer, which runs later on the main thread,
            // already finds message set.
            this.message = message
            messageLoadMutableLiveData.postValue(true)
        }
    }

}
