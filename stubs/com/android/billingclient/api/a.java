// Stand-in for the billing client's AcknowledgePurchaseParams (the billing service is not rebuilt
// here).
package com.android.billingclient.api;

public class a {
    String token;

    public static Builder c() {
        return new Builder();
    }

    /** A member type cannot share its enclosing class's name, so this builder is not named a. */
    public static class Builder {
        private final a params = new a();

        public Builder a(String purchaseToken) {
            params.token = purchaseToken;
            return this;
        }

        /**
         * Builds without checking that a token was set, unlike the library, which throws.
         */
        public a a() {
            return params;
        }
    }
}
