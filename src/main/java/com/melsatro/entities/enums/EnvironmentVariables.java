/*
 * Keys for configuration values that the HTTP services resolve through the environment manager's
 * getResourceString.
 */
package com.melsatro.entities.enums;

public enum EnvironmentVariables {
    ServiceBaseUrl,
    GoogleMatrixApiKey,
    CDPNotificationApi,
    MPPublicKey,
    MPMerchantServerBaseURL,
    MPCreatePreferenceURI,
    AgencyName,
    LogEntriesToken,
    LogLevel,
    UserId,
    AgencyId,
    Password,
    CodigoSeguridad
}
