/*
 * Sells two subscriptions through the Play Billing library and shows whether the user already
 * holds one. onCreate picks a light or dark layout, builds the billing client and connects. Once
 * connected, it loads product details into fields that the two buttons later use to launch a
 * purchase, and it also queries existing purchases. Purchases from either source go through
 * processPurchases, which acknowledges new ones, logs their tokens to analytics and sets the
 * ackMonthly and ackQuarterly flags. Those flags decide which button and thank-you text stay
 * visible.
 */
package com.app.usage.datamanager.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.usage.datamanager.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privitro.multivariate_core.MultivariateAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchase extends AppCompatActivity {
    private static final String TAG = "InAppPurchase";

    private BillingClient billingClient;
    Button purchaseMonthly,purchaseQuarterly;
    LinearLayout buttonLayout;
    ProgressBar progressBar;
    TextView subscribedMessage;
    SharedPreferences dark_mode_preferences;



    boolean monthly=false;
    /**
     * Set by processPurchases and by the acknowledgement callback once a monthly or quarterly
     * subscription is confirmed; nothing in this class sets either flag back to false.
     */
    boolean ackMonthly=false;
    boolean ackQuarterly=false;
    boolean quarterly=false;
    SharedPreferences iapPreference;
    SharedPreferences.Editor editor;
    /**
     * Filled asynchronously by queryProductDetails and read by the click handlers, which show an
     * error toast while it is still null.
     */
    private ProductDetails productDetails;
    private ProductDetails productQuarterDetails;
    /**
     * The SkuDetails counterparts, filled by querySkuDetails and used when the feature check
     * fails.
     */
    private SkuDetails skuDetails;
    private SkuDetails skuQuarterDetails;
    /**
     * Taken from the "activity" intent extra and appended to the analytics event name in logToken.
     */
    String activity_name;
    FirebaseAnalytics mAnalytics;
    FirebaseCrashlytics mCrashlytics;
    /**
     * Points at the "remote" preferences only long enough to read dark_mode; onCreate then
     * repoints it at "iap", where the item_logged flag is kept.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        sharedPreferences=getSharedPreferences("remote",MODE_PRIVATE);
        boolean remote_dark_mode=sharedPreferences.getBoolean("dark_mode",false);
        // The dark_mode flag from the "remote" preferences picks the dark layout and dark bar
        // colours; otherwise the light layout uses the app background colour for both system bars.
        if(remote_dark_mode){
            setContentView(R.layout.activity_dark_in_app_purchase);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_status_bar_color));
        }else {
            setContentView(R.layout.activity_in_app_purchase);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.app_background));
        }
        // Views are looked up after the final setContentView, so both layouts must define these
        // same IDs.
        purchaseMonthly=findViewById(R.id.button2);
        purchaseQuarterly=findViewById(R.id.button3);
        buttonLayout=findViewById(R.id.buttonlayout);
        progressBar=findViewById(R.id.progressBar2);
        subscribedMessage=findViewById(R.id.error_message);
        mAnalytics=FirebaseAnalytics.getInstance(this);
        mCrashlytics = FirebaseCrashlytics.getInstance();
        iapPreference=getSharedPreferences("iap",MODE_PRIVATE);
        editor=iapPreference.edit();
        // Buttons stay hidden behind the spinner until processPurchases reveals them. That never
        // happens if billing setup fails or the purchase query returns a null list.
        buttonLayout.setVisibility(View.GONE);
        subscribedMessage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        sharedPreferences=getSharedPreferences("iap", MODE_PRIVATE);

        if(getIntent()!=null){
            activity_name=getIntent().getStringExtra("activity");
        }



        // The listener must be assigned before the client is built, because setListener reads this
        // field; building first would register null.
        purchasesUpdatedListener = (billingResult, purchases) -> {
            // An OK code that arrives with a null list fails the first test and is not
            // USER_CANCELED, so it falls through to the "Not Purchased" branch.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Purchase was successful.
                processPurchases(purchases);
                Log.d("Purchasedd","Purchased");
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                Log.d("Purchasedd","Purchase Cancelled");
            }else {
                // Any other response code is treated as a failed purchase.
                Log.d("Purchasedd","Not Purchased");


            }
        };
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Connection is asynchronous: the detail and purchase queries run only from the callback,
        // after setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query product details here.
                    if(billingClient.isFeatureSupported("fff").getResponseCode()==BillingClient.BillingResponseCode.OK){
                        Log.d("billingDetails","Product");

                        queryProductDetails();
                    }else{
                        Log.d("billingDetails","Sku");

                        querySkuDetails();
                    }
                    // Starts right after the detail query, without waiting for it, so purchases
                    // may be shown before the buttons have details to launch with.
                    queryPurchases();
                }
            }

            // The client is closed instead of reconnected; isReady is then false, and the click
            // handlers show an error toast.
            @Override
            public void onBillingServiceDisconnected() {
                // Handle disconnection from the BillingClient.
                billingClient.endConnection();
            }
        });
        // Before launching, the same feature check as in setup is repeated, so the handler uses
        // the same API family (ProductDetails or SkuDetails) whose fields the query filled.
        purchaseMonthly.setOnClickListener(view -> {
            if(billingClient.isFeatureSupported("fff").getResponseCode()==BillingClient.BillingResponseCode.OK){
                Log.d("billingDetails","Product");
                // Launching needs both a connected client and loaded details; otherwise the user
                // only sees a toast.
                if (billingClient.isReady() && productDetails!=null) {
                    // Subscription launches through ProductDetails need an offer token; the token
                    // of the first listed offer is always used.
                    String offerToken=productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();


                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(offerToken)
                                            .build());
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            billingClient.launchBillingFlow(InAppPurchase.this, billingFlowParams);



                } else {
                    Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }else{
                // In the SkuDetails path, the SkuDetails object alone describes the subscription,
                // so no offer token is needed.
                if (billingClient.isReady() && skuDetails!=null) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();


                    billingClient.launchBillingFlow(InAppPurchase.this, billingFlowParams)
                            .getResponseCode();
                } else {
                    // The BillingClient is not ready or the details are missing: show an error message.
                    Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mirrors the monthly handler but uses productQuarterDetails and skuQuarterDetails.
        purchaseQuarterly.setOnClickListener(view -> {
            if(billingClient.isFeatureSupported("fff").getResponseCode()==BillingClient.BillingResponseCode.OK){
                Log.d("billingDetails","Product");
                if (billingClient.isReady() && productQuarterDetails!=null) {
                    String offerToken=productQuarterDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productQuarterDetails)
                                            .setOfferToken(offerToken)
                                            .build());
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                            billingClient.launchBillingFlow(InAppPurchase.this, billingFlowParams);



                } else {
                    Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }else {
                if (billingClient.isReady() && skuQuarterDetails!=null) {

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuQuarterDetails)
                            .build();


                    billingClient.launchBillingFlow(InAppPurchase.this, billingFlowParams)
                            .getResponseCode();
                } else {
                    // The BillingClient is not ready or the details are missing: show an error message.
                    Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Requests both subscription IDs as SUBS in one query and caches the results for the click
     * handlers.
     */
    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("monthly_subs");
        skuList.add("quarterly_subs");

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList)
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@Nullable BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // A null result or a non-OK code leaves both SKU fields unchanged, so the buttons
                // keep showing the error toast.
                if (billingResult == null) {
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    int expectedSkuDetailsCount = skuList.size();
                    if (skuDetailsList != null) {
                        Log.d(TAG, "onSkuDetailsResponse: "+skuDetailsList);
                        // Details are assigned by list position, not by SKU: index 0 goes to the
                        // monthly button and index 1 to the quarterly one.
                        skuDetails=skuDetailsList.get(0);
                        skuQuarterDetails=skuDetailsList.get(1);

                        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        }

                        int actualSkuDetailsCount = skuDetailsMap.size();
                    }
                }
            }
        });
    }



    /**
     * Same job as querySkuDetails but through the ProductDetails API, asking for the two IDs as
     * SUBS products.
     */
    public void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("monthly_subs")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("quarterly_subs")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@Nullable BillingResult billingResult, @Nullable List<ProductDetails> productDetailsList) {
                if (billingResult == null) {
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    int expectedProductDetailsCount = productList.size();
                    if (productDetailsList != null) {
                        Log.d(TAG, "onProductDetailsResponse: "+productDetailsList);
                        // As in the SKU path, position decides the mapping: element 0 becomes the
                        // monthly details and element 1 the quarterly details.
                        productDetails=productDetailsList.get(0);
                        productQuarterDetails=productDetailsList.get(1);
                        Map<String, ProductDetails> productDetailsMap = new HashMap<>();
                        for (ProductDetails productDetails : productDetailsList) {
                            // Store the returned ProductDetails in the data structure
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                        int actualProductDetailsCount  = productDetailsMap.size();
                    }
                }
            }
        });
    }


    /**
     * Receives results of launchBillingFlow purchases; it is registered with the client in
     * onCreate.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Lists the user's current subscriptions through whichever API the feature check selects. Both
     * callbacks pass the list to processPurchases without looking at the response code.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            return;
        }
        if(billingClient.isFeatureSupported("fff").getResponseCode()== BillingClient.BillingResponseCode.OK){
            Log.d("billingDetails","Product");
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            processPurchases(purchases);
                        }
                    }
            );
        }else {
            Log.d("billingDetails","Sku");

            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    processPurchases(purchases);
                }
            });
        }

    }

    /**
     * Handles lists from both the purchase query and the purchase-updated listener. It
     * acknowledges unacknowledged purchases, records which plans are already confirmed, then
     * updates the buttons on the UI thread. A null list only logs and leaves the spinner showing.
     */
    private void processPurchases(@Nullable List<Purchase> purchases) {
        if (purchases != null) {
            // Handle the list of active subscriptions
            if(purchases.size()>0){
                Log.d("Purchase", "processPurchases: " + purchases.size() + " purchase(s)");
            }else {
                // With an empty list, item_logged is reset, so the next logToken call logs the
                // subscription event again.
                sharedPreferences.edit().putBoolean("item_logged",false).apply();
            }
            for (Purchase purchase : purchases) {
                // Process each active subscription as needed
                Log.d(TAG, "processPurchases: " + purchase.getOrderId());

                // Only completed purchases are handled; pending or other states are skipped and
                // set no flag.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Unacknowledged purchases get their token logged first and are then
                    // acknowledged. The flag is set later, in the acknowledgement callback. Only
                    // the first product or SKU ID of each purchase is used.
                    if (!purchase.isAcknowledged()) {
                        // Handle the case where the purchase needs acknowledgment.
                        // This step is essential to confirm that the user has paid for the subscription.
                        if(billingClient.isFeatureSupported("fff").getResponseCode()==BillingClient.BillingResponseCode.OK){
                            logToken(purchase.getPurchaseToken(),purchase.getProducts().get(0));
                            acknowledgePurchase(purchase.getPurchaseToken(),purchase.getProducts().get(0));
                            Log.d(TAG, "processPurchases: " + purchase.getProducts().get(0) + " products");
                        }else {
                            logToken(purchase.getPurchaseToken(),purchase.getSkus().get(0));
                            acknowledgePurchase(purchase.getPurchaseToken(),purchase.getSkus().get(0));
                            Log.d(TAG, "processPurchases: " + purchase.getSkus().get(0) + " sku");
                        }

                    } else {
                        // The purchase is acknowledged (already processed).
                        if(billingClient.isFeatureSupported("fff").getResponseCode()==BillingClient.BillingResponseCode.OK){
                            // Already acknowledged purchases set the flag straight away. The two
                            // checks are independent, so a list holding both plans sets both
                            // flags.
                            if(purchase.getProducts().get(0).equals("monthly_subs")){
                                ackMonthly=true;
                            }if(purchase.getProducts().get(0).equals("quarterly_subs")){
                                ackQuarterly=true;
                            }
                            Log.d(TAG, "processPurchases: " + purchase.getProducts().get(0) + " products");
                        }else {
                            if(purchase.getSkus().get(0).equals("monthly_subs")){
                                ackMonthly=true;
                            }if(purchase.getSkus().get(0).equals("quarterly_subs")){
                                ackQuarterly=true;
                            }
                            Log.d(TAG, "processPurchases: " + purchase.getSkus().get(0) + " sku");
                        }
                    }
                }
            }
            // Runs even when no flag is set, so the spinner still gives way to the buttons. If
            // both flags are true, the quarterly block runs last: the quarterly button is shown
            // and the monthly one hidden.
            runOnUiThread(()->{
                if(ackMonthly) {
                    purchaseMonthly.setText("Thanks for Subscribing Monthly!");
                    purchaseQuarterly.setVisibility(View.GONE);
                    purchaseMonthly.setVisibility(View.VISIBLE);

                }
                if(ackQuarterly){
                    purchaseQuarterly.setText("Thanks for Subscribing Quarterly!");
                    purchaseQuarterly.setVisibility(View.VISIBLE);
                    purchaseMonthly.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);

                buttonLayout.setVisibility(View.VISIBLE);
            });
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }

    }
    /**
     * Acknowledges a purchase token asynchronously. In the callback, the sku string decides which
     * flag to set.
     */
    public void acknowledgePurchase(String purchaseToken,String sku) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,new AcknowledgePurchaseResponseListener(){


            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // The response code is only logged; the flag below is set whatever code comes
                // back.
                Log.d(TAG, "acknowledgePurchase: "+billingResult.getResponseCode() +" "+billingResult.getDebugMessage());
                if(sku.equals("monthly_subs")){
                    ackMonthly=true;
                }if(sku.equals("quarterly_subs")){
                    ackQuarterly=true;
                }
                // Same button update as at the end of processPurchases, repeated here because this
                // callback may finish after that update has already run.
                runOnUiThread(()->{
                    if(ackMonthly) {
                        purchaseMonthly.setText("Thanks for Subscribing Monthly!");
                        purchaseQuarterly.setVisibility(View.GONE);
                        purchaseMonthly.setVisibility(View.VISIBLE);

                    }
                    if(ackQuarterly){
                        purchaseQuarterly.setText("Thanks for Subscribing Quarterly!");
                        purchaseQuarterly.setVisibility(View.VISIBLE);
                        purchaseMonthly.setVisibility(View.GONE);
                    }                });

            }
        });
    }
    /**
     * Sends the purchase token to MultivariateAPI under an event named after the SKU, copies it
     * into analytics user properties and logs a subscription event once.
     */
    private void logToken(String purchasedToken,String sku){

        MultivariateAPI.getInstance().pushEvent("data_manager_iap" + "_" + sku, purchasedToken);
        // Split the token into 36-character user properties pr_1, pr_2, ...
        int j = 1;
        int tokenLength = purchasedToken.length();
        int maxChunkLength = 36;
        int i = 0;
        // Example: a 100-character token gives pr_1 from 0 to 36 and pr_2 from 36 to 72. At i=72,
        // endIndex 108 is past the end, so pr_3 takes the last 28 characters, and i=108 ends the
        // loop. An empty token sets no property.
        while (i < tokenLength) {
            int endIndex = i + maxChunkLength;
            if (endIndex >= tokenLength) {

                mAnalytics.setUserProperty("pr_" + j, purchasedToken.substring(i));
            } else {
                mAnalytics.setUserProperty("pr_" + j, purchasedToken.substring(i, endIndex));
            }
            j++;
            i += maxChunkLength;
        }
        // item_logged makes this event fire once until processPurchases sees an empty list and
        // clears the flag. The event name carries the launching activity's name when the intent
        // supplied one.
        if(!sharedPreferences.getBoolean("item_logged",false)){
            Bundle bundle = new Bundle();
            bundle.putString("subscribed", sku);
            if (activity_name != null) {
                mAnalytics.logEvent("iap_data_usage_tracker"+"_"+activity_name, bundle);

            } else {
                mAnalytics.logEvent("iap_data_usage_tracker", bundle);
            }
            Log.d("Subscription","Item_logged");
            sharedPreferences.edit().putBoolean("item_logged",true).apply();
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the billing connection when the screen is destroyed; any Throwable from
        // endConnection is swallowed so teardown continues.
        super.onDestroy();
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Throwable e) {

        }
    }
}
