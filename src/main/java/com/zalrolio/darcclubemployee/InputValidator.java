/*
 * Tells whether a string matches Android's built-in email address pattern.
 */
package com.zalrolio.darcclubemployee;

import android.util.Patterns;

public class InputValidator {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
