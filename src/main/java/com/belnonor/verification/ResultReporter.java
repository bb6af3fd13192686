/*
 * Reports a verification outcome through RequestHelper.ratifyCallback. Failure sends the message
 * with zero digits and no caller; success sends the caller and digit count.
 */
package com.belnonor.verification;

class ResultReporter {

    public static void reportFailure(String requestId, String errorMessage) {
        RequestHelper.ratifyCallback("fail", requestId, errorMessage, 0, null, 0);
    }

    public static void reportSuccess(String requestId, String callerNumber, int numberOfDigits) {
        RequestHelper.ratifyCallback("success", requestId, null, numberOfDigits, callerNumber, 0);
    }

}
