/*
 * Builds a settings screen whose rows each start one action: opening a purchase screen, a blog
 * page or store listings, asking the launcher to pin the home-screen widget, sharing the store
 * link, collecting a star rating, or switching dark mode. The dark_mode flag in the "remote"
 * preferences is read in onCreate to pick the light or dark layouts and bar colours, and the mode
 * dialog flips it and then restarts the whole process. The other-apps row slides in a bottom card
 * with a dimming overlay through showHideOptions, and the overlay, each app row and the back key
 * slide it out again, so back closes the card before it leaves the screen.
 */
package com.app.usage.datamanager.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.usage.datamanager.R;
import com.app.usage.datamanager.widget.WidgetProvider;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.privitro.multivariate_core.MultivariateAPI;

public class SettingsActivity extends AppCompatActivity {
    FloatingActionButton back;
    LinearLayout mode_switch, subscribe, widget, share, rating, blogs, otherApps, appDilemma, copyScreenText;
    View view_options;
    RelativeLayout bottom_card;
    SharedPreferences sharedPreferences;
    /**
     * Last rating read from the dialog's bar, shared between the bar listener and the OK handler;
     * it is a field and is not reset when a new dialog opens, so it keeps the previous value until
     * the bar changes.
     */
    float numOfStars = 0;
    private FirebaseAnalytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // dark_mode defaults to false, so the light layout and colours are used until the mode
        // dialog has stored true.
        sharedPreferences = getSharedPreferences("remote", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("dark_mode", false)) {
            // Both layouts must contain every id looked up below, or the listener setup throws on
            // a null view.
            setContentView(R.layout.activity_dark_settings);

            Window window = this.getWindow();
            // Status and navigation bar colours only take effect while the window draws its own
            // system bar backgrounds, so the flag is added before the colours are set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_status_bar_color));
        } else {
            setContentView(R.layout.activity_settings);

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.app_background));
        }
        mode_switch = findViewById(R.id.dark_light_linearlayout);
        subscribe = findViewById(R.id.subscribe_linearlayout);
        widget = findViewById(R.id.widget_linearlayout);
        share = findViewById(R.id.share_linearlayout);
        rating = findViewById(R.id.raing_linearlayout);
        blogs = findViewById(R.id.blogs_linearlayout);
        otherApps = findViewById(R.id.other_apps_linearlayout);
        appDilemma = findViewById(R.id.appDilemma_linearlayout);
        copyScreenText = findViewById(R.id.copy_screen_linearlayout);
        mAnalytics = FirebaseAnalytics.getInstance(this);
        back = findViewById(R.id.statusBack);
        view_options = findViewById(R.id.view_options);
        bottom_card = findViewById(R.id.bottom_card);
        // The back button goes through onBackPressed so that an open bottom card is closed first
        // instead of leaving the screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, InAppPurchase.class).putExtra("activity", "settings"));
            }
        });

        blogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://makers.example/blog/data-manager/"));
                startActivity(browserIntent);
            }
        });
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                // Asking the launcher to pin a widget needs API 26 or newer; older devices get a
                // toast with the manual steps instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ComponentName myProvider = new ComponentName(getApplicationContext(), WidgetProvider.class);
                        // Explicit broadcast to WidgetProvider with the update action; the system
                        // sends it once the user accepts the pin, so the provider can fill the new
                        // widget.
                        Intent pinnedWidgetCallbackIntent = new Intent(SettingsActivity.this, WidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                        // Even on API 26 or newer the launcher may not support pin requests, in
                        // which case the same manual-steps toast is shown.
                        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                            PendingIntent pendingIntent = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Android 12+ requires an explicit mutability flag on PendingIntents
                                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_MUTABLE);
                            } else {
                                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching
                                // PendingIntent and replaces its extras instead of creating a new
                                // one.
                                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            if (pendingIntent != null) {
                                try {
                                    // No preview extras are passed; the platform can throw
                                    // IllegalStateException, for example when the app is not in
                                    // the foreground, and then the tap is only logged.
                                    appWidgetManager.requestPinAppWidget(myProvider, null, pendingIntent);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "This option is not available for your device. So, Long press your Home Screen - > Select Widgets - > Long press App Usage Tracker", Toast.LENGTH_LONG).show();
                        }
                } else {
                    Toast.makeText(getApplicationContext(), "This option is not available for your device. So, Long press your Home Screen - > Select Widgets - > Long press App Usage Tracker", Toast.LENGTH_LONG).show();


                }

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("INVITE", "success");
                // Plain-text share of the store link; createChooser shows the app picker on every
                // tap instead of reusing a default app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                String app_url = "https://play.google.com/store/apps/details?id=com.app.usage.datamanager";
                intent.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(intent, "Share via"));

            }
        });
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating dialog layout follows the current dark_mode flag, so its look matches
                // the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                View v;
                if (sharedPreferences.getBoolean("dark_mode", false)) {

                    v = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dark_fragment_dialog, null);
                } else {
                    v = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.fragment_dialog, null);

                }
                final RatingBar ratingBar = v.findViewById(R.id.ratingbar);
                TextView cancel = v.findViewById(R.id.button_cancel);
                final TextView button_ok = v.findViewById(R.id.button_ok);
                builder.setView(v);
                final AlertDialog alertDialog1 = builder.create();
                ((InsetDrawable) alertDialog1.getWindow().getDecorView().getBackground()).setAlpha(0);
                alertDialog1.show();
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        numOfStars = ratingBar.getRating();
                        // OK is enabled and turned blue only once at least part of a star is
                        // chosen; a rating of zero disables it and dims it to 0.1 alpha.
                        if (numOfStars > 0) {
                            button_ok.setEnabled(true);
                            button_ok.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.blue_color));
                            button_ok.setAlpha(1);
                        } else {
                            button_ok.setEnabled(false);
                            button_ok.setAlpha(0.1f);
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog1.dismiss();

                    }
                });

                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog1.dismiss();
                        // Ratings below 4 only thank the user, for example 3.5 shows the thanks
                        // toast; 4 and above, such as 4 or 4.5, also open the store listing.
                        if (numOfStars < 4) {
                            Toast.makeText(getApplicationContext(), "Thanks for your valuable feedback", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), "Please rate us on Play store", Toast.LENGTH_SHORT).show();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.app.usage.datamanager"));
                            startActivity(browserIntent);

                        }
                        // The rating is pushed to MultivariateAPI on every OK, whichever branch
                        // ran above.
                        MultivariateAPI.getInstance().pushEvent("rating_from_dataUsageTracker", numOfStars);
                        // Only an exact 5.0 goes to rated_five_stars under the key rated; any
                        // other value, for example 4.5, goes to rating_data_usage_tracker under
                        // the key rating.
                        if (numOfStars == 5.0) {

                            Bundle params = new Bundle();
                            params.putFloat("rated", numOfStars);
                            mAnalytics.logEvent("rated_five_stars", params);
                            Log.e("event", "5 rating triggered");

                        } else {

                            Bundle params = new Bundle();

                            params.putFloat("rating", numOfStars);
                            mAnalytics.logEvent("rating_data_usage_tracker", params);
                            Log.e("event", "less than 5 rating triggered");

                        }

                    }
                });
            }
        });
        otherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the card and all its parents are visible, so a second
                // tap while the card is open does not replay the slide-in.
                if (!bottom_card.isShown())
                    showHideOptions(true);
            }
        });
        mode_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                View v;
                // The restart dialog uses the layout for the mode that is active now, before the
                // switch.
                if (sharedPreferences.getBoolean("dark_mode", false)) {

                    v = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dark_restart_dialog, null);
                } else {
                    v = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.restart_dialog, null);

                }

                TextView cancel = v.findViewById(R.id.button_cancel);
                TextView restart = v.findViewById(R.id.button_restart);
                builder.setView(v);
                final AlertDialog alertDialog1 = builder.create();

                ((InsetDrawable) alertDialog1.getWindow().getDecorView().getBackground()).setAlpha(0);
                // Not cancelable, so a back press or a tap outside does not close it; only the two
                // buttons do.
                alertDialog1.setCancelable(false);
                alertDialog1.show();
                restart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Flips the stored mode; apply updates the in-memory value at once and
                        // writes to disk in the background, and the restarted process reads the
                        // flag from storage in onCreate.
                        if (sharedPreferences.getBoolean("dark_mode", false)) {
                            sharedPreferences.edit().putBoolean("dark_mode", false).apply();
                        } else {
                            sharedPreferences.edit().putBoolean("dark_mode", true).apply();
                        }
                        alertDialog1.dismiss();
                        // Restarts on the main thread one second after the dialog is dismissed
                        // rather than at once.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // ProcessPhoenix ends this process and launches the app's default
                                // activity in a new one, so every screen is rebuilt with the new
                                // flag rather than only this one.
                                ProcessPhoenix.triggerRebirth(SettingsActivity.this);

                            }
                        },1000L);

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog1.dismiss();
                    }
                });
            }
        });
        // The dimming overlay closes the card when tapped outside it.
        view_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showHideOptions(false);
            }
        });
        appDilemma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is closed before the store opens, so it is hidden when the user comes
                // back.
                showHideOptions(false);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.appusage.monitor"));
                startActivity(browserIntent);
            }
        });
        copyScreenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideOptions(false);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ocr.paste.screen.text.image.copy_screen_text"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Plays two 200 ms animations together, a slide on the card and a fade on the overlay. On show
     * each view is made visible at the start so its entry can be seen; on hide it is set to GONE
     * only at the end, so it first animates out and then stops taking touches and layout space.
     */
    private void showHideOptions(boolean isShow) {


        YoYo.with((isShow) ? Techniques.SlideInUp : Techniques.SlideOutDown)
                .duration(200)
                .onStart(animator -> {
                    if (isShow) bottom_card.setVisibility(View.VISIBLE);
                })
                .onEnd(animator -> {
                    if (!isShow) bottom_card.setVisibility(View.GONE);
                })
                .playOn(bottom_card);
        YoYo.with((isShow) ? Techniques.FadeIn : Techniques.FadeOut)
                .duration(200)
                .onStart(animator -> {
                    if (isShow) view_options.setVisibility(View.VISIBLE);
                })
                .onEnd(animator -> {
                    if (!isShow) view_options.setVisibility(View.GONE);
                })
                .playOn(view_options);
    }

    /**
     * With the card open, back closes the card and keeps the screen; only when the card is not
     * shown does back finish the activity as usual.
     */
    @Override
    public void onBackPressed() {
        if (!bottom_card.isShown())
            super.onBackPressed();
        else
            showHideOptions(false);
    }

}
