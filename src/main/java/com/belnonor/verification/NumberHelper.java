/*
 * Formats phone numbers to E.164 with the platform or libphonenumber, and checks whether a string
 * already has E.164 shape. getE164 reads the network country from the context stored in
 * VerificationState, while isE164 is a pure string check.
 */
package com.belnonor.verification;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

public final class NumberHelper {

    public static String getE164(String number) {

        final TelephonyManager tm = (TelephonyManager) VerificationState.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String defaultCountry = tm.getNetworkCountryIso().toUpperCase(Locale.ENGLISH);
        Log.d("VerificatrixLibrary:", "getE164: " + "DefaultCountry:" + defaultCountry + "PhoneNumber:" + number);

        String e164Number = null;
        // When the network reports no country, numbers without a leading + are parsed as Indian
        // ones.
        if (TextUtils.isEmpty(defaultCountry))
            defaultCountry = "IN";

        // From Lollipop the platform formatter is used, which returns null for a number it can't
        // format; that null is replaced by the raw input at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            e164Number = PhoneNumberUtils.formatNumberToE164(number, defaultCountry);
            Log.d("VerificatrixLibrary:", "getE164: >lollipop : " + e164Number);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                PhoneNumber phoneNumberProto;

                phoneNumberProto = phoneUtil.parse(number, defaultCountry);

                e164Number = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                Log.d("VerificatrixLibrary:", "getE164: >ics : " + e164Number);
            } catch (NumberParseException e) {
                Log.e("VerificatrixLibrary", "Caught: " + e.getMessage(), e);
                e164Number = number;
            }
        } else {

            e164Number = number;
            Log.d("VerificatrixLibrary:", "getE164: <ics : " + e164Number);

        }


        // Every branch that can't format falls back to the caller's string unchanged, so the
        // result need not be valid E.164; only a null input can give null.
        if (e164Number == null && number != null) {
            e164Number = number;
        }
        return e164Number;
    }

    /**
     * Needs a non-null number. Accepts a "+", a first digit other than 0 and only digits after
     * that, at least five characters in all: "+9180" passes, while "+0123" and "+91 98" fail.
     */
    public static boolean isE164(String number) {
        if (number.length() < 5) {
            return false;
        }
        if (number.charAt(0) != '+') {
            return false;
        }
        if (number.charAt(1) == '0') { //country code can't start from 0
            return false;
        }
        return TextUtils.isDigitsOnly(number.substring(1, number.length()));
    }
}
