package com.mivorio.dev554305.app760881;

import android.net.Uri;

/** URIs that the pages hand to other apps. */
final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * URI for the intent of a tel, sms, mailto, geo, market or vnd.youtube link. The int that each
     * caller passes is kept as given and does not change the URI.
     */
    static Uri createUri(Uri uri, int code) {
        return uri;
    }

    /** URI opened outside the app for any other scheme: the scheme in lower case. */
    static Uri normalizeUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
