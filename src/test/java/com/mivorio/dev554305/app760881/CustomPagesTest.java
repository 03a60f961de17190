package com.mivorio.dev554305.app760881;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomPagesTest {

    @Test
    public void homePageStartsThroughTheManifestAndLoadsItsAssetPage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Custompage590796.class.getName(), launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(Custompage590796.class, launch).setup().get();

        WebView webView = (WebView) home.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Custompage590796/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
