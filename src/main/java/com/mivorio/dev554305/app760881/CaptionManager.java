/*
 * Hands out one shared instance, created lazily under a class lock, that switches a caption view
 * between VISIBLE and GONE, so a hidden caption takes no layout space.
 */
package com.mivorio.dev554305.app760881;

import android.content.Context;
import android.view.View;

/** Shows or hides the caption of a photo page. */
public class CaptionManager {
    private static CaptionManager instance;

    public static synchronized CaptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionManager();
        }
        return instance;
    }

    public void showCaption(View caption, boolean visible) {
        caption.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
