/*
 * Ends the current phone call and caps how many incoming calls a verification may accept.
 * Call-ending picks its route by platform level. The counter and its ceiling live in static fields
 * shared by every caller in the process, so the count persists until resetCallCount runs.
 */
package com.belnonor.verification;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

class CallManager {
    /**
     * Ceiling for allowCall; it changes only through setMaxCalls, which ignores values below 1.
     */
    private static int maxCalls = 5;
    private static int callCount = 0;

    public static void disconnectCall(Context context) {
        try {
            // From API 28 the public telecom service can end calls but needs ANSWER_PHONE_CALLS;
            // without that permission the method returns and the call is left as is.
            if (Build.VERSION.SDK_INT >= 28) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(
                        Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    // code requireing permission
                    if (ActivityCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("nOTP/1.6.0","Answer Phone calls permission not granted");
                        return;
                    }
                   telecomManager.endCall();
                }

            } else {
                // older versions: end the call through the hidden ITelephony service
                TelephonyManager telephony = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                //noinspection JavaReflectionMemberAccess
                Method m = Class.forName(telephony.getClass().getName())
                        .getDeclaredMethod("getITelephony");
                // Any failure on this path, such as the hidden method being absent, lands in the
                // catch below and is only logged.
                m.setAccessible(true);
                Object telephonyService = m.invoke(telephony);
                m = Class.forName(telephonyService.getClass().getName())
                        .getDeclaredMethod("endCall");
                m.invoke(telephonyService);
            }

            long callEndTime = System.currentTimeMillis();
            Utils.TimingValues timingValues = new Utils.TimingValues();
            timingValues.setCallEndedTime(callEndTime);


        } catch (Exception e) {
            Log.d("nOTP/1.6.0", "Exception while disconnecting phone: " + e);
        }

    }

    /**
     * Counts a call against the ceiling. With the default of 5, calls one to five return true and
     * raise the count; the sixth and later return false without counting.
     */
    public static boolean allowCall() {
        if (callCount >= maxCalls) {
            return false;
        } else {
            callCount++;
            return true;
        }
    }

    public static void resetCallCount() {
        callCount = 0;
    }

    public static void setMaxCalls(int maxCalls) {
        if (maxCalls < 1) {
            return;
        }
        CallManager.maxCalls = maxCalls;
    }

    public static int getCallCount() {
        return callCount;
    }
}
