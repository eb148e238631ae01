// Stand-in for the billing client's BillingResult (the billing service is not rebuilt here).
package com.android.billingclient.api;

public class h {
    private final int responseCode;

    h(int responseCode) {
        this.responseCode = responseCode;
    }

    /** 0 OK, 1 user cancelled, 7 item already owned, 8 item not owned. */
    public int a() {
        return responseCode;
    }
}
