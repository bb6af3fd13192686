/*
 * Gathers build details, network operator, country and device ID from the TelephonyManager and
 * sends them to the service on each call to pushDeviceInfo. It needs the context already stored in
 * VerificationState, and it keeps the last gathered values in static fields that later calls
 * overwrite.
 */
package com.belnonor.verification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfoHelper {
    /**
     * These build values are read once, when the class is loaded, and do not change afterwards.
     */
    private static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    private static String deviceName = Build.DEVICE;
    private static String modelName = android.os.Build.MODEL;
    private static String productName = android.os.Build.PRODUCT;

    private static String deviceId;
    private static String networkOperator;
    private static String countryCode;

    @SuppressLint("HardwareIds")
    public static void pushDeviceInfo() {
        final TelephonyManager tm = (TelephonyManager) VerificationState.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);

        networkOperator = tm.getNetworkOperator();
        countryCode = detectCountryCode();

        try {
            // Without the needed permission this throws SecurityException; deviceId then keeps
            // whatever an earlier call stored, or null on the first call.
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {

            Log.d("Verificatrixlibrary", "pushDeviceInfo: Permission exception : " + e.getMessage());
        }


        DeviceInfo deviceInfo = new DeviceInfo(sdkVersion, deviceName, modelName, productName, deviceId, networkOperator, countryCode);

        // Sending failures are only logged, so the constructor that calls this never fails because
        // of it.
        try {
            RequestHelper.sendDeviceInfo(deviceInfo);
        } catch (Exception e) {
            Log.d("nOTP/1.6.0", "pushDeviceInfo: Exception thrown: " + e.getMessage());
        }
    }

    public static String detectCountryCode() {

        TelephonyManager telephonyManager =
                (TelephonyManager) VerificationState.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);

        String countryCodeValue = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.ENGLISH);

        // A network ISO of "in" becomes "IN" and is used as is; an empty one falls back to a
        // lookup by time-zone ID, and if that gives null the fixed code "XZ" is returned while the
        // static field stays null.
        if (countryCodeValue != null && countryCodeValue.length() == 2) {

            countryCode = countryCodeValue;
        } else {

            countryCode = Utils.getCountryCode(Calendar.getInstance().getTimeZone().getID());

            if (countryCode != null) {

                return countryCode;
            } else {
                return "XZ";

            }
        }
        return countryCode;

    }
}
