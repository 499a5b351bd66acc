/*
 * Stand-in for Play Billing's connection listener, under the minified name that BillingHelper calls.
 */
package j1;

import com.android.billingclient.api.e_2;

public interface b_2 {
    void onBillingSetupFinished(e_2 billingResult);

    void onBillingServiceDisconnected();
}
