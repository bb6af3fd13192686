/*
 * Gson-mapped fields shared by server replies; only the request id is exposed through a getter.
 */
package com.belnonor.verification;

import com.google.gson.annotations.SerializedName;

class BaseResponse {

    @SerializedName("request_id")
    private String requestId = null;

    @SerializedName("method")
    private String method = null;

    public String getRequestId() {
        return requestId;
    }

}
