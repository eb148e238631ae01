// Stand-in for the billing client's SkuDetailsResponseListener (the billing service is not rebuilt
// here).
package com.android.billingclient.api;

import java.util.List;

public interface o {
    void a(h result, List<m> skuDetailsList);
}
