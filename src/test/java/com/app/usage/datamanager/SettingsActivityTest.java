/*
 * Exercises the settings screen under Robolectric: theme switching through a restart dialog, the
 * rating dialog, pinning the home-screen widget and the other-apps card. Each test gets a fresh
 * event server that MultivariateAPI's SERVER_URL points at, so events sent in the background can
 * be read from server.getEvents(). Dialog taps go through tapInDialog, which clicks in the latest
 * dialog and then lets the main looper run 300 ms. nextStarted pops the activities started from
 * the application. The theme flag is read straight from the "remote" shared preferences to see
 * what the dialog stored.
 */
package com.app.usage.datamanager;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.usage.datamanager.room.NetworkDataUsageRoom;
import com.app.usage.datamanager.room.DatabaseClient;
import com.app.usage.datamanager.room.UsageDao;
import com.app.usage.datamanager.ui.SettingsActivity;
import com.app.usage.datamanager.ui.SplashScreen;
import com.app.usage.datamanager.widget.WidgetProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.processphoenix.PhoenixActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Prefix of the store page; tests append a package name and compare the parsed Uri with the
     * started intent's data.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final Application app = RuntimeEnvironment.getApplication();
    private EventServer server;

    @Before
    public void startEventServer() throws Exception {
        server = new EventServer(0);
        server.start();
        MultivariateAPI.SERVER_URL = server.getUrl();
    }

    @After
    public void stopEventServer() {
        server.stop();
    }

    private static void idle() {
        // Advances the main looper clock by 300 ms, running work posted or delayed within that
        // span before the test looks at views or started intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static SettingsActivity open() {
        // Builds the screen through create, start, resume and visible without extras. Each call
        // gives a new instance, which the dark-theme part relies on to see the stored flag
        // applied.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // Pops the next activity started through the application; null when none is queued, which
        // the Cancel and low-rating cases assert.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tapInDialog(int id) {
        // Looks the view up in the most recently shown dialog, so the matching dialog must be the
        // latest one when this is called.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void restartFlipsThemeThroughProcessPhoenixAndCancelKeepsIt() throws Exception {
        SharedPreferences remote = app.getSharedPreferences("remote", 0);
        SettingsActivity light = open();
        light.findViewById(R.id.dark_light_linearlayout).performClick();
        // Held so the dialog itself can be checked after Cancel.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapInDialog(R.id.button_cancel);
        // Two seconds of looper time let any delayed restart run, so the checks below show that
        // Cancel started nothing and left dark_mode false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertFalse(remote.getBoolean("dark_mode", false));
        assertNull(nextStarted());

        light.findViewById(R.id.dark_light_linearlayout).performClick();
        tapInDialog(R.id.button_restart);
        // Restart stores the flipped flag: false becomes true here, and true becomes false in the
        // dark screen at the end.
        assertTrue(remote.getBoolean("dark_mode", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // PhoenixActivity itself is not run: it kills the process (here the test's JVM).
        Intent phoenix = nextStarted();
        assertEquals(PhoenixActivity.class.getName(), phoenix.getComponent().getClassName());
        // getActivityInfo throws NameNotFoundException for a component missing from the manifest,
        // so this call alone fails the test if PhoenixActivity is not declared.
        app.getPackageManager().getActivityInfo(phoenix.getComponent(), 0); // declared
        // The restart intents travel as a parcelable list under phoenix_restart_intents; the first
        // must relaunch the app at SplashScreen.
        Intent relaunch = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(SplashScreen.class.getName(), relaunch.getComponent().getClassName());

        SettingsActivity dark = open();
        // The row's first child is its label, which in dark mode offers the switch back to light.
        TextView modeText = (TextView) ((ViewGroup) dark.findViewById(R.id.dark_light_linearlayout)).getChildAt(0);
        assertEquals(app.getString(R.string.switch_to_light), modeText.getText().toString());
        assertEquals(app.getColor(R.color.dark_status_bar_color), dark.getWindow().getStatusBarColor());
        dark.findViewById(R.id.dark_light_linearlayout).performClick();
        tapInDialog(R.id.button_restart);
        // The default here is true, so only a stored false passes: the second restart flipped the
        // flag back.
        assertFalse(remote.getBoolean("dark_mode", true));
    }

    @Test
    public void confirmedRatingGoesToStoreFromFourStarsAndIsReported() throws Exception {
        SettingsActivity activity = open();
        // One rating below 4 and two at 4 or above; each round opens a new dialog from the rating
        // row.
        float[] ratings = {3.5f, 4f, 5f};
        for (float stars : ratings) {
            activity.findViewById(R.id.raing_linearlayout).performClick();
            RatingBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar);
            View ok = ShadowDialog.getLatestDialog().findViewById(R.id.button_ok);
            // OK is disabled at 0 stars, both at first and after the rating goes from 1 back to 0,
            // and is enabled once a rating is set.
            assertFalse(ok.isEnabled());
            bar.setRating(1);
            bar.setRating(0);
            assertFalse(ok.isEnabled());
            bar.setRating(stars);
            assertTrue(ok.isEnabled());
            tapInDialog(R.id.button_ok);
            Intent store = nextStarted();
            // Below 4 stars the app thanks with a toast and opens nothing. At 4 and 5 it opens the
            // store page of the app's own package.
            if (stars < 4) {
                assertEquals("Thanks for your valuable feedback", ShadowToast.getTextOfLatestToast());
                assertNull(store);
            } else {
                assertEquals(Uri.parse(STORE + "com.app.usage.datamanager"), store.getData());
            }
        }

        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        assertEquals(3, logged.size());
        assertEquals("rating_data_usage_tracker", logged.get(0).first);
        // A delta of 0 demands exact equality, which holds because 3.5, 4 and 5 are exact in
        // binary floating point.
        assertEquals(3.5f, logged.get(0).second.getFloat("rating"), 0);
        assertEquals("rating_data_usage_tracker", logged.get(1).first);
        assertEquals("rated_five_stars", logged.get(2).first);
        assertEquals(5f, logged.get(2).second.getFloat("rated"), 0);

        List<Double> sent = new ArrayList<>();
        // Each pass rebuilds the list from every event received so far, stopping once three are in
        // or after 100 passes of 50 ms; every event must be rating_from_dataUsageTracker.
        for (int i = 0; i < 100 && sent.size() < 3; i++) { // the events are sent in the background
            Thread.sleep(50);
            sent.clear();
            for (EventServer.Event event : server.getEvents()) {
                JSONObject json = new JSONObject(event.body);
                assertEquals("rating_from_dataUsageTracker", json.getString("event"));
                sent.add(json.getDouble("value"));
            }
        }
        // Sorted so arrival order does not matter. The values come back as doubles, so 3.5f reads
        // as 3.5.
        sent.sort(null);
        assertEquals(Arrays.asList(3.5, 4.0, 5.0), sent);
    }

    private static NetworkDataUsageRoom row(String type, long time, long bytes) {
        // Builds a usage row whose window starts and ends at the same instant; package and app
        // fields are left unset.
        NetworkDataUsageRoom row = new NetworkDataUsageRoom();
        row.mNetworkType = type;
        row.mStartTime = time;
        row.mEndTime = time;
        row.mDataUsage = bytes;
        return row;
    }

    @Test
    public void pinnedWidgetShowsTodaysUsageAndOpensApp() {
        long now = System.currentTimeMillis();
        // One day of milliseconds earlier, so that row falls on the previous day.
        long yesterday = now - 86400000L;
        // Empties every table first so only the rows added below are summed.
        DatabaseClient.getInstance(app).getAppDatabase().clearAllTables();
        UsageDao dao = DatabaseClient.getInstance(app).getAppDatabase().usageDao();
        // Today's rows make 150 + 20 = 170 MB of mobile data and 250 MB of Wi-Fi. The 999 MB Wi-Fi
        // row from yesterday must be left out of the widget.
        dao.addEventList(Arrays.asList(row("mobile_data", now, 150 * FakeSystem.MB), row("mobile_data", now, 20 * FakeSystem.MB),
                row("wifi", now, 250 * FakeSystem.MB), row("wifi", yesterday, 999 * FakeSystem.MB)));

        SettingsActivity activity = open();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        activity.findViewById(R.id.widget_linearlayout).performClick();
        // Before the manager reports pin support, the tap only shows the not-available toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This option is not available for your device."));

        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        activity.findViewById(R.id.widget_linearlayout).performClick();
        idle();
        // After the second tap, exactly one WidgetProvider widget exists.
        int[] ids = manager.getAppWidgetIds(new ComponentName(app, WidgetProvider.class));
        assertEquals(1, ids.length);
        // The launcher's pin callback names the new widget alone
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        // Lets the provider's update finish before the widget's views are read.
        idle();
        View widget = shadowOf(manager).getViewFor(ids[0]);
        // The expected text is built with the same Formatter call, so the units and rounding match
        // whatever the widget shows.
        assertEquals(Formatter.formatFileSize(app, 170 * FakeSystem.MB),
                ((TextView) widget.findViewById(R.id.widget_mobile_usage)).getText().toString());
        assertEquals(Formatter.formatFileSize(app, 250 * FakeSystem.MB),
                ((TextView) widget.findViewById(R.id.widget_wifi_usage)).getText().toString());
        widget.findViewById(R.id.widget_root).performClick();
        // A tap on the widget's root starts SplashScreen.
        assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void otherAppsCardOpensStoreLinksAndClosesOnOutsideTapOrBack() {
        SettingsActivity activity = open();
        View card = activity.findViewById(R.id.bottom_card);
        // The card and the view_options overlay are shown and hidden together.
        View overlay = activity.findViewById(R.id.view_options);
        View otherApps = activity.findViewById(R.id.other_apps_linearlayout);
        otherApps.performClick();
        idle();
        assertTrue(card.isShown());
        assertTrue(overlay.isShown());
        // A tap on the overlay outside the card hides both.
        overlay.performClick();
        idle();
        assertFalse(card.isShown());
        assertFalse(overlay.isShown());

        otherApps.performClick();
        idle();
        // With the card open, Back only closes the card and leaves the activity running.
        activity.onBackPressed();
        idle();
        assertFalse(card.isShown());
        assertFalse(activity.isFinishing());

        // Each link is paired by index with the package whose store page it opens.
        int[] links = {R.id.appDilemma_linearlayout, R.id.copy_screen_linearlayout};
        String[] apps = {"com.appusage.monitor", "com.ocr.paste.screen.text.image.copy_screen_text"};
        for (int i = 0; i < links.length; i++) {
            otherApps.performClick();
            idle();
            activity.findViewById(links[i]).performClick();
            idle();
            assertEquals(Uri.parse(STORE + apps[i]), nextStarted().getData());
            // Following a link also closes the card.
            assertFalse(card.isShown());
        }
        // With the card closed, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
