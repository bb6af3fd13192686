/*
 * Stand-in for the verification service, for the example and the tests only: a small HTTP server
 * on 127.0.0.1 that does the service's work for the calls the library makes (device registration,
 * flash-call requests and their confirmation). It does not ring any phone: its caller plays the
 * phone network, asks which number rings for a flash call and may report the call's status.
 */
package verificationservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationService {
    private static final Pattern CONFIRM_PATH = Pattern.compile(".*/flashcalls/([^/]+)");
    private static final Pattern NUMBER_OF_DIGITS = Pattern.compile("(?:^|&)NumberOfDigits=(\\d+)");

    private final String appId;
    private final String appSecret;
    private final String[] physicalNumbers;
    private final int numberOfDigits;
    private final long timeoutMilliseconds;
    private final int maxCallsInWindow;
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    private final Map<String, JsonObject> devices = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final Map<String, JsonObject> flashcallRequests = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final Map<String, String> ringingNumbers = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> callStatuses = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, JsonObject> confirmations = Collections.synchronizedMap(new HashMap<String, JsonObject>());

    public VerificationService(String accountSid, String appId, String appSecret, String[] physicalNumbers,
                               int numberOfDigits, long timeoutMilliseconds, int maxCallsInWindow) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        this.physicalNumbers = physicalNumbers;
        this.numberOfDigits = numberOfDigits;
        this.timeoutMilliseconds = timeoutMilliseconds;
        this.maxCallsInWindow = maxCallsInWindow;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/accounts/" + accountSid + "/", this::handle);
        server.start();
    }

    /** The base URL, to be set as the verification.url setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The devices registered so far, by their id. */
    public Map<String, JsonObject> devices() {
        return devices;
    }

    /** The body of the request that created this flash call. */
    public JsonObject flashcallRequest(String flashcallId) {
        return flashcallRequests.get(flashcallId);
    }

    /** The physical number that rings the phone for this flash call. */
    public String ringingNumber(String flashcallId) {
        return ringingNumbers.get(flashcallId);
    }

    /** What the phone network reported of the call, e.g. "busy"; "no-answer" until it does. */
    public void setCallStatus(String flashcallId, String callStatus) {
        callStatuses.put(flashcallId, callStatus);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!appId.equals(exchange.getRequestHeaders().getFirst("Verification-App-Id"))
                    || !appSecret.equals(exchange.getRequestHeaders().getFirst("Verification-App-Secret"))) {
                reply(exchange, 401, "Unauthorized");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Matcher confirm = CONFIRM_PATH.matcher(path);
            if (method.equals("POST") && path.endsWith("/devices")) {
                registerDevice(exchange);
            } else if (method.equals("POST") && path.endsWith("/flashcalls")) {
                createFlashcall(exchange);
            } else if (method.equals("PUT") && confirm.matches()) {
                confirmFlashcall(exchange, confirm.group(1));
            } else {
                reply(exchange, 404, "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    private void registerDevice(HttpExchange exchange) throws IOException {
        JsonObject device = body(exchange);
        String id = device.has("id") ? device.get("id").getAsString() : null;
        if (devices.containsKey(id)) {
            reply(exchange, 409, "Device already registered");
            return;
        }
        devices.put(id, device);
        reply(exchange, 201, "{}");
    }

    private void createFlashcall(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String number = request.has("number") ? request.get("number").getAsString() : "";
        if (!number.matches("\\+\\d+")) {
            reply(exchange, 422, "Invalid number format");
            return;
        }
        String id = UUID.randomUUID().toString();
        flashcallRequests.put(id, request);
        ringingNumbers.put(id, physicalNumbers[random.nextInt(physicalNumbers.length)]);

        JsonObject flashcall = new JsonObject();
        flashcall.addProperty("id", id);
        flashcall.addProperty("status", "pending");
        JsonObject data = new JsonObject();
        data.add("flashcall", flashcall);
        data.add("physical_numbers", gson.toJsonTree(physicalNumbers));
        data.addProperty("number_of_digits", numberOfDigits);
        data.addProperty("timeout_milliseconds", timeoutMilliseconds);
        data.addProperty("max_calls_in_window", maxCallsInWindow);
        reply(exchange, 200, dataJson(data));
    }

    private void confirmFlashcall(HttpExchange exchange, String id) throws IOException {
        final JsonObject report = body(exchange);
        String ringing = ringingNumbers.get(id);
        if (ringing == null) {
            reply(exchange, 404, "Unknown flash call");
            return;
        }
        Matcher digitsParam = NUMBER_OF_DIGITS.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        int digits = digitsParam.find() ? Integer.parseInt(digitsParam.group(1)) : 0;

        JsonObject flashcall;
        synchronized (confirmations) {
            flashcall = confirmations.get(id);
            if (flashcall == null) {
                flashcall = new JsonObject();
                flashcall.addProperty("id", id);
                String caller = report.has("custom_data") ? report.get("custom_data").getAsString() : "";
                boolean verified = report.has("number") && "success".equals(report.get("number").getAsString())
                        && digits > 0 && digits <= ringing.length() && caller.length() >= digits
                        && caller.endsWith(ringing.substring(ringing.length() - digits));
                if (verified) {
                    flashcall.addProperty("status", "success");
                } else {
                    flashcall.addProperty("status", "failed");
                    String callStatus = callStatuses.get(id);
                    flashcall.addProperty("call_status", callStatus != null ? callStatus : "no-answer");
                }
                confirmations.put(id, flashcall);
            }
        }
        JsonObject data = new JsonObject();
        data.add("flashcall", flashcall);
        reply(exchange, 200, dataJson(data));
    }

    private String dataJson(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return gson.toJson(reply);
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(reader, JsonObject.class);
            return body != null ? body : new JsonObject();
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
