/*
 * Stand-in for Play Billing's product details, under the minified name that BillingHelper calls.
 */
package com.android.billingclient.api;

public class f_2 {
    private final String productId;
    private final Offer offer;

    public f_2(String productId, String formattedPrice) {
        this.productId = productId;
        this.offer = new Offer(formattedPrice);
    }

    /** The product id. */
    public String b() {
        return productId;
    }

    /** The one-time purchase offer. */
    public Offer a() {
        return offer;
    }

    public static class Offer {
        private final String formattedPrice;

        Offer(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        /** The formatted price. */
        public String a() {
            return formattedPrice;
        }
    }
}
