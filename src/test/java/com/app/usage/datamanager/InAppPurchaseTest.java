/*
 * Drives the subscription screen under Robolectric and checks what it shows, logs and reports.
 * Each test gets its own event server, and MultivariateAPI's SERVER_URL is pointed at it so events
 * the app sends land in server.getEvents(). The tests choose between the product-details and
 * sku-details billing paths with setProductDetailsSupportedForTest. Where a purchase is involved,
 * they seed an owned purchase with ownForTest before opening the screen. assertTokenReported then
 * checks that the purchase token reached the analytics user properties, one analytics event and
 * the event server.
 */
package com.app.usage.datamanager;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.app.usage.datamanager.ui.InAppPurchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privitro.multivariate_core.MultivariateAPI;
import com.privitro.multivariate_core.server.EventServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EventServer server;

    @Before
    public void startEventServer() throws Exception {
        // A new server for each test keeps one test's events out of another's counts, such as the
        // check for exactly one event after the screen is reopened.
        server = new EventServer(0);
        server.start();
        MultivariateAPI.SERVER_URL = server.getUrl();
    }

    @After
    public void stopEventServer() {
        // Runs after every test, passing or failing, so no server outlives its test.
        server.stop();
    }

    private InAppPurchase open(Intent intent) {
        InAppPurchase activity = Robolectric.buildActivity(InAppPurchase.class, intent).setup().get();
        // Runs what setup() left queued on the main looper, so work the screen posts while
        // starting has finished before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest message under the tag; with no message for the tag, get(-1) throws
        // IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    private JSONObject awaitEvent(String name) throws Exception {
        // Polls up to 100 times with 50 ms pauses, about 5 seconds, because events reach the
        // server from background work. Each pass rescans every received body and returns the first
        // whose "event" field matches.
        for (int i = 0; i < 100; i++) {
            for (EventServer.Event event : server.getEvents()) {
                JSONObject json = new JSONObject(event.body);
                if (json.getString("event").equals(name)) {
                    return json;
                }
            }
            Thread.sleep(50);
        }
        fail("no event " + name);
        // Never reached, since fail throws an AssertionError; the return is there because the
        // method must return a value.
        return null;
    }

    @Test
    public void unpaidScreenOffersBothSubscriptionsAndFlowsEndWithoutPurchase() {
        InAppPurchase activity = open(new Intent(app, InAppPurchase.class));
        Button monthly = activity.findViewById(R.id.button2);
        Button quarterly = activity.findViewById(R.id.button3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(app.getString(R.string.subscribe_monthly), monthly.getText().toString());
        assertTrue(quarterly.isShown());
        monthly.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Billing flow for monthly_subs ends unpaid", lastLog("BillingClient"));
        assertEquals("Purchase Cancelled", lastLog("Purchasedd"));

        // From here the screen takes the sku-details path, so the second flow checks the quarterly
        // plan there.
        BillingClient.setProductDetailsSupportedForTest(app, false);
        activity = open(new Intent(app, InAppPurchase.class));
        activity.findViewById(R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Billing flow for quarterly_subs ends unpaid", lastLog("BillingClient"));
        assertEquals("Purchase Cancelled", lastLog("Purchasedd"));
        // Neither cancelled flow may show a toast or log an analytics event.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().isEmpty());
    }

    private void assertTokenReported(Purchase purchase, String product, String analyticsEvent) throws Exception {
        String token = purchase.getPurchaseToken();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        Map<String, String> properties = analytics.getUserProperties();
        // The token is split over three user properties: pr_1 holds exactly its first 36
        // characters and pr_1 + pr_2 + pr_3 rebuilds it. So for an 80-character token, pr_2 and
        // pr_3 share the last 44.
        assertEquals(36, properties.get("pr_1").length());
        assertEquals(token, properties.get("pr_1") + properties.get("pr_2") + properties.get("pr_3"));
        List<Pair<String, Bundle>> logged = analytics.getLoggedEvents();
        assertEquals(1, logged.size());
        assertEquals(analyticsEvent, logged.get(0).first);
        assertEquals(product, logged.get(0).second.getString("subscribed"));
        // The server event's name ends with the product id, for example
        // data_manager_iap_quarterly_subs, and its value is the whole token.
        assertEquals(token, awaitEvent("data_manager_iap_" + product).getString("value"));
    }

    @Test
    public void ownedPurchaseThroughProductDetailsIsAcknowledgedOnceAndThanked() throws Exception {
        Purchase purchase = BillingClient.ownForTest(app, "quarterly_subs");
        // Opened as if from settings, this test expects the analytics event
        // iap_data_usage_tracker_settings. The sku-details test, opened without the extra, expects
        // iap_data_usage_tracker.
        Intent fromSettings = new Intent(app, InAppPurchase.class).putExtra("activity", "settings");
        InAppPurchase activity = open(fromSettings);
        assertEquals("Thanks for Subscribing Quarterly!", ((Button) activity.findViewById(R.id.button3)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button2).getVisibility());
        assertTokenReported(purchase, "quarterly_subs", "iap_data_usage_tracker_settings");

        // Now acknowledged: thanked at once, nothing reported again
        activity = open(fromSettings);
        assertEquals("Thanks for Subscribing Quarterly!", ((Button) activity.findViewById(R.id.button3)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button2).getVisibility());
        // Gives any background report half a second to arrive before checking that the server
        // still holds only the first opening's event.
        Thread.sleep(500);
        assertEquals(1, server.getEvents().size());
    }

    @Test
    public void ownedPurchaseThroughSkuDetailsIsAcknowledgedAndThanked() throws Exception {
        BillingClient.setProductDetailsSupportedForTest(app, false);
        Purchase purchase = BillingClient.ownForTest(app, "monthly_subs");
        InAppPurchase activity = open(new Intent(app, InAppPurchase.class));
        // Only the owned plan's button stays, relabelled with thanks; the other plan's button is
        // gone.
        assertEquals("Thanks for Subscribing Monthly!", ((Button) activity.findViewById(R.id.button2)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button3).getVisibility());
        assertTokenReported(purchase, "monthly_subs", "iap_data_usage_tracker");
    }
}
