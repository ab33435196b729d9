/*
 * Shows Wi-Fi data usage read from the Room database. The header holds today's total and the total
 * since midnight six days ago, plus a donut built from that total. Below are a daily bar chart and
 * a per-app list for one selected day. The field current_date counts days back from today, and a
 * bar's x index is XaxisString.size()-1 - current_date, so the newest bar sits at the right end.
 * The previous and next buttons and taps on bars change current_date, then call alldata (which
 * refills the list through MyTask) and, for the buttons, getTotalUsageValue (day total and
 * highlight). Crossing a seven-day boundary sums that week, can prepend zero bars for older days,
 * and scrolls the chart. Only the per-app list query runs off the main thread; every other query
 * here runs synchronously.
 */
package com.app.usage.datamanager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.futured.donut.DonutProgressView;
import app.futured.donut.DonutSection;

import com.app.usage.datamanager.MarkerView.CustomMarkerView;
import com.app.usage.datamanager.R;
import com.app.usage.datamanager.room.DatabaseClient;
import com.app.usage.datamanager.room.NetworkDataUsageRoom;
import com.app.usage.datamanager.util.AppUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.privitro.multivariate_core.MultivariateAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class WifiActivity extends AppCompatActivity {

    /**
     * View references filled in onCreate. usage_week shows either the current week's total or the
     * total of the week being browsed.
     */
    TextView weekly_wifi_usage, daily_wifi_usage, show_mobile_stats, no_list,datetextview, data_usage,
    usage_title,  blogs,usage_week, iap;
    BarChart barChart;
    /**
     * Days back from today for the day shown in the date text and the per-app list: 0 is today and
     * XaxisString.size()-1 is the oldest bar.
     */
    int current_date = 0;
    RelativeLayout prevbtn, nextbtn;
    FloatingActionButton statusBack, settings;
    /**
     * Every stored usage row, loaded near the end of onCreate; in this class it only feeds a log
     * line.
     */
    List<NetworkDataUsageRoom> usageList = new ArrayList<>();
    /**
     * Staging lists used when getDailyTotalUsage prepends zero bars. temp_values collects the
     * renumbered entries and String_values their weekday labels, before both are copied into
     * values and XaxisString and cleared again.
     */
    ArrayList<BarEntry> temp_values = new ArrayList<>();
    ArrayList<String> String_values = new ArrayList<>();
    /**
     * Entries behind the chart's single data set, index-aligned with the labels in XaxisString;
     * index 0 is the oldest day and the last index is today.
     */
    ArrayList<BarEntry> values = new ArrayList<>();
    SharedPreferences sharedPreferences;
    List<String> XaxisString = new ArrayList<>();
    AppBarLayout appBarLayout;
    /**
     * Set by the app bar offset listener; while true, back expands the app bar instead of leaving
     * the screen.
     */
    boolean isCollapsed = false;
    private MyAdapter mAdapter;
    private RecyclerView mList;
    LinearLayout linearLayout;
    View view1, view2, view3, view4, view5, view6;
    /**
     * Not a maximum: MyTask.onPostExecute sets it to the sum of every positive per-app usage for
     * the selected day, and each row's progress percentage divides by it.
     */
    long largest_value;
    /**
     * Usage in GiB (bytes / 1024^3) that sets the width of linearLayout. getWeekUsage and both
     * week-summing methods write it.
     */
    float pXtoDp_usage = 0;
    private DonutProgressView donut_view;
    List<NetworkDataUsageRoom> totalusage = null;
    /**
     * Last selected bar entry and highlight, kept so onNothingSelected can restore the highlight.
     */
    Entry e1 = null;
    Highlight h1 = null;
    private AdView mAdView;

    /**
     * Builds the screen in a fixed order: theme and layout, ad, view lookups, header totals,
     * chart, list, listeners, then the initial load for today. showBarChart must run before the
     * final getTotalUsageValue(current_date): that call reads XaxisString to place the highlight,
     * and it replaces the oldest-bar highlight that showBarChart set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        sharedPreferences = getSharedPreferences("remote", MODE_PRIVATE);

        // The dark_mode flag picks the layout that replaces the one set above, so every
        // findViewById below runs against the themed layout.
        if (sharedPreferences.getBoolean("dark_mode", false)) {
            setContentView(R.layout.activity_dark_wifi);
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar
            // colours below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.dark_status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_status_bar_color));
        } else {
            setContentView(R.layout.activity_wifi);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.app_background));
        }

        // The ad load is wrapped so that a throwing request does not abort the rest of setup. The
        // listener only logs the ad lifecycle.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("initializationSetup", "Clicked");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("initializationSetup", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d("initializationSetup", adError.toString());
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                Log.d("initializationSetup", "Impression");
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("initializationSetup", "Loaded");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("initializationSetup", "Opened");
            }
        });

        weekly_wifi_usage = findViewById(R.id.weekly_wifi_usage);
        daily_wifi_usage = findViewById(R.id.daily_wifi_usage);
        show_mobile_stats = findViewById(R.id.show_mobile_statistics);
        appBarLayout = findViewById(R.id.appBarLayout);
        barChart = findViewById(R.id.dailychart);
        prevbtn = findViewById(R.id.previousdatebtn);
        nextbtn = findViewById(R.id.nextdatebtn);
        datetextview = findViewById(R.id.datetext);
        data_usage = findViewById(R.id.usage);
        usage_title = findViewById(R.id.usage_title);
        statusBack = findViewById(R.id.statusBack);
        donut_view = findViewById(R.id.donut_view);
        linearLayout = findViewById(R.id.linear);
        no_list = findViewById(R.id.no_list);
        usage_week = findViewById(R.id.usage_week);
        settings = findViewById(R.id.settings);
        iap = findViewById(R.id.show_iap);
        blogs = findViewById(R.id.show_blogs);

        // view_1 to view_6 sit in the usage bar row; only views 2 to 6 are animated when the row
        // appears.
        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);
        view3 = findViewById(R.id.view_3);
        view4 = findViewById(R.id.view_4);
        view5 = findViewById(R.id.view_5);
        view6 = findViewById(R.id.view_6);

        // Both header methods query the database synchronously. getWeekUsage also sets
        // pXtoDp_usage, which the collapse listener below needs before any week has been browsed.
        getWeekUsage();
        getDailyUsage();

        usage_title.setText("Wifi");

        //chart
        showBarChart();
        // The adapter starts empty; MyTask.onPostExecute fills it through updateData once alldata
        // runs at the end of onCreate.
        mAdapter = new MyAdapter();
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(mAdapter);


        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = this.getPackageManager();

        packageManager.queryIntentActivities(mainIntent, 0);
        // current_date starts at 0 (today), so there is no newer day to step to yet.
        nextbtn.setVisibility(View.GONE);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WifiActivity.this, SettingsActivity.class));
            }
        });

        // Shows the usage bar row only while the app bar is fully collapsed, and hides it at any
        // other offset.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Full collapse means the absolute offset equals the total scroll range.
                // isCollapsed records this for onBackPressed.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    isCollapsed = true;
                    if (pXtoDp_usage != 0) {
                        // The GONE check stops repeated offset callbacks at full collapse from
                        // resizing the row and restarting the animations each time.
                        if (linearLayout.getVisibility() == View.GONE) {
                            linearLayout.setVisibility (View.VISIBLE);

                            final float scale = getResources().getDisplayMetrics().density;
                            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                            // Width in pixels is GiB times 160 divided by density. For 2.0 GiB at
                            // density 2.0: 2.0 / (2.0 / 160) = 2.0 / 0.0125 = 160.
                            layoutParams.width = (int) (pXtoDp_usage/(scale/160));
                            linearLayout.requestLayout();

                            Log.e("DP_CALCULATION",pXtoDp_usage +" - "+pXtoDp_usage/(scale/160));

                            Animation sequential = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequential);

                            // All five views are started with one shared Animation object loaded
                            // just above.
                            view2.startAnimation(sequential);
                            view3.startAnimation(sequential);
                            view4.startAnimation(sequential);
                            view5.startAnimation(sequential);
                            view6.startAnimation(sequential);
                        }
                    }
                } else {
                    // Any offset short of full collapse hides the row, so it is resized and
                    // animated again on the next full collapse.
                    isCollapsed = false;
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });


        // Steps one day older, then reloads the list and the day total. Next becomes visible
        // because current_date is now above 0, and prev hides at the oldest bar. When current_date
        // reaches a multiple of 7, the seven days from current_date onward are summed, zero bars
        // may be prepended, and the chart scrolls to that week.
        prevbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment, so alldata receives the new, older day.
                alldata(++current_date);
                getTotalUsageValue(current_date);
                if(current_date != 0){
                    nextbtn.setVisibility(View.VISIBLE);
                }
                if(current_date == XaxisString.size()-1){
                    prevbtn.setVisibility(View.GONE);
                    nextbtn.setVisibility(View.VISIBLE);
                }
                if(current_date%7 == 0) {
                    linearLayout.setVisibility(View.GONE);
                    getDailyTotalUsage (current_date);
                    // This reads XaxisString after getDailyTotalUsage may have grown it. Example:
                    // with 14 bars and current_date 7, x = 13 - 14 + 0.5 = -0.5. The seven-wide
                    // window then covers bars 0 to 6, which are the days 13 to 7 back.
                    barChart.moveViewToX(XaxisString.size()-1 - (current_date+7) + 0.5f);
                }

                Log.e("Current_date", ""+current_date);
            }
        });

        // Steps one day newer. When current_date+1 is a multiple of 7 (current_date 6, 13, 20 and
        // so on), the newer week, current_date-6 to current_date days back, is summed and the
        // chart scrolls to it.
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-decrement, so alldata receives the new, newer day.
                alldata(--current_date);
                getTotalUsageValue(current_date);
                if(current_date != XaxisString.size()-1){
                    prevbtn.setVisibility(View.VISIBLE);
                }
                if(current_date == 0){
                    nextbtn.setVisibility(View.GONE);
                }
                if((current_date+1)%7 == 0) {
                    linearLayout.setVisibility(View.GONE);
                    getDailyTotalUsageinReverse(current_date);
                    // Example: with 14 bars and current_date 6, x = 13 - 6.5 = 6.5. The window
                    // then shows bars 7 to 13, which are the days 6 to 0 back.
                    barChart.moveViewToX(XaxisString.size()-1 - (current_date+0.5f));
                }
                Log.e("Current_date", ""+current_date);
            }
        });

        show_mobile_stats.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // This screen is finished when switching to the mobile data screen, so back from
                // there does not return here.
                startActivity (new Intent (WifiActivity.this, MobileDataActivity.class));
                finish ();
            }
        });

        statusBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                onBackPressed ();
            }
        });

        iap.setOnClickListener(view -> {
            startActivity(new Intent(WifiActivity.this, InAppPurchase.class).
                    putExtra("activity","mainPage"));
        });

        blogs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/blog/data-manager/")));
            }
        });

        // The purchase entry shows unless subscriptionActivityCall has been stored as false; a
        // missing key counts as true.
        if(sharedPreferences.getBoolean("subscriptionActivityCall",true)){
            iap.setVisibility(View.VISIBLE);
        }else{
            iap.setVisibility(View.GONE);
        }

        usageList = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                .usageDao()
                .getAllEvents();
        Log.e("NewHome", String.valueOf(usageList.size()));

        // The marker is drawn at highlighted bars, including highlights set in code by
        // getTotalUsageValue.
        CustomMarkerView markerView = new CustomMarkerView(getApplicationContext(), R.layout.custom_marker_view_layout);

        barChart.setMarker(markerView);

        // Initial load for today: starts the per-app list task and highlights the last bar.
        alldata(current_date);
        getTotalUsageValue(current_date);
    }

    /**
     * Asks the Play in-app review API for a ReviewInfo. On success it launches the review flow and
     * pushes a "Review Triggered" event through MultivariateAPI when that flow completes. The
     * method returns true at once, before either task has finished, so the value says nothing
     * about whether a review was shown.
     */
    public Boolean showRateApp() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow();
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    MultivariateAPI.getInstance().pushEvent("Review Triggered");
                });
            }
        });
        return true;
    }


    /**
     * Sums Wi-Fi usage for the seven days from day_value-6 to day_value back and shows the sum in
     * usage_word and the bar row; when day_value is 6 it restores the current-week figures
     * instead. The next button calls it when current_date lands on 6, 13, 20 and so on. It never
     * changes the chart's bars, because the days it covers are newer than the day just left.
     */
    private void getDailyTotalUsageinReverse(int day_value) {
        int i = day_value+1;
        int date_count = 0;
        long usage = 0;
        String daterange = null;
        // The loop starts at i-7 = day_value-6 and breaks when date_count reaches 8, so it covers
        // exactly seven days and never nears the 1000 bound. Example: day_value 13 gives days 7 to
        // 13.
        for(int i_da=i-7; i_da<1000; i_da++){
            Log.e("i_da", ""+i_da);
            date_count++;
            if(date_count == 8)
                break;

            // For the current week, getWeekUsage redraws the donut and the this-week text. It runs
            // on each of the seven passes while usage stays 0, so nothing after the loop runs.
            if(day_value == 6) {
                getWeekUsage();
            } else {
                Calendar calendar_start = Calendar.getInstance ();
                calendar_start.add (Calendar.DAY_OF_MONTH, -i_da);
                calendar_start.set (Calendar.HOUR_OF_DAY, 0);
                calendar_start.set (Calendar.MINUTE, 0);
                calendar_start.set (Calendar.SECOND, 0);
                calendar_start.set (Calendar.MILLISECOND, 0);
                Calendar calendar_end = Calendar.getInstance ();
                calendar_end.add (Calendar.DAY_OF_MONTH, -i_da);
                calendar_end.set (Calendar.HOUR_OF_DAY, 23);
                calendar_end.set (Calendar.MINUTE, 59);
                calendar_end.set (Calendar.SECOND, 59);
                calendar_end.set (Calendar.MILLISECOND, 999);

                // A null total means the day has no rows: it adds nothing and leaves daterange as
                // the last day with data set it. A non-null day is queried twice, once to test and
                // once to read.
                if(DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                        .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),
                                calendar_end.getTimeInMillis (),"wifi") != null) {

                    usage = usage + DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                            .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),
                                    calendar_end.getTimeInMillis (), "wifi");
                    Calendar calendar_end2 = Calendar.getInstance ();
                    calendar_end2.add (Calendar.DAY_OF_MONTH, -(i-7));

                    // The label runs from the day just summed (older end) to calendar_end2,
                    // day_value-6 back (newer end). After the loop it therefore starts at the
                    // oldest day that had data.
                    daterange = getDate(calendar_start.getTimeInMillis(),"EEE, MMM d")+" - "+getDate (calendar_end2.getTimeInMillis (),"EEE, MMM d");
                }
            }
        }
        // A week with no usage at all leaves usage_week and the bar row unchanged.
        if (usage != 0) {
            // Days 7 to 13 back are labelled last week; any other week shows its date range.
            if (day_value == 13) {
                usage_week.setText (Formatter.formatFileSize (getApplicationContext (), usage) + " last week");
            } else {
                usage_week.setText (Formatter.formatFileSize (getApplicationContext (), usage) + " (" + daterange + ")");
            }
            // Bytes to GiB for the bar row width: 3,221,225,472 bytes gives 3.0.
            pXtoDp_usage = (float) (usage/(1024.0*1024*1024));
            // The row is only resized while hidden. Both buttons hide it just before calling, so
            // in practice this runs.
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility (View.VISIBLE);

                final float scale = getResources ().getDisplayMetrics ().density;
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams ();
                layoutParams.width = (int) (pXtoDp_usage / (scale / 160));
                linearLayout.requestLayout ();

                Log.e ("DP_CALCULATION", pXtoDp_usage + " - " + pXtoDp_usage / (scale / 160));

                Animation sequential = AnimationUtils.loadAnimation (getApplicationContext (), R.anim.sequential);

                view2.startAnimation (sequential);
                view3.startAnimation (sequential);
                view4.startAnimation (sequential);
                view5.startAnimation (sequential);
                view6.startAnimation (sequential);
            }
        }
    }

    /**
     * Sums Wi-Fi usage for the seven days from day_value to day_value+6 back. The previous button
     * calls it when current_date reaches a multiple of 7. Days older than the oldest bar have no
     * bar yet, so each one adds a zero entry and a weekday label. Those entries are then placed
     * before the existing bars, and the chart data and x-axis labels are rebuilt with today's bar
     * kept last. Finally it updates usage_week and the bar row, as the reverse version does.
     */
    private void getDailyTotalUsage(int day_value) {
        int i = day_value;
        int date_count = 0;
        long usage = 0;
        String daterange = null;
        int bar_index = 0;
        // Seven passes with i_da from day_value to day_value+6. bar_index counts the zero entries
        // added for days past the oldest bar.
        for(int i_da=i; i_da<1000; i_da++){
            Log.e("i_da", ""+i_da);
            date_count++;
            if(date_count == 8)
                break;
            // Days newer than the oldest bar are summed. Every pass in either branch rewrites
            // daterange, so it ends as the span from day_value+6 back to day_value.
            if(i_da < XaxisString.size()-1){
                Calendar calendar_start = Calendar.getInstance ();
                calendar_start.add (Calendar.DAY_OF_MONTH, -i_da);
                calendar_start.set (Calendar.HOUR_OF_DAY, 0);
                calendar_start.set (Calendar.MINUTE, 0);
                calendar_start.set (Calendar.SECOND, 0);
                calendar_start.set (Calendar.MILLISECOND, 0);
                Calendar calendar_end = Calendar.getInstance ();
                calendar_end.add (Calendar.DAY_OF_MONTH, -i_da);
                calendar_end.set (Calendar.HOUR_OF_DAY, 23);
                calendar_end.set (Calendar.MINUTE, 59);
                calendar_end.set (Calendar.SECOND, 59);
                calendar_end.set (Calendar.MILLISECOND, 999);
                if(DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                        .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),
                                calendar_end.getTimeInMillis (),"wifi") != null) {
                    usage = usage + DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                            .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),
                                    calendar_end.getTimeInMillis (), "wifi");
                }

                Calendar calendar_end2 = Calendar.getInstance ();
                calendar_end2.add (Calendar.DAY_OF_MONTH, -day_value);

                daterange = getDate (calendar_start.getTimeInMillis (), "EEE, MMM d")+" - "+getDate (calendar_end2.getTimeInMillis (), "EEE, MMM d");
            }else{
                // The oldest bar's own day is summed like the others; any day beyond it becomes a
                // zero-height gap entry instead.
                if(i_da <= XaxisString.size()-1){
                    Calendar calendar_start = Calendar.getInstance ();
                    calendar_start.add (Calendar.DAY_OF_MONTH, -i_da);
                    calendar_start.set (Calendar.HOUR_OF_DAY, 0);
                    calendar_start.set (Calendar.MINUTE, 0);
                    calendar_start.set (Calendar.SECOND, 0);
                    calendar_start.set (Calendar.MILLISECOND, 0);
                    Calendar calendar_end = Calendar.getInstance ();
                    calendar_end.add (Calendar.DAY_OF_MONTH, -i_da);
                    calendar_end.set (Calendar.HOUR_OF_DAY, 23);
                    calendar_end.set (Calendar.MINUTE, 59);
                    calendar_end.set (Calendar.SECOND, 59);
                    calendar_end.set (Calendar.MILLISECOND, 999);
                    if(DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                            .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),
                                    calendar_end.getTimeInMillis (),"wifi") != null) {
                        usage = usage + DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                                .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),
                                        calendar_end.getTimeInMillis (), "wifi");
                    }
                }else{
                    //gap
                    Log.e ("bar_index", bar_index+"");
                    // Gap entries take indexes 0, 1, 2 and so on, each labelled with the weekday
                    // of today minus that index. The labels only line up with their bars after the
                    // reverse below.
                    temp_values.add (new BarEntry (bar_index, 0f));
                    Calendar calendar_end10 = Calendar.getInstance ();
                    calendar_end10.add (Calendar.DAY_OF_MONTH, -bar_index);
                    String_values.add (getDate (calendar_end10.getTimeInMillis (), "EEEEE"));
                    bar_index++;
                }
                Calendar calendar_start = Calendar.getInstance ();
                calendar_start.add (Calendar.DAY_OF_MONTH, -i_da);

                Calendar calendar_end2 = Calendar.getInstance ();
                calendar_end2.add (Calendar.DAY_OF_MONTH, -day_value);

                daterange = getDate (calendar_start.getTimeInMillis (), "EEE, MMM d")+" - "+getDate (calendar_end2.getTimeInMillis (), "EEE, MMM d");
            }
        }
        // The chart is rebuilt only when gap entries were added and it already has a data set.
        // Example: 10 bars and day_value 7 cover days 7 to 13. Days 7 to 9 are summed, and days 10
        // to 13 become 4 gaps at indexes 0 to 3. The old 10 bars move to indexes 4 to 13, giving
        // 14 labels.
        if(temp_values.size() > 0&&barChart.getData () != null &&
                barChart.getData ().getDataSetCount () > 0) {
            // Existing bars keep their order and heights but are renumbered after the gaps, each
            // labelled with today minus its new index.
            for(BarEntry barentry : values){
                temp_values.add (new BarEntry(bar_index, barentry.getY ()));
                Calendar calendar_end10 = Calendar.getInstance ();
                calendar_end10.add (Calendar.DAY_OF_MONTH, -bar_index);
                String_values.add (getDate (calendar_end10.getTimeInMillis (), "EEEEE"));
                bar_index++;
            }
            // Labels were collected for 0, 1, 2 … N-1 days back. Reversing them puts the label for
            // N-1-j days back at index j, matching bar j under the current_date mapping, so the
            // last bar is still today.
            Collections.reverse(String_values);
            values.clear();
            values.addAll(temp_values);
            temp_values.clear();
            XaxisString.clear();
            XaxisString.addAll(String_values);
            String_values.clear();
            // The highlight is placed again after the labels are replaced, because its x index is
            // computed from XaxisString's new size.
            getTotalUsageValue(day_value);
            // Older history now exists before the current day, so prev is shown even if it had
            // been hidden at the old oldest bar.
            prevbtn.setVisibility(View.VISIBLE);
            Log.e("date_count", ""+ (XaxisString.size()-1));
            // The existing data set is reused with the new entries and wrapped in a fresh BarData.
            // The visible range of 7 and the bar width of 0.4 are therefore applied again.
            BarDataSet set = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set.setValues(values);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
            ArrayList<IBarDataSet> dataSets = new ArrayList<> ();
            dataSets.add (set);
            BarData data = new BarData (dataSets);
            barChart.setData(data);
            barChart.setVisibleXRange(0, 7);
            barChart.setFitBars(false);
            data.setBarWidth (0.4f);
            // The reused data set keeps its values hidden, as at setup.
            for (IDataSet iSet : barChart.getData().getDataSets()) {
                iSet.setDrawValues(false);
            }

            //value bottom bar
            XAxis xAxis = barChart.getXAxis();
            xAxis.setGranularity(1f); // only intervals of 1
            xAxis.setTextSize(12f);
            xAxis.setGranularityEnabled(true);
            if(sharedPreferences.getBoolean("dark_mode", false)){
                xAxis.setTextColor(getResources().getColor(R.color.dark_bar_text_color));
            }else{
                xAxis.setTextColor(getResources().getColor(R.color.bartextcolor));
            }
            xAxis.setValueFormatter (new IndexAxisValueFormatter(XaxisString));
            barChart.invalidate();
        }

        // The week 7 to 13 days back is labelled last week; other weeks show the range built in
        // the loop.
        if (usage != 0) {
            if (day_value == 7) {
                usage_week.setText (Formatter.formatFileSize (getApplicationContext (), usage) + " last week");
            }else{
                usage_week.setText (Formatter.formatFileSize (getApplicationContext (), usage) + " ("+daterange+")");
            }
            pXtoDp_usage = (float) (usage/(1024.0*1024*1024));
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility (View.VISIBLE);

                final float scale = getResources ().getDisplayMetrics ().density;
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams ();
                layoutParams.width = (int) (pXtoDp_usage / (scale / 160));
                linearLayout.requestLayout ();

                Log.e ("DP_CALCULATION", pXtoDp_usage + " - " + pXtoDp_usage / (scale / 160));

                Animation sequential = AnimationUtils.loadAnimation (getApplicationContext (), R.anim.sequential);

                view2.startAnimation (sequential);
                view3.startAnimation (sequential);
                view4.startAnimation (sequential);
                view5.startAnimation (sequential);
                view6.startAnimation (sequential);
            }
        }
    }

    //get all detail from database
    void alldata(int day_value){

        // Bounds the selected day from 00:00:00.000 to 23:59:59.999 local time, both on the date
        // day_value days before today.
        Calendar calendar_start = Calendar.getInstance();
        calendar_start.add (Calendar.DAY_OF_MONTH, -day_value);
        calendar_start.set (Calendar.HOUR_OF_DAY, 0);
        calendar_start.set (Calendar.MINUTE, 0);
        calendar_start.set (Calendar.SECOND, 0);
        calendar_start.set (Calendar.MILLISECOND, 0);
        Calendar calendar_end = Calendar.getInstance();
        calendar_end.add (Calendar.DAY_OF_MONTH, -day_value);
        calendar_end.set (Calendar.HOUR_OF_DAY, 23);
        calendar_end.set (Calendar.MINUTE, 59);
        calendar_end.set (Calendar.SECOND, 59);
        calendar_end.set (Calendar.MILLISECOND, 999);

        // MyTask reads the day's per-app rows off the main thread and fills the list when done,
        // while the date text changes at once. AsyncTask's default serial executor runs tasks from
        // quick taps one after another, so the last tap's result arrives last.
        new MyTask().execute(calendar_start.getTimeInMillis(),calendar_end.getTimeInMillis());
        datetextview.setText(getDate(calendar_start.getTimeInMillis(),"EEE, MMM d"));
    }


    /**
     * Configures the chart, turns the stored per-day Wi-Fi rows into bars, then builds the data
     * set, labels, scroll position and tap handling. Several settings are applied more than once
     * and the later call wins: the right axis ends with no labels, axis line or grid lines, and
     * the left axis is disabled. Scaling and dragging along x are off, so the chart only moves
     * through moveViewToX.
     */
    private void showBarChart() {
        barChart.clear();
        barChart.getDescription ().setEnabled(false);
        // This will disable the x axis grid lines
        barChart.getXAxis().setDrawGridLines(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(true);
        barChart.getAxisRight().setEnabled(true);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.animateY(500);
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setDrawLabels(true);
        barChart.getAxisLeft().setDrawLabels(false);
        barChart.setTouchEnabled(true);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getXAxis().setEnabled(true);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.invalidate();
        barChart.setMaxVisibleValueCount(4);
        barChart.setTouchEnabled(true);
        barChart.setClickable(false);
        barChart.setDrawBorders(false);
        barChart.setDrawGridBackground(false);
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawLabels(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setDrawLabels(true);
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setDragXEnabled(false);
        // Synchronous read of the per-day rows. A bar's x is the row's position found by indexOf
        // and its label is the weekday of the row's start time, which keeps values and XaxisString
        // index-aligned.
        totalusage = DatabaseClient.getInstance (getApplicationContext ())
                .getAppDatabase ()
                .usageDao ().gettotalusageforchartday_screentime ("wifi");
        for (NetworkDataUsageRoom usage : totalusage){
            // Bar heights are byte counts, turned into a float through their string form.
            values.add (new BarEntry (totalusage.indexOf (usage),
                    Float.parseFloat (String.valueOf (usage.mDataUsage))));
            XaxisString.add (getDate (usage.mStartTime, "EEEEE"));
            Log.e ("Date", getDate (usage.mStartTime, "EEEEE"));
        }

        // clear() above removes the chart data, so on this path the else branch builds a new data
        // set.
        if (barChart.getData ()!= null &&
                barChart.getData ().getDataSetCount () > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData ().getDataSetByIndex(0);
            set1.setValues(values);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        }else{
            BarDataSet set1 = new BarDataSet (values, "Data Set");
            set1.setGradientColor (ContextCompat.getColor(getApplicationContext (),
                    R.color.barstartcolor), ContextCompat.getColor(getApplicationContext (),
                    R.color.barendcolor));

            // Values are switched on here, but the loop below flips every set's flag, so bar
            // values end up hidden.
            set1.setDrawValues(true);
            set1.setHighLightColor(ContextCompat.getColor(getApplicationContext (),
                    R.color.light_white));
            set1.setHighlightEnabled(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<> ();
            dataSets.add (set1);

            BarData data = new BarData (dataSets);
            barChart.setData(data);
            barChart.setVisibleXRange(0, 7);
            // A visible range of 7 shows one week at a time; moving to the last index brings the
            // newest bars into view.
            barChart.moveViewToX(XaxisString.size()-1);
            barChart.setFitBars(false);
            data.setBarWidth (0.4f);

            //value bottom bar
            XAxis xAxis = barChart.getXAxis();
            xAxis.setGranularity(1f); // only intervals of 1
            xAxis.setTextSize(12f);
            xAxis.setGranularityEnabled(true);
            if(sharedPreferences.getBoolean("dark_mode", false)){
                xAxis.setTextColor(getResources().getColor(R.color.dark_bar_text_color));
            }else{
                xAxis.setTextColor(getResources().getColor(R.color.bartextcolor));
            }
            xAxis.setValueFormatter (new IndexAxisValueFormatter(XaxisString));

            for (IDataSet set : barChart.getData().getDataSets()) {
                set.setDrawValues(!set.isDrawValuesEnabled());
            }

            // Highlights the oldest bar (x 0) for now. onCreate later calls getTotalUsageValue(0),
            // which moves the highlight to today.
            getTotalUsageValue(XaxisString.size()-1);

            //setup for click
            barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    e1 = e;
                    h1 = h;
                    Log.e ("X_entry", ""+e.getX());
                    // The day total shown here comes from the bar's height, not from a new query.
                    data_usage.setText(Formatter.formatFileSize(getApplicationContext(),(long)e.getY ()));
                    // Bar index back to days ago: with 10 bars, tapping x 7 gives current_date 10
                    // - 1 - 7 = 2. The checks below then set prev and next for both ends.
                    current_date = XaxisString.size()-1 - (int)e.getX ();
                    alldata(current_date);
                    Log.e("Current_date", ""+current_date);

                    if(current_date != 0){
                        nextbtn.setVisibility(View.VISIBLE);
                    }
                    if(current_date == XaxisString.size()-1){
                        prevbtn.setVisibility(View.GONE);
                        nextbtn.setVisibility(View.VISIBLE);
                    }
                    if(current_date != XaxisString.size()-1){
                        prevbtn.setVisibility(View.VISIBLE);
                    }
                    if(current_date == 0){
                        nextbtn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected() {
                    // A tap that clears the selection puts the highlight back on the last chosen
                    // bar. The false argument keeps onValueSelected from firing again.
                    if(h1 != null && e1 != null){
                        Highlight h = new Highlight (e1.getX (),0,0);
                        barChart.highlightValue (h, false);
                    }
                }
            });
            barChart.invalidate();
        }
    }

    /**
     * Queries the Wi-Fi total for the day date_value days back and shows it, or "No Usage" when
     * the DAO returns null. In both cases it highlights bar XaxisString.size()-1 - date_value
     * without calling the selection listener. A non-null total is fetched a second time to read
     * it.
     */
    private void getTotalUsageValue(int date_value) {
        Log.e("X_value", ""+date_value);
        Calendar calendar_start = Calendar.getInstance ();
        calendar_start.add (Calendar.DAY_OF_MONTH, -date_value);
        calendar_start.set (Calendar.HOUR_OF_DAY, 0);
        calendar_start.set (Calendar.MINUTE, 0);
        calendar_start.set (Calendar.SECOND, 0);
        calendar_start.set (Calendar.MILLISECOND, 0);
        long starttime = calendar_start.getTimeInMillis ();
        Calendar calendar_end = Calendar.getInstance ();
        calendar_end.add (Calendar.DAY_OF_MONTH, -date_value);
        calendar_end.set (Calendar.HOUR_OF_DAY, 23);
        calendar_end.set (Calendar.MINUTE, 59);
        calendar_end.set (Calendar.SECOND, 59);
        calendar_end.set (Calendar.MILLISECOND, 999);
        long endtime = calendar_end.getTimeInMillis ();

        if(DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                .usageDao ().getTotalusage (starttime,endtime,"wifi") != null) {

            long usage = DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                    .usageDao ().getTotalusage (starttime,endtime,"wifi");

            data_usage.setText(Formatter.formatFileSize(getApplicationContext(), usage));

            Highlight h = new Highlight (XaxisString.size()-1 - date_value,0,0);
            barChart.highlightValue (h, false);
        }else{
            data_usage.setText("No Usage");
            Highlight h = new Highlight (XaxisString.size()-1 - date_value,0,0);
            barChart.highlightValue (h, false);
        }
    }

    /**
     * Formats a millisecond time with the given SimpleDateFormat pattern, in the default time zone
     * and locale; each call makes a new formatter.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    //get usage this week
    private void getWeekUsage(){
        // Sums Wi-Fi usage from midnight six days ago up to now. That covers seven calendar days,
        // with today counted only to the current time. The donut and both this-week texts are
        // drawn from the sum.
        Calendar calendar_start = Calendar.getInstance ();
        calendar_start.add (Calendar.DAY_OF_MONTH, -6);
        calendar_start.set (Calendar.HOUR_OF_DAY, 0);
        calendar_start.set (Calendar.MINUTE, 0);
        calendar_start.set (Calendar.SECOND, 0);
        calendar_start.set (Calendar.MILLISECOND, 0);
        Calendar calendar_end = Calendar.getInstance ();
        if(DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),calendar_end.getTimeInMillis (),"wifi") != null) {
            long usage = DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                    .usageDao ().getTotalusage (calendar_start.getTimeInMillis (), calendar_end.getTimeInMillis (), "wifi");
            Log.e("weekly_wifi_usage",Formatter.formatFileSize (getApplicationContext (), usage));
            // Example: 1.5 GiB gives six sections of 0.25 each and a cap of 4.0, so the sections
            // fill 1.5 / 4.0 = 37.5% of the ring. The added 2.5 means any total stays below the
            // cap.
            float pXtoDp = (float) (usage/(1024.0*1024*1024));
            if (pXtoDp != 0) {
                float day_1 = pXtoDp / 6;
                DonutSection donutSection1 = new DonutSection ("gradient_1", Color.parseColor ("#4989FF"), day_1);
                DonutSection donutSection2 = new DonutSection ("gradient_2", Color.parseColor ("#496AFF"), day_1);
                DonutSection donutSection3 = new DonutSection ("gradient_3", Color.parseColor ("#6449FF"), day_1);
                DonutSection donutSection4 = new DonutSection ("gradient_4", Color.parseColor ("#A149FF"), day_1);
                DonutSection donutSection5 = new DonutSection ("gradient_5", Color.parseColor ("#DE49FF"), day_1);
                DonutSection donutSection6 = new DonutSection ("gradient_6", Color.parseColor ("#FF49E4"), day_1);
                List<DonutSection> sections = new ArrayList<DonutSection> ();
                sections.add (donutSection1);
                sections.add (donutSection2);
                sections.add (donutSection3);
                sections.add (donutSection4);
                sections.add (donutSection5);
                sections.add (donutSection6);

                donut_view.setCap (2.5f+pXtoDp);
                donut_view.submitData (sections);
                // Also sets the bar row width value, so the collapse listener has a figure for the
                // current week.
                pXtoDp_usage = pXtoDp;
            }else{
                // A zero total, unlike null, empties the donut but still writes the formatted zero
                // into both texts.
                donut_view.clear();
            }

            weekly_wifi_usage.setText(Formatter.formatFileSize(getApplicationContext(),usage));
            usage_week.setText (Formatter.formatFileSize (getApplicationContext (), usage) + " this week");
        }else{
            weekly_wifi_usage.setText("No Usage");
            usage_week.setText("No Usage");
        }
    }

    //get usage Today
    private void getDailyUsage(){
        // Today from 00:00:00.000 to 23:59:59.999; a null total shows "No Usage".
        Calendar calendar_start = Calendar.getInstance ();
        calendar_start.add (Calendar.DAY_OF_MONTH, 0);
        calendar_start.set (Calendar.HOUR_OF_DAY, 0);
        calendar_start.set (Calendar.MINUTE, 0);
        calendar_start.set (Calendar.SECOND, 0);
        calendar_start.set (Calendar.MILLISECOND, 0);
        Calendar calendar_end = Calendar.getInstance ();
        calendar_end.add (Calendar.DAY_OF_MONTH, 0);
        calendar_end.set (Calendar.HOUR_OF_DAY, 23);
        calendar_end.set (Calendar.MINUTE, 59);
        calendar_end.set (Calendar.SECOND, 59);
        calendar_end.set (Calendar.MILLISECOND, 999);
        if(DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                .usageDao ().getTotalusage (calendar_start.getTimeInMillis (),calendar_end.getTimeInMillis (),"wifi") != null) {
            long usage = DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                    .usageDao ().getTotalusage (calendar_start.getTimeInMillis (), calendar_end.getTimeInMillis (), "wifi");
            Log.e("daily_wifi_usage",Formatter.formatFileSize (getApplicationContext (), usage));
            daily_wifi_usage.setText(Formatter.formatFileSize(getApplicationContext(),usage));
        }else{
            daily_wifi_usage.setText("No Usage");
        }
    }


    /**
     * Binds the selected day's per-app rows: name, formatted usage, package icon, and a tinted
     * progress bar holding the row's share of the day's total. updateData replaces the rows
     * wholesale.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<NetworkDataUsageRoom> mData = new ArrayList<>();

        /**
         * Tint per list position. The bind loop uses the entry whose index equals the adapter
         * position, so positions past the array's end get no tint from it.
         */
        int[] colorArray = {Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF"),
                Color.parseColor ("#FF49E4"),
                Color.parseColor ("#DE49FF"),
                Color.parseColor ("#A149FF"),
                Color.parseColor ("#6449FF"),
                Color.parseColor ("#496AFF"),
                Color.parseColor ("#4989FF")};


        /**
         * Keeps the passed list itself and redraws every row.
         */
        void updateData(List<NetworkDataUsageRoom> data) {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Returns null rather than throwing for a position past the end.
         */
        NetworkDataUsageRoom getItemInfoByPosition(int position) {
            if (mData.size() > position) return mData.get(position);
            else
                return null;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The row layout follows the same dark_mode flag as the activity.
            if(sharedPreferences.getBoolean("dark_mode", false)){
                view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.dark_item_list, parent, false);
            }else{
                view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_list, parent, false);
            }
            return new MyAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder holder, int position) {
            NetworkDataUsageRoom data = getItemInfoByPosition(position);

            // A row with no app name is labelled as tethering and hotspot traffic.
            if (data.mAppName != null) {
                holder.mName.setText(data.mAppName);
            }else {
                holder.mName.setText("Tethering & Portable Hotspot");
            }
            holder.mUsage.setText(Formatter.formatFileSize(getApplicationContext(), data.mDataUsage));
            for (int i = 0; i < colorArray.length; i++) {
                if (holder.getAdapterPosition () == i) {
                    holder.mProgress.setProgressTintList( ColorStateList.valueOf (colorArray[i] ) );
                }
            }
            Log.e ("data_usage", getDate (data.mStartTime, "EEE, MMM d") +" - " + data.mDataUsage);
            try {
                // Percentage of the day's total: a row of 300 MB in a 1,200 MB total gives 300 ×
                // 100 / 1,200 = 25. The catch covers a zero total.
                holder.mProgress.setProgress((int) ((data.mDataUsage * 100) / largest_value));
            } catch (ArithmeticException e) {
                e.printStackTrace ();
            }
            // The icon for the row's package comes from AppUtil.getPackageIcon, is cached on disk
            // by Glide, and fades in.
            Glide.with(WifiActivity.this).load (AppUtil.getPackageIcon (WifiActivity.this, data.mPackageName))
                    .diskCacheStrategy (DiskCacheStrategy.ALL).transition(new DrawableTransitionOptions().crossFade()).into(holder.mIcon);
            holder.setOnClickListener(data);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Holds one row's views and registers itself as the row's context menu creator, which
         * makes the row respond to long presses.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            private TextView mName, mUsage;
            private ImageView mIcon;
            private ProgressBar mProgress;

            MyViewHolder(View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.app_name);
                mUsage = itemView.findViewById(R.id.app_usage);
                mIcon = itemView.findViewById(R.id.app_image);
                mProgress = itemView.findViewById(R.id.progressBar);

                //layout long press enabled programmatically
                itemView.setOnCreateContextMenuListener(this);
            }

            void setOnClickListener(final NetworkDataUsageRoom data) {
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

            }
        }
    }



    //for getting usage app wise of data

    class MyTask extends AsyncTask<Long, Integer, List<NetworkDataUsageRoom>> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a background thread. params[0] and params[1] are the day's start and end millis
         * passed from alldata.
         */
        @Override
        protected List<NetworkDataUsageRoom> doInBackground(Long... params) {
            return DatabaseClient.getInstance (getApplicationContext ()).getAppDatabase ()
                    .usageDao ().getTotalUsageList (params[0],params[1],"wifi");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Back on the main thread. largest_value is reset first so a previous day's total never
         * carries over. An empty result, or one whose first row has zero usage, shows the
         * empty-state text instead of the list. Only the first row is tested for zero.
         */
        @Override
        protected void onPostExecute(List<NetworkDataUsageRoom> result) {
            largest_value = 0;
            if(result.size()>0){
                if(result.get (0).mDataUsage == 0){
                    no_list.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                }else{
                    // Only positive usages enter the total used for the progress percentages.
                    for(NetworkDataUsageRoom usage : result){
                        if(usage.mDataUsage > 0){
                            largest_value = largest_value + usage.mDataUsage;
                        }
                    }
                    no_list.setVisibility(View.GONE);
                    mList.setVisibility (View.VISIBLE);
                    // The adapter is only updated in this branch; when the empty state shows, the
                    // hidden list keeps its previous rows.
                    mAdapter.updateData(result);
                }
            }else{
                no_list.setVisibility(View.VISIBLE);
                mList.setVisibility (View.GONE);
            }
        }
    }

    /**
     * Back first expands a collapsed app bar; only from the expanded state does it clear the cache
     * and leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (appBarLayout != null&&isCollapsed){
            appBarLayout.setExpanded (true,true);
        }
        else{
            try {
                // The cache directory is cleared on the way out. A failed or throwing delete
                // still leaves the screen.
                deleteDir(getApplicationContext ().getCacheDir ());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    /**
     * Deletes a file, or a directory tree depth first, returning false at the first child that
     * fails and leaving the remaining entries. It also returns false for null and for a path that
     * is neither a file nor a directory, such as one that does not exist. If listing a directory
     * fails, requireNonNull throws, and onBackPressed catches that.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < Objects.requireNonNull(children).length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // The directory itself is removed only after all of its children are, since a
            // non-empty directory cannot be deleted.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
