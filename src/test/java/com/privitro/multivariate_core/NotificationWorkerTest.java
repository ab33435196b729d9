/*
 * Robolectric tests of the timer notification. setUp posts one through MVNotificationManager with
 * a one-minute timer, which also leaves a NotificationWorker job enqueued. The tests then run that
 * worker through the WorkManager test driver and check what remains, or fire the notification's
 * delete intent and check the dismiss event reaching a local EventServer. The order matters: the
 * notification and its job exist only after setUp, and runWorker expects the job still waiting.
 */
package com.privitro.multivariate_core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.app.usage.datamanager.ui.SplashScreen;
import com.privitro.multivariate_core.models.NotificationMessage;
import com.privitro.multivariate_core.notifications.MVNotificationManager;
import com.privitro.multivariate_core.server.EventServer;
import com.privitro.multivariate_core.service.NotificationWorker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The synchronous executor runs enqueued work on the calling thread, so the worker has
        // finished by the time its state is read.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // "7", "offer" and "spring" come back as the dismiss event's id, type and campaign;
        // "**Half** off" is the content, expected as "Half off" after the redraw.
        NotificationMessage msg = new NotificationMessage("Title", "Content", "Summary", null, null,
                "7", "offer", "spring", "**Half** off", "push", "app://offer");
        msg.setTimer(60_000L);
        MVNotificationManager.INSTANCE.showTimerNotification(msg);
    }

    private View view(RemoteViews views, int id) {
        // RemoteViews cannot be searched directly, so they are inflated into a throwaway parent
        // and the child is looked up there.
        return views.apply(app, new FrameLayout(app)).findViewById(id);
    }

    private WorkInfo runWorker() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        String tag = NotificationWorker.class.getName();
        // Takes the first job tagged with the worker's class name, the one setUp left enqueued.
        WorkInfo info = workManager.getWorkInfosByTag(tag).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        // Marks the initial delay as met, so the job runs now instead of when the timer ends; with
        // the synchronous executor it completes within this call.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        // Fetches fresh info, because the earlier object still holds the ENQUEUED state.
        return workManager.getWorkInfoById(info.getId()).get();
    }

    @Test
    public void timerNotificationIsRedrawnWithoutTimerWhenWorkerRuns() throws Exception {
        // 1029 is the id the timer notification is posted under.
        Notification shown = notifications.getNotification(1029);
        assertEquals(View.VISIBLE, view(shown.contentView, R.id.timer).getVisibility());
        assertEquals(View.VISIBLE, view(shown.bigContentView, R.id.timer).getVisibility());
        // The content intent opens SplashScreen, with the message's link as its data.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("app://offer", open.getDataString());

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().getState());
        Notification redrawn = notifications.getNotification(1029);
        // The redraw replaces the notification under 1029 instead of adding a second one.
        assertEquals(1, notifications.size());
        assertEquals(View.GONE, view(redrawn.contentView, R.id.timer).getVisibility());
        assertEquals(View.GONE, view(redrawn.bigContentView, R.id.timer).getVisibility());
        // The emphasis markers are stripped from the content text.
        assertEquals("Half off", ((TextView) view(redrawn.contentView, R.id.content)).getText().toString());
        assertEquals("app://offer", shadowOf(redrawn.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void dismissedNotificationIsNotRedrawn() throws Exception {
        // Cancelling first stands in for the user dismissing it; the worker must still succeed but
        // must not post it again.
        app.getSystemService(NotificationManager.class).cancel(1029);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().getState());
        assertNull(notifications.getNotification(1029));
    }

    @Test
    public void dismissIsReportedToServer() throws Exception {
        EventServer server = new EventServer(0);
        server.start();
        try {
            MultivariateAPI.SERVER_URL = server.getUrl();
            // Sends the delete intent as a swipe-away would, and idling the main looper delivers
            // it.
            notifications.getNotification(1029).deleteIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // The dismissed message's details are nested under "value".
            JSONObject value = new JSONObject(MultivariateApiTest.awaitEvent(server, "notification_dismissed").body)
                    .getJSONObject("value");
            assertEquals("7", value.getString("id"));
            assertEquals("offer", value.getString("type"));
            assertEquals("spring", value.getString("campaign"));
        } finally {
            server.stop();
        }
    }
}
