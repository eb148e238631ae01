// Stand-in for the billing client (the billing service is not rebuilt here). Its store lists every
// product asked for and holds the purchases of this device's account. The account pays for nothing
// unless a test's own call to setPaid(true) lets it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class d {
    private static boolean paid = false;
    private static final List<j> owned = new ArrayList<>();

    private l purchasesListener;

    /** For tests only: true lets the billing flow pay; false refuses it and forgets every purchase. */
    public static void setPaid(boolean paid) {
        d.paid = paid;
        if (!paid) {
            owned.clear();
        }
    }

    public static a a(Context context) {
        return new a();
    }

    public static class a {
        private final d client = new d();

        /** Pending purchases are accepted; the stand-in has none. */
        public a a() {
            return this;
        }

        public a a(l listener) {
            client.purchasesListener = listener;
            return this;
        }

        public d b() {
            return client;
        }
    }

    /** Starts the connection; the stand-in is always there. */
    public void a(f listener) {
        // Answers OK at once on the caller's thread; the library reports the connection later,
        // once its service is bound.
        listener.a(new h(0));
    }

    /** The purchases the account owns, as copies. */
    public j.a a(String skuType) {
        List<j> purchases = new ArrayList<>();
        for (j p : owned) {
            purchases.add(new j(p.sku, p.token, p.acknowledged));
        }
        return new j.a(purchases);
    }

    public void a(n params, o listener) {
        List<m> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new m(sku));
        }
        listener.a(new h(0), details);
    }

    /** The billing flow: bought and unacknowledged when the account pays, else cancelled (1). */
    public h a(Activity activity, g params) {
        if (!paid) {
            purchasesListener.a(new h(1), null);
            return new h(1);
        }
        j purchase = new j(params.skuDetails.a(), UUID.randomUUID().toString(), false);
        owned.add(purchase);
        List<j> purchases = new ArrayList<>();
        purchases.add(new j(purchase.sku, purchase.token, false));
        // The listener runs before this call returns, whereas the library calls it later, after
        // the user leaves the purchase screen.
        purchasesListener.a(new h(0), purchases);
        return new h(0);
    }

    /** Acknowledges an owned purchase: 0, or 7 when it was acknowledged before, 8 when not owned. */
    public void a(com.android.billingclient.api.a params, b listener) {
        for (j p : owned) {
            if (p.token.equals(params.token)) {
                listener.a(new h(p.acknowledged ? 7 : 0));
                p.acknowledged = true;
                return;
            }
        }
        listener.a(new h(8));
    }
}
