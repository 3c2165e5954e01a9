/*
 * Carries only the id of the travel to confirm, fixed at construction.
 */
package com.melsatro.http.requests;

public class ConfirmTravelRequest {
    private long TravelId;

    public ConfirmTravelRequest(long travelId) {
        this.TravelId = travelId;
    }
}
