/*
 * Reasons a purchase can fail, from preview problems to payment rejection.
 */
package com.melsatro.entities.enums;

public enum PurchaseFailedReasons {
    CANNOT_GET_PURCHASE_PREVIEW,
    FLOW_CHANGED,
    SERVICE_ERROR,
    TIMEOUT,
    PAYMENT_REJECTED,
    MERCADO_PAGO_ERROR
}
