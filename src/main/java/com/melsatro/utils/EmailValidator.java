package com.melsatro.utils;

import java.util.regex.Pattern;

/**
 * Checks the syntax of an e-mail address: a local part, one "@", and a domain with at least one
 * dot, e.g. "ana.perez@mail.com".
 */
public final class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    private EmailValidator() {
    }

    /** Returns false for null or "" and for anything that is not a valid address. */
    public static boolean validate(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
