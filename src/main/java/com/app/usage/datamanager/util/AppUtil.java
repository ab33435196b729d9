package com.app.usage.datamanager.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Small helpers for the usage screens.
 */
public class AppUtil {

    /**
     * The installed app's icon, or the platform's default app icon for a null or unknown package
     * (such as the tethering row).
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageName != null) {
            try {
                return packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // Falls through to the default icon.
            }
        }
        return packageManager.getDefaultActivityIcon();
    }
}
