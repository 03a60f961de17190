/*
 * Shows one web page in a WebView inside the app's toolbar activity. The page is chosen from an
 * asset named by an intent extra, else the saved WebView history, else a default address from
 * resources. onCreate configures the WebView and attaches two inner clients: PageChromeClient
 * answers storage quota and geolocation prompts, and PageViewClient decides for each navigation
 * whether the WebView loads it or an outside app is launched through an intent. The activity and
 * the clients share state: pageLoading and refreshMenuItem drive the refresh item's loading
 * indicator, and pendingLocationCallback with pendingLocationOrigin carry a geolocation prompt
 * across the runtime permission request until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev554305.app760881;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivorio.dev554305.app760881.ads.AdUnitIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage590802 extends MivorioActivity
{
    /**
     * Assigned in onCreate from R.id.webView1 and then used by the lifecycle, key and menu
     * handlers below.
     */
    WebView webView;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why
     * showLoadingState and onPageFinished check it before use.
     */
    MenuItem refreshMenuItem;
    /**
     * Request code shared by both requestPermissions calls in PageChromeClient and matched in
     * onRequestPermissionsResult.
     */
    private final static int PERMISSIONS_REQ_LOCATION = 1;
    /**
     * Both location permissions are requested together, and a grant counts only if every entry in
     * the result is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * -1 means not yet resolved, and onCreate fills it from ActivityIdProvider only while it still
     * holds that value.
     */
    int themeId = -1;
    private int optionsMenuState = -1;
    /**
     * While true, every URI not matched by an earlier scheme branch in handleUrlOverride goes to
     * the custom-scheme branch, so the sms, webkit asset and about:blank branches are reached only
     * when it is false.
     */
    private boolean handleCustomSchemes = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
     * indicator for a load that began before the menu was built.
     */
    private boolean pageLoading = false;
    /**
     * When false, PageChromeClient denies every geolocation prompt at once and onCreate leaves
     * WebView geolocation off.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate,
     * while the on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomControlsEnabled = true;
    /**
     * These two hold one geolocation prompt that waits on the permission dialog; they are set
     * together in onGeolocationPermissionsShowPrompt and answered and cleared together in
     * onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentActivityChecker parentChecker = new ParentActivityChecker();

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so the page-load callbacks can expand and collapse this item as a loading
        // indicator.
        refreshMenuItem = menu.findItem(R.id.refresh);

        // A page may already be loading when the menu is created late; onPageStarted found no item
        // to expand then, so the state is shown now.
        if (pageLoading) {
            showLoadingState();
        }

        return super.onCreateOptionsMenu( menu);
    }

    /**
     * Expands the refresh item's action view to show loading, and does nothing before the options
     * menu exists.
     */
    protected final void showLoadingState()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; a null WebView, a
     * missing method or an exception from the call all make it return quietly and leave the
     * WebView as it was.
     */
    private void invokeWebViewMethod(String name)
    {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                return;
            } catch (IllegalAccessException e) {
                return;
            } catch (InvocationTargetException e) {
                return;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (themeId == -1) {
            themeId = ActivityIdProvider.getThemeId(this);
        }
        setToolbarTitle(R.string.Custompage590802_activity_title);

        // Must run before CookieSyncManager.getInstance() is used in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data directory, giving a path like
        // /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and the third-party cookie setting exist only from Lollipop (API 21),
        // hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only on versions above ECLAIR_MR1 (API 7).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);
        // Downloads are handed to another app instead of being saved by the WebView.
        webView.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength)
            {
                // The server's MIME type is kept so the system picks an app that handles that
                // type.
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                    Custompage590802.this.startActivity(myIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    // If no app claims the URL with that type, it is retried as a plain URL, and
                    // only if that also finds nothing is a toast shown.
                    try
                    {
                        IntentHelper.openUrl(webView.getContext(), url);
                    }
                    catch (ActivityNotFoundException notFound)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // A non-empty NAVIGATION_PAGE extra wins, then the saved WebView state, then the default
        // URL from resources.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev554305.app760881.NAVIGATION_PAGE");
        }
        boolean loaded = false;
        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/" + "Custompage590802" + navigationPage;
            webView.loadUrl(url);
            loaded = true;
        }
        if (!loaded) {
            if (savedInstanceState != null) {
                // Restores the history stored by onSaveInstanceState, so a recreated activity
                // returns to the page it showed.
                webView.restoreState(savedInstanceState);
            } else {
                // The default address comes from a string resource and is used only on a fresh
                // start without a navigation extra.
                webView.loadUrl(getString(R.string.Custompage590802_webview_content));
            }
        }

        // Puts the content banner into contentAdLayout, and onDelayedAdLoad repeats this for the
        // same layout.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage590802_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    protected boolean isDetailActivity() { return false; }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the WebView's back/forward list in the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Called by name through reflection, so any failure in the WebView's onPause is swallowed
        // instead of ending the pause.
        invokeWebViewMethod("onPause");

        // Cookie syncing stops while the activity is in the background and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView history, and the key reaches the superclass only when there
        // is no earlier page.
        if(( keyCode == KeyEvent.KEYCODE_BACK)&& this.webView.canGoBack())
        {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh:
                // Refresh reloads the current page, and onPageStarted then shows the loading
                // indicator again.
                if (this.webView != null) {
                    this.webView.reload();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDelayedAdLoad ()
    {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public String[] getParentClassNamesArray ()
    {
        // Parent candidates come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled ()
    {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only location results with a pending prompt are handled here, and every other case goes
        // to the superclass.
        switch (requestCode) {
            case PERMISSIONS_REQ_LOCATION:
                if (this.pendingLocationCallback != null && this.pendingLocationOrigin != null) {
                    boolean allPermissionsGranted = true;
                    // An empty result array counts as denied, and otherwise a single non-granted
                    // entry denies the whole request.
                    if (grantResults.length > 0) {
                        for (int res : grantResults) {
                            if (res != PackageManager.PERMISSION_GRANTED) {
                                allPermissionsGranted = false;
                                break;
                            }
                        }
                    } else {
                        allPermissionsGranted = false;
                    }
                    // The third argument false tells the WebView not to remember the decision, so
                    // the page asks again next time.
                    this.pendingLocationCallback.invoke(this.pendingLocationOrigin, allPermissionsGranted, false);
                    // With both fields cleared, a later result with this code and nothing pending
                    // falls through to the superclass.
                    this.pendingLocationCallback = null;
                    this.pendingLocationOrigin = null;
                    break;
                }
                // No pending location request: falls through to the default handling
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Answers storage quota growth and geolocation prompts coming from the page.
     */
    private final class PageChromeClient extends WebChromeClient
    {
        /**
         * With an estimated size of 5,000,000 bytes the new quota is 10,000,000, and currentQuota
         * and totalUsedQuota play no part.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
        long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated size
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        /**
         * The prompt is answered at once when the flag is off or both permissions are held;
         * otherwise the callback and origin are stored and the user is asked, with a rationale
         * dialog first when Android says one should be shown.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (!geolocationEnabled) {
                // Location requests are disabled
                callback.invoke(origin, false, false);
                return;
            }
            int fineLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage590802.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage590802.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both fine and coarse must be held, so having only one still leads to a request.
            if (fineLocationPermission == PackageManager.PERMISSION_GRANTED
                && coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                // Location permission has already been granted
                callback.invoke(origin, true, false);
                return;
            }
            // Saved before any dialog or request so the dialog buttons or
            // onRequestPermissionsResult can answer this same prompt later.
            pendingLocationCallback = callback;
            pendingLocationOrigin = origin;
            boolean showMessage = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage590802.this, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(Custompage590802.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Do we need to show rationale?
                showMessage = true;
            }
            if (showMessage) {
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Accepting only starts the system request, and the answer arrives in
                            // onRequestPermissionsResult.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button
                                ActivityCompat.requestPermissions(Custompage590802.this, locationPermissions, PERMISSIONS_REQ_LOCATION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                break;
                        }
                    }
                };
                // Dismissing the dialog without a button, such as with Back, denies the prompt
                // just like the negative button.
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Do not grant location permission
                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage590802.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .setOnCancelListener(onCancelListener);
                android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                return;
            }
            // No rationale is needed, so the request goes straight out and
            // onRequestPermissionsResult completes the prompt.
            ActivityCompat.requestPermissions(Custompage590802.this, locationPermissions, PERMISSIONS_REQ_LOCATION);
        }
    }

    /**
     * Chooses for each navigation whether the WebView loads it or an outside app handles it, and
     * remembers the last address acted on.
     */
    private final class PageViewClient extends WebViewClient
    {
        /**
         * The about:blank branch of handleUrlOverride replays this value.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }

        /**
         * lastUrl is recorded before the launch so it is kept even if the launch fails; any
         * exception gives false and, when resFailed is a nonzero string id, a toast with that
         * message.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int resFailed)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
            } catch (Exception e) {
                if (resFailed != 0) {
                    Toast.makeText(getApplicationContext(), resFailed,
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        /**
         * Unlike launchIntentWithFallback, the intent is built by IntentHelper.createIntent from
         * the URI and its scheme, and a failure always shows the generic no-app toast.
         */
        private boolean launchUriIntent(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Returns true when this client took care of the URI (launched an app, showed a toast or
         * loaded something else), so the WebView must not load it, and false to let the WebView
         * load it. Branches are tried in order, so a scheme matched early never reaches the
         * custom-scheme branch.
         */
        private boolean handleUrlOverride(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // URIs accepted by UriChecker.isMivorioUri are opened inside the app by IntentHelper,
            // a failure only shows a toast, and the WebView never loads them.
            if (UriChecker.isMivorioUri(uri)) {
                boolean opened = IntentHelper.tryOpenUri(Custompage590802.this, uri);
                if (!opened) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is converted by UriChecker.getTelUri and passed through
                // IntentFactory.createUri before ACTION_DIAL opens the dialer.
                Uri updatedUri = IntentFactory.createUri(UriChecker.getTelUri(uri), 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, updatedUri, R.string.dialer_not_available);
            } else if (!handleCustomSchemes && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                Uri updatedUri = IntentFactory.createUri(uri, 5432);
                launchUriIntent(updatedUri, scheme);
            } else if ("mailto".equals(scheme)) {
                Uri updatedUri = IntentFactory.createUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, updatedUri, R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                Uri updatedUri = IntentFactory.createUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, updatedUri, R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                Uri updatedUri = IntentFactory.createUri(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, updatedUri, R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                Uri updatedUri = IntentFactory.createUri(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, updatedUri, R.string.no_app_found_to_open_url);
            } else if (handleCustomSchemes) {
                String newAddress = "";
                Uri updatedUri = null;
                try
                {
                    boolean androidMode = true;
                    if (UriChecker.isWebUri(uri)) {
                        androidMode = false;
                    }
                    if (!androidMode) {
                        lastUrl = uriString;
                        return false;
                    }
                    // If normalizeUri or openUrl throws anything other than
                    // ActivityNotFoundException, the catch below picks its message from how far
                    // this got.
                    updatedUri = IntentFactory.normalizeUri(uri);
                    newAddress = updatedUri.toString();
                    try
                    {
                        IntentHelper.openUrl(view.getContext(), newAddress);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newAddress;
                    return true;
                } catch (Exception e) {
                    // Report the link that could not be opened
                    if (UriChecker.isWebUri(uri)) {
                        String displayUrl = UriChecker.formatArg(UriChecker.getDisplayName(uri));
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayUrl),
                                Toast.LENGTH_SHORT).show();
                    } else if (updatedUri != null) {
                        // updatedUri is non-null only after normalization succeeded, so here the
                        // normalized address is shown and kept as lastUrl.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.getDisplayName(updatedUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = newAddress;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)),
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uriString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                // This asset address is left for the WebView to load itself.
                return false;
            } else if ("about:blank".equalsIgnoreCase(uriString)) {
                // about:blank is replaced by the last remembered URL: an app-handled scheme is
                // dispatched again through handleUrlOverride, anything else is loaded into the
                // WebView, and the blank page itself is not shown.
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String urlScheme = lastUri.getScheme();
                    boolean uriOverride = (("mivorio".equals(urlScheme))
                            || ("tel".equals(urlScheme)) || ("mailto".equals(urlScheme)) || ("geo".equals(urlScheme))
                            || ("market".equals(urlScheme)) || ("vnd.youtube".equals(urlScheme))
                            || ("sms".equals(urlScheme)) || ("smsto".equals(urlScheme)));
                    if (uriOverride) {
                        handleUrlOverride(view, lastUri);
                        return true;
                    }
                }
                view.loadUrl(lastUrl);
                return true;
            } else {
                // Any other URI is loaded by the WebView and remembered.
                lastUrl = uriString;
                return false;
            }
            // The tel, sms, mailto, geo, market and vnd.youtube branches end here, consuming the
            // navigation whether or not an app was launched.
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // API 24+ entry point; both overloads share handleUrlOverride, so URLs are handled the
            // same way on every version.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed without loading and is stored as lastUrl.
            if ((url == null) || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);

            return handleUrlOverride(view, uri);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears the flag and collapses the refresh item, ending the indicator that
            // onPageStarted showed.
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Flushes the cookies gathered during the load to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted (
        WebView view,
        String url,
        Bitmap favicon
        )
        {
            pageLoading = true;
            showLoadingState();
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Returning super's result lets the WebView fetch every resource itself.
            return super.shouldInterceptRequest(view, url);
        }
    }
}
