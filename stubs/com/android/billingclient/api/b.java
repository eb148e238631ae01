// Stand-in for the billing client's AcknowledgePurchaseResponseListener (the billing service is
// not rebuilt here).
package com.android.billingclient.api;

public interface b {
    void a(h result);
}
