/*
 * Names for three screens: search, promotions and promotion detail.
 */
package com.melsatro.entities.enums;

public enum Screens {
    Search,
    Promotions,
    PromotionDetail
}
