/*
 * Ties purchase state to ad display. connect() builds billingClient with this object as its
 * listener. On callback code 0 it requests product details, scans existing purchases for the
 * decrypted productId and applies the result; otherwise it falls back to the stored license. New
 * purchases reach handlePurchase, whose acknowledgement callback calls grantPurchase to save a
 * device-derived license, which isPurchased later compares with a fresh buildDeviceKey value.
 * connect() must run first, because billingClient is null until then.
 */
package ru.galrivo;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galrivo.medcalc.MainActivity;

public class BillingManager implements com.android.billingclient.api.l
{
    private com.android.billingclient.api.d billingClient;
    private AdBanner listener;
    private MainActivity activity;
    /**
     * Stored encrypted and passed through CryptoUtil.decrypt at every use. The decrypted id is the
     * requested product, the key looked up in skuDetailsMap and the value matched against each
     * purchase's a().
     */
    private String productId = "ZWccfiIy6MsCcIUmw3Km+g==";
    /**
     * Filled only by the details callback in querySkuDetails, and only on code 0; until then
     * purchase() looks up a missing key and gets null.
     */
    private Map<String, com.android.billingclient.api.m> skuDetailsMap = new HashMap<String, com.android.billingclient.api.m>();

    private final String purchaseToastText = "wY+ADMKOyLP/7r+/Eps3zRc3jx1ukEdMSQ1cNQXl7aYLxkvHEdTU0Cv5n7UmVRqLloYHd5D03YbDr0yeSxLqmA==";
    private final String ownedToastText =
            "Gi4lTB8nXFcdd80YsCE84ykZVvHV4vPcFHTVZCzzpAiwkqVelxP7Ktweg8D" +
                    "/hlO5UHsIM5UR2MtMDBGt2gbJmexKDZarvlIeDhzyI5u2v9mcfa4FGVv4eKmO" +
                    "BCxX9b77fXeeXYeL+NrOPgrRbEeSXA==";

    public BillingManager(MainActivity activity, AdBanner listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Both branches set the ad flag before loadAd and then toggle the remove-ads control. Only the
     * false branch writes a license: a buildSessionKey value that replaces any license stored
     * earlier.
     */
    private void applyPurchaseState(boolean isPurchased) {

        if (isPurchased) {
            listener.setAdsEnabled(false);
            listener.loadAd();
            activity.setRemoveAdsVisible(false);
        } else {
            listener.setAdsEnabled(true);
            listener.loadAd();
            activity.setRemoveAdsVisible(true);
            CryptoUtil.KeySequence ks = new CryptoUtil.KeySequence();
            SecureSettingsStore securePrefs = new SecureSettingsStore(this.activity);
            String dk = ks.buildSessionKey();
            securePrefs.saveLicense(dk);
        }
    }

    /**
     * Asks for details of the one decrypted product id with type "inapp". The reply comes through
     * the callback, which keeps entries only when its code is 0 and keys each one by its a().
     */
    private void querySkuDetails() {
        final com.android.billingclient.api.o listener = new com.android.billingclient.api.o()
        {
            @Override
            public void a(com.android.billingclient.api.h result, List<com.android.billingclient.api.m> skuDetailsList) {
                if (result.a() == 0) {
                    for (com.android.billingclient.api.m skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.a(), skuDetails);
                    }
                }
            }
        };

        com.android.billingclient.api.n.a params = com.android.billingclient.api.n.c();
        List<String> skuList = new ArrayList<>();
        skuList.add(CryptoUtil.decrypt(productId));
        params.a(skuList).a("inapp");
        billingClient.a(params.a(), listener);
    }

    private List<com.android.billingclient.api.j> queryPurchases() {
        return billingClient.a("inapp").a();
    }

    /**
     * Stores the buildDeviceKey value, which is exactly what isPurchased compares against, so on
     * the same device a later restorePurchaseState shows the purchased state.
     */
    private void grantPurchase() {
        listener.setAdsEnabled(false);
        listener.loadAd();
        activity.setRemoveAdsVisible(false);
        CryptoUtil.KeySequence ks = new CryptoUtil.KeySequence();
        SecureSettingsStore securePrefs = new SecureSettingsStore(this.activity);
        String dk = ks.buildDeviceKey(this.activity);
        securePrefs.saveLicense(dk);
    }

