/*
 * Tests ConfigBuilder.Build: the signature it carries, and which mistakes fail at Build and which
 * fail at once in a setter.
 */
package com.belnonor.verification;

import android.app.Application;

import com.belnonor.verification.contracts.Config;
import com.belnonor.verification.exceptions.ConfigBuilderException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ConfigBuilderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buildCarriesTheSigningCertificatesSha1() throws Exception {
        // Gives the app's PackageInfo one signature made of Device.CERTIFICATE.
        Device.sign(app);
        Config config = new ConfigBuilder().context(app).applicationId("app").accountSid("sid")
                .sharedSecretKey("secret").Build();

        // The signature is the Base64 of the SHA-1 digest of the certificate bytes.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(Device.CERTIFICATE));
        assertEquals(expected, config.getSignature());
        assertEquals("sid", config.getAccountSid());
    }

    @Test
    public void missingFieldOrSignatureIsAConfigBuilderException() {
        // Constructor arguments are not checked until Build, so a null accountSid fails there,
        // while the accountSid setter below rejects null at once.
        assertThrows(ConfigBuilderException.class,
                () -> new ConfigBuilder("app", "secret", null, app).Build());
        // an unsigned app: its PackageInfo has no signatures
        assertThrows(ConfigBuilderException.class,
                () -> new ConfigBuilder("app", "secret", "sid", app).Build());
    }

    @Test
    public void nullSetterArgumentIsRejectedAtOnce() {
        assertThrows(IllegalArgumentException.class, () -> new ConfigBuilder().accountSid(null));
    }
}
