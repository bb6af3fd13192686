/*
 * Checked exception holding only a message; ConfigBuilderTest expects Build to throw it.
 */
package com.belnonor.verification.exceptions;

public class ConfigBuilderException extends Exception {
    public ConfigBuilderException(String message) {
        super(message);
    }
}
