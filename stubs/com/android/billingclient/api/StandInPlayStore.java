// Part of the Play Billing stand-in (see BillingClient), for tests only: the store's catalogue and the
// purchase the next purchase flow of a product returns. Empty unless a test's own call fills it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInPlayStore {
    private static final Map<String, ProductDetails> products = new HashMap<>();
    private static final Map<String, Purchase> nextPurchases = new HashMap<>();
    private static final Map<String, Purchase> purchases = new HashMap<>();

    private StandInPlayStore() {
    }

    /** A subscription with one offer of one pricing phase. */
    public static synchronized void addSubscription(String productId, String offerToken, String formattedPrice, long priceAmountMicros) {
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(formattedPrice, priceAmountMicros)));
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        offers.add(new ProductDetails.SubscriptionOfferDetails(offerToken, phases));
        products.put(productId, new ProductDetails(productId, BillingClient.ProductType.SUBS, offers));
    }

    /** The purchase that the next purchase flow of productId returns. */
    public static synchronized void setNextPurchase(String productId, String orderId, String purchaseToken, int purchaseState) {
        nextPurchases.put(productId, new Purchase(productId, orderId, purchaseToken, purchaseState));
    }

    public static synchronized void clear() {
        products.clear();
        nextPurchases.clear();
        purchases.clear();
    }

    static synchronized ProductDetails find(String productId, String productType) {
        ProductDetails details = products.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static synchronized Purchase takePurchase(String productId) {
        Purchase purchase = nextPurchases.remove(productId);
        if (purchase != null) purchases.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = purchases.get(purchaseToken);
        if (purchase == null) return false;
        purchase.acknowledged = true;
        return true;
    }
}
