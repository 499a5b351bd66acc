/*
 * Stand-in for Play Billing's result of a call, under the minified name that BillingHelper calls.
 */
package com.android.billingclient.api;

public class e_2 {
    private final int responseCode;

    public e_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code. */
    public int b() {
        return responseCode;
    }
}
