/*
 * Carries only an agency string, fixed at construction.
 */
package com.melsatro.http.requests;

public class StaticPromotionsRequest {

    private String Agency;

    public StaticPromotionsRequest(String agency){
        this.Agency = agency;
    }
}
