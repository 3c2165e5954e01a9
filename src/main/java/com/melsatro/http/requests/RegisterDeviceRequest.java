/*
 * Carries a device registration (platform code, device key, push id and agency code), all filled
 * in through setters.
 */
package com.melsatro.http.requests;

public class RegisterDeviceRequest {

    /**
     * The platform is a short, so an unset platform is 0.
     */
    private short DevicePlatform;
    private String DeviceSk;
    private String PushId;
    private String AgencyCode;

    public void setDevicePlatform(short devicePlatform) {
        DevicePlatform = devicePlatform;
    }

    public void setDeviceSk(String deviceSk) {
        DeviceSk = deviceSk;
    }

    public void setPushId(String pushId) {
        PushId = pushId;
    }

    public void setAgencyCode(String agencyCode) {
        AgencyCode = agencyCode;
    }
}
