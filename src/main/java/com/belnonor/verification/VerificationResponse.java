/*
 * Maps the data object of a verification reply onto nested classes. It holds the flash-call
 * status, the physical numbers and digit count to match against, a timeout in milliseconds and a
 * per-window call limit.
 */
package com.belnonor.verification;

import com.google.gson.annotations.SerializedName;

class VerificationResponse extends BaseResponse {

    @SerializedName("data")
    private ResponseData data = null;

    public ResponseData getData() {
        return data;
    }

    /**
     * Inner, non-static classes filled by Gson; keys absent from the reply leave numeric fields at
     * 0 and arrays or objects null.
     */
    public class ResponseData {

        @SerializedName("flashcall")
        private FlashcallResult flashcall;

        @SerializedName("physical_numbers")
        private String[] physicalNumbers;

        @SerializedName("number_of_digits")
        private int numberOfDigits;

        /**
         * The timeout arrives in milliseconds, e.g. 30000 for thirty seconds.
         */
        @SerializedName("timeout_milliseconds")
        private long timeoutMilliseconds;

        @SerializedName("max_calls_in_window")
        private int maxCallsInWindow;

        public FlashcallResult getFlashcall() {
            return flashcall;
        }

        public long getTimeoutMilliseconds() {
            return timeoutMilliseconds;
        }

        public int getNumberOfDigits() {
            return numberOfDigits;
        }

        public String[] getPhysicalNumbers() {
            return physicalNumbers;
        }

        public int getMaxCallsInWindow() {
            return maxCallsInWindow;
        }


        /**
         * Status, id and call status are kept as raw strings.
         */
        public class FlashcallResult {

            @SerializedName("status")
            String status;

            @SerializedName("id")
            String id;

            @SerializedName("call_status")
            String callStatus;

            public String getCallStatus() {
                return callStatus;
            }

            public String getId() {
                return id;
            }

            public String getStatus() {
                return status;
            }
        }

    }
}
