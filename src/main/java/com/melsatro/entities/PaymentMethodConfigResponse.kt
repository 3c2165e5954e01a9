/*
 * Pairs the payment option list with the MPCHOPRO flag and a result status.
 */
package com.melsatro.entities

data class PaymentMethodConfigResponse(
    val FormaDePago: List<FormaDePago>,
    val MPCHOPRO: Boolean,
    private val Resultado: AppStatusResult
)
