/*
 * Receives the coupon text DiscountCouponDialog accepts on validate.
 */
package com.melsatro.dialogs;

public interface DiscountCouponListener {
    void sendUserCouponInput(String userCouponInput);
}
