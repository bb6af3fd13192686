package com.belnonor.verification;

import android.Manifest;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.belnonor.verification.utils.SimDetails;

import com.belnonor.verification.exceptions.PermissionNotGrantedException;
import com.belnonor.verification.exceptions.VerificationAlreadyInProgressException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BelnonorVerificationTest extends ServiceFixture {

    @Test
    public void initializeRegistersTheDevice() throws Exception {
        initialize();
        Device.idleUntil(() -> !service.devices().isEmpty());
        assertEquals(1, service.devices().size());
    }

    @Test
    public void firstMissingPermissionIsNamedAndNothingIsRegistered() throws Exception {
        // Both permissions are denied, but the test expects the message to name READ_CALL_LOG
        // only.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS);
        PermissionNotGrantedException e = assertThrows(PermissionNotGrantedException.class, this::initialize);
        assertEquals(Manifest.permission.READ_CALL_LOG, e.getMessage());
        Thread.sleep(300);
        assertTrue(service.devices().isEmpty());
    }

    @Test
    public void startSendsTheNumberCountryAndDeviceDetails() throws Exception {
        // The country is set in lower case and must arrive as "GB"; with three subscriptions, the
        // second SIM's number must land in phoneNumber2.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("carrier").setNumber("+447700900001").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("carrier").setNumber("+447700900002").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(3).setCarrierName("carrier").setNumber("+447700900003").buildSubscriptionInfo());
        BelnonorVerification verification = initialize();
        start(verification, "+447700900123");

        assertEquals(1, listener.started.size());
        JsonObject request = service.flashcallRequest(listener.started.get(0));
        assertEquals("+447700900123", request.get("number").getAsString());
        assertEquals("GB", request.get("country_code").getAsString());
        // custom_data is a JSON document carried as a string inside the JSON body, so it is parsed
        // a second time.
        JsonObject details = JsonParser.parseString(request.get("custom_data").getAsString()).getAsJsonObject();
        assertEquals(BelnonorVerification.getVersion(), details.get("SDK_VERSION").getAsString());
        assertEquals(android.os.Build.BRAND, details.get("brand").getAsString());
        assertEquals("+447700900002", details.get("phoneNumber2").getAsString());
        assertEquals(SimDetails.getUniqueId(app), details.get("uUID").getAsString());

        // The first verification is still waiting for its call, so a second start must throw.
        assertThrows(VerificationAlreadyInProgressException.class,
                () -> verification.startVerification(listener, "+447700900123", 10));
    }

    @Test
    public void localChecksFailBeforeAnyRequest() throws Exception {
        BelnonorVerification verification = initialize();
        // A number without the leading plus must fail with 814.
        start(verification, "07700900123");
        // The probe port now has nothing listening, so the next start must fail with 807; neither
        // start reaches onVerificationStarted.
        System.setProperty("verification.probe.port", String.valueOf(closedPort()));
        start(verification, "+447700900123");

        assertEquals(Arrays.asList(814, 807), listener.failures);
        assertTrue(listener.started.isEmpty());
    }

    @Test
    public void errorRepliesMapToListenerCodes() throws Exception {
        // Each pair is the HTTP status the mock answers with and the listener code expected: 429
        // and 422 pass through, 401 and 403 give 805, 500 and 503 give 806, 451 gives 816, 402
        // gives 817, 400 gives 818, 418 gives 811, and a 200 whose flashcall has no status gives
        // 808.
        int[][] replies = {{429, 429}, {422, 422}, {401, 805}, {403, 805}, {500, 806}, {503, 806},
                {451, 816}, {402, 817}, {400, 818}, {418, 811}, {200, 808}};
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            BelnonorVerification verification = initialize();
            pointAt("http://127.0.0.1:" + server.getPort());
            for (int[] reply : replies) {
                // One reply is queued per start, since MockWebServer serves them in order; every
                // reply has the same body, so only the status differs.
                server.enqueue(new MockResponse().setResponseCode(reply[0]).setBody("{\"data\":{\"flashcall\":{}}}"));
                start(verification, "+447700900123");
            }
            // A well-formed reply cut off while its body is sent must also give 808.
            server.enqueue(new MockResponse().setBody("{\"data\":{\"flashcall\":{\"status\":\"queued\"}}}")
                    .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
            start(verification, "+447700900123");
        } finally {
            server.shutdown();
        }
        // The expected list is the table's second column followed by the 808 for the cut-short
        // reply.
        Integer[] expected = new Integer[replies.length + 1];
        for (int i = 0; i < replies.length; i++) expected[i] = replies[i][1];
        expected[replies.length] = 808;
        assertEquals(Arrays.asList(expected), listener.failures);
    }

    @Test
    public void unreachableServiceGives804() throws Exception {
        BelnonorVerification verification = initialize();
        pointAt("http://127.0.0.1:" + closedPort());
        start(verification, "+447700900123");
        assertEquals(Collections.singletonList(804), listener.failures);
    }
}
