// Stand-in for the billing client's SkuDetailsParams (the billing service is not rebuilt here).
package com.android.billingclient.api;

import java.util.List;

public class n {
    List<String> skus;
    String type;

    public static a c() {
        return new a();
    }

    public static class a {
        private final n params = new n();

        public a a(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public a a(String type) {
            params.type = type;
            return this;
        }

        public n a() {
            return params;
        }
    }
}
