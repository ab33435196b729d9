/*
 * Drives the launch screen under Robolectric with FakeSystem's traffic and usage-access app-op. It
 * covers remote-config defaults and the 3-second hand-off, offline launch, the grant-access flow
 * through AppService, the stored days of usage and the date helpers. launchAndCollect starts
 * SplashScreen and pumps the main looper until its progress text reads 100%, so collection is done
 * before any assertion. rows and expectedRows turn stored and expected data into sorted strings
 * that compare line by line. FakeSystem.install is called first in each test that starts the
 * screen, resetting the database singleton and publishing the stats service that collection reads.
 */
package com.app.usage.datamanager;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.app.usage.datamanager.room.DatabaseClient;
import com.app.usage.datamanager.room.NetworkDataUsageRoom;
import com.app.usage.datamanager.room.UsageDao;
import com.app.usage.datamanager.ui.MobileDataActivity;
import com.app.usage.datamanager.ui.SplashScreen;
import com.app.usage.datamanager.ui.WifiActivity;
import com.app.usage.datamanager.util.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static com.app.usage.datamanager.FakeSystem.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * One day in milliseconds, 86,400,000, used to step back whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void darkLaunchStoresRemoteDefaultsAndOpensLinkedPage3sAfterCollection() throws Exception {
        FakeSystem.install();
        FakeSystem.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        SharedPreferences remote = app.getSharedPreferences("remote", Context.MODE_PRIVATE);
        // Stored before launch: dark_mode true, and launchMobileActivity false, which the fetched
        // default is expected to overwrite with true.
        remote.edit().putBoolean("dark_mode", true).putBoolean("launchMobileActivity", false).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse("https://example.page.link/open?redirectPage=settings"));

        SplashScreen splash = launchAndCollect(launcher);

        assertEquals(app.getColor(R.color.dark_status_bar_color), splash.getWindow().getStatusBarColor());
        // 2999 ms of looper time is one short of the hand-off delay, so nothing has started yet;
        // the next 1 ms reaches 3000 and the next screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The fetched default (true) replaced the stored false, so the link's page opens.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MobileDataActivity.class.getName(), next.getComponent().getClassName());
        // The link's redirectPage query value is passed on as an extra.
        assertEquals("settings", next.getStringExtra("redirectPage"));
        assertTrue(splash.isFinishing());
        assertTrue(remote.getBoolean("launchMobileActivity", false));
        assertTrue(remote.getBoolean("subscriptionActivityCall", false));
    }

    @Test
    public void offlineLaunchOpensWifiByTheStoredFlag() throws Exception {
        FakeSystem.install();
        FakeSystem.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        app.getSharedPreferences("remote", Context.MODE_PRIVATE).edit().putBoolean("launchMobileActivity", false).commit();
        // With no active network, the stored launchMobileActivity false decides the screen, and
        // Wi-Fi opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        SplashScreen splash = launchAndCollect(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(WifiActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantAccessStartsAppServiceThatBringsSplashBackOnceAllowed() {
        FakeSystem.install();
        // MODE_DEFAULT counts as no access, so the screen shows the grant dialog.
        FakeSystem.setUsageAccess(AppOpsManager.MODE_DEFAULT);
        Robolectric.buildActivity(SplashScreen.class).setup();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), start.getComponent().getClassName());

        // Robolectric only records started services, so the test runs onCreate and onStartCommand
        // (flags 0, start id 1) on the intent the dialog sent.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Still undecided in the settings screen: the service keeps waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        FakeSystem.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // One second after access becomes allowed, the service relaunches SplashScreen and stops
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void collectionStores20DaysThenRereadsFromTheDayBeforeTheLastUpdate() throws Exception {
        FakeSystem.install();
        FakeSystem.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        launchAndCollect(null);
        UsageDao dao = DatabaseClient.getInstance(app).getAppDatabase().usageDao();
        // Every day's window gets FakeSystem's full bytes, so there are 20 days × 5 rows = 100
        // rows. For example, the video app's mobile traffic is 200 + 100 + 10 = 310 MB from its
        // two buckets.
        assertEquals(expectedRows(), rows(dao));

        // Drop the last 3 days: the last update is now the end of the 4th day back.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        for (int n = 0; n < 3; n++) {
            // delete_data takes a dd/MM/yyyy key: n = 0, 1 and 2 drop today, yesterday and the day
            // before.
            dao.delete_data(day.format(Calendar.getInstance().getTimeInMillis() - n * DAY));
        }
        launchAndCollect(null);
        // The second launch must refill exactly the dropped days without duplicating any, leaving
        // the same 100 rows.
        assertEquals(expectedRows(), rows(dao));
    }

    @Test
    public void onlyAllowedModeCountsAsUsageAccess() {
        // get() without setup() leaves onCreate unrun. Only hasPermission is exercised, and it
        // reads the current app-op on each call.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
        FakeSystem.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(splash.hasPermission(app));
        FakeSystem.setUsageAccess(AppOpsManager.MODE_DEFAULT);
        assertFalse(splash.hasPermission(app));
        // MODE_IGNORED fails too, like MODE_DEFAULT.
        FakeSystem.setUsageAccess(AppOpsManager.MODE_IGNORED);
        assertFalse(splash.hasPermission(app));
    }

    @Test
    public void dayCountAndDateKeys() {
        // Order does not matter: 9 to 12 March and 12 to 9 March both give 3.
        assertEquals(3, SplashScreen.nDays_Between_Dates("09/03/2024", "12/03/2024"));
        assertEquals(3, SplashScreen.nDays_Between_Dates("12/03/2024", "09/03/2024"));
        // 2024 is a leap year, so 28 February to 1 March spans 29 February and gives 2.
        assertEquals(2, SplashScreen.nDays_Between_Dates("28/02/2024", "01/03/2024"));
        // An unparsable date yields 0 instead of throwing.
        assertEquals(0, SplashScreen.nDays_Between_Dates("yesterday", "12/03/2024"));
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // clocks go forward on 31/03/2024
            // Across the spring-forward night one day has 23 hours, and the count must still be 2
            // rather than 1.
            assertEquals(2, SplashScreen.nDays_Between_Dates("30/03/2024", "01/04/2024"));
        } finally {
            TimeZone.setDefault(zone);
        }
        Calendar lastMoment = Calendar.getInstance();
        lastMoment.set(2024, Calendar.MARCH, 9, 23, 59, 59);
        // 23:59:59 on 9 March still formats as that day, so getDate keeps the local day up to its
        // last second.
        assertEquals("09/03/2024", SplashScreen.getDate(lastMoment.getTimeInMillis(), "dd/MM/yyyy"));
    }

    /** Starts SplashScreen and waits until MyTask has stored the data (it then shows 100%). */
    private static SplashScreen launchAndCollect(Intent intent) throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        TextView progress = splash.findViewById(R.id.progress_percentage);
        // Pumps the main looper every 50 ms for up to 600 passes, about 30 seconds, until
        // background collection shows 100% in progress_percentage.
        for (int i = 0; i < 600 && !"100%".contentEquals(progress.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if collection did not finish in that time.
        assertEquals("100%", progress.getText().toString());
        return splash;
    }

    /** Each row as "window type package label bytes", sorted; today's window ends at "now". */
    private static List<String> rows(UsageDao dao) {
        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        long now = Calendar.getInstance().getTimeInMillis();
        List<String> rows = new ArrayList<>();
        for (NetworkDataUsageRoom row : dao.getAllEvents()) {
            // A row counts as today's when it starts less than a day before now. Its end follows
            // the clock, so it is printed as "now" and only checked not to lie in the future.
            boolean today = now - row.mStartTime < DAY;
            assertTrue(row.mEndTime <= now);
            // Bytes are cut down to whole MB, so 310,000,000 becomes 310.
            rows.add(row.mDate + " " + time.format(row.mStartTime) + "-" + (today ? "now" : time.format(row.mEndTime))
                    + " " + row.mNetworkType + " " + row.mPackageName + " " + row.mAppName + " " + row.mDataUsage / MB);
        }
        // Sorting both lists makes the comparison ignore the order the database returns.
        Collections.sort(rows);
        return rows;
    }

    /** Today and the 19 days before it, each with FakeSystem's traffic summed per app. */
    private static List<String> expectedRows() {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        List<String> rows = new ArrayList<>();
        for (int n = 0; n < 20; n++) {
            // n = 0 is today from midnight on. Each earlier day runs from its midnight to one
            // millisecond before the next, 00:00:00.000 to 23:59:59.999.
            long start = midnight.getTimeInMillis() - n * DAY;
            String window = day.format(start) + " " + time.format(start) + "-" + (n == 0 ? "now" : time.format(start + DAY - 1));
            // Per-app sums of FakeSystem's traffic: browser mobile 150 + 20 = 170, video mobile
            // 310, and tethering 40 + 10 = 50 with no package or label, so it prints as "null
            // null". Wi-Fi gives browser 200 + 50 = 250 and video 900 + 30 = 930.
            rows.add(window + " mobile_data com.example.browser Browser 170");
            rows.add(window + " mobile_data com.example.video Video Player 310");
            rows.add(window + " mobile_data null null 50");
            rows.add(window + " wifi com.example.browser Browser 250");
            rows.add(window + " wifi com.example.video Video Player 930");
        }
        Collections.sort(rows);
        return rows;
    }
}
