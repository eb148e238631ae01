// Stand-in for the billing client's Purchase and PurchasesResult (the billing service is not
// rebuilt here). A purchase handed out is a copy: it does not change when the store does.
package com.android.billingclient.api;

import java.util.List;

public class j {
    final String sku;
    final String token;
    boolean acknowledged;

    j(String sku, String token, boolean acknowledged) {
        this.sku = sku;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    public String a() {
        return sku;
    }

    public String b() {
        return token;
    }

    /** Purchase state: always 1, purchased. */
    public int c() {
        // The real billing client can also report a pending purchase here; this stub never does.
        return 1;
    }

    public boolean d() {
        return acknowledged;
    }

    public static class a {
        private final List<j> purchases;

        a(List<j> purchases) {
            this.purchases = purchases;
        }

        public List<j> a() {
            return purchases;
        }
    }
}
