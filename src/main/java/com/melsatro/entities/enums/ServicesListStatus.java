/*
 * Outcome of loading a services list: found, none, sold out, unavailable or error.
 */
package com.melsatro.entities.enums;

public enum ServicesListStatus {
    OK,
    WITHOUT_SERVICES,
    SOLD_OUT,
    OUT_OF_SERVICE,
    ERROR
}
