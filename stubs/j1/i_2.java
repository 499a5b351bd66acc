/*
 * Stand-in for Play Billing's purchases listener, under the minified name that BillingHelper
 * implements.
 */
package j1;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

public interface i_2 {
    void onPurchasesUpdated(@NonNull e_2 billingResult, @Nullable List<Purchase> purchases);
}
