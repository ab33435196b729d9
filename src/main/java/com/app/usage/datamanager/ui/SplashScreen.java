/*
 * Shows the launch screen while bringing the locally stored network-usage history up to date, then
 * opens the next screen. onCreate picks a light or dark layout from a stored flag and starts a
 * Firebase Remote Config fetch. Until a token arrives it also sends the FCM token and install
 * referrer to Analytics in pieces. If the usage-stats app-op is allowed, and on Android N and
 * later the user is unlocked, MyTask reads per-day usage through DataManager into the Room
 * database. When that finishes, the dynamic link is read, and after 3 seconds launchMobileActivity
 * and deepLink_string, both filled by async callbacks, pick MobileDataActivity or WifiActivity.
 */
package com.app.usage.datamanager.ui;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.app.usage.datamanager.R;
import com.app.usage.datamanager.room.DatabaseClient;
import com.app.usage.datamanager.room.NetworkDataUsageRoom;
import com.app.usage.datamanager.util.AppService;
import com.app.usage.datamanager.util.DataManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.privitro.multivariate_core.MultivariateAPI;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SplashScreen extends AppCompatActivity {

    DataManager manager;

    /**
     * Handle of the user this process runs as; checkUsagePermission passes it to isUserUnlocked
     * before any database work starts.
     */
    UserHandle myUserHandle;
    UserManager user;
    ProgressBar progressBar;
    TextView progressPercentageTv;
    /**
     * "remote" holds dark_mode plus the copies of the remote config flags written by getDataValue;
     * "fcm" holds only the isLogged flag that gates the one-time analytics logging.
     */
    SharedPreferences sharedPreferences,fcmPreference;
    /**
     * Created in getDataValue and used later inside the remote config completion callback.
     */
    SharedPreferences.Editor editor;
    /**
     * Starts as the stored value (true if never stored), may be replaced by the fetched remote
     * value, and is read only by the delayed launch in onPostExecute.
     */
    Boolean launchMobileActivity;
    FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Null unless a dynamic link with a redirectPage query parameter has been delivered; the
     * delayed launch treats null as no redirect.
     */
    String deepLink_string=null;
    private FirebaseCrashlytics mCrashlytics;
    private FirebaseAnalytics mAnalytics;
    /**
     * Kept as a field so the connection callbacks can read the referrer and then close the same
     * connection.
     */
    private InstallReferrerClient referrerClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Read before any view lookup, because the dark_mode flag decides which layout the
        // progress views come from.
        sharedPreferences = getSharedPreferences("remote", Context.MODE_PRIVATE);
        boolean darkMode = sharedPreferences.getBoolean("dark_mode", false);

        // Both branches set the layout and colour the status and navigation bars; they differ only
        // in the layout and colour resources.
        if (darkMode){
            setContentView(R.layout.activity_dark_splash_screen);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_status_bar_color));
        }else {
            setContentView(R.layout.activity_splash_screen);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.app_background));
        }


        // Looked up after the last setContentView, so these views belong to whichever layout was
        // chosen above.
        progressBar = findViewById(R.id.horizontal_progress);
        progressPercentageTv = findViewById(R.id.progress_percentage);

        user = (UserManager) getApplicationContext().getSystemService(Context.USER_SERVICE);
        myUserHandle = Process.myUserHandle();
        manager = new DataManager(this);

        //To get Current Language
        String languageTag = Locale.getDefault().toLanguageTag();
        Log.d("Language", languageTag + " - current language");

        //To get fcm
        fcmPreference = getApplicationContext().getSharedPreferences("fcm", Context.MODE_PRIVATE);

        // Cached value from an earlier successful fetch; true when nothing has been stored yet.
        launchMobileActivity = sharedPreferences.getBoolean("launchMobileActivity",true);

        //Firebase Remote Config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 10-second minimum fetch interval means any launch more than 10 seconds after the last
        // fetch may go to the network in getDataValue.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The followings are used to setup the default values.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        //firebase - analytics
        boolean isLogged = fcmPreference.getBoolean("isLogged",false);
        mAnalytics = FirebaseAnalytics.getInstance(this);
        mCrashlytics = FirebaseCrashlytics.getInstance();

        // Tags Crashlytics reports with the Analytics instance ID once that async lookup succeeds
        // with a non-null result.
        mAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    mCrashlytics.setUserId(Objects.requireNonNull(task.getResult()));
                }
            }
        });
        // isLogged turns true only inside the FCM token callback, so the referrer is logged again
        // on every launch until a token has been received.
        if (!isLogged) {
            try {
                logFCM();
                logReferrer();
            }catch (Throwable e){
                e.printStackTrace();
            }

        }


        //To get Value of Boolean
        getDataValue();

        //To check Usage Access Permission
        checkUsagePermission();


    }

    /**
     * Registers a listener that, when MultivariateAPI delivers the FCM token, stores it as
     * numbered Analytics user properties sp_id1, sp_id2 and so on, then marks the work done in the
     * "fcm" preferences.
     */
    private void logFCM() {
        try {
            MultivariateAPI.getInstance().setFcmListener(new MultivariateAPI.FcmListener() {
                @Override
                public void getToken(String token) { // FCM token placed here
                    // Piece length is a fifth of the token, so a remainder can make a sixth piece.
                    // For a 163-character token, splitChars is 32: pieces start at 0, 32, 64, 96,
                    // 128 and 160, and the last is only 3 characters long. A 160-character token
                    // gives exactly 5 pieces.
                    int splitChars = token.length() / 5;
                    int start = 0;
                    int i = 1;
                    while (start < token.length()) {
                        if (start + splitChars >= token.length()) {
                            mAnalytics.setUserProperty("sp_id" + i, token.substring(start));
                        } else {
                            mAnalytics.setUserProperty("sp_id" + i, token.substring(start, start + splitChars));
                        }
                        start += splitChars;
                        i++;
                    }
                    // Written only once the token has been split and sent, which is what stops
                    // onCreate from repeating both logging calls.
                    fcmPreference.edit().putBoolean("isLogged", true).apply();
                }
            });
        } catch (Exception e) {
            Log.e("FCM", "Error Parsing FCM");
        }

    }

    /**
     * Connects to the Play install referrer service and, on success, logs the referrer string as
     * one "referrer" event whose parameters hold it in 36-character pieces.
     */
    private void logReferrer(){

        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established

                        try {
                            if (referrerClient.isReady()) {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                String referrer = response.getInstallReferrer();
                                Bundle bundle = new Bundle();
                                int start = 0;
                                int j = 1;
                                // For an 80-character referrer the pieces are 0–36, 36–72 and
                                // 72–80, stored as rf_id1, rf_id2 and rf_id3; the last piece takes
                                // whatever remains.
                                while (start < referrer.length()) {
                                    if (start + 36 >= referrer.length()) {
                                        bundle.putString("rf_id"+j,referrer.substring(start));
                                    } else {
                                        bundle.putString("rf_id"+j,referrer.substring(start, start + 36));
                                    }
                                    start += 36;
                                    j++;
                                }
                                mAnalytics.logEvent("referrer", bundle);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Closed after the single read whether or not it succeeded, since the
                        // referrer is needed only once per call.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                referrerClient.endConnection();
            }
        });
    }

    /**
     * Fetches and activates remote config; on success it copies launchMobileActivity and
     * subscriptionActivityCall into the "remote" preferences so later launches start from the
     * latest values. Because the listener is tied to this activity, it fires only while the
     * activity is still alive.
     */
    private void getDataValue(){
        editor = sharedPreferences.edit();

        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            launchMobileActivity = firebaseRemoteConfig.getBoolean("launchMobileActivity");
                            editor.putBoolean("launchMobileActivity", launchMobileActivity);
                            // commit writes synchronously on this callback's thread, so the stored
                            // value is in place before the next put.
                            editor.commit();

                            boolean subscription = firebaseRemoteConfig.getBoolean("subscriptionActivityCall");
                            editor.putBoolean("subscriptionActivityCall",subscription);
                            editor.commit();
                        }

                    }
                });
    }

    /**
     * Without the usage-stats app-op, shows an uncancellable dialog whose button starts AppService
     * with the check action; this method itself does not start MyTask in that case. With the
     * app-op allowed, MyTask starts.
     */
    private  void checkUsagePermission(){
        boolean granted = hasPermission(this);

        if (!granted) {
            new AlertDialog.Builder(this)
                    .setTitle("Permissions")
                    .setMessage("Permission is requested for accessing the Usage Stats of Your Phone")
                    .setPositiveButton("GRANT ACCESS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Log.d("PERMISSION", "grant access");
                            Intent startIntent = new Intent(SplashScreen.this, AppService.class);
                            startIntent.putExtra("service_action", "service_action_check");
                            startService(startIntent);
                        }
                    }).setCancelable(false).create().show();
        }else {
            // On N and later, MyTask runs only once the user is unlocked; if the user is locked,
            // nothing further is started here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isUserUnlocked(myUserHandle)) {
                    new MyTask().execute();
                }
            }else {
                new MyTask().execute();
            }
        }
    }

    /**
     * Treats a missing AppOpsManager, and any mode other than MODE_ALLOWED (including
     * MODE_DEFAULT), as not granted.
     */
    public boolean hasPermission(Context c) {
        AppOpsManager appOpsManager = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
        int mode = AppOpsManager.MODE_IGNORED;
        if (appOpsManager != null) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), c.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * A null handle counts as locked, so the caller skips the database work.
     */
    public boolean isUserUnlocked(UserHandle userHandle) {
        if (userHandle != null) {
            return user.isUserUnlocked(userHandle);
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    class MyTask extends AsyncTask<Integer, Integer, List<NetworkDataUsageRoom>> {
       /**
        * Divisor for the percentage computed in onProgressUpdate.
        */
       int totalsize = 0;

        @Override
        protected List<NetworkDataUsageRoom> doInBackground(Integer... n) {
            ArrayList<NetworkDataUsageRoom> arrayList = new ArrayList<>();
            DataManager m = new DataManager(getApplicationContext());
            // A value of 0 selects the first-run path below.
            long last_update = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().getlastdataupdated();

            if (last_update == 0){

            Log.d("DB_HISTORY","new");
            // daysAgo 0 to 19 covers 20 days. Today runs from midnight to now, and each earlier
            // day runs from 00:00:00.000 to 23:59:59.999 local time. A day whose read throws is
            // skipped, and the loop goes on to the next day.
            for (int daysAgo = 0; daysAgo<=19; daysAgo++){
                long start = 0,end=0;
                if (daysAgo == 0) {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.add(Calendar.DATE, -daysAgo);

                    myCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    myCalendar.set(Calendar.MINUTE, 0);
                    myCalendar.set(Calendar.SECOND, 0);
                    myCalendar.set(Calendar.MILLISECOND, 0);
                    start = myCalendar.getTimeInMillis();

                    Calendar myCalendar2 = Calendar.getInstance();
                    end = myCalendar2.getTimeInMillis();
                } else {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.add(Calendar.DATE, -daysAgo);

                    myCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    myCalendar.set(Calendar.MINUTE, 0);
                    myCalendar.set(Calendar.SECOND, 0);
                    myCalendar.set(Calendar.MILLISECOND, 0);
                    start = myCalendar.getTimeInMillis();

                    Calendar myCalendar2 = Calendar.getInstance();
                    myCalendar2.add(Calendar.DATE, -daysAgo);

                    myCalendar2.set(Calendar.HOUR_OF_DAY, 23);
                    myCalendar2.set(Calendar.MINUTE, 59);
                    myCalendar2.set(Calendar.SECOND, 59);
                    myCalendar2.set(Calendar.MILLISECOND, 999);
                    end = myCalendar2.getTimeInMillis();

                }
                try {
                     m.getNetwork(start, end);
                } catch (RemoteException | IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Saves everything m gathered over the 20 calls at once, after the loop.
            DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().addEventList(m.DataUsageList());


        }
            else {

                    Log.d("DB_HISTORY","old");

                Calendar myCalendar = Calendar.getInstance();
                myCalendar.setTimeInMillis(last_update);
                // The last update time formatted as a dd/MM/yyyy date; the time of day is dropped
                // here.
                String Last_back_up_date = getDate(myCalendar.getTimeInMillis(), "dd/MM/yyyy");
            Log.e("Last_back_up_date",Last_back_up_date);

            String current_date = getDate(Calendar.getInstance().getTimeInMillis(), "dd/MM/yyyy");
            Log.e("current_date",current_date);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date dt1 = null;
                    try {
                        // Parsing the date-only string gives midnight of the last update day, so
                        // the subtraction below moves back exactly one calendar date.
                        dt1 = sdf.parse(Last_back_up_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar myCalendar0 = Calendar.getInstance();
                    myCalendar0.setTime(dt1);
                    myCalendar0.add(Calendar.DATE, -1);
                    String yesterday_date = getDate(myCalendar0.getTimeInMillis(), "dd/MM/yyyy");

                    Log.e("Yesterday",yesterday_date);

                // Both dates are passed as dd/MM/yyyy strings and cleared first, so re-reading
                // them below replaces their rows instead of adding to them.
                DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().delete_data(yesterday_date);

                    DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().delete_data(Last_back_up_date);

                // Counted from the day before the last update, so that day is re-read too.
                // Example: last update 10/03, today 12/03, yesterday 09/03, difference 3, and the
                // loop reads 09/03, 10/03, 11/03 and 12/03.
                int difference = nDays_Between_Dates(yesterday_date,current_date);
                Log.e("difference", String.valueOf(difference));

                // Counts down, so older days are read before newer ones. daysAgo = 0 is always today.
                for (int daysAgo = difference; daysAgo>=0; daysAgo--){
                long start = 0,end=0;
                if (daysAgo == 0) {
                    Calendar myCalendar2 = Calendar.getInstance();
                    myCalendar2.add(Calendar.DATE, -daysAgo);

                    myCalendar2.set(Calendar.HOUR_OF_DAY, 0);
                    myCalendar2.set(Calendar.MINUTE, 0);
                    myCalendar2.set(Calendar.SECOND, 0);
                    myCalendar2.set(Calendar.MILLISECOND, 0);
                    start = myCalendar2.getTimeInMillis();

                    Calendar myCalendar1 = Calendar.getInstance();
                    end = myCalendar1.getTimeInMillis();
                } else {
                    Calendar myCalendar2 = Calendar.getInstance();
                    myCalendar2.add(Calendar.DATE, -daysAgo);

                    myCalendar2.set(Calendar.HOUR_OF_DAY, 0);
                    myCalendar2.set(Calendar.MINUTE, 0);
                    myCalendar2.set(Calendar.SECOND, 0);
                    myCalendar2.set(Calendar.MILLISECOND, 0);
                    start = myCalendar2.getTimeInMillis();

                    Calendar myCalendar1 = Calendar.getInstance();
                    myCalendar1.add(Calendar.DATE, -daysAgo);

                    myCalendar1.set(Calendar.HOUR_OF_DAY, 23);
                    myCalendar1.set(Calendar.MINUTE, 59);
                    myCalendar1.set(Calendar.SECOND, 59);
                    myCalendar1.set(Calendar.MILLISECOND, 999);
                    end = myCalendar1.getTimeInMillis();

                }
                try {
                     m.getNetwork(start, end);
                } catch (RemoteException | IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }

            // Stores the days gathered by m in one call after the loop, as on the first-run path.
            DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().usageDao().addEventList(m.DataUsageList());

            }

            return arrayList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both progress views stay hidden for the whole task; only their values change later.
            progressBar.setVisibility(View.INVISIBLE);
            progressPercentageTv.setVisibility(View.INVISIBLE);

            Log.d("PROGRESS_BAR","STARTED");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values[0]);
            // Share of totalsize as a whole percentage; with totalsize 20 and a value of 5, 5 / 20
            // × 100 gives 25.
            int percentage = (int) (((double) values[0] / (double) totalsize) * 100);
            Log.d("PROGRESS_BAR", values[0] + " LOG PERCENT " + (int) (((double) values[0] / (double) totalsize) * 100) + "%" + "  TOTALSIZE "+totalsize);
            progressPercentageTv.setText(percentage + "%");
            progressBar.setProgress(percentage);
        }

        @Override
        protected void onPostExecute(List<NetworkDataUsageRoom> integers) {

            // Sets the views to a full 100% and then hides them again before the next screen
            // opens.
            progressPercentageTv.setText(100 + "%");
            progressBar.setProgress(100);
            progressBar.setVisibility(View.INVISIBLE);
            progressPercentageTv.setVisibility(View.INVISIBLE);

            Log.d("PROGRESS_BAR","COMPLETED");

                // Reads a pending dynamic link from the launch intent asynchronously; only a
                // result that arrives before the 3-second delay below ends can affect which screen
                // opens.
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(SplashScreen.this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                Log.e("HomeActivity", "We have a Dynamic Link!");
                                if (pendingDynamicLinkData != null) {

                                    Uri deepLink = pendingDynamicLinkData.getLink();
                                    if (deepLink != null) {
                                        Log.e("HomeActivity", "Here's the deep link Url : \n" + deepLink.toString());
                                        // Only the redirectPage query parameter is kept; it is
                                        // matched against fixed page names in the delayed launch.
                                        deepLink_string = deepLink.getQueryParameter("redirectPage");

                                    }
                                }
                            }
                        })
                        .addOnFailureListener(SplashScreen.this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("HomeActivity", "Oops! we couldn't retrieved");
                            }
                        });

            // The 3-second wait keeps the splash visible and gives the remote config and dynamic
            // link callbacks time to set launchMobileActivity and deepLink_string.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With launchMobileActivity true, "settings" and "inApp" open
                    // MobileDataActivity with that redirectPage extra, "wifiData" opens
                    // WifiActivity, and anything else (including null) opens MobileDataActivity
                    // with no extra.
                    if (launchMobileActivity){
                        if (deepLink_string != null && deepLink_string.equals("settings")) {
                            startActivity(new Intent(SplashScreen.this, MobileDataActivity.class).putExtra("redirectPage", "settings"));
                        } else if (deepLink_string != null && deepLink_string.equals("mobileData")) {
                            startActivity(new Intent(SplashScreen.this, MobileDataActivity.class));
                        } else if (deepLink_string != null && deepLink_string.equals("wifiData")) {
                            startActivity(new Intent(SplashScreen.this, WifiActivity.class));
                        } else if (deepLink_string != null && deepLink_string.equals("inApp")) {
                            startActivity(new Intent(SplashScreen.this, MobileDataActivity.class).putExtra("redirectPage", "inApp"));
                        }else {
                            startActivity(new Intent(SplashScreen.this, MobileDataActivity.class));
                        }
                    }else {
                        // When launchMobileActivity is false, WifiActivity opens whatever the deep
                        // link says.
                        startActivity(new Intent(SplashScreen.this, WifiActivity.class));
                    }

                    // Removes the splash from the back stack, so Back from the next screen does
                    // not return here.
                    finish();
                }
            }, 3000);
        }
    }

    /**
     * Both arguments must be dd/MM/yyyy strings. If either fails to parse, daysdiff stays 0, so a
     * bad date reads as no gap; the absolute value makes the order of the two dates irrelevant.
     */
    public static int nDays_Between_Dates(String d1, String d2) {
        int daysdiff = 0;
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date date1 = myFormat.parse(d1);
            Date date2 = myFormat.parse(d2);

            long diff = date2.getTime() - date1.getTime();

            // Rounded to whole days, so a day made 23 or 25 hours long by a clock change still
            // counts as one. For example, 172,800,000 ms gives 2.
            daysdiff = (int) Math.round(diff / (24 * 60 * 60 * 1000.0));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Math.abs(daysdiff);
    }

    /**
     * Formats an epoch-millisecond time with the given pattern, in the device's default time zone
     * and locale; MyTask uses it with "dd/MM/yyyy" to get the date strings passed to delete_data
     * and nDays_Between_Dates.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
