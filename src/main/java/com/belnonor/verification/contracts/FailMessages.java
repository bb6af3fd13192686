package com.belnonor.verification.contracts;

/**
 * This class contains the different error messages and the intent codes
 */
public final class FailMessages {

    /**
     * Library error codes 801 to 818, one for each message constant below. They are static final
     * ints, so client code compiles the values in; changing one needs clients to rebuild.
     */
    public static final int CONFIG_NULL_CODE = 801;
    public static final int VERIFICATION_REQUEST_TIMED_OUT_CODE = 802;
    public static final int TIMEOUT_ERROR_CODE = 803;
    public static final int NO_CONNECTION_ERROR_CODE = 804;
    public static final int AUTH_FAILURE_ERROR_CODE = 805;
    public static final int SERVER_ERROR_CODE = 806;
    public static final int NETWORK_ERROR_CODE = 807;
    public static final int PARSE_ERROR_CODE = 808;
    public static final int API_THROTTLED_ERROR_CODE = 809;
    public static final int NUMBER_THROTTLED_ERROR_CODE = 810;
    public static final int UNKNOWN_ERROR_CODE = 811;
    public static final int PHONE_BUSY_ERROR_CODE = 812;
    public static final int CELLULAR_NETWORK_ERROR_CODE = 813;
    public static final int INVALID_NUMBER_ERROR_CODE = 814;
    /**
     * Matches TOO_MANY_CALLS_ERROR, which is raised when the call limit for the window is exceeded
     * during a verification.
     */
    public static final int TOO_MANY_CALLS_ERROR_CODE = 815;
    public static final int UNAVAILABLE_FOR_LEGAL_REASONS_ERROR_CODE = 816;
    public static final int PAYMENT_REQUIRED_ERROR_CODE = 817;
    public static final int BAD_REQUEST_ERROR_CODE = 818;


    /*-- HTTP status codes --*/
    public static final int HTTP_UNAUTHORIZED = 401;
    /**
     * Standard HTTP status numbers, kept apart from the 8xx library codes.
     */
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_SERVER_MAX_CAPACITY_CODE = 503;
    public static final int HTTP_THROTTLED_CODE = 429;
    public static final int HTTP_DUPLICATE_ENTRY_CODE = 409;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNPROCESSABLE_ENTITY = 422;

    /**
     * 451 and 402 share their names with codes 816 and 817 above.
     */
    public static final int HTTP_STATUS_UNAVAILABLE_FOR_LEGAL_REASONS = 451;
    public static final int HTTP_STATUS_PAYMENT_REQUIRED = 402;
    public static final int HTTP_INTERNAL_SERVER_ERROR_CODE = 500;

    /*--constants --*/
    /**
     * Config object passed is null.
     * Error code: {@link #CONFIG_NULL_CODE}
     */
    public static final String CONFIG_NULL = "The config for BelnonorVerification is null. Check config or initialize properly";
    /**
     * Verification timed out
     * Error code: {@link #VERIFICATION_REQUEST_TIMED_OUT_CODE}
     */
    public static final String VERIFICATION_REQUEST_TIMED_OUT = "The BelnonorVerification request has been timed out. Call was not recieved on this phone.";
    /**
     * Server connection timed out
     * Error code: {@link #TIMEOUT_ERROR_CODE}
     */
    public static final String TIMEOUT_ERROR = "The connection to server timed out";
    /**
     * No connection to the server could be established
     * Error code: {@link #NO_CONNECTION_ERROR_CODE}
     */
    public static final String NO_CONNECTION_ERROR = "Not able to establish connection to the server";
    /**
     * Authorization failed for the request made to server
     * Error code: {@link #AUTH_FAILURE_ERROR_CODE}
     */
    public static final String AUTH_FAILURE_ERROR = "Auth failure error";
    /**
     * Server error occured
     * Error code: {@link #SERVER_ERROR_CODE}
     */
    public static final String SERVER_ERROR = "Server error occured. Please report this";
    /**
     * Unknown network error occured
     * Error code: {@link #NETWORK_ERROR_CODE}
     */
    public static final String NETWORK_ERROR = "Network error";
    /**
     * API transactions through your app id has been throttled
     * Error code: {@link #API_THROTTLED_ERROR_CODE}
     */
    public static final String API_THROTTLED_ERROR = "API throttle limit for this application has been reached. Please wait for it to reset";
    /**
     * Number throttle limit has been reached
     * Error code: {@link #NUMBER_THROTTLED_ERROR_CODE}
     */
    public static final String NUMBER_THROTTLED_ERROR = "Throttle limit for this phone number has been reached. Please wait for it to reset";
    /**
     * Error occured parsing the server response
     * Error code: {@link #PARSE_ERROR_CODE}
     */
    public static final String PARSE_ERROR = "Error parsing the response / Invalid response from the server. Please report this";
    /**
     * Error due to unknown reason
     * Error code: {@link #UNKNOWN_ERROR_CODE}
     */
    public static final String UNKNOWN_ERROR = "Unknown error occured. Please report this";
    /**
     * Phone busy during verification
     * Error code: {@link #PHONE_BUSY_ERROR_CODE}
     */
    public static final String PHONE_BUSY_ERROR = "Phone might have been busy on another call during verification. Or it's a timeout";
    /**
     * No cell signal or no country code available
     * Error code: {@link #CELLULAR_NETWORK_ERROR_CODE}
     */
    public static final String CELLULAR_NETWORK_ERROR = "Not able to get Cell Signal/ No country Code returned";
    /**
     * Invalid Number(not in E164 format) passed for verification
     * Error code: {@link #INVALID_NUMBER_ERROR_CODE}
     */
    public static final String INVALID_NUMBER_ERROR = "Invalid Number/ not in E164 format";
    /**
     * Too many calls in recent window duration
     * Error code: {@link #TOO_MANY_CALLS_ERROR_CODE}
     */
    public static final String TOO_MANY_CALLS_ERROR = "Too many calls in window. Please try again.";
    /**
     * Verification not available for legal reasons
     * Error code: {@link #UNAVAILABLE_FOR_LEGAL_REASONS_ERROR_CODE}
     */
    public static final String UNAVAILABLE_FOR_LEGAL_REASONS_ERROR = "Service not available in your region.";
    /**
     * payment required for service to be used
     * Error code: {@link #PAYMENT_REQUIRED_ERROR_CODE}
     */
    public static final String PAYMENT_REQUIRED_ERROR =  "Payment required for service to work.";
    /**
     * error occured during making API request to server
     * Error code: {@link #BAD_REQUEST_ERROR_CODE}
     */
    public static final String BAD_REQUEST_ERROR =  "There was an issue making request to the server. Please contact Northwind Voice";
}
