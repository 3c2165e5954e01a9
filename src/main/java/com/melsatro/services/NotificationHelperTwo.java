/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.melsatro.services;

public abstract class NotificationHelperTwo {
}
