/*
 * Stand-in for the ad network's banner, which is not part of this project: it shows no ad and
 * leaves the banner's layout empty, so the screens run without the network.
 */
package com.mivorio.dev554305.app760881;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
    private AdBanner() {
    }

    public static void load(Activity activity, LinearLayout layout, String adUnitId) {
    }
}
