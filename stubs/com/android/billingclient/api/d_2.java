/*
 * Stand-in for Play Billing's purchase flow parameters and their per-product entry (d_2.b_2),
 * under the minified names that BillingHelper calls.
 */
package com.android.billingclient.api;

import java.util.List;

public class d_2 {
    public final List<b_2> products;

    private d_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public d_2 a() {
            return new d_2(products);
        }
    }

    public static class b_2 {
        public final f_2 details;

        private b_2(f_2 details) {
            this.details = details;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private f_2 details;

            public Builder b(f_2 details) {
                this.details = details;
                return this;
            }

            /**
             * Builds without any check, while Play Billing's ProductDetailsParams builder throws
             * when no product details were set.
             */
            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
