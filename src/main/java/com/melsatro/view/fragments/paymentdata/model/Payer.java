/*
 * Payer name pair that Gson maps from the JSON keys "name" and "surname".
 */
package com.melsatro.view.fragments.paymentdata.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payer implements Serializable {
    @SerializedName("name")
    private String firstName;

    @SerializedName("surname")
    private String lastName;
}
