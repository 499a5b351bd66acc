/*
 * Stand-in for Play Billing's client, under the minified name that BillingHelper calls. The store
 * is played here: setup answers the system property "billing.setup" (default 0); product details
 * come for the ids that the catalogue holds (the properties file named by "billing.catalogue",
 * default stubs/billing_catalogue.properties: product id = formatted price); it never sells, so a
 * launched flow answers the purchases listener with code 1 (canceled) and no purchases; the owned
 * list is empty unless a test fills it; a consume answers 0 and drops the token from that list.
 * Every answer comes on the main looper; a call made while not connected answers -1.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import j1.i_2;

public class b_2 {
    /** The in-app purchases the store reports as owned. */
    public static final List<Purchase> owned = new ArrayList<>();

    private final i_2 purchasesListener;
    private boolean connected = false;

    private b_2(i_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    /** Starts the connection. */
    public void i(final j1.b_2 listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int code = Integer.getInteger("billing.setup", 0);
                connected = code == 0;
                listener.onBillingSetupFinished(new e_2(code));
            }
        });
    }

    /** Whether the client is connected. */
    public boolean d() {
        return connected;
    }

    /** Ends the connection. */
    public void b() {
        connected = false;
    }

    /** Whether a feature is supported: all are, while connected. */
    public e_2 c(String feature) {
        return new e_2(connected ? 0 : -1);
    }

    /** Queries product details. */
    public void g(final g_2 params, final j1.f_2 listener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<f_2> details = new ArrayList<>();
                Properties catalogue = new Properties();
                String file = System.getProperty("billing.catalogue", "stubs/billing_catalogue.properties");
                try (InputStream in = new FileInputStream(file)) {
                    catalogue.load(in);
                } catch (IOException e) {
                    // No catalogue: the store knows no products.
                }
                for (g_2.b_2 product : params.products) {
                    String price = catalogue.getProperty(product.productId);
                    if (price != null) {
                        details.add(new f_2(product.productId, price));
                    }
                }
                listener.onProductDetailsResponse(new e_2(connected ? 0 : -1), details);
            }
        });
    }

    /** Launches the purchase flow, which the player never completes here. */
    public e_2 e(Activity activity, d_2 params) {
        if (!connected) {
            return new e_2(-1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(new e_2(1), null);
            }
        });
        return new e_2(0);
    }

    /** Queries the owned purchases. */
    public void h(j1.j_2 params, final j1.h_2 listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new e_2(connected ? 0 : -1), new ArrayList<>(owned));
            }
        });
    }

    /** Consumes a purchase. */
    public void a(final j1.c_2 params, final j1.d_2 listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.a(new e_2(-1), params.purchaseToken);
                    return;
                }
                for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next().f().equals(params.purchaseToken)) {
                        it.remove();
                    }
                }
                listener.a(new e_2(0), params.purchaseToken);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private i_2 listener;

        /** Sets the purchases listener. */
        public Builder c(i_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        public b_2 a() {
            return new b_2(listener);
        }
    }
}
