/*
 * Tests NumberHelper's E.164 handling: formatting a local number with the network's country, and
 * the shape check.
 */
package com.belnonor.verification;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberHelperTest {

    @Test
    public void getE164FormatsALocalNumberWithTheNetworkCountry() {
        Context app = RuntimeEnvironment.getApplication();
        // getE164 takes the country from the context held by VerificationState, so it is set
        // first.
        VerificationState.getInstance().setContext(app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");

        // With country gb, the leading 0 of 020 7946 0000 is dropped and +44 is added.
        assertEquals("+442079460000", NumberHelper.getE164("020 7946 0000"));
    }

    @Test
    public void isE164ChecksTheShape() {
        assertTrue(NumberHelper.isE164("+14155550100"));
        // The shape is a plus, a first digit from 1 to 9 and at least four digits, nothing else:
        // +1234 passes, while +123 and +0123 fail.
        assertTrue(NumberHelper.isE164("+1234"));
        assertFalse(NumberHelper.isE164("+0123"));
        assertFalse(NumberHelper.isE164("14155550100"));
        assertFalse(NumberHelper.isE164("+123"));
        assertFalse(NumberHelper.isE164("+1415555x100"));
    }
}
