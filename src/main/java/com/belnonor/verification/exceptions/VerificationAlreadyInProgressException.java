/*
 * Thrown by startVerification while an earlier verification is still running.
 */
package com.belnonor.verification.exceptions;

public class VerificationAlreadyInProgressException extends Exception {
    public VerificationAlreadyInProgressException(String message) {
        super(message);
    }
}
