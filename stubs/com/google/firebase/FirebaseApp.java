// Stands in for Firebase's FirebaseApp (Google service, not rebuilt): keeps the app context the other Firebase stand-ins use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    // A new application (as each Robolectric test brings) gets a new default app.
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
