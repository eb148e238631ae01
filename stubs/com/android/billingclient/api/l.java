// Stand-in for the billing client's PurchasesUpdatedListener (the billing service is not rebuilt
// here).
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(h result, List<j> purchases);
}
