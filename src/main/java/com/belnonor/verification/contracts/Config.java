/*
 * Carries the app credentials and context that a verification request needs. The public
 * constructor refuses to build unless app id, secret, account SID and signature are all non-null.
 * The context is not checked and may be null.
 */
package com.belnonor.verification.contracts;

import android.content.Context;

import com.belnonor.verification.exceptions.InvalidConfigException;

/**
 * Config object which needs to be passed to the Verification request to identify your app.
 */
public class Config {
    private String appId;
    private String appSecret;
    private String accountSid;
    private Context context;
    private String signature;

    public String getAccountSid() {
        return this.accountSid;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public Context getContext() {
        return context;
    }
    public String getSignature() {
        return this.signature;
    }

    /**
     * The no-argument constructor is private, so outside code can only use the validating one.
     */
    private Config() {
    }

    public Config(String appId, String appSecret, String accountSid, Context context, String signature) throws InvalidConfigException {
        if (appId != null && appSecret != null && accountSid != null && signature != null) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.accountSid = accountSid;
            this.context = context;
            this.signature = signature;
        } else {
            throw new InvalidConfigException("Invalid Config passed is invalid. Please check if all fields are passed");
        }
    }

    /**
     * Returns false if any of the four credential fields is null. The context is not considered,
     * so an object from the public constructor always passes.
     */
    public boolean checkValidConfig() {
        if (this.appId == null) return false;
        if (this.appSecret == null) return false;
        if (this.signature == null) return false;
        if (this.accountSid == null) return false;
        return true;
    }
}
