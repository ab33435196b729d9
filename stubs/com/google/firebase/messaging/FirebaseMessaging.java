// Stands in for Firebase Cloud Messaging (Google service, not rebuilt): a push token made once per install.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    // Kept in the app's preferences: the same token until the app's data is cleared.
    public synchronized Task<String> getToken() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // Shaped like a real token: a 22-char install id, ":APA91b", 134 chars; 163 in all.
            token = random(16) + ":APA91b" + random(100);
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
