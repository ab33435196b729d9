/*
 * Robolectric tests of the analytics and event code that the app reaches. Launching the splash
 * screen splits the push token into user properties once, and rating the app in settings posts an
 * event to a local EventServer, whose signature is then checked. awaitEvent and signedWithin are
 * shared helpers, and NotificationWorkerTest reuses awaitEvent.
 */
package com.privitro.multivariate_core;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.app.usage.datamanager.FakeSystem;
import com.app.usage.datamanager.ui.SettingsActivity;
import com.app.usage.datamanager.ui.SplashScreen;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privitro.multivariate_core.server.EventServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.time.Duration;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultivariateApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the splash screen from the launcher intent, then idles the main looper 100 ms so its
     * start-up work runs. Returns the user properties the analytics instance holds afterwards.
     */
    private Map<String, String> launchSplash() {
        FakeSystem.install();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return FirebaseAnalytics.getInstance(app).getUserProperties();
    }

    @Test
    public void splashSplitsPushTokenIntoUserProperties() {
        Map<String, String> props = launchSplash();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // 163 chars: sp_id1..sp_id5 hold 32 each, sp_id6 the last 3
        assertEquals(6, props.size());
        StringBuilder joined = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            // Joining sp_id1..sp_id6 in order must give back the whole token, so no chunk is lost
            // or reordered.
            joined.append(props.get("sp_id" + i));
        }
        assertEquals(token, joined.toString());
        assertEquals(32, props.get("sp_id1").length());
        // isLogged records that the split has been done.
        assertTrue(app.getSharedPreferences("fcm", 0).getBoolean("isLogged", false));
    }

    @Test
    public void loggedTokenIsNotSplitAgain() {
        // With isLogged already set, the splash screen must skip the split and set no properties.
        app.getSharedPreferences("fcm", 0).edit().putBoolean("isLogged", true).commit();
        assertTrue(launchSplash().isEmpty());
    }

    @Test
    public void ratingEventReachesServerSigned() throws Exception {
        EventServer server = new EventServer(0);
        server.start();
        try {
            // Points the API's static server address at the local server, so the rating event
            // lands there.
            MultivariateAPI.SERVER_URL = server.getUrl();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(com.app.usage.datamanager.R.id.raing_linearlayout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4.5f);
            // from and to bracket the click and the event's arrival; the signing time must fall
            // inside this window.
            long from = System.currentTimeMillis();
            dialog.findViewById(R.id.button_ok).performClick();
            EventServer.Event event = awaitEvent(server, "rating_from_dataUsageTracker");
            long to = System.currentTimeMillis();

            JSONObject json = new JSONObject(event.body);
            // JSON reads 4.5 back as a Double, which equals the boxed expected value.
            assertEquals(4.5, json.get("value"));
            String device = app.getSharedPreferences("multivariate", 0).getString("device_id", null);
            assertEquals(device, json.getString("device_id"));
            assertEquals(app.getPackageName(), json.getString("package_name"));
            // TOKEN must equal the multivariate_token string; the signature is checked over the
            // body followed by device id, package name and that token.
            assertEquals(app.getString(R.string.multivariate_token), MultivariateAPI.TOKEN);
            assertTrue(signedWithin(event.signature,
                    event.body + device + app.getPackageName() + MultivariateAPI.TOKEN, from, to));
        } finally {
            server.stop();
        }
    }

    static EventServer.Event awaitEvent(EventServer server, String name) throws Exception {
        // Polls up to 100 times, 50 ms apart, about five seconds in all, for the first event whose
        // JSON "event" field equals name.
        for (int i = 0; i < 100; i++) {
            for (EventServer.Event event : server.getEvents()) {
                if (new JSONObject(event.body).getString("event").equals(name)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name);
    }

    /** HMAC-SHA256 of message keyed with the token and one millisecond in [from, to], reversed. */
    static boolean signedWithin(String signature, String message, long from, long to) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Computes one HMAC for each millisecond in the window, so the cost grows with to - from.
        for (long ms = from; ms <= to; ms++) {
            // For ms = 123 the key is "321" followed by the token reversed.
            String key = new StringBuilder(MultivariateAPI.TOKEN + ms).reverse().toString();
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            // Signum 1 reads the digest as unsigned, and %064x restores the leading zeros that
            // BigInteger drops, giving 64 lowercase hex digits for the 32-byte digest.
            String hex = String.format("%064x", new BigInteger(1, mac.doFinal(message.getBytes())));
            if (hex.equals(signature)) {
                return true;
            }
        }
        return false;
    }
}
