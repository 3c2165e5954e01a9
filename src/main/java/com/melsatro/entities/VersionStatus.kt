/*
 * Pairs a module name with the minimum version it requires.
 */
package com.melsatro.entities

data class VersionStatus(
    private val module: String,
    private val minVersion: String
)