    private void restorePurchaseState() {
        boolean is = isPurchased();
        listener.setAdsEnabled(!is);
        listener.loadAd();
        activity.setRemoveAdsVisible(!is);
    }

    /**
     * loadLicense gives null when nothing can be decrypted; otherwise only an exact match with a
     * freshly built buildDeviceKey value counts as purchased.
     */
    private boolean isPurchased() {
        SecureSettingsStore securePrefs = new SecureSettingsStore(this.activity);
        String dk = securePrefs.loadLicense();
        if(dk == null)
            return false;

        else {
            CryptoUtil.KeySequence ks = new CryptoUtil.KeySequence();
            String dkValidate = ks.buildDeviceKey(this.activity);
            if (dkValidate.equals(dk))
                return true;

            else
                return false;
        }
    }

    /**
     * Each call builds a new billingClient and replaces any earlier one; passing this into the
     * builder chain makes a(h, List) the listener.
     */
    public void connect() {
        billingClient = com.android.billingclient.api.d.a(activity)
                .a().a(this).b();

        // Connect and check the purchases already made
        billingClient.a(new com.android.billingclient.api.f() {
            @Override
            public void a(com.android.billingclient.api.h result) {

                if(result.a() == 0) {

                    querySkuDetails();
                    List<com.android.billingclient.api.j> purchases = queryPurchases();

                    boolean pr = false;
                    // The loop does not stop at a match: pr ends true if any purchase's a() equals
                    // the decrypted productId.
                    for(com.android.billingclient.api.j p : purchases)
                    {
                        if(TextUtils.equals(CryptoUtil.decrypt(productId), p.a()))
                        {
                            pr = true;
                        }
                    }

                    // With code 0 and no matching purchase, this calls applyPurchaseState(false),
                    // which overwrites the stored license even if one was saved before.
                    applyPurchaseState(pr);
                } else {

                    restorePurchaseState();
                }
            }

            @Override
            public void a() {

                restorePurchaseState();
            }

        });
    }

    @Override
    public void a(com.android.billingclient.api.h billingResult, List<com.android.billingclient.api.j> purchases) {

        int responseCode = billingResult.a();

        if (responseCode == 0 && purchases != null) {

            for (com.android.billingclient.api.j purchase : purchases) {
                handlePurchase(purchase);
            }

        }
    }

    public void handlePurchase(com.android.billingclient.api.j purchase) {

        // Only purchases whose c() equals 1 go further, and only those whose d() is false get an
        // acknowledgement request built from b(); the others never reach grantPurchase here.
        if (purchase.c() == 1) {

            com.android.billingclient.api.b sendAcknowledgement = new com.android.billingclient.api.b() {
                @Override
                public void a(com.android.billingclient.api.h billingResult) {

                    int responseCode = billingResult.a();

                    // Codes 0 and 7 both grant the purchase and differ only in the toast text; any
                    // other code leaves the UI and the license unchanged.
                    switch (responseCode) {

                        case 0:

                            grantPurchase();
                            Toast.makeText(activity, CryptoUtil.decrypt(purchaseToastText), Toast.LENGTH_LONG).show();
                            break;

                        case 7:

                            grantPurchase();
                            Toast.makeText(activity, CryptoUtil.decrypt(ownedToastText), Toast.LENGTH_LONG).show();
                            break;

                    }
                }
            };

            if (!purchase.d()) {

                com.android.billingclient.api.a params = com.android.billingclient.api.a.c()
                        .a(purchase.b()).a();

                billingClient.a(params, sendAcknowledgement);

            }

        }
    }

    /**
     * If skuDetailsMap has no entry for the decrypted id, because details have not arrived or came
     * with a non-zero code, null is passed to the flow builder.
     */
    public void purchase() {

        com.android.billingclient.api.g flowParams = com.android.billingclient.api.g.k()
                .a(skuDetailsMap.get(CryptoUtil.decrypt(productId)))
                .a();

        billingClient.a(activity, flowParams);
    }
}
