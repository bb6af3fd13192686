/*
 * Carries a successful verification's request id; the field is package-private, with no setter.
 */
package com.belnonor.verification.contracts;

/**
 * Details of a successful verification.
 */
public class VerificationSuccess {

    String requestId;
    public VerificationSuccess(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestID() {
        return this.requestId;
    }
}
