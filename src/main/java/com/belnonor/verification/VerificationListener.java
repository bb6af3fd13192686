package com.belnonor.verification;

import com.belnonor.verification.contracts.VerificationFailed;
import com.belnonor.verification.contracts.VerificationStart;
import com.belnonor.verification.contracts.VerificationSuccess;

/**
 * Callbacks through which the app is notified about the progress and result of a verification.
 */
public interface VerificationListener {
    /**
     * Callback is sent when a verification process is started.
     * @param start Details of the started verification request.
     */
    void onVerificationStarted(VerificationStart start);

    /**
     * Callback is sent when verification is successfully carried out.
     * @param success Details of the successful verification request.
     */
    void onVerificationSuccess(VerificationSuccess success);

    /**
     * Callback is sent when verification is not carried out.
     * @param failed Request id, error code, error message and further details of the failure.
     */
    void onVerificationFailed(VerificationFailed failed);
}
