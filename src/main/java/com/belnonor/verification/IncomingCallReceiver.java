/*
 * Reacts to phone-state broadcasts during a verification. On each ringing call it enforces the
 * per-window call limit, compares the caller number against the configured physical numbers, hangs
 * up on a match and stores that number in the config. After a match while verifying, a timer
 * unregisters the receiver three minutes later through ReceiverManager. The callback must be set
 * before the first broadcast arrives.
 */
package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belnonor.verification.contracts.FailMessages;

import java.util.Timer;
import java.util.TimerTask;

class IncomingCallReceiver extends BroadcastReceiver {
    /**
     * Supplies the physical numbers and digit count used for matching, and receives the matched
     * caller number.
     */
    private VerificationConfig callback;
    private String number;
    /**
     * Written both here and by the listener below, so it holds whichever value arrived last.
     */
    private String incomingNumber;
    private String requestId;

    public void setCallback(VerificationConfig callback) {
        this.callback = callback;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }


    public VerificationConfig getCallback() {
        return callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // Only ringing is handled; a missing state extra throws and ends up logged by the
            // final catch.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (!CallManager.allowCall()) {
                    Log.d("VerifcatrixLibrary", "Current Calls in window: " + CallManager.getCallCount());
                    Log.d("VerifcatrixLibrary", "Too many calls in window...failing verification!!");
                    // The limit fails the verification only while one is in progress; otherwise
                    // the call is still processed below.
                    if (VerificationState.getInstance().isVerifying()) {
                        VerificationCallbacks.notifyFailed(null, FailMessages.TOO_MANY_CALLS_ERROR_CODE,
                                FailMessages.TOO_MANY_CALLS_ERROR,
                                "Current Calls in window: " + CallManager.getCallCount());
                        return;
                    }
                }


                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);


                // A missing number extra throws here. An empty one registers a listener whose
                // later callbacks overwrite incomingNumber, while the match below runs on the
                // current value.
                if (incomingNumber.isEmpty()) {
                    //phone state listener
                    PhoneStateListener phoneStateListener;

                    phoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumberNew) {

                            incomingNumber = incomingNumberNew;
                            super.onCallStateChanged(state, incomingNumberNew);
                        }
                    };
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }

                boolean isMatching = Utils.matchesAnySuffix(incomingNumber, callback.getPhysicalNumbers(), callback.getNumberOfDigits());
                if (isMatching) {
                    long callMatchedTime = System.currentTimeMillis();
                    Utils.TimingValues timingValues = new Utils.TimingValues();
                    timingValues.setCallMatchedTime(callMatchedTime);

                    // The call is hung up even when no verification is active.
                    CallManager.disconnectCall(context);

                    if (VerificationState.getInstance().isVerifying()) {
                        getCallback().setNumber(incomingNumber);

                        Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // unregister the receiver after three minutes
                                ReceiverManager.disableReceiver();
                            }
                        };
                        // 180000 ms is three minutes. Each matched call schedules its own timer,
                        // and a second disable is absorbed by ReceiverManager's enabled flag.
                        timer.schedule(timerTask, 180000);

                    }

                } else {
                    Log.d("nOTP/1.6.0", "Some other number!");

                }
            }

        } catch (Exception e) {
            Log.d("nOTP/1.6.0", "Exception occured while processing incoming call: "+e.getMessage());
        }
    }

}
