/*
 * Turns a raw status into display text; a sold ticket whose departure has already passed gets the
 * expired label instead.
 */
package com.melsatro.entities;

import android.content.Context;

import com.melsatro.R;
import com.melsatro.utils.DateUtils;

import java.util.Calendar;

public abstract class TripsStatus {
    public static String getTripStatusDescription(Context context, String status, Calendar departureDate) {
        // A null status throws here; departureDate is read only for "Vendido".
        switch (status) {
            case "Vendido":
                if (departureDate.before(DateUtils.getActualDateTime()))
                    return context.getString(R.string.trip_detail_ticket_status_expired);
                else
                    return status;
            default:
                return status;
        }
    }
}
