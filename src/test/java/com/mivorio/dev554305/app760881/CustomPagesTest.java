/*
 * Runs each of the five page activities under Robolectric and checks the behaviour they share:
 * which asset page the WebView loads, the NAVIGATION_PAGE extra and its path guard, restoring
 * WebView history, how links and downloads go to other apps or to toasts, the refresh item's
 * progress view, Back and Up navigation, and refused location prompts. Each test builds fresh
 * activities with start, which sets the same extra that IntentHelper.tryOpenUri sets. Most tests
 * loop over PAGES and put the link or page name into assertion messages, so a failure names its
 * case.
 */
package com.mivorio.dev554305.app760881;

import static com.mivorio.dev554305.app760881.ScreenActions.installActivityFor;
import static com.mivorio.dev554305.app760881.ScreenActions.navigateUp;
import static com.mivorio.dev554305.app760881.ScreenActions.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPagesTest {
    /**
     * Same string as IntentHelper.NAVIGATION_PAGE; the extra checks fail if the two differ.
     */
    private static final String NAVIGATION_PAGE = "com.mivorio.dev554305.app760881.NAVIGATION_PAGE";
    /**
     * Custompage590796 is the home page: the launcher test expects it and the Up test expects no
     * Up on it.
     */
    private static final List<Class<? extends MivorioActivity>> PAGES = Arrays.asList(
            Custompage590796.class, Custompage590799.class, Custompage590802.class,
            Custompage590805.class, Custompage590806.class);

    /**
     * A null navigationPage leaves the extra out, which exercises the default index.html; setup()
     * takes the activity through create, start and resume.
     */
    private static ActivityController<? extends MivorioActivity> start(Class<? extends MivorioActivity> page, String navigationPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        if (navigationPage != null) {
            intent.putExtra(NAVIGATION_PAGE, navigationPage);
        }
        return Robolectric.buildActivity(page, intent).setup();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webView1);
    }

    private static String loadedUrl(Activity page) {
        // Reads what the shadow recorded as last loaded, not what a real WebView displays.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    private static String folder(Class<?> page) {
        return "file:///android_asset/" + page.getSimpleName();
    }

    @Test
    public void homePageStartsThroughTheManifestAndLoadsItsAssetPage() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this fails if another activity becomes
        // the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Custompage590796.class.getName(), launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(Custompage590796.class, launch).setup().get();

        assertEquals("file:///android_asset/Custompage590796/index.html", loadedUrl(home));
    }

    @Test
    public void eachPageLoadsItsDefaultPageOrTheNavigationPage() {
        for (Class<? extends MivorioActivity> page : PAGES) {
            assertEquals(folder(page) + "/index.html", loadedUrl(start(page, null).get()));
            // The extra is appended to the page's folder: "/page2.html" gives folder +
            // "/page2.html".
            assertEquals(folder(page) + "/page2.html", loadedUrl(start(page, "/page2.html").get()));
        }
    }

    @Test
    public void guardedPagesRefuseAPathThatClimbsOutOfTheirFolder() {
        // Three escapes are tried, a plain "..", backslashes encoded as %5C and dots encoded as
        // %2e; each must fall back to the page's own index.html instead of reaching another
        // folder.
        assertEquals(folder(Custompage590796.class) + "/index.html",
                loadedUrl(start(Custompage590796.class, "/../Custompage590799/index.html").get()));
        assertEquals(folder(Custompage590796.class) + "/index.html",
                loadedUrl(start(Custompage590796.class, "/a%5C..%5Cb.html").get()));
        assertEquals(folder(Custompage590805.class) + "/index.html",
                loadedUrl(start(Custompage590805.class, "/%2e%2e/Custompage590799/index.html").get()));
    }

    @Test
    public void recreatedPageRestoresItsWebViewHistory() {
        for (Class<? extends MivorioActivity> page : PAGES) {
            ActivityController<? extends MivorioActivity> controller = start(page, null);
            shadowOf(webView(controller.get())).pushEntryToHistory(folder(page) + "/index.html");
            shadowOf(webView(controller.get())).pushEntryToHistory(folder(page) + "/page2.html");

            Bundle state = new Bundle();
            controller.saveInstanceState(state);
            // The view hierarchy bundle is where the WebView's state travels through recreation.
            assertNotNull(page.getSimpleName(), state.getBundle("android:viewHierarchyState"));
            controller.recreate();

            WebView restored = webView(controller.get());
            // After recreate the restored WebView shows page2.html with index.html still behind
            // it, so canGoBack is true.
            assertEquals(folder(page) + "/page2.html", shadowOf(restored).getLastLoadedUrl());
            assertTrue(restored.canGoBack());
        }
    }

    private static boolean follow(Activity page, String url) {
        WebView view = webView(page);
        // Calls the page's WebViewClient directly: true means the page dealt with the link itself,
        // false means the WebView loads it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void linksAreRoutedTheSameWayOnEveryPage() {
        String[][] opened = {
                // link, action of the started intent, its data
                {"tel:555%20123", Intent.ACTION_DIAL, "tel:555%20123"},
                {"mailto:ana@example.com", Intent.ACTION_VIEW, "mailto:ana@example.com"},
                {"geo:40.4,-3.7?q=Madrid", Intent.ACTION_VIEW, "geo:40.4,-3.7?q=Madrid"},
                {"market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example"},
                {"vnd.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123"},
                {"WhatsApp://send?text=hola", Intent.ACTION_VIEW, "whatsapp://send?text=hola"},
        };
        for (Class<? extends MivorioActivity> page : PAGES) {
            Activity activity = start(page, null).get();
            for (String[] link : opened) {
                assertTrue(link[0], follow(activity, link[0]));
                Intent started = nextStarted();
                assertEquals(link[0], link[1], started.getAction());
                assertEquals(link[0], link[2], started.getDataString());
            }

            // The host names the screen class and the path becomes the extra, here "/page2.html".
            assertTrue(follow(activity, "mivorio://Custompage590799/page2.html"));
            Intent screen = nextStarted();
            assertEquals(Custompage590799.class.getName(), screen.getComponent().getClassName());
            assertEquals("/page2.html", screen.getStringExtra(NAVIGATION_PAGE));

            // Web URLs and the page's own asset files return false so the WebView loads them in
            // place.
            for (String url : new String[] {"http://example.com/", "https://example.com/a", folder(page) + "/page2.html"}) {
                assertFalse(url, follow(activity, url));
            }
            // An empty URL is reported as handled yet starts nothing, so nextStarted gives null.
            assertTrue(follow(activity, ""));
            assertNull(page.getSimpleName(), nextStarted());
        }
    }

    @Test
    public void linksThatNoAppTakesShowTheirToast() {
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so each link reaches its not-found branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Context context = RuntimeEnvironment.getApplication();
        String[][] refused = {
                {"tel:555", context.getString(R.string.dialer_not_available)},
                {"mailto:ana@example.com", context.getString(R.string.no_email_clients_configured)},
                {"geo:40.4,-3.7", context.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=com.example", context.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc123", context.getString(R.string.no_app_found_to_open_url)},
                {"mivorio://NoSuchScreen/page2.html", context.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen/page2.html")},
                {"whatsapp://send", context.getString(R.string.no_app_found_to_open_url)},
        };
        for (Class<? extends MivorioActivity> page : PAGES) {
            Activity activity = start(page, null).get();
            for (String[] link : refused) {
                // Counting before each link shows that exactly one toast belongs to it.
                int toasts = ShadowToast.shownToastCount();
                assertTrue(link[0], follow(activity, link[0]));
                assertEquals(link[0], toasts + 1, ShadowToast.shownToastCount());
                assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void downloadOpensAViewerForItsTypeElseTheUrlElseSaysNoAppFound() {
        String url = "https://example.com/piropos.pdf";
        // First case: no app resolves anything, so the download ends in the
        // no_app_found_to_open_url toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends MivorioActivity> page : PAGES) {
            int toasts = ShadowToast.shownToastCount();
            shadowOf(webView(start(page, null).get())).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
            assertEquals(page.getSimpleName(), toasts + 1, ShadowToast.shownToastCount());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        }
        for (Class<? extends MivorioActivity> page : PAGES) {
            // Second case: every intent resolves, so a viewer for the MIME type is started with
            // the URL as data.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            Activity activity = start(page, null).get();
            shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
            Intent viewer = nextStarted();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(url, viewer.getDataString());
            assertEquals("application/pdf", viewer.getType());

            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // A browser takes https links, but no app views PDF files.
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addDataScheme("https");
            installActivityFor(links);
            // Third case: only https links resolve, so the URL is opened without a type once the
            // typed viewer fails.
            shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
            Intent opened = nextStarted();
            assertEquals(url, opened.getDataString());
            assertNull(opened.getType());
        }
    }

    @Test
    public void refreshReloadsAndShowsItsProgressViewWhileAPageLoads() {
        for (Class<? extends MivorioActivity> page : PAGES) {
            Activity activity = start(page, null).get();
            // Running the main looper first lets the toolbar menu exist before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            WebView view = webView(activity);
            WebViewClient client = shadowOf(view).getWebViewClient();

            // The refresh item calls reload on the WebView exactly once.
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.refresh, 0));
            assertEquals(1, shadowOf(view).getReloadInvocations());

            client.onPageStarted(view, folder(page) + "/index.html", null);
            // onPageStarted expands the refresh item's action view, and onPageFinished collapses
            // it.
            assertTrue(toolbar.getMenu().findItem(R.id.refresh).isActionViewExpanded());
            client.onPageFinished(view, folder(page) + "/index.html");
            assertFalse(toolbar.getMenu().findItem(R.id.refresh).isActionViewExpanded());

            // The menu is built again while a page loads: the new item starts expanded.
            client.onPageStarted(view, folder(page) + "/page2.html", null);
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            MenuItem rebuilt = toolbar.getMenu().findItem(R.id.refresh);
            // A menu rebuilt while a page is still loading must start with the item expanded, so
            // the load state is kept outside the menu item.
            assertTrue(rebuilt.isActionViewExpanded());
        }
    }

    @Test
    public void backWalksTheWebViewHistoryBeforeLeavingThePage() {
        for (Class<? extends MivorioActivity> page : PAGES) {
            Activity activity = start(page, null).get();
            WebView view = webView(activity);
            shadowOf(view).pushEntryToHistory(folder(page) + "/index.html");
            shadowOf(view).pushEntryToHistory(folder(page) + "/page2.html");

            // The first Back steps the WebView history from page2 to index; the second, with no
            // history left, finishes the activity.
            pressBack(activity);
            assertEquals(folder(page) + "/index.html", view.getUrl());
            assertFalse(activity.isFinishing());

            pressBack(activity);
            assertTrue(activity.isFinishing());
        }
    }

    private static void pressBack(Activity activity) {
        // DOWN and UP are both sent, as for a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void upShowsOnEveryPageButTheHomePageAndLeadsHome() {
        for (Class<? extends MivorioActivity> page : PAGES) {
            MivorioActivity activity = start(page, null).get();
            // DISPLAY_HOME_AS_UP is a bit in the action bar's display options.
            boolean up = (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
            assertEquals(page.getSimpleName(), page != Custompage590796.class, up);
            if (up) {
                navigateUp(activity);
                Intent home = nextStarted();
                assertEquals(Custompage590796.class.getName(), home.getComponent().getClassName());
                // CLEAR_TOP makes Up return to an existing home page instead of stacking a new
                // one.
                assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
        }
    }

    @Test
    public void aPagesRequestForTheLocationIsDenied() {
        for (Class<? extends MivorioActivity> page : PAGES) {
            Activity activity = start(page, null).get();
            // The anonymous callback can only write through an array: slot 0 records that invoke
            // ran, slot 1 holds the allow flag.
            final boolean[] answer = new boolean[2];
            GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    answer[0] = true;
                    answer[1] = allow;
                }
            };
            shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
            assertTrue(answer[0]);
            assertFalse(answer[1]);
            // The page answers the prompt itself and asks for no runtime permission.
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
    }
}
