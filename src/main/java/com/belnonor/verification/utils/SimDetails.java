/*
 * Reports SIM and subscription details: the subscription manager, the active subscription list and
 * count, a text status for slots 0 and 1, ICCID serial numbers, and a stored random id. Methods
 * that read phone state first check READ_PHONE_STATE. If it is missing, they request it with code
 * 88 and return a fallback at once, so callers must call again after the grant. These requests
 * cast the context to Activity, so the context must be one whenever the permission may be missing.
 * Below API 22 the subscription paths are skipped, and TelephonyManager or the default result is
 * used instead.
 */
package com.belnonor.verification.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.UUID;

public class SimDetails {

    /**
     * Returns null below API 22 (LOLLIPOP_MR1), where SubscriptionManager is not available.
     */
    public static SubscriptionManager getSubscriptionManager(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
        return null;
    }


    /**
     * A null result means either API below 22, or the permission was missing and has just been
     * requested; getSimSerialNumbers treats both cases as no SIMs.
     */
    @SuppressLint("NewApi")
    public static List<SubscriptionInfo> getActiveSubscriptions(Context context) {
        SubscriptionManager subscriptionManager =getSubscriptionManager(context);
        if (subscriptionManager != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 88);
                return null;
            }
            return subscriptionManager.getActiveSubscriptionInfoList();
        }

        return null;
    }

    public static int getActiveSubscriptionCount(Context context) {
        // Defaults to 1, so below API 22 or while permission is pending, callers assume a single
        // subscription.
        int activeSubscriptions = 1;
        //check the count of active subscription
        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 88);
                return 1;
            } else {
                // Reached only on API 22 or higher, where getSubscriptionManager does not return
                // null.
                activeSubscriptions = SimDetails.getSubscriptionManager(context).getActiveSubscriptionInfoCount();
            }
        }
        return activeSubscriptions;
    }

    public static String getSimStatus(Context context) {
        // Stays the result when permission is missing, below API 22, or when neither slot has a
        // usable SIM.
        String message = "No SIM card not available";
        // check if any Sim is available or not
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 88);
            return message;
        }
        else {

            if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1) {

                SubscriptionManager manager = getSubscriptionManager(context);
                SubscriptionInfo sim1 = manager.getActiveSubscriptionInfoForSimSlotIndex(0);
                SubscriptionInfo sim2 = manager.getActiveSubscriptionInfoForSimSlotIndex(1);
                // A slot counts as active only if it has a subscription whose carrier name is not
                // "No service". Both slots are tested first, so a single-slot message means the
                // other slot failed. Example: slot 0 reports "No service" and slot 1 names a
                // carrier, giving "SIM 2 is active".
                if (sim1 != null && sim2 != null && !sim1.getCarrierName().equals("No service") &&
                        !sim2.getCarrierName().equals("No service")) {
                    message = "Both sim are active";
                } else if (sim1 != null && !sim1.getCarrierName().equals("No service")) {
                    message = "SIM 1 is active";
                } else if (sim2 != null && !sim2.getCarrierName().equals("No service")) {
                    message = "SIM 2 is active";
                }
            } else {

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // the SIM state is read but not used
                switch (telephonyManager.getSimState()) {
                    default:
                        break;
                }
            }
            return message;
        }
    }
    @SuppressLint("MissingPermission")
    public static StringBuffer getSimSerialNumbers(Context context) {
        // Returned empty when no active subscription list is obtained, including while permission
        // is pending; null comes only from the pre-22 branch.
        StringBuffer sb  = new StringBuffer();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<SubscriptionInfo> subscriptionInfoList = getActiveSubscriptions(context);
            if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                SubscriptionManager manager = getSubscriptionManager(context);

                SubscriptionInfo s1 = manager.getActiveSubscriptionInfoForSimSlotIndex(0);

                SubscriptionInfo s2 = manager.getActiveSubscriptionInfoForSimSlotIndex(1);

                if (s1 != null && !s1.getCarrierName().equals("No service")) {
                    // Takes the ICCID by list position, which relies on the first list entry being
                    // the slot 0 subscription.
                    String sim1 = subscriptionInfoList.get(0).getIccId();

                    sb.append("\n \n Serial Number Sim One : " + sim1);
                }

                if (s2 != null && !s2.getCarrierName().equals("No service")) {
                    String sim2;
                    // With one active subscription the list holds only index 0, so if only slot 1
                    // is active, that single entry is reported as Sim Two and index 1 is never
                    // read.
                    if (subscriptionInfoList.size() == 1) sim2 = subscriptionInfoList.get(0).getIccId();
                    else sim2 = subscriptionInfoList.get(1).getIccId();
                    sb.append("\n Serial Number Sim Two : " + sim2);
                }}
        } else {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager !=null){
                sb.append("Serial Number " + telephonyManager.getSimSerialNumber());
            }
            else {
                return null;
            }

        }
        return sb ;
    }


    public static boolean isVoiceAndDataConcurrent(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return false;
        }
        // isConcurrentVoiceAndDataSupported exists from API 26 (O), so older versions return
        // before calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        // the result is not used; this always returns false
        telephonyManager.isConcurrentVoiceAndDataSupported();
        return false;
    }

    /**
     * Reads the id stored under "PREF_UNIQUE_ID" in the preferences file of that name. If the key
     * is absent, a random UUID is stored there and returned.
     */
    public synchronized static String getUniqueId(Context context) {
        String sID = null;
        String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
        if (sID == null) {

            final SharedPreferences preferences = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            sID = preferences.getString(PREF_UNIQUE_ID, null);
            if (sID == null) {
                sID = UUID.randomUUID().toString();
                // apply() writes in the background but updates the in-memory preferences at once,
                // so later calls in the process read the same id. Because the method is
                // synchronized, two concurrent first calls cannot each store a different UUID.
                preferences.edit().putString(PREF_UNIQUE_ID, sID).apply();
            }
        }
        return sID;
    }
}
