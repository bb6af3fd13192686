/*
 * Checked exception whose message, as BelnonorVerificationTest expects, names a permission.
 */
package com.belnonor.verification.exceptions;

public class PermissionNotGrantedException extends Exception {
    public PermissionNotGrantedException(String message) {
        super(message);
    }
}
