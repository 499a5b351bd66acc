/*
 * Stand-in for Play Billing's consume listener, under the minified name that BillingHelper calls.
 */
package j1;

import com.android.billingclient.api.e_2;

public interface d_2 {
    void a(e_2 billingResult, String purchaseToken);
}
