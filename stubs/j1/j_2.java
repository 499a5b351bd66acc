/*
 * Stand-in for Play Billing's owned purchases query, under the minified name that BillingHelper
 * calls.
 */
package j1;

public class j_2 {
    public final String productType;

    private j_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        /** Sets the product type. */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public j_2 a() {
            return new j_2(productType);
        }
    }
}
