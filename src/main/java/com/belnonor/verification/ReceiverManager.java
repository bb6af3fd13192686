/*
 * Registers and unregisters the session receiver for phone-state broadcasts, tracking registration
 * in a static flag so repeated disables are ignored.
 */
package com.belnonor.verification;

import android.content.IntentFilter;
import android.util.Log;

class ReceiverManager {
    // whether the phone state receiver is currently registered
    private static boolean enabled = false;

    public static void enableReceiver() {
        Log.d("nOTP/1.6.0", "enableReceiver: Enabling receiver");
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        // Priority 999 asks for this receiver to run ahead of lower-priority receivers of the same
        // broadcast.
        intentFilter.setPriority(999);
        VerificationState.getInstance().getContext().registerReceiver(VerificationState.getInstance().getSessionData(), intentFilter);
        // The flag is set after registration succeeds. enableReceiver does not consult it, so each
        // call must be paired with disableReceiver.
        setEnabled(true);
    }

    public static void disableReceiver() {
        if (!isEnabled()) {
            Log.d("nOTP/1.6.0", "disableReceiver: Receiver already disabled!");
            return;
        }
        try {
            Log.d("nOTP/1.6.0", "disableReceiver: Disabling receiver");
            VerificationState.getInstance().getContext().unregisterReceiver(VerificationState.getInstance().getSessionData());
            setEnabled(false);

        } catch (IllegalArgumentException e) {
            // If unregistering throws, the flag stays true, so a later disable tries again.
            Log.d("nOTP/1.6.0","Illegal Argument Exception While disabling receiver!"+e.getMessage());
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ReceiverManager.enabled = enabled;
    }
}
