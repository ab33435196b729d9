// Stands in for Play Billing's Purchase (billing service, not rebuilt): a purchased subscription.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String productId, String orderId, String purchaseToken, boolean acknowledged) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Always PURCHASED here; Play Billing can also report PENDING or UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }
}
