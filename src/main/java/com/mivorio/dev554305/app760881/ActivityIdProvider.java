package com.mivorio.dev554305.app760881;

import android.app.Activity;
import android.content.pm.PackageManager;

final class ActivityIdProvider {
    private ActivityIdProvider() {
    }

    /** The theme resource the manifest gives the activity, or the application's theme. */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
