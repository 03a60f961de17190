package com.mivorio.dev554305.app760881;

import android.app.Activity;
import android.content.Intent;

/** The "set as" chooser and the system wallpaper picker that stands in for it. */
final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** True when an app takes an image through the "set as" chooser. */
    static boolean usesChooser() {
        return hasActivity(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when the system wallpaper picker can be shown instead of the "set as" chooser. */
    static boolean hasFallbackChooser() {
        return hasActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    static void showFallbackChooser(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean hasActivity(Intent intent) {
        return !MivorioApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
