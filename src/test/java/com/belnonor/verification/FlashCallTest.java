package com.belnonor.verification;

import android.os.Looper;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashCallTest extends ServiceFixture {
    private static final String NUMBER = "+447700900123";
    private static final String OTHER_CALLER = "+14155559999";

    private String startVerification() throws Exception {
        start(initialize(), NUMBER);
        return listener.started.get(0);
    }

    private void timeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TIMEOUT_MILLISECONDS));
    }

    @Test
    public void ringingFromThePickedNumberVerifiesTheNumber() throws Exception {
        String id = startVerification();
        Device.ring(app, service.ringingNumber(id));
        Device.idleUntil(() -> !listener.succeeded.isEmpty());
        assertEquals(Collections.singletonList(NUMBER), listener.succeeded);
    }

    @Test
    public void ringingFromAnotherNumberIsNotTaken() throws Exception {
        startVerification();
        Device.ring(app, OTHER_CALLER);
        // Lets work on other threads finish, then runs what it posted to the looper, before
        // checking that nothing was accepted and the verification is still open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.succeeded.isEmpty());
        assertTrue(VerificationState.getInstance().isVerifying());
    }

    @Test
    public void moreCallsThanTheWindowAllowsGive815() throws Exception {
        startVerification();
        // Rings MAX_CALLS_IN_WINDOW + 1 times, four with the fixture's 3, which must give one 815;
        // ring runs the looper itself.
        for (int i = 0; i <= MAX_CALLS_IN_WINDOW; i++) {
            Device.ring(app, OTHER_CALLER);
        }
        assertEquals(Collections.singletonList(815), listener.failures);
    }

    @Test
    public void timeoutGives802AndTheCountdownEndsAtZero() throws Exception {
        List<Long> ticks = new ArrayList<>();
        // The first tick must lie in (0, 30000] ms and the last must be exactly 0.
        Timer.listener = ticks::add;
        startVerification();
        timeOut();
        Device.idleUntil(() -> !listener.failures.isEmpty());

        assertEquals(Collections.singletonList(802), listener.failures);
        assertTrue(ticks.size() > 2);
        assertTrue(ticks.get(0) <= TIMEOUT_MILLISECONDS && ticks.get(0) > 0);
        assertEquals(0L, (long) ticks.get(ticks.size() - 1));
    }

    @Test
    public void busyCallGives812() throws Exception {
        service.setCallStatus(startVerification(), "busy");
        timeOut();
        Device.idleUntil(() -> !listener.failures.isEmpty());
        assertEquals(Collections.singletonList(812), listener.failures);
    }

    @Test
    public void refusedOrCutShortConfirmationIsReported() throws Exception {
        BelnonorVerification verification = initialize();
        // A 500 is expected as 806, and a failed reply cut off mid-body as 808.
        MockResponse[] replies = {new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"data\":{\"flashcall\":{\"status\":\"failed\"}}}")
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)};
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            for (MockResponse reply : replies) {
                pointAt(service.url());
                start(verification, NUMBER);
                server.enqueue(reply);
                pointAt("http://127.0.0.1:" + server.getPort());
                // Lets each round wait for exactly its own new failure.
                int heard = listener.failures.size();
                timeOut();
                Device.idleUntil(() -> listener.failures.size() > heard);
            }
        } finally {
            server.shutdown();
        }
        assertEquals(Arrays.asList(806, 808), listener.failures);
    }

    @Test
    public void unreachableConfirmationIsRetriedThenGives804() throws Exception {
        startVerification();
        AtomicInteger attempts = new AtomicInteger();
        // Accepts and at once closes every connection, counting them, so each confirmation attempt
        // fails at the connection level.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread dropper = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket socket = dropping.accept()) {
                            attempts.incrementAndGet();
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            dropper.start();
            pointAt("http://127.0.0.1:" + dropping.getLocalPort());
            timeOut();
            // Sleeps briefly in real time and advances looper time in 150 ms steps, so delayed
            // work on the looper can run; at most 1000 rounds.
            for (int i = 0; i < 1000 && listener.failures.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            }
        }
        assertEquals(Collections.singletonList(804), listener.failures);
        // Exactly 21 connections must be tried before 804 is reported.
        assertEquals(21, attempts.get());
    }
}
