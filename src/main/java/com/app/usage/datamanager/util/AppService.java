package com.app.usage.datamanager.util;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.app.usage.datamanager.ui.SplashScreen;

/**
 * Opens the usage access settings and waits there for the user to grant access, then brings
 * SplashScreen back and stops.
 */
public class AppService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    // Checks once a second, the same check as SplashScreen.hasPermission.
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                startActivity(new Intent(AppService.this, SplashScreen.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                stopSelf();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "service_action_check".equals(intent.getStringExtra("service_action"))) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // A second start restarts the wait instead of running two checks.
            handler.removeCallbacks(check);
            handler.postDelayed(check, 1000);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
