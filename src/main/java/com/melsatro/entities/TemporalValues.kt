/*
 * Keeps session, agency and sale state in one process-wide mutable object; the update methods
 * replace the lists whole rather than editing them.
 */
package com.melsatro.entities

import com.melsatro.http.requests.AddTravelRequest

object TemporalValues {
    /**
     * Outside code can replace this list only through updateMessages.
     */
    var messages : List<Message> = listOf()
        private set
    private var versions : List<VersionStatus> = listOf()
    var sessionId: String = ""
    val agencyCode: String = ""
    val devicePlatform: Short = 1
    val deviceSk: String = ""
    var externalReference: String? = null
    var agencyName: String = ""
    private var checkoutProStatus: Boolean = false
    var goToTrip: Boolean = false
    /**
     * Reading this or paymentMethods before either is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preSaleData: AddTravelRequest
    lateinit var paymentMethods: List<FormaDePago>
    var totalPrice: Double = 0.0
    var travelId: Long = 0

    fun updateMessages(messages: List<Message>) {
        this.messages = messages
    }

    fun updateVersions(versions: List<VersionStatus>) {
        this.versions = versions
    }

    /**
     * Sets both values in one call; checkoutProStatus has no other writer because it is private.
     */
    fun updatePaymentMethods(paymentList: List<FormaDePago>, checkoutProStatus: Boolean) {
        this.paymentMethods = paymentList
        this.checkoutProStatus = checkoutProStatus
    }
}
