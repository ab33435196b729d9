// Stands in for Play Billing's BillingClient (billing service, not rebuilt): answers unpaid.
package com.android.billingclient.api;

/*
 * The store lists the subscriptions monthly_subs and quarterly_subs, owns nothing for the user, and
 * every billing flow ends with the user cancelling (USER_CANCELED, null purchases). Callbacks come on
 * the main thread, as from real billing.
 *
 * Test hooks (only tests call them; they hold for the application of the given context, and a new
 * application starts unpaid with product details supported):
 *   BillingClient.setProductDetailsSupportedForTest(context, false): the Play Store answers as an old
 *       one that has no product details: isFeatureSupported(FeatureType.PRODUCT_DETAILS, which is
 *       "fff") gives FEATURE_NOT_SUPPORTED, so InAppPurchase takes its SKU-details path.
 *   BillingClient.ownForTest(context, productId): the user owns that subscription, purchased and not
 *       yet acknowledged; returns the Purchase.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String SUBS = "subs";
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    private static final List<String> SUBSCRIPTIONS = Arrays.asList("monthly_subs", "quarterly_subs");

    // The store's state for one application.
    private static Context storeApp;
    private static boolean productDetailsSupported;
    private static final List<Purchase> owned = new ArrayList<>();

    private static void useApp(Context context) {
        Context app = context.getApplicationContext();
        if (app != storeApp) {
            storeApp = app;
            productDetailsSupported = true;
            owned.clear();
        }
    }

    public static void setProductDetailsSupportedForTest(Context context, boolean supported) {
        useApp(context);
        productDetailsSupported = supported;
    }

    public static Purchase ownForTest(Context context, String productId) {
        useApp(context);
        Purchase purchase = new Purchase(productId, "GPA." + UUID.randomUUID(), UUID.randomUUID() + "." + UUID.randomUUID(), false);
        owned.add(purchase);
        return purchase;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        useApp(context);
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.PRODUCT_DETAILS.equals(feature) ? productDetailsSupported
                : FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature);
        return supported ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.SUBS.equals(product.productType) && SUBSCRIPTIONS.contains(product.productId)) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            if (SkuType.SUBS.equals(params.type) && SUBSCRIPTIONS.contains(sku)) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    // Every product of this store is a subscription.
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = SkuType.SUBS.equals(skuType) ? new ArrayList<>(owned) : new ArrayList<>();
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    // The flow opens and the user leaves it without buying.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String product = params.skuDetails != null ? params.skuDetails.getSku()
                : params.productDetailsParamsList.get(0).productDetails.getProductId();
        Log.d("BillingClient", "Billing flow for " + product + " ends unpaid");
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (int i = 0; i < owned.size(); i++) {
            Purchase purchase = owned.get(i);
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.set(i, new Purchase(purchase.getProducts().get(0), purchase.getOrderId(), purchase.getPurchaseToken(), true));
                post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
                return;
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
    }
}
