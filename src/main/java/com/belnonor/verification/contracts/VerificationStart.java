/*
 * Carries a started verification's request id, fixed by the constructor since there is no setter.
 */
package com.belnonor.verification.contracts;

/**
 * Details of a started verification.
 */
public class VerificationStart {

    private String requestId;

    public String getRequestID() {
        return this.requestId;
    }

    public VerificationStart(String requestId) {
        this.requestId = requestId;
    }

}
