package com.app.usage.datamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.app.usage.datamanager.util.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would and plays the system's part: it grants usage access when
 * the app asks for it and serves per-app traffic (FakeSystem). It follows the app to each
 * screen that it opens and saves a picture of each under target/screens/.
 * Run: mvn test -Dtest=Launch (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launch {

    private int pictures = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeSystem.install();
        FakeSystem.setUsageAccess(AppOpsManager.MODE_DEFAULT);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(screen(launcher), launcher).setup().get();
        idle(Duration.ofMillis(100));
        picture(splash);

        // The app asks for usage access
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            picture(dialog.getWindow().getDecorView(), "permission-dialog");
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(Duration.ofMillis(100));
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(AppService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            // The user turns usage access on in the settings screen
            FakeSystem.setUsageAccess(AppOpsManager.MODE_ALLOWED);
            idle(Duration.ofSeconds(2));
            Intent back = shadowOf(app).getNextStartedActivity();
            assertNotNull("the app came back after access was granted", back);
            splash = Robolectric.buildActivity(screen(back), back).setup().get();
            picture(splash);
        }

        // Follows the app from screen to screen
        Activity current = splash;
        for (int i = 0; i < 10; i++) {
            Intent next = waitForNextActivity(current);
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            current = Robolectric.buildActivity(screen(next), next).setup().get();
            for (int settle = 0; settle < 20; settle++) {
                // animations, and icons that Glide loads in the background
                Thread.sleep(50);
                idle(Duration.ofMillis(200));
            }
            picture(current);
        }
    }

    private static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Waits for the app's background work and timers until it starts another screen. */
    private Intent waitForNextActivity(Activity current) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }
        return null;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void picture(Activity activity) throws IOException {
        picture(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void picture(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fades and animations start at the first drawing: draw, let them run, draw again
        root.draw(new Canvas(bitmap));
        idle(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++pictures, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
