package com.belnonor.verification;

import android.app.Application;

import com.belnonor.verification.contracts.Config;
import com.belnonor.verification.contracts.VerificationFailed;
import com.belnonor.verification.contracts.VerificationStart;
import com.belnonor.verification.contracts.VerificationSuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import verificationservice.VerificationService;

/**
 * An app's use of the library, run under Robolectric against the service stand-in:
 * mvn -B test -Dtest=VerificationExample
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationExample {
    /**
     * Written by the listener's callbacks and read by the idleUntil conditions; they are fields
     * because a lambda cannot assign a local variable.
     */
    private String requestId;
    private boolean finished;

    @Test
    public void run() throws Exception {
        // Two physical numbers, 4 digits, a 30000 ms timeout and up to 5 calls in a window; the
        // server starts listening at once.
        VerificationService service = new VerificationService("AC-example", "app-example", "secret-example",
                new String[]{"+14155550101", "+14155550102"}, 4, 30000, 5);
        System.setProperty("verification.url", service.url());
        System.setProperty("verification.probe.host", "127.0.0.1");
        System.setProperty("verification.probe.port", String.valueOf(service.port()));
        Application app = RuntimeEnvironment.getApplication();
        Device.grantPermissions(app);
        Device.sign(app);

        // the app's part
        Config config = new ConfigBuilder().context(app).applicationId("app-example")
                .accountSid("AC-example").sharedSecretKey("secret-example").Build();
        BelnonorVerification verification = new BelnonorVerification(config);
        // Prints every countdown tick, down to 0 when it ends.
        Timer.listener = millisUntilFinished -> System.out.println("countdown: " + millisUntilFinished + " ms left");
        VerificationListener listener = new VerificationListener() {
            @Override
            public void onVerificationStarted(VerificationStart start) {
                requestId = start.getRequestID();
                System.out.println("started: " + requestId);
            }

            @Override
            public void onVerificationSuccess(VerificationSuccess success) {
                finished = true;
                System.out.println("verified: " + success.getRequestID());
            }

            @Override
            public void onVerificationFailed(VerificationFailed failed) {
                finished = true;
                System.out.println("failed: " + failed.getErrorCode() + " " + failed.getErrorMessage());
            }
        };
        System.out.println("library version " + BelnonorVerification.getVersion());
        verification.startVerification(listener, "+447700900123", 10);

        // the phone network's part: the picked number rings the phone
        Device.idleUntil(() -> requestId != null || finished);
        // A null requestId means the start failed, so there is no call to simulate.
        if (requestId != null) {
            Device.ring(app, service.ringingNumber(requestId));
            Device.idleUntil(() -> finished);
        }

        // A number without the leading plus, which localChecksFailBeforeAnyRequest expects to fail
        // with 814 before any request.
        verification.startVerification(listener, "07700900123", 10);
        service.stop();
    }
}
