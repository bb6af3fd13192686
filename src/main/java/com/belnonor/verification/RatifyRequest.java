package com.belnonor.verification;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the confirmation sent by RequestHelper.ratifyCallback, serialized by Gson.
 */
class RatifyRequest {

    @SerializedName("number")
    String number;

    @SerializedName("digits")
    String digits;

    @SerializedName("custom_data")
    String customData;

    public RatifyRequest(String number, String digits, String customData) {
        this.number = number;
        this.digits = digits;
        this.customData = customData;
    }
}
