/*
 * Talks to the verification service over HTTP with OkHttp and turns its replies into session state
 * and listener callbacks. requestVerification posts the number with device details; on an accepted
 * reply it stores the request ID and a VerificationConfig in the session and starts a countdown
 * and a timeout, which setNumber stops before passing the received number to ResultReporter.
 * ratifyCallback PUTs a number and digits for a request back to the service, retrying on
 * connection failure, and reports success or a failure code. Every request carries the config's
 * credentials and an HMAC fingerprint, and each reply is handed back to the requesting thread
 * through a Handler.
 */
package com.belnonor.verification;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.belnonor.verification.contracts.FailMessages;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestHelper {
    public static final MediaType jsonMediaType = MediaType.parse("application/json");

    /**
     * The service address; the verification.url setting points the library at another one.
     */
    private static String serviceUrl() {
        // Read on each request, so changing the property affects later calls; without it the fixed
        // default address is used.
        return System.getProperty("verification.url", "https://verify.example");
    }

    public static void requestVerification(final String phoneNumber) {
        // Reads the config's account SID, so it needs a constructed session; the other requests
        // build their URLs the same way.
        final String url = serviceUrl() + "/v2/accounts/" + VerificationState.getInstance().getConfig().getAccountSid() + "/flashcalls";
        // Both handlers attach to the calling thread's Looper, so this must be called on a thread
        // that has one, and every callback and the timeout then run on that thread.
        final Handler timeoutHandler = new Handler();
        final Handler callbackHandler = new Handler();

        final Gson gson = new GsonBuilder()
                .create();

//        building request body
        String deviceInfoJson = gson.toJson(Utils.collectDeviceInfo());
        VerificationRequest verificationRequest = new VerificationRequest(phoneNumber, deviceInfoJson);

        // An empty country code is reported as a cellular-signal failure before any network check
        // or request is made.
        if (verificationRequest.countryCode.isEmpty()) {
            Log.d("nOTP/1.6.0", "newVerificationRequest: CountryCode empty");
            VerificationCallbacks.notifyFailed(null, FailMessages.CELLULAR_NETWORK_ERROR_CODE, "Not able to get Cell Signal/ No country Code returned", verificationRequest.countryCode);
            return;
        }

        // Checked before posting, so an offline device fails at once rather than waiting for the
        // connect timeout.
        if (!Utils.hasInternetConnection(1)) {
            Log.d("nOTP/1.6.0", "newVerificationRequest: Not online");
            VerificationCallbacks.notifyFailed(null, FailMessages.NETWORK_ERROR_CODE, "Network error", null);
            return;
        }

        final String json = gson.toJson(verificationRequest);
        postRequest(url, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on its own worker thread; posting to the handler moves
                // listener notification onto the requesting thread.
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("nOTP/1.6.0", "onFailure: Verificationrequest: exception:" + e);

                        VerificationCallbacks.notifyFailed(null, FailMessages.NO_CONNECTION_ERROR_CODE, "Not able to establish connection to the server", "");

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (response.isSuccessful()) {
                            String responseJson = null;
                            try {
                                // The body can be read only once; a read failure is only logged
                                // here and leaves responseJson null.
                                responseJson = response.body().string();
                            } catch (IOException e) {
                                Log.d("nOTP/1.6.0", "run: verificationRequest IOException: " + e);
                            }
                            final VerificationResponse verificationResponse = gson.fromJson(responseJson, VerificationResponse.class);
                            // Any non-null status counts as accepted. A body that can't be read or
                            // a null status reports 808.
                            if (verificationResponse != null && verificationResponse.getData().getFlashcall().getStatus() != null) {

                                // The server gives this timeout in milliseconds and it drives both
                                // the countdown and the failure runnable, so they end together:
                                // with 30000 the listener gets about one tick per second and a
                                // final 0, and the timeout fires at 30000 ms unless setNumber runs
                                // first.
                                long timeout = verificationResponse.getData().getTimeoutMilliseconds();

                                final CountDownTimer countTimer = new CountDownTimer(timeout, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Timer.listener is optional; ticks are dropped while it
                                        // is null.
                                        if (Timer.listener != null) {
                                            Timer.listener.getTimerTick(millisUntilFinished);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (Timer.listener != null) {
                                            Timer.listener.getTimerTick(0);
                                        }
                                    }
                                };
                                final String requestId = verificationResponse.getData().getFlashcall().getId();
                                // The request ID goes into the session data and is also captured
                                // by the timeout and success paths below, which report against it.
                                VerificationState.getInstance().getSessionData().setRequestId(requestId);

                                final Runnable currTimeoutRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reaching this means setNumber was not called within the
                                        // server's timeout.
                                        ResultReporter.reportFailure(requestId, "Timeout");
                                    }
                                };

                                //setting max-calls
                                CallManager.setMaxCalls(verificationResponse.getData().getMaxCallsInWindow());
                                VerificationCallbacks.notifyStarted(requestId);

                                //create verification config
                                VerificationConfig config = new VerificationConfig() {
                                    // Each getter reads the server reply when called, and
                                    // getNumber returns the number as sent, which the success path
                                    // of ratifyCallback reports as the verified number.
                                    @Override
                                    public String[] getPhysicalNumbers() {
                                        return verificationResponse.getData().getPhysicalNumbers();
                                    }

                                    @Override
                                    public String getNumber() {
                                        return phoneNumber;
                                    }

                                    @Override
                                    public int getNumberOfDigits() {
                                        return verificationResponse.getData().getNumberOfDigits();
                                    }

                                    @Override
                                    public void setNumber(String number) {
                                        // Removing the timeout first keeps it from reporting a
                                        // failure for a request that has just succeeded; the
                                        // explicit 0 tick is needed because cancel() skips
                                        // onFinish.
                                        timeoutHandler.removeCallbacks(currTimeoutRunnable);
                                        countTimer.cancel();
                                        if (Timer.listener != null) {
                                            Timer.listener.getTimerTick(0);
                                        }
                                        ResultReporter.reportSuccess(requestId, number, getNumberOfDigits());
                                    }
                                };
                                // Stored in the session, where the success path of ratifyCallback
                                // reads getNumber from it.
                                VerificationState.getInstance().getSessionData().setCallback(config);

                                // Both clocks start only after the config is stored, so setNumber
                                // can cancel them from the moment they run.
                                countTimer.start();
                                timeoutHandler.postDelayed(currTimeoutRunnable, timeout);
                            } else {
                                Log.d("nOTP/1.6.0", "Verificationrequest onResponse: Not successful , Invalid response" + response);
                                VerificationCallbacks.notifyFailed(null, FailMessages.PARSE_ERROR_CODE, "Error parsing the response / Invalid response " +
                                        "from the server. Please report this", null);
                            }
                        } else {
                            // Non-2xx replies go through the shared status mapping and reach the
                            // listener with no request ID.
                            handleErrorResponse(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports a number and digits for requestId. attempt counts connection failures: each one
     * schedules the same call again 150 ms later until attempt reaches 20, after which a
     * no-connection failure is reported. Starting from 0, that is up to 21 requests with about 3 s
     * of added delay. HTTP error replies are not retried.
     */
    static public void ratifyCallback(final String phoneNumber, final String requestId, final String digits, final int numberOfDigits, final String customData, final int attempt) {

        final Handler mainHandler = new Handler();

        final RatifyRequest ratifyRequest = new RatifyRequest(phoneNumber, digits, customData);
        final Gson gson = new GsonBuilder()
                .create();

        // NumberOfDigits goes in the query string, while the number, digits and custom data go in
        // the JSON body.
        String url = serviceUrl() + "/v2/accounts/" + VerificationState.getInstance().getConfig().getAccountSid() + "/flashcalls/" + requestId + "?NumberOfDigits=" + numberOfDigits;

        String json = gson.toJson(ratifyRequest);
        putRequest(url, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Created inside a runnable already running on mainHandler's thread, so
                        // the retry runs on that same thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (attempt < 20) {
                                    Log.d("nOTP/1.6.0", "run: " + attempt);
                                    ratifyCallback(phoneNumber, requestId, digits, numberOfDigits, customData, attempt + 1);
                                } else {
                                    // Unlike the HTTP-status failures, this one carries the
                                    // request ID.
                                    VerificationCallbacks.notifyFailed(requestId, FailMessages.NO_CONNECTION_ERROR_CODE, "Not able to establish connection to the server", null);
                                    Log.d("nOTP/1.6.0", "onFailure: ratifycallbackrequest: exception:" + e);
                                }
                            }
                        }, 150);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            String responseJson = null;
                            try {
                                responseJson = response.body().string();
                            } catch (IOException e) {
                                Log.d("nOTP/1.6.0", "Exception :" + e.getMessage());
                            }
                            VerificationResponse verificationResponse = gson.fromJson(responseJson, VerificationResponse.class);

                            // Only a flash-call status of "success" counts as verified. The number
                            // reported is the one stored in the session's VerificationConfig, not
                            // the received digits. A status detail of "busy" maps to 812; anything
                            // else maps to 802. A body that can't be read maps to 808.
                            if (verificationResponse == null) {
                                VerificationCallbacks.notifyFailed(requestId, FailMessages.PARSE_ERROR_CODE, "Error parsing the response / Invalid response " +
                                        "from the server. Please report this", null);
                            } else if (verificationResponse.getData().getFlashcall().getStatus().equals("success")) {
                                String verifiedNumber = VerificationState.getInstance().getSessionData().getCallback().getNumber();
                                VerificationCallbacks.notifySuccess(verifiedNumber);
                            } else if (verificationResponse.getData().getFlashcall().getCallStatus() != null && verificationResponse.getData().getFlashcall().getCallStatus().equals("busy")) {
                                Log.d("nOTP/1.6.0", "Ratifycallback onResponse: Phone busy " + response);
                                VerificationCallbacks.notifyFailed(requestId, FailMessages.PHONE_BUSY_ERROR_CODE, "Phone might have been busy on another call during verification. Or it's a timeout", null);
                            } else {
                                Log.d("nOTP/1.6.0", "Ratifycallback onResponse: veification timed out" + response);
                                VerificationCallbacks.notifyFailed(requestId, FailMessages.VERIFICATION_REQUEST_TIMED_OUT_CODE, "The BelnonorVerification request has been timed out. Call was not recieved on this phone.", null);
                            }
                        } else {
                            handleErrorResponse(response);
                        }
                    }
                });
            }

        });

    }

    /**
     * Sends device details without involving the listener: failures and non-2xx replies are only
     * logged, and a duplicate-entry status is not logged at all.
     */
    public static void sendDeviceInfo(DeviceInfo deviceInfo) {

        final Handler callbackHandler = new Handler();

        final Gson gson = new GsonBuilder()
                .create();

//        building request body
        String url = serviceUrl() + "/v2/accounts/" + VerificationState.getInstance().getConfig().getAccountSid() + "/devices";

        String json = gson.toJson(deviceInfo);


        postRequest(url, json, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("nOTP/1.6.0", "onFailure: Deviceinforequest: exception:" + e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (!response.isSuccessful()) {
                            if (response.code() != FailMessages.HTTP_DUPLICATE_ENTRY_CODE)
                                Log.d("nOTP/1.6.0", "onResponse: Not successful " + response);
                        }
                        // Closing the response releases its connection; it is done for every
                        // reply, successful or not.
                        response.close();
                    }
                });

            }
        });

    }

    /**
     * Builds a fresh client for each call with no automatic retry, 5 s read and write timeouts and
     * a connect timeout taken from the session's timeoutSeconds, then enqueues the request so the
     * callback runs off the calling thread. For the device-info post made from the constructor,
     * that timeout is whatever the session held before startVerification set it.
     */
    private static Call postRequest(String url, String json, Callback callback) {


        DnsResolver dnsResolver=new DnsResolver();
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(VerificationState.getInstance().getTimeoutSeconds(), TimeUnit.SECONDS)
                .dns(dnsResolver)
                .build();


        RequestBody body = RequestBody.create(jsonMediaType, json.getBytes());
        // The fingerprint is an HMAC-SHA256 in Base64 computed from the package name and the exact
        // JSON body, so the body must not change after this line.
        String signature = Utils.hmacSha256Base64(VerificationState.getInstance().getContext().getPackageName(), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Verification-App-Secret", VerificationState.getInstance().getConfig().getAppSecret())
                .header("Verification-App-Id", VerificationState.getInstance().getConfig().getAppId())
                .header("Verification-App-Signature", VerificationState.getInstance().getConfig().getSignature())
                .header("Verification-Fingerprint", signature)
                .header("User-Agent", "BelnonorVerification/1.0")
                .header("version", "1.6.0")
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }


    /**
     * Same client settings as postRequest; it differs in using PUT, computing the fingerprint from
     * the app signature hash instead of the package name, and sending no version header.
     */
    private static Call putRequest(String url, String json, Callback callback) {


        DnsResolver dnsResolver=new DnsResolver();

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(VerificationState.getInstance().getTimeoutSeconds(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .dns(dnsResolver)
                .build();

        RequestBody body = RequestBody.create(jsonMediaType, json.getBytes());
        String signature = Utils.hmacSha256Base64(VerificationState.getInstance().getConfig().getSignature(), json);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .header("Verification-App-Secret", VerificationState.getInstance().getConfig().getAppSecret())
                .header("Verification-App-Id", VerificationState.getInstance().getConfig().getAppId())
                .header("Verification-App-Signature", VerificationState.getInstance().getConfig().getSignature())
                .header("Verification-Fingerprint", signature)
                .header("User-Agent", "BelnonorVerification/1.0")
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;


    }

    /**
     * Maps an unsuccessful HTTP status to a failure code and message for the listener, always with
     * a null request ID, and closes the response afterwards. Unauthorized and forbidden both
     * become an auth failure, and the max-capacity and internal-server-error statuses both become
     * a server error. For throttling and unprocessable entity the server's own body text is passed
     * on as the message, and any status not listed becomes an unknown error.
     */
    private static void handleErrorResponse(Response response) {
        switch (response.code()) {
            case FailMessages.HTTP_THROTTLED_CODE:
                Log.d("nOTP/1.6.0", "onResponse: Request has been throttled!");
                String data = null;
                try {
                    // If this read fails, the throttled failure is reported with a null message.
                    data = response.body().string();
                } catch (IOException e) {
                    Log.d("nOTP/1.6.0", "Throttled Exception: " + e);
                }
                VerificationCallbacks.notifyFailed(null, FailMessages.HTTP_THROTTLED_CODE, data, null);
                break;
            case FailMessages.HTTP_UNAUTHORIZED:
            case FailMessages.HTTP_FORBIDDEN:
                Log.d("nOTP/1.6.0", "onResponse: You are unauthorized or Auth failure occured..Please check your accountSID and auth tokens");
                VerificationCallbacks.notifyFailed(null, FailMessages.AUTH_FAILURE_ERROR_CODE, "Auth failure error", null);
                break;
            case FailMessages.HTTP_SERVER_MAX_CAPACITY_CODE:  //server at max capacity server error.
                Log.d("nOTP/1.6.0", "onResponse: Server at max Capacity!! server error.");
                VerificationCallbacks.notifyFailed(null, FailMessages.SERVER_ERROR_CODE, "Server error occured. Please report this", null);

                break;
            case FailMessages.HTTP_INTERNAL_SERVER_ERROR_CODE: //Internal Server Error
                try {
                    String responseString = response.body().string();
                    Log.d("nOTP/1.6.0", "onResponse: Internal Server Error!!. " + responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                VerificationCallbacks.notifyFailed(null, FailMessages.SERVER_ERROR_CODE, "Server error occured. Please report this", null);
                break;
            case FailMessages.HTTP_UNPROCESSABLE_ENTITY://phone number format invalid
                Log.d("nOTP/1.6.0", "onResponse: Invalid number format!");
                String errorBody = null;
                try {
                    errorBody = response.body().string();
                } catch (IOException e) {
                    Log.d("nOTP/1.6.0", "Exception Unmarshalling invalidnumber: " + e);
                }
                VerificationCallbacks.notifyFailed(null, FailMessages.HTTP_UNPROCESSABLE_ENTITY, errorBody, null);
                break;

            case FailMessages.HTTP_STATUS_UNAVAILABLE_FOR_LEGAL_REASONS: // country not supported
                Log.d("nOTP/1.6.0", "onResponse: Service Not available in your region!!.");
                VerificationCallbacks.notifyFailed(null, FailMessages.UNAVAILABLE_FOR_LEGAL_REASONS_ERROR_CODE, "Service not available in your region.", null);
                break;

            case FailMessages.HTTP_STATUS_PAYMENT_REQUIRED://payment required
                Log.d("nOTP/1.6.0", "onResponse: Payment required!!.");
                VerificationCallbacks.notifyFailed(null, FailMessages.PAYMENT_REQUIRED_ERROR_CODE, "Payment required for service to work.", null);
                break;

            //400- Some issue with request
            case FailMessages.HTTP_BAD_REQUEST:
                Log.d("nOTP/1.6.0", "onResponse: Bad Request!!.");
                VerificationCallbacks.notifyFailed(null, FailMessages.BAD_REQUEST_ERROR_CODE, "There was an issue making request to the server. Please contact ExampleCorp", null);

                break;
            default:
                Log.d("nOTP/1.6.0", "Verificationrequest onResponse: Not successful " + response);
                Log.e("nOTP/1.6.0", "Error:" + response.message());
                VerificationCallbacks.notifyFailed(null, FailMessages.UNKNOWN_ERROR_CODE, "Unknown error occured. Please report this", null);
        }
        // Runs after every case, so each path releases the connection.
        response.close();
    }

}
