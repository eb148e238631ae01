// Stand-in for the billing client's BillingClientStateListener (the billing service is not rebuilt
// here).
package com.android.billingclient.api;

public interface f {
    /** Setup finished with the given result. */
    void a(h result);

    /** The service disconnected. */
    void a();
}
