/*
 * Four status values: valid, invalid, blocked or unknown.
 */
package com.melsatro.entities.enums;

public enum PasajeroStatus {
    VALID,
    INVALID,
    BLOCKED,
    UNKNOWN
}
