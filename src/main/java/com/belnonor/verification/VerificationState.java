/*
 * Holds one instance, made when the class loads, that carries the listener, application context,
 * config, verifying flag, probe timeout and a session object, all read by other classes through
 * getInstance(); setContext and setListener must run before any code that uses them.
 */
package com.belnonor.verification;

import android.content.Context;

import com.belnonor.verification.contracts.Config;

/**
 * Singleton holding the SDK's shared state.
 */
class VerificationState {
    private static final VerificationState INSTANCE = new VerificationState();
    private VerificationListener listener;
    private Context context;
    private Config config;
    private boolean verifying = false;
    private int timeoutSeconds = 10; // timeout in seconds, default 10

    private VerificationState() {}

    public static VerificationState getInstance() {
        return INSTANCE;
    }

    /** Session data shared through this singleton. */
    private IncomingCallReceiver sessionData = new IncomingCallReceiver();

    public void setContext(Context context) {
        // Stores the application context, so an Activity passed in is not kept alive by this
        // singleton; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    public void setConfig(Config config) { this.config = config; }

    public Config getConfig() { return config; }

    public Context getContext() {
        return this.context;
    }

    public IncomingCallReceiver getSessionData() {
        return this.sessionData;
    }

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    public VerificationListener getListener() {
        return this.listener;
    }

    public void setVerifying(boolean flag) { this.verifying = flag; }

    public boolean isVerifying() { return this.verifying; }

    public void setTimeoutSeconds(int seconds) {
        // Only 1 to 30 is accepted; any other value is ignored and the previous one, 10 at start,
        // stays.
        if(seconds>0 && seconds<31)
                timeoutSeconds = seconds;
    }

    public int getTimeoutSeconds() { return this.timeoutSeconds; }
}
