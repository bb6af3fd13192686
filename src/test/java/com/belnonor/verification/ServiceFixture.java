package com.belnonor.verification;

import android.app.Application;

import com.belnonor.verification.contracts.Config;
import com.belnonor.verification.contracts.VerificationFailed;
import com.belnonor.verification.contracts.VerificationStart;
import com.belnonor.verification.contracts.VerificationSuccess;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import verificationservice.VerificationService;

/**
 * A signed app with its permissions granted, talking to the service stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceFixture {
    static final String SID = "AC-test";
    static final String APP_ID = "app-test";
    static final String SECRET = "secret-test";
    static final long TIMEOUT_MILLISECONDS = 30000;
    static final int MAX_CALLS_IN_WINDOW = 3;

    final Application app = RuntimeEnvironment.getApplication();
    final Recorder listener = new Recorder();
    VerificationService service;

    @Before
    public void startService() throws IOException {
        // Three physical numbers, one picked at random per flash call, and 4 as number_of_digits.
        service = new VerificationService(SID, APP_ID, SECRET,
                new String[]{"+14155550101", "+14155550102", "+14155550103"}, 4, TIMEOUT_MILLISECONDS, MAX_CALLS_IN_WINDOW);
        pointAt(service.url());
        System.setProperty("verification.probe.host", "127.0.0.1");
        System.setProperty("verification.probe.port", String.valueOf(service.port()));
        // VerificationState is a singleton and Timer.listener is static, so both outlive a test in
        // the same JVM; a verification left running would make the next start throw
        // VerificationAlreadyInProgressException.
        VerificationState.getInstance().setVerifying(false);
        Timer.listener = null;
        // Build needs a signing certificate and initialize checks permissions, so both are set up
        // before any test calls initialize.
        Device.grantPermissions(app);
        Device.sign(app);
    }

    @After
    public void stopService() {
        service.stop();
    }

    static void pointAt(String url) {
        System.setProperty("verification.url", url);
    }

    /**
     * Binds a free port and closes it, leaving a port that refuses connections unless something
     * takes it meanwhile.
     */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    BelnonorVerification initialize() throws Exception {
        Config config = new ConfigBuilder().context(app).applicationId(APP_ID).accountSid(SID)
                .sharedSecretKey(SECRET).Build();
        return new BelnonorVerification(config);
    }

    /** Starts a verification and runs the main looper until the listener hears of it. */
    void start(BelnonorVerification verification, String number) throws Exception {
        // Any callback raises count, so the wait ends on a start, success or failure; if none
        // comes within about ten seconds, idleUntil just returns and the assertions fail instead.
        int heard = listener.count();
        verification.startVerification(listener, number, 10);
        Device.idleUntil(() -> listener.count() > heard);
    }

    /**
     * Keeps the request ids of starts and successes and the error codes of failures, each list in
     * arrival order.
     */
    static class Recorder implements VerificationListener {
        final List<String> started = new ArrayList<>();
        final List<String> succeeded = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();

        int count() {
            return started.size() + succeeded.size() + failures.size();
        }

        @Override
        public void onVerificationStarted(VerificationStart start) {
            started.add(start.getRequestID());
        }

        @Override
        public void onVerificationSuccess(VerificationSuccess success) {
            succeeded.add(success.getRequestID());
        }

        @Override
        public void onVerificationFailed(VerificationFailed failed) {
            failures.add(failed.getErrorCode());
        }
    }
}
