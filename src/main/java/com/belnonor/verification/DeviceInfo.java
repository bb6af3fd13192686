/*
 * Gson-serialized description of the handset: API level, device names, id, network operator and
 * country code, each written under its snake_case key.
 */
package com.belnonor.verification;

import com.google.gson.annotations.SerializedName;

class DeviceInfo {
    @SerializedName("api_level")
    int apiLevel;

    @SerializedName("name")
    String name;

    @SerializedName("model")
    String model;

    @SerializedName("product")
    String product;

    @SerializedName("id")
    String id;

    @SerializedName("network_operator")
    String networkOperator;

    @SerializedName("country_code")
    String countryCode;

    /**
     * Takes every field in declaration order; nothing is validated, so nulls pass through.
     */
    public DeviceInfo(int apiLevel, String name, String model, String product, String id, String networkOperator, String countryCode) {
        this.apiLevel = apiLevel;
        this.name = name;
        this.model = model;
        this.product = product;
        this.id = id;
        this.networkOperator = networkOperator;
        this.countryCode = countryCode;
    }
}
