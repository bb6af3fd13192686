/*
 * Per-verification settings the incoming-call receiver reads for matching and updates with the
 * caller.
 */
package com.belnonor.verification;

interface VerificationConfig {
    int getNumberOfDigits();

    String getNumber();

    void setNumber(String number);

    String[] getPhysicalNumbers();
}
