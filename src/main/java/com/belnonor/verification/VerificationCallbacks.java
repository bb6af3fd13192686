/*
 * Forwards verification events to the listener held in VerificationState, wrapping each request id
 * in a start, success or failure object. Success and failure fire only while the shared verifying
 * flag is true and clear it after the listener returns, so only the first of the two reaches the
 * app for one verification; the start path checks no flag and sets none.
 */
package com.belnonor.verification;

import android.util.Log;

import com.belnonor.verification.contracts.VerificationFailed;
import com.belnonor.verification.contracts.VerificationStart;
import com.belnonor.verification.contracts.VerificationSuccess;

/**
 * This class just calls the notify functions of the app calling this SDK.
 */
class VerificationCallbacks {
    /**
     * A listener must already be set in VerificationState, since getListener() is dereferenced
     * directly here.
     */
    public static void notifyStarted(String requestId) {
        VerificationStart start = new VerificationStart(requestId);
        VerificationState.getInstance().getListener().onVerificationStarted(start);
    }

    public static void notifySuccess(String requestId) {
        if (!VerificationState.getInstance().isVerifying()) return;
        VerificationSuccess success = new VerificationSuccess(requestId);
        VerificationState.getInstance().getListener().onVerificationSuccess(success);
        VerificationState.getInstance().setVerifying(false);
    }

    public static void notifyFailed(String requestId, int errorCode, String errMsg, String misc) {
        if (!VerificationState.getInstance().isVerifying()) return;
        Log.d("nOTP/1.6.0", "sendFailedCallback: reqID:"+requestId+" errorCode:"+errorCode+" errmsg:"+errMsg+" misc:"+misc);
        VerificationFailed failed = new VerificationFailed(requestId, errorCode, errMsg, misc);
        VerificationState.getInstance().getListener().onVerificationFailed(failed);
        VerificationState.getInstance().setVerifying(false);
    }
}
