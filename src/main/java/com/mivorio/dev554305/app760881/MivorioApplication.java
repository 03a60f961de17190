/*
 * Stores the application context in a static field during onCreate so code without a Context can
 * reach it; before that, getAppContext returns null.
 */
package com.mivorio.dev554305.app760881;

import android.app.Application;
import android.content.Context;

public class MivorioApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
