// Stand-in for the billing client's SkuDetails (the billing service is not rebuilt here).
package com.android.billingclient.api;

public class m {
    private final String sku;

    m(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
