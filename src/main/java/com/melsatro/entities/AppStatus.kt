/*
 * Holds one status result with sale state, messages and version requirements.
 */
package com.melsatro.entities

data class AppStatus(
    private val appStatusResult: AppStatusResult,
    private val appSaleStatus: AppSaleStatus,
    val messages: List<Message>,
    val versions: List<VersionStatus>
)
