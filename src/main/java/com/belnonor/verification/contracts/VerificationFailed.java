/*
 * Result of a failed verification: request id, numeric code, message and free-form extra data, all
 * set by the constructor.
 */
package com.belnonor.verification.contracts;

/**
 * Details of a failed verification.
 */
public class VerificationFailed {

    private String requestId;
    private String errorMessage;
    private String miscData;
    /**
     * Package-private, unlike the other fields, so code in the contracts package can read and
     * change it directly.
     */
    int errorCode;

    public String getRequestID() {
        return this.requestId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getMiscData() {
        return this.miscData;
    }

    public VerificationFailed(String requestId, int errorCode, String errorMessage, String miscData) {
        this.requestId = requestId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.miscData = miscData;
    }

}
