/*
 * Stand-in for Play Billing's product details listener, under the minified name that
 * BillingHelper calls.
 */
package j1;

import androidx.annotation.NonNull;

import java.util.List;

public interface f_2 {
    void onProductDetailsResponse(@NonNull com.android.billingclient.api.e_2 billingResult,
                                  @NonNull List<com.android.billingclient.api.f_2> list);
}
