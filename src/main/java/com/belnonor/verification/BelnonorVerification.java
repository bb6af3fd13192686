/*
 * Sets up and starts a phone-number verification session, whose state is shared with other classes
 * through the VerificationState singleton. The constructor stores the context and refuses to go on
 * unless the phone, network and call-log permissions it checks are granted. It then saves the
 * config, enables the receiver and sends device details to the service. startVerification must
 * follow a successful construction: it blocks overlapping sessions, records the listener and
 * timeout, validates the number and hands it to RequestHelper, whose asynchronous replies reach
 * the listener through VerificationCallbacks.
 */
package com.belnonor.verification;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.belnonor.verification.contracts.Config;
import com.belnonor.verification.contracts.FailMessages;
import com.belnonor.verification.exceptions.PermissionNotGrantedException;
import com.belnonor.verification.exceptions.VerificationAlreadyInProgressException;

public class BelnonorVerification {
    /**
     * Returned by getVersion; the log tags in these files and the version header in RequestHelper
     * write the same text literally rather than reading this constant.
     */
    private static final String VERSION = "1.6.0";

    /**
     * Initializes the session.
     *
     * @param config verification configuration
     */
    public BelnonorVerification(Config config) throws PermissionNotGrantedException {

        // Replaces the calling thread's StrictMode policy with one that permits every operation,
        // such as network and disk access; the change outlasts this constructor and applies to
        // everything later run on that thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Log.d("nOTP/1.6.0", "initializeVerification: ");
        Context context = config.getContext();

        // The context is saved before any permission check, so it stays in the singleton even when
        // a check below throws; the config, by contrast, is saved only once every check passes.
        VerificationState.getInstance().setContext(context);

        // Permissions are checked one at a time in a fixed order, and the first one missing is the
        // one named in the thrown exception.
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("nOTP/1.6.0", "initializeVerification: Permission not granted for  READ_PHONE_STATE");
            throw new PermissionNotGrantedException(Manifest.permission.READ_PHONE_STATE);
        }

        permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.INTERNET);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("nOTP/1.6.0", "initializeVerification: Permission not granted for  INTERNET");
            throw new PermissionNotGrantedException(Manifest.permission.INTERNET);
        }
        permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("nOTP/1.6.0", "initializeVerification: Permission not granted for  CALL_PHONE");
            throw new PermissionNotGrantedException(Manifest.permission.CALL_PHONE);
        }
        permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("nOTP/1.6.0", "initializeVerification: ACCESS_NETWORK_STATE");
            throw new PermissionNotGrantedException(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALL_LOG);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("nOTP/1.6.0", "initializeVerification: READ_CALL_LOG");
            throw new PermissionNotGrantedException(Manifest.permission.READ_CALL_LOG);
        }

        permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ANSWER_PHONE_CALLS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("nOTP/1.6.0", "initializeVerification: ANSWER_PHONE_CALLS");
            // A missing ANSWER_PHONE_CALLS is only logged on devices below API level 26, where
            // that permission does not exist; from 26 on it throws like the others.
            if (Build.VERSION.SDK_INT >= 26) {
                throw new PermissionNotGrantedException(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }

        // The config must be in place before pushDeviceInfo, because the device-info request
        // builds its URL and headers from the account SID and credentials held in this config.
        VerificationState.getInstance().setConfig(config);
        ReceiverManager.enableReceiver();
        DeviceInfoHelper.pushDeviceInfo();
    }

    /**
     * Method to start verification process
     *
     * @param listener      callback for notifying about success and failure
     * @param number        Phone Number should be in e164 format
     * @param timeoutSecond number of seconds to be used for timeout
     */
    public void startVerification(VerificationListener listener, String number, int timeoutSecond) throws VerificationAlreadyInProgressException {


//        verification timer

        long startTimerValue = System.currentTimeMillis();
        Utils.TimingValues verificationTimingValues = new Utils.TimingValues();
        verificationTimingValues.setVerificationStartTime(startTimerValue); // initialise the value for timer before calling a method


        VerificationState state = VerificationState.getInstance();

        // A second call while the flag is set throws instead of replacing the stored listener and
        // timeout.
        if (state.isVerifying()) {
            Log.d("nOTP/1.6.0", "startVerification: verification already in progress");
            throw new VerificationAlreadyInProgressException("Another verification request is already in progress. Please wait for it to finish");
        }
        // The flag, listener and timeout are recorded before the config and number are validated,
        // so the failures reported just below happen with the session already marked as verifying.
        state.setVerifying(true);
        state.setListener(listener);
        // RequestHelper later reads this value as the connect timeout, in seconds, for each HTTP
        // call.
        state.setTimeoutSeconds(timeoutSecond);

        CallManager.resetCallCount();
        if (state.getConfig() == null) {
            VerificationCallbacks.notifyFailed(null, FailMessages.CONFIG_NULL_CODE, "The config for BelnonorVerification is null. Check config or initialize properly", null);
            return;
        }
        // A null number makes isE164 throw rather than report a failure through the callbacks.
        if (!NumberHelper.isE164(number)) {
            VerificationCallbacks.notifyFailed(null, FailMessages.INVALID_NUMBER_ERROR_CODE, "Invalid Number/ not in E164 format", number);
            return;
        }
        Log.d("nOTP/1.6.0", "startVerification: ");
        ReceiverManager.enableReceiver();
        RequestHelper.requestVerification(number);
    }

    public static String getVersion() {
        return VERSION;
    }
}
