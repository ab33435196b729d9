package com.app.usage.datamanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.app.usage.datamanager.R;
import com.app.usage.datamanager.room.DatabaseClient;
import com.app.usage.datamanager.room.UsageDao;
import com.app.usage.datamanager.ui.SplashScreen;

import java.util.Calendar;

/**
 * Home screen widget with today's mobile and Wi-Fi usage from the database. Tapping it opens the
 * app.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * SettingsActivity's pin callback carries the new widget's id alone (EXTRA_APPWIDGET_ID),
     * which AppWidgetProvider does not read, so that widget is updated here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnight = calendar.getTimeInMillis();

        // The totals are as of the last time SplashScreen filled the database. A day with no rows
        // gives null, shown as 0.
        UsageDao usageDao = DatabaseClient.getInstance(context).getAppDatabase().usageDao();
        Long mobile = usageDao.getTotalusage(midnight, now, "mobile_data");
        Long wifi = usageDao.getTotalusage(midnight, now, "wifi");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreen.class), PendingIntent.FLAG_IMMUTABLE);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setTextViewText(R.id.widget_mobile_usage, Formatter.formatFileSize(context, mobile == null ? 0 : mobile));
            views.setTextViewText(R.id.widget_wifi_usage, Formatter.formatFileSize(context, wifi == null ? 0 : wifi));
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
