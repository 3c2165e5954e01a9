/*
 * Holds a displayable message with its colour; enabled is the only mutable field.
 */
package com.melsatro.entities

data class Message(
    val content: String,
    val message: String,
    private val link: String,
    var enabled: Boolean,
    val backGroundColor: String
)
