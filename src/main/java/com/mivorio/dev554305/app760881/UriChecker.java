package com.mivorio.dev554305.app760881;

import android.net.Uri;

/**
 * Sorts the links a page follows: app links (mivorio://ScreenClass/page) open a screen of the app,
 * web and file URLs stay in the WebView.
 */
final class UriChecker {
    private UriChecker() {
    }

    static boolean isMivorioUri(Uri uri) {
        return "mivorio".equalsIgnoreCase(uri.getScheme());
    }

    /** True for http, https and file URLs, which the WebView loads itself. */
    static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /** Text of a URI as the failed_to_open_url message shows it. */
    static String getDisplayName(Uri uri) {
        return uri.toString();
    }

    /** Readable form of a displayed URI: percent-escapes decoded. */
    static String formatArg(String text) {
        return Uri.decode(text);
    }

    /** Dial URI of a tel: link, its number encoded once. */
    static Uri getTelUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }
}
