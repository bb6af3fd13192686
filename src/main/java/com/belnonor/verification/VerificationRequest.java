/*
 * Builds the JSON body for starting a verification, with Gson keys set by annotations. It holds
 * the target number, the device's Android ID, a detected country code and caller-supplied custom
 * data. The nested DeviceDetails class is a separate setter-filled holder for handset and SIM
 * details.
 */
package com.belnonor.verification;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;

class VerificationRequest {

    @SerializedName("number")
    String number;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("country_code")
    String countryCode;

    @SerializedName("custom_data")
    private String customData;


    /**
     * Needs VerificationState to hold a context first, because the Android ID is read through its
     * content resolver.
     */
    @SuppressLint("HardwareIds")
    public VerificationRequest(String number, String customId) {
        this.deviceId = Settings.Secure.getString(VerificationState.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // customId is sent under the custom_data key.
        this.customData = customId;
        this.number = number;
        // The country code comes from DeviceInfoHelper when the request is constructed, so it
        // reflects the state at that moment.
        this.countryCode = DeviceInfoHelper.detectCountryCode();
    }

    /**
     * Static, so it can be created without a VerificationRequest. Fields stay null, or false for
     * supportVoiceAndData, until their setters run, and Gson uses the mixed-case keys given in the
     * annotations.
     */
    public static class DeviceDetails {


        @SerializedName("phoneNumber1")
        String phoneNumber1;

        @SerializedName("phoneNumber2")
        String phoneNumber2;

        @SerializedName("SDK_VERSION")
        String sdkVersion;

        @SerializedName("brand")
        String brand;

        @SerializedName("manufacturer")
        String manufacturer;

        @SerializedName("iMSINumber")
        String imsiNumber;

        @SerializedName("uUID")
        String uuid;

        @SerializedName("deviceId")
        String deviceId;

        @SerializedName("internetConnectivity")
        String internetConnectivity;

        /**
         * The only non-string field, so it serializes as a JSON boolean rather than text.
         */
        @SerializedName("supportVoiceAndData")
        boolean supportVoiceAndData;

        /**
         * The SIM count is held as text, not a number.
         */
        @SerializedName("sIMCount")
        String simCount;

        @SerializedName("sIMStatus")
        String simStatus;

        @SerializedName("sIMICCNumber")
        String simIccNumber;

        public void setPhoneNumber1(String phoneNumber1) {
            this.phoneNumber1 = phoneNumber1;
        }

        public void setPhoneNumber2(String phoneNumber2) {
            this.phoneNumber2 = phoneNumber2;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setImsiNumber(String imsiNumber) {
            this.imsiNumber = imsiNumber;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setInternetConnectivity(String internetConnectivity) {
            this.internetConnectivity = internetConnectivity;
        }

        public void setSimCount(String simCount) {
            this.simCount = simCount;
        }

        public void setSimStatus(String simStatus) {
            this.simStatus = simStatus;
        }

        public void setSimIccNumber(String simIccNumber) {
            this.simIccNumber = simIccNumber;
        }

        public void setSupportVoiceAndData(boolean supportVoiceAndData) {
            this.supportVoiceAndData = supportVoiceAndData;
        }
    }
}
