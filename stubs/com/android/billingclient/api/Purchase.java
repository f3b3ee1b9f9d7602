// Stand-in for Play Billing's Purchase (see BillingClient): only a test makes one, through StandInPlayStore.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    /**
     * StandInPlayStore.acknowledge sets this on the object already handed out; a Play Billing
     * Purchase never changes once made.
     */
    boolean acknowledged;

    Purchase(String productId, String orderId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
