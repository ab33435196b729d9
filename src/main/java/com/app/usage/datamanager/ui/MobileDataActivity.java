/*
 * Shows mobile-data usage read from a local Room database: a week total with a six-section donut,
 * today's total, a seven-wide bar chart with one bar per day, and a per-app list for the selected
 * day. The selected day is held in current_date as a count of days back from today. The previous
 * and next buttons and taps on a bar change it, and each change reloads the per-app list through
 * MyTask and highlights bar XaxisString.size() - 1 - current_date. Stepping across a seven-day
 * boundary recomputes the week figure with getDailyTotalUsage or getDailyTotalUsageinReverse, and
 * going back past the chart's oldest bar rebuilds the chart with empty bars at its start.
 * showBarChart must fill values and XaxisString before any day navigation runs, because every bar
 * index is derived from their size. Every daily and weekly total is read with direct DAO calls;
 * only the per-app list is loaded in an AsyncTask.
 */
package com.app.usage.datamanager.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.privitro.multivariate_core.MultivariateAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MobileDataActivity extends AppCompatActivity {

    /**
     * Sum of every positive per-app usage for the selected day, set by MyTask. It is a total, not
     * a maximum, so each row's progress bar shows that row's share of the whole day.
     */
    long largest_value;
    private RecyclerView mList;
    private MyAdapter mAdapter;
    TextView weekly_mobile_usage, usage_title, daily_mobile_usage;
    TextView datetextview, data_usage;
    private DonutProgressView donut_view;
    TextView show_wifi_stats, iap, no_list, usage_week, blogs;
    RelativeLayout prevbtn, nextbtn;
    LinearLayout linearLayout;
    FloatingActionButton settings, statusBack;

    /**
     * Days back from today for the selected day: 0 is today and the newest bar, and the bar's x
     * index is XaxisString.size() - 1 - current_date, so with 7 bars current_date 2 is bar 4.
     */
    int current_date = 0;
    /**
     * Full event list read once in onCreate; in this class it is only logged by size.
     */
    List<NetworkDataUsageRoom> usageList = new ArrayList<>();
    BarChart barChart;
    /**
     * Bar entries ordered oldest first, each with x equal to its list position; index-aligned with
     * XaxisString, which holds each bar's day label.
     */
    ArrayList<BarEntry> values = new ArrayList<>();
    List<String> XaxisString = new ArrayList<>();
    /**
     * Scratch lists that getDailyTotalUsage fills with placeholder bars and their labels before
     * merging them in front of values and XaxisString; they are cleared after each merge.
     */
    ArrayList<BarEntry> temp_values = new ArrayList<>();
    ArrayList<String> String_values = new ArrayList<>();
    /**
     * Per-day usage rows behind the chart, loaded once in showBarChart.
     */
    List<NetworkDataUsageRoom> totalusage = null;
    AppBarLayout appBarLayout;
    /**
     * True while the app bar is scrolled through its full range; onBackPressed then expands it
     * instead of leaving the screen.
     */
    boolean isCollapsed = false;
    /**
     * Usage in GiB (bytes divided by 1073741824) for the week being shown, used to size the strip
     * that appears when the app bar collapses; while it is 0 the strip is never shown on collapse.
     */
    float pXtoDp_usage = 0;

    SharedPreferences sharedPreferences;
    private AdView mAdView;
    FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Entry and highlight of the last bar the user tapped, kept so onNothingSelected can restore
     * that highlight.
     */
    Entry e1 = null;
    Highlight h1 = null;
    View view1, view2,view3,view4,view5,view6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_data);
        // The "remote" preferences hold the dark_mode flag, which is read again for every list row
        // and axis colour, and the subscriptionActivityCall flag that decides whether the purchase
        // link shows.
        sharedPreferences = getSharedPreferences("remote", Context.MODE_PRIVATE);

        // Dark mode swaps in a different layout and paints the status and navigation bars to
        // match. Both layouts need the same view ids, because every findViewById below runs
        // against whichever layout was set last.
        if (sharedPreferences.getBoolean("dark_mode", false)) {
            setContentView(R.layout.activity_dark_mobile_data);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_status_bar_color));
        } else {
            setContentView(R.layout.activity_mobile_data);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.app_background));
        }

        // A redirectPage extra opens another screen on top of this one: "settings" opens
        // SettingsActivity and "inApp" opens InAppPurchase. Any other value is ignored, and either
        // way this activity keeps building underneath.
        if (getIntent().getStringExtra("redirectPage") != null) {
            if (getIntent().getStringExtra("redirectPage").equals("settings")) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            } else if (getIntent().getStringExtra("redirectPage").equals("inApp")) {
                startActivity(new Intent(this, InAppPurchase.class));
            }
        }

        // The initialization callback only logs its status; the banner request below does not wait
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("initializationSetup", initializationStatus.toString());

            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A failure while requesting the banner is printed and skipped, so the rest of the screen
        // still loads.
        try {
            mAdView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every callback in this listener only logs under the initializationSetup tag; ad events
        // change nothing on screen.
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
                                      Log.d("initializationSetup", "Loaded");
                                      // Code to be executed when an ad finishes loading.
                                  }

                                  @Override
                                  public void onAdOpened() {
                                      // Code to be executed when an ad opens an overlay that
                                      // covers the screen.
                                      Log.d("initializationSetup", "Opened");

                                  }
                              }
        );
        weekly_mobile_usage = findViewById(R.id.weekly_mobile_usage);
        daily_mobile_usage = findViewById(R.id.daily_mobile_usage);
        show_wifi_stats = findViewById(R.id.show_wifi_statistics);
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
        iap = findViewById(R.id.show_iap);
        blogs = findViewById(R.id.show_blogs);
        settings = findViewById(R.id.settings);
        view1=findViewById(R.id.view_1);
        view2=findViewById(R.id.view_2);
        view3=findViewById(R.id.view_3);
        view4=findViewById(R.id.view_4);
        view5=findViewById(R.id.view_5);
        view6=findViewById(R.id.view_6);
        // Both totals are queried before the chart exists. getWeekUsage also seeds pXtoDp_usage
        // and the "this week" text that the collapsed strip shows first.
        getWeekUsage();
        getDailyUsage();
        usage_title.setText("Mobile Data");
        // Fetches are allowed at most every ten seconds. Until the fetch at the end of onCreate
        // activates values, the XML defaults apply.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Must run before alldata, getTotalUsageValue and the button handlers, because they all
        // index bars through XaxisString.size().
        showBarChart();

        // The adapter is in place before the first alldata call, since MyTask hands its result to
        // mAdapter when it finishes.
        mAdapter = new MyAdapter();
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(mAdapter);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        getPackageManager().queryIntentActivities(intent, 0);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileDataActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        // The Wi-Fi screen replaces this one, because finish() is called, so pressing back from
        // there does not return here.
        show_wifi_stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MobileDataActivity.this, WifiActivity.class));
                finish();
            }
        });
        // The screen opens on today (current_date 0), and there is no newer day to step to.
        nextbtn.setVisibility(View.GONE);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar counts as collapsed only when the offset's magnitude equals the full
                // scroll range, for example an offset of -300 with a range of 300.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    isCollapsed = true;
                    // The strip appears only when a nonzero weekly GiB value is known and the
                    // strip is hidden, so repeated callbacks at full collapse do not restart the
                    // animation.
                    if (pXtoDp_usage != 0) {
                        if (linearLayout.getVisibility() == View.GONE) {
                            linearLayout.setVisibility(View.VISIBLE);
                            float dpi = getResources().getDisplayMetrics().density;
                            float pXtoDp = dpi / 160;
                            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                            // Layout widths are in pixels: GiB divided by density/160. At density
                            // 2.0 the divisor is 0.0125, so 2 GiB gives 160 px and 0.5 GiB gives
                            // 40 px.
                            params.width = (int) (pXtoDp_usage / pXtoDp);
                            linearLayout.requestLayout();
                            Log.e("DP_CALCULATION", pXtoDp_usage + " - " + (pXtoDp_usage / pXtoDp));
                            // One shared animation instance runs on view2 to view6; view1 is left
                            // still.
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequential);
                            view2.startAnimation(animation);
                            view3.startAnimation(animation);
                            view4.startAnimation(animation);
                            view5.startAnimation(animation);
                            view6.startAnimation(animation);
                        }

                    }
                } else {
                    // Any offset short of full collapse hides the strip, so the next collapse
                    // shows it again and runs the animation again.
                    isCollapsed = false;
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });
        prevbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous steps one day further back in time.
                current_date++;
                // The per-app list loads asynchronously, while the day total and bar highlight
                // update at once.
                alldata(current_date);
                getTotalUsageValue(current_date);
                if (current_date != 0) {
                    nextbtn.setVisibility(View.VISIBLE);

                }
                // At the oldest bar there is no earlier day to step to.
                if (current_date == (XaxisString.size() - 1)) {
                    prevbtn.setVisibility(View.GONE);
                    nextbtn.setVisibility(View.VISIBLE);
                }
                // Reaching 7, 14, 21 and so on means entering the newest day of an older week. The
                // strip is hidden so that getDailyTotalUsage re-shows it with the new total. That
                // call may prepend placeholder bars, which is why XaxisString.size() is read after
                // it.
                if (current_date % 7 == 0) {
                    linearLayout.setVisibility(View.GONE);
                    getDailyTotalUsage(current_date);
                    // Scrolls so the new week fills the view: with 14 bars and current_date 7 the
                    // target is 13 - 14 + 0.5 = -0.5, which shows bars 0 to 6 with the selected
                    // bar 6 at the right.
                    barChart.moveViewToX(XaxisString.size() - 1 - (current_date + 7) + 0.5f);
                }
                Log.e("Current_date", "" + current_date);
            }
        });
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next steps one day toward today.
                current_date--;
                alldata(current_date);
                getTotalUsageValue(current_date);
                // Any day newer than the oldest bar can step back again.
                if (current_date != (XaxisString.size() - 1)) {
                    prevbtn.setVisibility(View.VISIBLE);

                }
                if (current_date == 0) {
                    nextbtn.setVisibility(View.GONE);
                }
                // Landing on 6, 13, 20 and so on means stepping from the newest day of one week
                // into the oldest day of the next newer week. getDailyTotalUsageinReverse then
                // sums current_date - 6 through current_date.
                if ((current_date + 1) % 7 == 0) {
                    linearLayout.setVisibility(View.GONE);
                    getDailyTotalUsageinReverse(current_date);
                    // With 14 bars and current_date 6 the target is 13 - 6.5 = 6.5, so bars 7 to
                    // 13 fill the view and the selected bar 7 sits at its left edge.
                    barChart.moveViewToX(XaxisString.size() - 1 - (current_date + 0.5f));

                }
                Log.e("Current_date", "" + current_date);
            }
        });

        iap.setOnClickListener(view -> {

            // The "activity" extra tells the purchase screen it was opened from this page.
            startActivity(new Intent(MobileDataActivity.this, InAppPurchase.class).putExtra("activity", "mainPage"));
        });
        statusBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so that the collapse-first rule also applies to
                // this button.
                onBackPressed();
            }
        });
        blogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent blogs = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/blog/data-manager/"));
                startActivity(blogs);
            }
        });
        // Read with a blocking query on the calling thread.
        usageList = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getAllEvents();
        Log.e("NewHome", String.valueOf(usageList.size()));
        // The marker is drawn over whichever bar is highlighted.
        CustomMarkerView markerView = new CustomMarkerView(getApplicationContext(), R.layout.custom_marker_view_layout);
        barChart.setMarker(markerView);

        // The first load shows today's list and total. getTotalUsageValue(0) also moves the
        // highlight to the newest bar, replacing the highlight showBarChart put on the oldest bar.
        alldata(current_date);
        getTotalUsageValue(current_date);
        // A missing subscriptionActivityCall flag counts as true, so the purchase link shows
        // unless the flag was stored as false.
        if (sharedPreferences.getBoolean("subscriptionActivityCall", true)) {
            iap.setVisibility(View.VISIBLE);
        } else {
            iap.setVisibility(View.GONE);
        }

        // The review prompt is requested only after a successful fetch where showReview is true
        // and launchMobileActivity is false; a failed fetch does nothing.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean showReview = firebaseRemoteConfig.getBoolean("showReview");
                    boolean isMobileActivity = firebaseRemoteConfig.getBoolean("launchMobileActivity");
                    Log.d("TAG", "onComplete: " + showReview);
                    if (showReview && !isMobileActivity) {
                        Log.d("TAG", "onComplete: show Review");
                        showRateApp();
                    }
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        // While collapsed, the first back press only expands the app bar with animation; a second
        // press leaves the screen.
        if (appBarLayout != null && isCollapsed) {
            appBarLayout.setExpanded(true, true);
        } else {
            try {
                // The cache directory is cleared on the way out. A failure or exception still
                // leaves the screen.
                deleteDir(getApplicationContext().getCacheDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();

        }

    }


    /**
     * Deletes a file or a whole directory tree depth-first and reports whether everything was
     * removed. A directory is deleted only after all its children, because File.delete fails on a
     * non-empty directory, and the walk stops at the first child that cannot be removed, leaving
     * the rest. A null path, or one that is neither a file nor a directory, returns false.
     * dir.list() returns null on an I/O error, and requireNonNull turns that into a
     * NullPointerException, which onBackPressed catches.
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
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Binds the selected day's NetworkDataUsageRoom rows: app name, formatted usage, icon, and a
     * progress bar showing the row's share of largest_value.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * Six gradient colours repeated in a fixed order. Row n takes colorArray[n], so the
         * colours cycle every six rows.
         */
        int[] colorArray = new int[]{
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),
                Color.parseColor("#FF49E4"),
                Color.parseColor("#DE49FF"),
                Color.parseColor("#A149FF"),
                Color.parseColor("#6449FF"),
                Color.parseColor("#496AFF"),
                Color.parseColor("#4989FF"),

        };

        /**
         * Holds the four views of one list row, looked up once when the row is inflated.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            private TextView mName;
            private TextView mUsage;
            private ImageView mIcon;
            private ProgressBar mProgress;

            MyViewHolder(View v) {
                super(v);
                mName = v.findViewById(R.id.app_name);
                mUsage = v.findViewById(R.id.app_usage);
                mIcon = v.findViewById(R.id.app_image);
                mProgress = v.findViewById(R.id.progressBar);

                v.setOnCreateContextMenuListener(this);
            }

            void setOnClickListener(NetworkDataUsageRoom item) {
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            }


        }

        /**
         * updateData stores the list reference it is given, so the adapter shares that list with
         * MyTask's result.
         */
        private List<NetworkDataUsageRoom> mData = new ArrayList<>();

        MyAdapter() {

        }


        /**
         * Replaces all rows at once and redraws every visible one.
         */
        void updateData(List<NetworkDataUsageRoom> l) {
            mData = l;
            notifyDataSetChanged();
        }

        /**
         * Returns null for a position past the end instead of throwing.
         */
        NetworkDataUsageRoom getItemInfoByPosition(int position) {
            return mData.size() > position ? mData.get(position) : null;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // The same dark_mode flag the activity uses picks the row layout, and it is read again
            // on each inflation.
            if (sharedPreferences.getBoolean("dark_mode", false)) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dark_item_list, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            }
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final NetworkDataUsageRoom data = getItemInfoByPosition(position);
            // A row with no app name is labelled as tethering and hotspot traffic.
            if (data.mAppName != null) {
                holder.mName.setText(data.mAppName);
            } else {
                holder.mName.setText("Tethering & Portable Hotspot");
            }
            holder.mUsage.setText(Formatter.formatFileSize(getApplicationContext(), data.mDataUsage));


            // Sets the tint only when the position falls inside colorArray; rows past its end keep
            // whatever tint their recycled view last had.
            for (int i = 0; i < colorArray.length; i++) {
                if (holder.getAdapterPosition() == i) {
                    holder.mProgress.setProgressTintList(ColorStateList.valueOf(colorArray[i]));
                }
            }
            try {
                // Percent of the day's total: 50 MB of a 200 MB day gives 50 * 100 / 200 = 25.
                // Multiplying by 100 first, in long arithmetic, keeps small shares from truncating
                // to 0 before the division. A zero largest_value throws ArithmeticException, which
                // is caught, and the bar keeps its old progress.
                holder.mProgress.setProgress((int) (data.mDataUsage * 100L / largest_value));
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }


            // Glide loads the icon for the row's package name through AppUtil, caches both source
            // and result on disk, and cross-fades the icon in.
            Glide.with(MobileDataActivity.this).load(AppUtil.getPackageIcon(MobileDataActivity.this, data.mPackageName)).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(holder.mIcon);
            holder.setOnClickListener(data);
        }

        @Override

        public int getItemCount() {
            return mData.size();
        }

    }

    /**
     * Loads the per-app usage list for one time span off the main thread and applies it to the
     * list views when done; alldata starts one task for each day change.
     */
    class MyTask extends AsyncTask<Long, Integer, List<NetworkDataUsageRoom>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<NetworkDataUsageRoom> doInBackground(final Long... objs) {
            return DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalUsageList(objs[0], objs[1], "mobile_data");
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {

        }

        @Override
        protected void onPostExecute(List<NetworkDataUsageRoom> aLong) {
            // Runs on the main thread. The total is reset before summing so the previous day's
            // total never carries over.
            largest_value = 0;
            if (aLong.size() > 0) {
                // Only the first row is checked. A zero there shows the "no usage" text, and the
                // adapter's old rows stay hidden rather than replaced.
                if (aLong.get(0).mDataUsage == 0) {
                    no_list.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                } else {
                    for (NetworkDataUsageRoom item : aLong) {
                        // Rows with zero or negative usage add nothing to the total.
                        if (item.mDataUsage > 0)
                            largest_value += item.mDataUsage;
                    }
                    no_list.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.updateData(aLong);

                }
            } else {
                // An empty result also hides the list and leaves the adapter's previous rows in
                // place.
                no_list.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the per-app load for count days back and puts that day's date in the header. The span
     * runs from 00:00:00.000 to 23:59:59.999 local time on that day, so count 0 is today and count
     * 1 is yesterday.
     */
    void alldata(int count) {

        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, -count);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        long date1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DATE, -count);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);
        long date2 = cal2.getTimeInMillis();
        // The header text changes at once, and the list fills in when the task finishes.
        // AsyncTask.execute runs tasks one after another, so results from rapid taps arrive in the
        // order the taps were made.
        new MyTask().execute(date1, date2);
        datetextview.setText(getDate(cal1.getTimeInMillis(), "EEE, MMM d"));

    }

    /**
     * Sums the seven days from current_date - 6 to current_date, the week whose oldest day is
     * current_date, and shows the sum in usage_week with a date range, or as "last week" when
     * current_date is 13 (days 7 to 13). The count check ends the loop after seven passes, before
     * the 1000 bound. For current_date 6 the week is the current one, so getWeekUsage runs on each
     * of the seven passes instead and the sum stays 0, which skips the strip update below.
     */
    private void getDailyTotalUsageinReverse(int current_date) {

        long partial_total_usage = 0;
        int count = 0;
        String date = null;
        for (int i = (current_date + 1 - 7); i < 1000; i++) {
            Log.e("i_da", "" + i);
            count++;
            if (count == 8) {
                break;
            } else {
                if (current_date == 6) {
                    getWeekUsage();
                } else {

                    Calendar cal1 = Calendar.getInstance();
                    cal1.add(Calendar.DATE, -i);
                    cal1.set(Calendar.HOUR_OF_DAY, 0);
                    cal1.set(Calendar.MINUTE, 0);
                    cal1.set(Calendar.SECOND, 0);
                    cal1.set(Calendar.MILLISECOND, 0);
                    long date1 = cal1.getTimeInMillis();
                    Calendar cal2 = Calendar.getInstance();
                    cal2.add(Calendar.DATE, -i);
                    cal2.set(Calendar.HOUR_OF_DAY, 23);
                    cal2.set(Calendar.MINUTE, 59);
                    cal2.set(Calendar.SECOND, 59);
                    cal2.set(Calendar.MILLISECOND, 999);
                    long date2 = cal2.getTimeInMillis();

                    // A day with no stored rows returns null and adds nothing; only days with data
                    // update the date label.
                    if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data") != null) {
                        long daily_usage = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data");
                        partial_total_usage = partial_total_usage + daily_usage;
                        Calendar cal3 = Calendar.getInstance();
                        cal3.add(Calendar.DATE, -(current_date + 1 - 7));
                        // By the last pass the label runs from day current_date, the oldest, to
                        // day current_date - 6, the newest, for example 13 days ago to 7 days ago.
                        date = getDate(date1, "EEE, MMM d") + " - " + getDate(cal3.getTimeInMillis(), "EEE, MMM d");


                    }
                }

            }
        }
        // None of this runs for a week with zero usage, so the strip stays hidden, as the next
        // handler left it.
        if (partial_total_usage != 0) {
            if (current_date == 13) {
                usage_week.setText(Formatter.formatFileSize(getApplicationContext(), partial_total_usage) + " " + "last week");
            } else {
                usage_week.setText(Formatter.formatFileSize(getApplicationContext(), partial_total_usage) + " (" + date + ")");
            }
            // Bytes to GiB: 3221225472 bytes gives 3.0.
            pXtoDp_usage = (float) ((partial_total_usage / (double) 1073741824));
            // The next handler hides the strip before calling this method, so here it is shown
            // again, sized to the new week's GiB.
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility(View.VISIBLE);

                float dpi = getResources().getDisplayMetrics().density;
                float pXtoDp = dpi / 160;
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                params.width = (int) (pXtoDp_usage / pXtoDp);
                linearLayout.requestLayout();
                Log.e("DP_CALCULATION", pXtoDp_usage + " - " + (pXtoDp_usage / pXtoDp));

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequential);
                view2.startAnimation(animation);
                view3.startAnimation(animation);
                view4.startAnimation(animation);
                view5.startAnimation(animation);
                view6.startAnimation(animation);


            }
        }
    }

    /**
     * Sums the seven days from current_date to current_date + 6, the week whose newest day is
     * current_date, and shows the sum in usage_week, as "last week" when current_date is 7. Days
     * that have a bar are read from the database. Days older than the oldest bar become
     * zero-height placeholder bars. When any placeholders are made, the chart's entries and labels
     * are rebuilt with them in front, so that the rule x = XaxisString.size() - 1 - daysBack still
     * holds.
     */
    private void getDailyTotalUsage(int current_date) {


        long partial_total_usage = 0;
        int count = 0;
        int f_number = 0;
        String date = null;
        for (int i = current_date; i < 1000; i++) {
            Log.e("i_da", "" + i);
            count++;
            if (count == 8) {
                break;
            } else {
                // Days newer than the oldest bar. The range label starts at day i, the oldest
                // reached so far, and ends at current_date.
                if (i < XaxisString.size() - 1) {
                    Calendar cal1 = Calendar.getInstance();
                    cal1.add(Calendar.DATE, -i);
                    cal1.set(Calendar.HOUR_OF_DAY, 0);
                    cal1.set(Calendar.MINUTE, 0);
                    cal1.set(Calendar.SECOND, 0);
                    cal1.set(Calendar.MILLISECOND, 0);
                    long date1 = cal1.getTimeInMillis();
                    Calendar cal2 = Calendar.getInstance();
                    cal2.add(Calendar.DATE, -i);
                    cal2.set(Calendar.HOUR_OF_DAY, 23);
                    cal2.set(Calendar.MINUTE, 59);
                    cal2.set(Calendar.SECOND, 59);
                    cal2.set(Calendar.MILLISECOND, 999);
                    long date2 = cal2.getTimeInMillis();


                    if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data") != null) {
                        long daily_usage = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data");

                        partial_total_usage = partial_total_usage + daily_usage;
                    }
                    Calendar cal3 = Calendar.getInstance();
                    cal3.add(Calendar.DATE, -current_date);
                    date = getDate(date1, "EEE, MMM d") + " - " + getDate(cal3.getTimeInMillis(), "EEE, MMM d");

                } else {
                    // An i equal to XaxisString.size() - 1 is the oldest bar itself and is summed
                    // like the others; anything older falls through to a placeholder.
                    if (i <= XaxisString.size() - 1) {
                        Calendar cal1 = Calendar.getInstance();
                        cal1.add(Calendar.DATE, -i);
                        cal1.set(Calendar.HOUR_OF_DAY, 0);
                        cal1.set(Calendar.MINUTE, 0);
                        cal1.set(Calendar.SECOND, 0);
                        cal1.set(Calendar.MILLISECOND, 0);

                        long date1 = cal1.getTimeInMillis();
                        Calendar cal2 = Calendar.getInstance();
                        cal2.add(Calendar.DATE, -i);
                        cal2.set(Calendar.HOUR_OF_DAY, 23);
                        cal2.set(Calendar.MINUTE, 59);
                        cal2.set(Calendar.SECOND, 59);
                        cal2.set(Calendar.MILLISECOND, 999);

                        long date2 = cal2.getTimeInMillis();


                        if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data") != null) {
                            long daily_usage = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data");

                            partial_total_usage = partial_total_usage + daily_usage;
                        }
                    } else {
                        // Days before the chart's first bar get empty placeholder bars.
                        Log.e("bar_index", "" + f_number);
                        // Placeholder x values count up from 0 in f_number, and each label is the
                        // day f_number days before today. With 10 bars and current_date 7, days 10
                        // to 13 give four placeholders at x 0 to 3.
                        temp_values.add(new BarEntry(f_number, 0));
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, -f_number);

                        String_values.add(getDate(cal.getTimeInMillis(), "EEEEE"));

                        f_number++;
                    }
                    // Unlike the branch above, this branch refreshes the range label on every
                    // pass, placeholders included, so the label always starts at day i.
                    Calendar cal3 = Calendar.getInstance();
                    cal3.add(Calendar.DATE, -i);
                    Calendar cal4 = Calendar.getInstance();
                    cal4.add(Calendar.DATE, -current_date);
                    date = getDate(cal3.getTimeInMillis(), "EEE, MMM d") + " - " + getDate(cal4.getTimeInMillis(), "EEE, MMM d");
                }
            }
        }

        // The rebuild happens only when placeholders were made and the chart already holds a data
        // set.
        if (temp_values.size() > 0 && barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            // Existing bars shift right by the number of placeholders, keeping their heights. In
            // the 10-bar example they move from x 0–9 to x 4–13, giving 14 bars, and their labels
            // are recomputed by counting days back from today.
            for (BarEntry barEntry : values) {
                temp_values.add(new BarEntry(f_number, barEntry.getY()));
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.DATE, -f_number);
                String_values.add(getDate(cal2.getTimeInMillis(), "EEEEE"));

                f_number++;

            }
            // Labels were gathered counting back from today, so index 0 was today. Reversing puts
            // the oldest day at index 0, matching the placeholder at x 0.
            Collections.reverse(String_values);

            values.clear();

            values.addAll(temp_values);
            temp_values.clear();

            XaxisString.clear();

            XaxisString.addAll(String_values);
            String_values.clear();
            // The bar count has changed, so the selected day's highlight is placed again at the
            // new size - 1 - current_date.
            getTotalUsageValue(current_date);
            prevbtn.setVisibility(View.VISIBLE);
            Log.e("date_count", "" + (XaxisString.size() - 1));


            // The existing data set takes the merged entries and is wrapped in a fresh BarData.
            // Bar width, value drawing and axis labels are then applied again to that BarData.
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);

            set1.setValues(values);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            barChart.setData(data);

            // Seven bars stay in view, one week per screen.
            barChart.setVisibleXRange(0, 7);

            barChart.setFitBars(false);
            data.setBarWidth(0.4f);
            for (IDataSet set : barChart.getData().getDataSets())
                set.setDrawValues(false);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setTextSize(12f);
            xAxis.setGranularityEnabled(true);
            if (sharedPreferences.getBoolean("dark_mode", false)) {
                xAxis.setTextColor(getResources().getColor(R.color.dark_bar_text_color));

            } else {
                xAxis.setTextColor(getResources().getColor(R.color.bartextcolor));

            }
            // The formatter takes the rebuilt label list, which is index-aligned with the shifted
            // bars.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(XaxisString));
            barChart.invalidate();


        }


        if (partial_total_usage != 0) {
            // Current_date 7 covers days 7 to 13, the week just before the current one.
            if (current_date == 7) {
                usage_week.setText(Formatter.formatFileSize(getApplicationContext(), partial_total_usage) + " " + "last week");
            } else {
                usage_week.setText(Formatter.formatFileSize(getApplicationContext(), partial_total_usage) + " (" + date + ")");
            }
            // Bytes to GiB, as in the reverse method; the collapse listener also uses this value.
            pXtoDp_usage = (float) ((partial_total_usage / (double) 1073741824));
            // The previous handler hid the strip before calling, so for nonzero usage the strip is
            // shown again here, sized to this week.
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility(View.VISIBLE);

                float dpi = getResources().getDisplayMetrics().density;
                float pXtoDp = dpi / 160;
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                params.width = (int) (pXtoDp_usage / pXtoDp);
                linearLayout.requestLayout();
                Log.e("DP_CALCULATION", pXtoDp_usage + " - " + (pXtoDp_usage / pXtoDp));

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequential);
                view2.startAnimation(animation);
                view3.startAnimation(animation);
                view4.startAnimation(animation);
                view5.startAnimation(animation);
                view6.startAnimation(animation);


            }
        }


    }

    /**
     * Configures the chart and loads it from the per-day usage rows. Later setters override
     * earlier ones, so the right axis ends with no labels, grid lines or axis line, and only the
     * x-axis labels show. Scaling and x dragging are off, so the view moves only through
     * moveViewToX calls from the buttons, while touch stays on for bar taps.
     */
    private void showBarChart() {
        barChart.getDescription().setEnabled(false);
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
        barChart.setDoubleTapToZoomEnabled(false);

        barChart.setDoubleTapToZoomEnabled(false);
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
        // The rest of the class treats the last row as today and each earlier row as one day
        // further back.
        totalusage = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().gettotalusageforchartday_screentime("mobile_data");

        for (NetworkDataUsageRoom barUsage : totalusage) {
            // x is the row's position found by indexOf, and the long byte count becomes the bar
            // height through its string form.
            values.add(new BarEntry(totalusage.indexOf(barUsage), Float.parseFloat(String.valueOf(barUsage.mDataUsage))));

            XaxisString.add(getDate(barUsage.mStartTime, "EEEEE"));
            Log.e("Date", getDate(barUsage.mStartTime, "EEEEE"));

        }

        // On the call from onCreate the chart has no data yet, so the else branch runs; the if
        // branch only updates an existing set.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();

        } else {
            BarDataSet set1 = new BarDataSet(values, "Data Set");
            set1.setGradientColor(ContextCompat.getColor(getApplicationContext(), R.color.barstartcolor),
                    ContextCompat.getColor(getApplicationContext(), R.color.barendcolor));
            set1.setDrawValues(true);
            set1.setHighLightColor(ContextCompat.getColor(getApplicationContext(), R.color.light_white));
            set1.setHighlightEnabled(true);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            barChart.setData(data);
            // Seven bars are in view, and moving to the last x index scrolls to the newest bar.
            barChart.setVisibleXRange(0, 7);
            barChart.moveViewToX(XaxisString.size() - 1);

            barChart.setFitBars(false);
            // Each bar takes 0.4 of its one-unit slot, leaving gaps between bars.
            data.setBarWidth(0.4f);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setTextSize(12f);
            xAxis.setGranularityEnabled(true);
            if (sharedPreferences.getBoolean("dark_mode", false)) {
                xAxis.setTextColor(getResources().getColor(R.color.dark_bar_text_color));

            } else {
                xAxis.setTextColor(getResources().getColor(R.color.bartextcolor));

            }
            xAxis.setValueFormatter(new IndexAxisValueFormatter(XaxisString));

            // Values were enabled on the set above, so this toggle turns them off and no numbers
            // are drawn over the bars.
            for (IDataSet set : barChart.getData().getDataSets())
                set.setDrawValues(!set.isDrawValuesEnabled());
            // Highlights bar 0, the oldest bar; onCreate later calls getTotalUsageValue(0), which
            // moves the highlight to the newest bar.
            getTotalUsageValue(XaxisString.size() - 1);
            barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    e1 = e;
                    h1 = h;

                    // The tapped bar's height is shown as the day's total, without a new query.
                    data_usage.setText(Formatter.formatFileSize(getApplicationContext(), ((long) e.getY())));
                    // Maps the tapped x back to days: with 7 bars, a tap on x 4 gives current_date
                    // 2. Only the per-app list reloads; a tap does not recompute the week figure
                    // or the strip.
                    current_date = XaxisString.size() - 1 - (int) e.getX();
                    alldata(current_date);
                    // Same visibility rules as the buttons: next is hidden on today, and previous
                    // is hidden on the oldest bar.
                    if (current_date != 0) {
                        nextbtn.setVisibility(View.VISIBLE);

                    }
                    if (current_date == (XaxisString.size() - 1)) {
                        prevbtn.setVisibility(View.GONE);
                        nextbtn.setVisibility(View.VISIBLE);
                    }

                    if (current_date != (XaxisString.size() - 1)) {
                        prevbtn.setVisibility(View.VISIBLE);

                    }
                    if (current_date == 0) {
                        nextbtn.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected() {
                    // Keep the last selected bar highlighted.
                    if (h1 != null && e1 != null) {
                        // Rebuilds a highlight at the stored x in data set 0, stack index 0.
                        Highlight touchHighlight = new Highlight(
                                e1.getX(), 0, 0
                        );

                        barChart.highlightValue(touchHighlight, false);
                    }

                }
            });
            barChart.invalidate();
        }


    }

    /**
     * Shows the total for the day value days back and highlights its bar at x = XaxisString.size()
     * - 1 - value. A day with no rows shows "No Usage", but its bar is still highlighted. The span
     * is midnight to 23:59:59.999, the same as in alldata.
     */
    private void getTotalUsageValue(int value) {
        Log.e("X_value", "" + value);


        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, -value);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        long date1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DATE, -value);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);

        long date2 = cal2.getTimeInMillis();
        if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data") != null) {
            long daily_usage = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data");
            data_usage.setText(Formatter.formatFileSize(getApplicationContext(), daily_usage));
            Highlight h = new Highlight(XaxisString.size() - 1 - value, 0, 0);
            // Passing false keeps the chart from calling the selection listener, so this highlight
            // does not loop back into onValueSelected.
            barChart.highlightValue(h, false);
        } else {
            data_usage.setText("No Usage");
            Highlight h = new Highlight(XaxisString.size() - 1 - value, 0, 0);
            barChart.highlightValue(h, false);
        }


    }

    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern in the default
     * time zone and locale, creating a new formatter on each call.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Week total from midnight six days ago up to now: seven calendar days, with today only partly
     * elapsed.
     */
    private void getWeekUsage() {
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, -6);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        long date1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        long date2 = cal2.getTimeInMillis();

        if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data") != null) {
            long weekly_mobile_usage_value = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data");
            Log.e("weekly_mobile_usage", Formatter.formatFileSize(getApplicationContext(), weekly_mobile_usage_value));
            // Bytes to GiB; this value drives both the donut and the collapsed strip's width.
            float pXtoDp = (float) ((weekly_mobile_usage_value / (double) 1073741824));

            if (pXtoDp != 0) {
                // Six equal sections sum to the total against a cap of 2.5 + total. For example, 3
                // GiB gives six 0.5 GiB sections and a cap of 5.5, so about 55% of the ring fills.
                float p_Xto_Dp = pXtoDp / 6;
                DonutSection gradient_1 = new DonutSection("gradient_1", Color.parseColor("#4989FF"), p_Xto_Dp);
                DonutSection gradient_2 = new DonutSection("gradient_2", Color.parseColor("#496AFF"), p_Xto_Dp);
                DonutSection gradient_3 = new DonutSection("gradient_3", Color.parseColor("#6449FF"), p_Xto_Dp);
                DonutSection gradient_4 = new DonutSection("gradient_4", Color.parseColor("#A149FF"), p_Xto_Dp);
                DonutSection gradient_5 = new DonutSection("gradient_5", Color.parseColor("#DE49FF"), p_Xto_Dp);
                DonutSection gradient_6 = new DonutSection("gradient_6", Color.parseColor("#FF49E4"), p_Xto_Dp);
                List<DonutSection> list = new ArrayList<>();
                list.add(gradient_1);
                list.add(gradient_2);
                list.add(gradient_3);
                list.add(gradient_4);
                list.add(gradient_5);
                list.add(gradient_6);
                donut_view.setCap(2.5f + pXtoDp);
                donut_view.submitData(list);
                // Only a nonzero week updates the strip's width source; a zero week leaves the
                // previous value.
                pXtoDp_usage = pXtoDp;
            } else {
                // A week with a stored total of zero empties the donut but still shows the zero
                // total as text below.
                donut_view.clear();
            }
            weekly_mobile_usage.setText(Formatter.formatFileSize(getApplicationContext(), weekly_mobile_usage_value));
            usage_week.setText(Formatter.formatFileSize(getApplicationContext(), weekly_mobile_usage_value) + " " + "this week");
        } else {
            // No rows at all for the week shows "No Usage" in both places, and the donut is left
            // unchanged.
            weekly_mobile_usage.setText("No Usage");
            usage_week.setText("No Usage");
        }


    }

    /**
     * Today's total from midnight to 23:59:59.999; adding zero days keeps the date on today.
     */
    private void getDailyUsage() {

        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, 0);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        long date1 = cal1.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DATE, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);

        long date2 = cal2.getTimeInMillis();
        if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data") != null) {
            long daily_mobile_usage_value = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getTotalusage(date1, date2, "mobile_data");
            Log.e("daily_mobile_usage", Formatter.formatFileSize(getApplicationContext(), daily_mobile_usage_value));
            daily_mobile_usage.setText(Formatter.formatFileSize(getApplicationContext(), daily_mobile_usage_value));
        } else {
            daily_mobile_usage.setText("No Usage");
        }


    }

    /**
     * Called only from the remote config callback in onCreate, once a fetch has succeeded.
     */
    public void showRateApp() {
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow();


        // If the request succeeds, the review flow is launched over this activity; if it fails,
        // nothing is shown and no event is sent.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                reviewManager.launchReviewFlow(MobileDataActivity.this, reviewInfo).addOnCompleteListener(task2 -> {
                    // The API does not tell whether the user reviewed or the dialog was shown.
                    MultivariateAPI.getInstance().pushEvent("Review Triggered");
                });
            }
        });
    }

    /**
     * Returns an anchored adaptive banner size for the ad view's current width in dp, or for the
     * whole display's width before layout.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = Resources.getSystem().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;

        float adWidthPixels = mAdView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }

        // Pixels to dp: a 1080 px width at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
