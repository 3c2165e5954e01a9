/*
 * Describes one payment option with its codes, instalment count, discount and percentage settings
 * and cash flag; every field is private, so outside code sees them only through equality, hashing
 * and toString.
 */
package com.melsatro.entities

data class FormaDePago(
    private val CodOnline: String,
    private val CodTipoPago: String,
    private val Codigo: String,
    private val Cuotas: Int,
    private val DesactivaDescuentos: Int,
    private val Descrip: String,
    private val DescuentoRecargo: Int,
    private val EsEfectivo: Boolean,
    private val Id: Int,
    private val IdConversor: Int,
    private val IdInterfaseValidacion: Int,
    private val IdTipoPago: Int,
    private val PorcentajeImporte: Int,
    private val Valor: Int
)
