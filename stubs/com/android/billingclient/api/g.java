// Stand-in for the billing client's BillingFlowParams (the billing service is not rebuilt here).
package com.android.billingclient.api;

public class g {
    m skuDetails;

    public static a k() {
        return new a();
    }

    public static class a {
        private final g params = new g();

        public a a(m skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public g a() {
            return params;
        }
    }
}
