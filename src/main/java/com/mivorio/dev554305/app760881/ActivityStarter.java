/*
 * Starts the given intent from the given activity through one static call.
 */
package com.mivorio.dev554305.app760881;

import android.app.Activity;
import android.content.Intent;

final class ActivityStarter {
    private ActivityStarter() {
    }

    static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
