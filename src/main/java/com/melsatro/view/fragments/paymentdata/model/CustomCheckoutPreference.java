package com.melsatro.view.fragments.paymentdata.model;

import com.google.gson.annotations.SerializedName;

/**
 * Checkout preference returned by the merchant server, read with Gson. Both snake_case and
 * camelCase keys are accepted.
 */
public class CustomCheckoutPreference {
    @SerializedName(value = "init_point", alternate = {"initPoint"})
    private String initPoint;

    @SerializedName(value = "external_reference", alternate = {"externalReference"})
    private String externalReference;

    public String getInitPoint() {
        return initPoint;
    }

    public String getExternalReference() {
        return externalReference;
    }
}
