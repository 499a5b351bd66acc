/*
 * Stand-in for Play Billing's owned purchases listener, under the minified name that
 * BillingHelper calls.
 */
package j1;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

public interface h_2 {
    void onQueryPurchasesResponse(@NonNull e_2 billingResult, @NonNull List<Purchase> list);
}
