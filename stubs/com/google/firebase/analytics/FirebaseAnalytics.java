// Stands in for Firebase Analytics (Google service, not rebuilt): keeps the logged events and user properties in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records logged events and user properties only in this process's memory and sends nothing,
 * unlike Firebase Analytics; the test getters return copies, so callers cannot change what was
 * recorded.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    // One id per install, kept in the app's preferences.
    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
    }

    // For tests: what was logged, in order, and the user properties set.
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
