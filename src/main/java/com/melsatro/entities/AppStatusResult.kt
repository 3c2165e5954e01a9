/*
 * Carries a result code with plain and user-facing descriptions and title.
 */
package com.melsatro.entities

data class AppStatusResult(
    private val code: String,
    private val description: String,
    private val friendlyDescription: String,
    private val friendlyTitle: String
)
