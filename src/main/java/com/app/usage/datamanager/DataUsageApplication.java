package com.app.usage.datamanager;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.privitro.multivariate_core.MultivariateAPI;

/**
 * Sets up what must exist before any screen: Firebase and the multivariate SDK.
 */
public class DataUsageApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        MultivariateAPI.init(this);
    }
}
