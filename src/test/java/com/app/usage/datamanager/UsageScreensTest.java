/*
 * Robolectric tests that fill the app's Room database with fixed daily usage rows, open the
 * mobile-data and Wi-Fi screens, and check what they show. The checks cover today's and this
 * week's totals, the donut, the seven-bar chart, the per-app list, stepping by day and week, the
 * collapsing header, Back handling and the buttons that start other screens. Each test stores its
 * rows first, then builds the activity, then calls settle so that background queries and image
 * loading finish before any view is read. The helpers derive expected strings from the same day
 * arithmetic that store uses, so each total is computed rather than copied.
 */
package com.app.usage.datamanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.usage.datamanager.room.DatabaseClient;
import com.app.usage.datamanager.room.NetworkDataUsageRoom;
import com.app.usage.datamanager.ui.InAppPurchase;
import com.app.usage.datamanager.ui.MobileDataActivity;
import com.app.usage.datamanager.ui.SettingsActivity;
import com.app.usage.datamanager.ui.WifiActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.appbar.AppBarLayout;

import app.futured.donut.DonutProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mobile-data and Wi-Fi screens on stored rows: three apps a day (browser, video, tethering
 * at 1:2:3), day d back using (d + 1) * 60 MB on mobile and three times that on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class UsageScreensTest {
    /**
     * Every stored and expected amount is a multiple of this, so none of the sums below depend on
     * its value.
     */
    private static final long MB = FakeSystem.MB;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installed before each test, ahead of any stored row or built screen.
        FakeSystem.install();
    }

    @Test
    public void mobileScreenShowsStoredUsage() throws Exception {
        // Ten days: today is 60 MB on mobile, and this week (days 0..6) is 60 * (1 + ... + 7) =
        // 1680 MB.
        store(10);
        // The "settings" redirect makes the screen start SettingsActivity while it is created, so
        // it is the first started activity read below.
        Intent intent = new Intent(app, MobileDataActivity.class).putExtra("redirectPage", "settings");
        MobileDataActivity screen = Robolectric.buildActivity(MobileDataActivity.class, intent).setup().get();
        settle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Setup must reach its network-error path and log it under this tag.
        assertTrue(ShadowLog.getLogsForTag("initializationSetup").stream().anyMatch(log -> log.msg.contains("Network Error")));
        // The defaults say launchMobileActivity, so no review is asked for; asked, it fails quietly
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Asking for a rating from here must start no activity.
        screen.showRateApp();
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertToday(screen, R.id.daily_mobile_usage, R.id.weekly_mobile_usage, 1);

        BarChart chart = screen.findViewById(R.id.dailychart);
        tap(chart, 0); // the first of the seven bars in view: six days back
        assertEquals(date(6, "EEE, MMM d"), text(screen, R.id.datetext));
        // Day 6 back uses (6 + 1) * 60 = 420 MB.
        assertEquals(size(420 * MB), text(screen, R.id.usage));
        // The tapped bar becomes the highlighted one.
        assertEquals(0, highlightedSlot(chart));
        assertRows(screen, 420 * MB);
        // 1680 MB is this week's mobile total, which sizes the header strip.
        assertLinksAndBack(screen, 1680 * MB, "https://vendor.example/blog/data-manager/", R.id.show_wifi_statistics, WifiActivity.class);
    }

    @Test
    public void mobileScreenWithNothingStored() throws Exception {
        // With subscriptionActivityCall false and the "inApp" redirect, the screen starts
        // InAppPurchase and hides its own purchase button.
        app.getSharedPreferences("remote", Context.MODE_PRIVATE).edit().putBoolean("subscriptionActivityCall", false).commit();
        Intent intent = new Intent(app, MobileDataActivity.class).putExtra("redirectPage", "inApp");
        Activity screen = Robolectric.buildActivity(MobileDataActivity.class, intent).setup().get();
        settle();
        assertEquals(InAppPurchase.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, screen.findViewById(R.id.show_iap).getVisibility());
        // With no rows stored, every usage field falls back to "No Usage" and the list gives way
        // to its empty view.
        for (int id : new int[]{R.id.daily_mobile_usage, R.id.weekly_mobile_usage, R.id.usage_week, R.id.usage}) {
            assertEquals("No Usage", text(screen, id));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void wifiScreenShowsStoredUsageInDark() throws Exception {
        store(10);
        // dark_mode in the "remote" preferences is set before the screen is built, so the screen
        // comes up in its dark colours.
        app.getSharedPreferences("remote", Context.MODE_PRIVATE).edit().putBoolean("dark_mode", true).commit();
        Activity screen = Robolectric.buildActivity(WifiActivity.class).setup().get();
        settle();
        // Wi-Fi rows are three times the mobile ones, so today is 180 MB.
        assertToday(screen, R.id.daily_wifi_usage, R.id.weekly_wifi_usage, 3);
        assertEquals(app.getColor(R.color.dark_status_bar_color), screen.getWindow().getStatusBarColor());
        TextView name = ((RecyclerView) screen.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.app_name);
        assertEquals(app.getColor(R.color.dark_text_primary), name.getCurrentTextColor());
        // Today is the rightmost of the seven bars in view.
        assertEquals(6, highlightedSlot(screen.findViewById(R.id.dailychart)));
        // 5040 MB is 3 * 1680, this week's Wi-Fi total.
        assertLinksAndBack(screen, 5040 * MB, "https://developer.example/blog/data-manager/", R.id.show_mobile_statistics, MobileDataActivity.class);
    }

    /** Bar x is (bars - 1 - days back); weeks are days 0..6, 7..13, ...; the chart grows to hold a whole week. */
    @Test
    public void dayStepsFollowBarsAndWeekBlocks() throws Exception {
        // Fifteen days: day 14, alone in the third week, holds 15 * 60 = 900 MB on mobile.
        store(15);
        for (Class<? extends Activity> type : List.of(MobileDataActivity.class, WifiActivity.class)) {
            // Scales every expected amount, because Wi-Fi rows hold three times the mobile bytes.
            long times = type == WifiActivity.class ? 3 : 1;
            Activity screen = Robolectric.buildActivity(type).setup().get();
            settle();
            BarChart chart = screen.findViewById(R.id.dailychart);
            View prev = screen.findViewById(R.id.previousdatebtn), next = screen.findViewById(R.id.nextdatebtn);
            // Today has no later day, so the next button is hidden.
            assertEquals(View.GONE, next.getVisibility());
            assertEquals(6, highlightedSlot(chart)); // today, the last of the seven bars in view

            click(prev, 7); // last week: its seven bars in view, day 7 on the right
            // Days 7..13 sum to 60 * (8 + ... + 14) = 4620 MB on mobile.
            assertEquals(size(times * 4620 * MB) + " last week", text(screen, R.id.usage_week));
            assertEquals(6, highlightedSlot(chart));

            click(prev, 7); // day 14 is the first bar: six empty days are put before it
            IBarDataSet bars = chart.getData().getDataSetByIndex(0);
            // 15 stored days plus six empty ones make 21 bars, so day 14 sits at x = 20 - 14 = 6
            // and day 20 at x = 0.
            assertEquals(21, bars.getEntryCount());
            assertEquals(times * 900 * MB, bars.getEntryForIndex(6).getY(), 0f);
            assertEquals(date(20, "EEEEE"), chart.getXAxis().getFormattedLabel(0));
            assertEquals(size(times * 900 * MB) + " (" + date(20, "EEE, MMM d") + " - " + date(14, "EEE, MMM d") + ")",
                    text(screen, R.id.usage_week));
            assertEquals(6, highlightedSlot(chart));
            // Day 14 is not the oldest bar, so stepping back is still offered.
            assertEquals(View.VISIBLE, prev.getVisibility());

            // One more step back reaches day 15, one of the empty padding days.
            click(prev, 1);
            assertEquals("No Usage", text(screen, R.id.usage));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.no_list).getVisibility());
            tap(chart, 0); // the oldest bar
            assertEquals(date(20, "EEE, MMM d"), text(screen, R.id.datetext));
            // Day 20 is the oldest bar, so there is nothing earlier and the previous button hides.
            assertEquals(View.GONE, prev.getVisibility());

            click(next, 7); // back into last week: day 13 on the left
            assertEquals(size(times * 4620 * MB) + " last week", text(screen, R.id.usage_week));
            assertEquals(0, highlightedSlot(chart));
            click(next, 7); // this week, day 6 on the left
            assertEquals(size(times * 1680 * MB) + " this week", text(screen, R.id.usage_week));
            assertEquals(0, highlightedSlot(chart));
            // Six more steps from day 6 reach today, where the next button hides again.
            click(next, 6);
            assertEquals(View.GONE, next.getVisibility());
        }
    }

    @Test
    public void backLeavesWifiScreenWhenTheCacheCannotBeCleared() throws Exception {
        // The header is left expanded here, so the first Back press goes straight to clearing the
        // cache, and the screen must finish even though deleteDir reports failure.
        Activity screen = Robolectric.buildActivity(CacheKeepingWifiActivity.class).setup().get();
        settle();
        click(screen.findViewById(R.id.statusBack), 1);
        assertTrue(screen.isFinishing());
    }

    /** A cache entry that cannot be deleted, such as one the image loader is still writing. */
    public static class CacheKeepingWifiActivity extends WifiActivity {
        @Override
        public boolean deleteDir(File dir) {
            // Reports every directory as not deleted and leaves the disk untouched.
            return false;
        }
    }

    /**
     * Writes six rows for each day d from 0 to days - 1 in one insert. For app k = 1, 2, 3
     * (browser, video, tethering), the mobile row holds k * (d + 1) * 10 MB and the Wi-Fi row
     * three times that. Day 2 back, for example, gives mobile rows of 30, 60 and 90 MB, 180 MB in
     * all.
     */
    private void store(int days) {
        List<NetworkDataUsageRoom> rows = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            for (int i = 0; i < 6; i++) { // browser, video, tethering on mobile, then on Wi-Fi
                NetworkDataUsageRoom row = new NetworkDataUsageRoom();
                // The tethering row has no package or app name, and assertRows expects the screen
                // to label it on its own.
                row.mPackageName = new String[]{FakeSystem.BROWSER, FakeSystem.VIDEO, null}[i % 3];
                row.mAppName = new String[]{"Browser", "Video Player", null}[i % 3];
                // Rows start at the day's midnight; earlier days end one millisecond before the
                // following midnight, day(d - 1), so no row crosses into the next day.
                row.mStartTime = day(d).getTimeInMillis();
                // Today's rows end now, as the start stores them
                row.mEndTime = d == 0 ? System.currentTimeMillis() : day(d - 1).getTimeInMillis() - 1;
                row.mDataUsage = (i % 3 + 1) * (d + 1) * 10 * MB * (i < 3 ? 1 : 3);
                row.mNetworkType = i < 3 ? "mobile_data" : "wifi";
                row.mDate = date(d, "dd/MM/yyyy");
                rows.add(row);
            }
        }
        // All rows go into the database in one call, before any screen queries it.
        DatabaseClient.getInstance(app).getAppDatabase().usageDao().addEventList(rows);
    }

    /** Today of the 10 stored days; Wi-Fi uses `times` the mobile bytes. */
    private void assertToday(Activity screen, int today, int week, long times) {
        // Today is (1 + 2 + 3) * 10 = 60 MB, times the network's factor.
        assertEquals(size(times * 60 * MB), text(screen, today));
        assertEquals(size(times * 1680 * MB), text(screen, week));
        assertEquals(size(times * 1680 * MB) + " this week", text(screen, R.id.usage_week));
        DonutProgressView donut = screen.findViewById(R.id.donut_view);
        // The donut is expected to hold six entries.
        assertEquals(6, donut.getData().size());
        // The cap is 2.5 plus the week's bytes counted in units of 2^30.
        assertEquals(2.5f + times * 1680 * MB / 1073741824f, donut.getCap(), 1e-4f);
        BarChart chart = screen.findViewById(R.id.dailychart);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        // One bar per stored day, oldest first: entry 0 is day 9, with (9 + 1) * 60 = 600 MB, and
        // it is labelled with its weekday's narrow name.
        assertEquals(10, bars.getEntryCount());
        assertEquals(times * 600 * MB, bars.getEntryForIndex(0).getY(), 0f);
        assertEquals(date(9, "EEEEE"), chart.getXAxis().getFormattedLabel(0));
        // The date text starts on today.
        assertEquals(date(0, "EEE, MMM d"), text(screen, R.id.datetext));
        assertRows(screen, times * 60 * MB);
    }

    /** The day's list: tethering, video, browser, each with its share of the day and an icon. */
    private void assertRows(Activity screen, long total) {
        RecyclerView list = screen.findViewById(R.id.list);
        // Rows come largest first.
        assertEquals(3, list.getChildCount());
        String[] names = {"Tethering & Portable Hotspot", "Video Player", "Browser"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], text(row.findViewById(R.id.app_name)));
            // Row i holds (3 - i) sixths of the day: tethering 3/6, video 2/6, browser 1/6. For
            // 420 MB that is 210, 140 and 70 MB.
            assertEquals(size(total * (3 - i) / 6), text(row.findViewById(R.id.app_usage)));
            // Integer division truncates the share to a whole percent: 50, 33 and 16.
            assertEquals(100 * (3 - i) / 6, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
            assertNotNull(((ImageView) row.findViewById(R.id.app_image)).getDrawable());
        }
    }

    /** Collapsed, the header shows the week's strip; Back expands it, then clears the cache and leaves. Then the links. */
    private void assertLinksAndBack(Activity screen, long week, String blog, int other, Class<?> otherScreen) throws Exception {
        ((AppBarLayout) screen.findViewById(R.id.appBarLayout)).setExpanded(false, false);
        // The header is collapsed without animation, and the screen then reacts to the change.
        settle();
        View strip = screen.findViewById(R.id.linear);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // At xhdpi the density is 2, so the width is the week's bytes in units of 2^30 times 160 /
        // 2, or 80 px per unit, truncated.
        assertEquals((int) (week / 1073741824f * 160 / app.getResources().getDisplayMetrics().density), strip.getLayoutParams().width);
        File cached = new File(screen.getCacheDir(), "icons/one");
        // The file shows whether Back cleared the cache; mkdirs returns false if the directory
        // already exists, so this also requires that the icon directory was absent.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        click(screen.findViewById(R.id.statusBack), 1);
        // The first Back press only expands the header, which hides the strip; the screen stays
        // and the file survives.
        assertEquals(View.GONE, strip.getVisibility());
        assertFalse(screen.isFinishing() || !cached.exists());
        click(screen.findViewById(R.id.statusBack), 1);
        // The second Back press deletes the icon directory and finishes the screen.
        assertTrue(screen.isFinishing() && !cached.getParentFile().exists());
        // InAppPurchase opened from here carries "mainPage" in its activity extra.
        assertEquals("mainPage", opens(screen, R.id.show_iap, InAppPurchase.class).getStringExtra("activity"));
        opens(screen, R.id.settings, SettingsActivity.class);
        // The blog button sends a plain VIEW intent on the screen's blog address.
        assertEquals(blog, opens(screen, R.id.show_blogs, null).getDataString());
        opens(screen, other, otherScreen);
    }

    /**
     * Clicks the view and reads the next started intent, which also takes it off the queue, so
     * each call sees only its own click. A class must match the intent's component; a null target
     * means a VIEW intent is expected instead. Returns the intent for further checks.
     */
    private static Intent opens(Activity screen, int id, Class<?> target) {
        screen.findViewById(id).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(target == null ? Intent.ACTION_VIEW : target.getName(),
                target == null ? started.getAction() : started.getComponent().getClassName());
        return started;
    }

    /** Which of the seven bars in view (0 = leftmost) is drawn highlighted, read just above the x labels; -1 for none. */
    private int highlightedSlot(BarChart chart) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // At xhdpi, 12 * 1.6 * 2 = 38.4 rounds to 38, so the row read is 41 px above the bottom.
        int y = chart.getHeight() - Math.round(12 * 1.6f * app.getResources().getDisplayMetrics().density) - 3;
        // The red channel of the plain bar colour is the baseline; a pixel more than 50 redder
        // counts as highlighted.
        int plain = Color.red(app.getColor(R.color.barstartcolor));
        int slot = -1;
        for (int i = 0; i < 7; i++) {
            // Samples the centre of each seventh of the width, so with seven bars in view, slot i
            // is bar i.
            int pixel = bitmap.getPixel((int) ((i + 0.5f) * chart.getWidth() / 7), y);
            // Transparent pixels, where no bar is drawn, never match; if several slots match, the
            // last one wins.
            if (Color.alpha(pixel) > 0 && Color.red(pixel) - plain > 50) {
                slot = i;
            }
        }
        return slot;
    }

    private static void tap(BarChart chart, int slot) throws InterruptedException {
        // Centre of the slot, 50 px from the top; down and up at the same time and place make a
        // tap, not a drag.
        float x = (slot + 0.5f) * chart.getWidth() / 7;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        settle();
    }

    private static void click(View view, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // All clicks go through before a single settle, so the screen handles them back to
            // back.
            view.performClick();
        }
        settle();
    }

    /** Lets the lists' background queries, Glide and the animations finish. */
    private static void settle() throws InterruptedException {
        // Ten rounds: each sleeps 30 ms of real time for background threads, then runs the paused
        // main looper forward 100 ms, one second of looper time in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Calendar day(int back) {
        // Moves back whole days and then zeroes hour, minute and second; milliseconds need their
        // own call because this set leaves them.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -back);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String date(int back, String format) {
        // Uses the default locale and time zone, so expected dates follow the test's device
        // settings.
        return new SimpleDateFormat(format).format(day(back).getTime());
    }

    private String size(long bytes) {
        // Formats sizes with the app context, so expected units and rounding follow its locale.
        return Formatter.formatFileSize(app, bytes);
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
