/*
 * Carries the details of one trip to be added: device and agency identifiers, contact email,
 * departure and arrival stops, outbound and return times and carriers, a status id and a passenger
 * count. There are no setters, so every value is fixed at construction. Only the stop ids, the two
 * date-time strings and the return carrier code can be read back through getters.
 */
package com.melsatro.http.requests;

public class AddTravelRequest {

    private String AgencyCode;
    private short DevicePlatform;
    private String DeviceSk;
    private String Email;
    private String StopDepartureId;
    private String StopArrivalId;
    private String DepartureDateTime;
    private String ReturnDateTime;
    private int StatusId;
    private String DepartureCompanyCode;
    private String ReturnCompanyCode;
    private int PassengersQuantity;

    /**
     * Each argument maps onto the field of the same name. Nothing is validated, so null strings or
     * a zero passenger count are stored exactly as given.
     */
    public AddTravelRequest(String agencyCode, short devicePlatform, String deviceSk, String email, String stopDepartureId, String stopArrivalId, String departureDateTime, String returnDateTime, int statusId, String departureCompanyCode, String returnCompanyCode, int passengersQuantity){
        this.AgencyCode = agencyCode;
        this.DevicePlatform = devicePlatform;
        this.DeviceSk = deviceSk;
        this.Email = email;
        this.StopDepartureId = stopDepartureId;
        this.StopArrivalId = stopArrivalId;
        this.DepartureDateTime = departureDateTime;
        this.ReturnDateTime = returnDateTime;
        this.StatusId = statusId;
        this.DepartureCompanyCode = departureCompanyCode;
        this.ReturnCompanyCode = returnCompanyCode;
        this.PassengersQuantity = passengersQuantity;
    }

    public String getStopDepartureId() {
        return StopDepartureId;
    }

    public String getStopArrivalId() {
        return StopArrivalId;
    }

    public String getDepartureDateTime() {
        return DepartureDateTime;
    }

    public String getReturnDateTime() {
        return ReturnDateTime;
    }

    public String getReturnCompanyCode() {
        return ReturnCompanyCode;
    }
}
