package com.melsatro.http.requests;

/**
 * Every field stays unset until its setter runs; the platform stays 0 if never set.
 */
public class RegisterDeviceRequest {

    private short DevicePlatform;
    private String DeviceSk;
    private String PushId;
    private String AgencyCode;

    public void setDevicePlatform(short device_platform) {
        DevicePlatform = device_platform;
    }

    public void setDeviceSk(String device_sk) {
        DeviceSk = device_sk;
    }

    public void setPushId(String push_id) {
        PushId = push_id;
    }

    public void setAgencyCode(String agency_code) {
        AgencyCode = agency_code;
    }
}
