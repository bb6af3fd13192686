/*
 * Checked exception that only passes its message to Exception.
 */
package com.belnonor.verification.exceptions;

public class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }
}
