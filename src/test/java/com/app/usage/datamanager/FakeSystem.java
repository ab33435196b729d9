package com.app.usage.datamanager;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Process;
import android.os.UserManager;

import com.app.usage.datamanager.room.DatabaseClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part for the app: the network stats service (Robolectric publishes none) serving
 * per-app traffic, installed apps, an unlocked user, no Play Store and the usage-access app-op;
 * and a new database for each test.
 */
public final class FakeSystem {

    public static final int BROWSER_UID = 10123;
    public static final int VIDEO_UID = 10124;
    public static final String BROWSER = "com.example.browser";
    public static final String VIDEO = "com.example.video";
    public static final long MB = 1000 * 1000;

    private FakeSystem() {
    }

    /**
     * Every window (a day, or today so far) gets the same bytes received + sent: on mobile the
     * browser 150 MB + 20 MB, the video app 300 MB + 10 MB over two buckets, tethering 40 MB +
     * 10 MB; on Wi-Fi the browser 200 MB + 50 MB, the video app 900 MB + 30 MB.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        installApp(BROWSER, BROWSER_UID, "Browser");
        installApp(VIDEO, VIDEO_UID, "Video Player");
        INetworkStatsSession session = (INetworkStatsSession) Proxy.newProxyInstance(
                FakeSystem.class.getClassLoader(), new Class<?>[]{INetworkStatsSession.class},
                (proxy, method, args) -> method.getName().equals("getSummaryForAllUid")
                        ? stats(((NetworkTemplate) args[0]).getMatchRule() == NetworkTemplate.MATCH_WIFI)
                        : method.getName().equals("getTaggedSummaryForAllUid") ? new NetworkStats(0, 0) : null);
        INetworkStatsService service = (INetworkStatsService) Proxy.newProxyInstance(
                FakeSystem.class.getClassLoader(), new Class<?>[]{INetworkStatsService.class},
                (proxy, method, args) -> method.getName().startsWith("openSession") ? session : null);
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, service);
        shadowOf(app.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // No Play Store: its review service cannot be bound
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        // The database client is a process-wide singleton, and each test has a new application
        try {
            Field instance = DatabaseClient.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            DatabaseClient client = (DatabaseClient) instance.get(null);
            if (client != null) {
                client.getAppDatabase().close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void installApp(String packageName, int uid, String label) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).installPackage(info);
        shadowOf(packageManager).setPackagesForUid(uid, packageName);
    }

    private static NetworkStats stats(boolean wifi) {
        NetworkStats stats = new NetworkStats(0, 4);
        if (wifi) {
            stats.insertEntry("wlan0", BROWSER_UID, 0, 0, 200 * MB, 1, 50 * MB, 1, 0);
            stats.insertEntry("wlan0", VIDEO_UID, 0, 0, 900 * MB, 1, 30 * MB, 1, 0);
        } else {
            stats.insertEntry("rmnet0", BROWSER_UID, 0, 0, 150 * MB, 1, 20 * MB, 1, 0);
            stats.insertEntry("rmnet0", VIDEO_UID, 0, 0, 200 * MB, 1, 10 * MB, 1, 0);
            stats.insertEntry("rmnet0", VIDEO_UID, 1, 0, 100 * MB, 1, 0, 1, 0);
            stats.insertEntry("rmnet0", NetworkStats.UID_TETHERING, 0, 0, 40 * MB, 1, 10 * MB, 1, 0);
        }
        return stats;
    }

    /** Sets the usage-access app-op as the user's choice in the settings screen would. */
    public static void setUsageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }
}
