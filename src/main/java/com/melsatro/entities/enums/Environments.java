/*
 * The two environment choices: development and production.
 */
package com.melsatro.entities.enums;

public enum Environments {
    DEV,
    PROD
}
