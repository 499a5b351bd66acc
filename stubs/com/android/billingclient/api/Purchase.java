/*
 * Stand-in for Play Billing's Purchase, with the minified getters that BillingHelper calls.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    /** purchaseState: 1 purchased, 2 pending, 0 unspecified. */
    public Purchase(String productId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    /** The product ids. */
    public List<String> c() {
        return Collections.singletonList(productId);
    }

    /** The purchase state. */
    public int d() {
        return purchaseState;
    }

    /** The purchase token. */
    public String f() {
        return purchaseToken;
    }
}
