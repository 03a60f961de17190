package com.mivorio.dev554305.app760881;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

final class IntentHelper {
    static final String NAVIGATION_PAGE = "com.mivorio.dev554305.app760881.NAVIGATION_PAGE";

    private IntentHelper() {
    }

    /**
     * Opens the screen an app link names, mivorio://ScreenClass/page, handing the page path on as
     * the NAVIGATION_PAGE extra. False when the app has no such screen.
     */
    static boolean tryOpenUri(Activity activity, Uri uri) {
        try {
            Class<?> screen = Class.forName(activity.getPackageName() + "." + uri.getHost());
            Intent intent = new Intent(activity, screen);
            intent.putExtra(NAVIGATION_PAGE, uri.getPath());
            ActivityStarter.start(activity, intent);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Intent for an sms or smsto link: smsto writes to the number, sms views it. */
    static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Opens the URL in another app; ActivityNotFoundException goes to the caller. */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static boolean isWallpaperUnsupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
