/*
 * Collects the application ID, shared secret, account SID and context, either through chained
 * setters or the four-argument constructor, and turns them into a Config. Build checks that all
 * four are present, hashes the app's signing certificate taken from the package manager and passes
 * that hash into the Config as well.
 */
package com.belnonor.verification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.belnonor.verification.contracts.Config;
import com.belnonor.verification.exceptions.ConfigBuilderException;
import com.belnonor.verification.exceptions.InvalidConfigException;

import java.security.MessageDigest;

public class ConfigBuilder {
    private String applicationId;
    private String sharedSecretKey;
    private String accountSid;
    private Context context;
    private String appSignatureHash;


    /**
     * Each setter rejects null at once; the four-argument constructor does not, so Build repeats
     * the null check for values given that way.
     */
    public ConfigBuilder context(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context is  null!");
        this.context = context;
        return this;
    }


    public ConfigBuilder applicationId(String applicationId) {
        if (applicationId == null)
            throw new IllegalArgumentException("applicationId is  null!");
        this.applicationId = applicationId;
        return this;
    }

    public ConfigBuilder accountSid(String accountSid) {
        if (accountSid == null)
            throw new IllegalArgumentException("accountSid is  null!");
        this.accountSid = accountSid;
        return this;
    }


    public ConfigBuilder sharedSecretKey(String sharedSecretKey) {
        if (sharedSecretKey == null)
            throw new IllegalArgumentException("sharedSecretKey is  null!");
        this.sharedSecretKey = sharedSecretKey;
        return this;
    }

    public Config Build() throws ConfigBuilderException {
//        validate configuration
        if (context == null || applicationId == null || sharedSecretKey == null || accountSid == null) {
            throw new ConfigBuilderException("The config is invalid. Please ensure all necessary fields are set");
        } else {
            try {
                final PackageManager pm = context.getPackageManager();
                // GET_SIGNATURES returns the signing certificates of this app's own package; any
                // failure here, including an unavailable digest algorithm, becomes a
                // ConfigBuilderException.
                final PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigs = info.signatures;
                // Each certificate is hashed with the SHA digest (SHA-1) and Base64-encoded
                // without line breaks; the field is overwritten on every pass, so with several
                // certificates only the last one's hash is kept.
                for (Signature sig : sigs) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(sig.toByteArray());
                    appSignatureHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                }
            } catch (Exception e) {
                Log.d("nOTP/1.6.0", "Exception Occurred: " + e.getMessage());
                throw new ConfigBuilderException("Unable to get App's Signature");
            }
            try {
                return new Config(applicationId, sharedSecretKey, accountSid, context, appSignatureHash);
            } catch (InvalidConfigException e) {
                throw new ConfigBuilderException(e.getMessage());
            }
        }
    }

    public ConfigBuilder(String applicationId, String sharedSecretKey, String accountSid, Context context) {
        this.applicationId = applicationId;
        this.sharedSecretKey = sharedSecretKey;
        this.accountSid = accountSid;
        this.context = context;
    }


    public ConfigBuilder() {
        // empty constructor
    }
}
