/*
 * Hosts a WebView that shows a bundled asset page chosen by an intent extra, else the saved
 * WebView state, else a default URL from resources. ChromeClient answers geolocation prompts
 * against the runtime location permissions. While those are being requested, it parks the WebView
 * callback and origin in fields until onRequestPermissionsResult, with request code 1, resolves
 * them. PageClient keeps the loading flag and the refresh action view in step with page loads. It
 * sends every navigation through handleUri, which hands special schemes to other apps and records
 * lastUrl so an about:blank navigation can replay the previous target. Lifecycle callbacks forward
 * pause and resume to the WebView and start or stop cookie syncing.
 */
package com.mivorio.dev554305.app760881;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Custompage590796 extends MivorioActivity {
    /**
     * Requested together with request code 1, the code that onRequestPermissionsResult treats as
     * the geolocation request.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so one checker serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static ParentActivityChecker parentChecker = new ParentActivityChecker();
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate asks ActivityIdProvider only while it is still -1, so a
     * value set earlier is kept.
     */
    int themeId = -1;
    private int pageIndex = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUri and fall into generic
     * handling. Any other URI matching no scheme branch is then opened outside the WebView unless
     * it is a web URI. When false, unmatched URIs reach the asset and about:blank checks instead.
     */
    private boolean genericIntentHandling = true;
    /**
     * Written by PageClient when a page starts or finishes, and read by onCreateOptionsMenu so a
     * menu built mid-load still shows the indicator.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
     * once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Both must be non-null for onRequestPermissionsResult to answer the page; otherwise the
     * result goes to the superclass.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and invokes it, so a name absent on the
     * running platform is simply skipped. Lookup and invocation failures are swallowed, and
     * nothing happens while webView is still null.
     */
    @SuppressWarnings("deprecation")
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator. This does nothing
     * until onCreateOptionsMenu has stored the item, which is why that method rechecks loading.
     */
    protected final void startRefreshing() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage590796_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Keeps a theme id assigned before onCreate runs.
        if(this.themeId == -1) {
            this.themeId = ActivityIdProvider.getThemeId(this);
        }

        setToolbarTitle(R.string.Custompage590796_activity_title);

		// Creates the sync manager that onPause, onResume and onPageFinished later fetch with
		// getInstance.
		CookieSyncManager.createInstance(this);

		webView = this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Path built from the package name, e.g. package a.b gives /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance exist only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives five settings at once; the on-screen zoom buttons stay hidden either
		// way, so pinch is the only zoom control.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed off rather than saved. The URL is first viewed with its MIME type
		// in another app, then passed to IntentHelper.openUrl if no app matches. A toast appears
		// only when both attempts throw ActivityNotFoundException.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e1) {
					// no app found to open file type
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException notFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String url_for_webview = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			// Null when the extra is absent, which the check below treats like an empty string.
			url_for_webview = intent.getStringExtra("com.mivorio.dev554305.app760881.NAVIGATION_PAGE");
		}

		String webViewUrl = null;
		if (url_for_webview != null && !url_for_webview.equals("")) {
			webViewUrl = "file:///android_asset/Custompage590796" + url_for_webview;
			if (!isWithinAssetFolder(webViewUrl)) {
				webViewUrl = null;
			}
		}

		// An accepted asset page wins even when the activity is recreated, so saved WebView
		// history is restored only without one.
		if (webViewUrl != null) {
			webView.loadUrl(webViewUrl);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage590796_webview_content));
			}
		}

		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }
	/**
	 * Rejects a URL when any path part equals "..". Each decoded path segment is also split on
	 * forward and back slashes, so an encoded slash cannot hide the part. For example, a segment
	 * "..\x" splits into ".." and "x" and returns false.
	 */
	private static boolean isWithinAssetFolder(String url) {
		for (String segment : Uri.parse(url).getPathSegments()) {
			for (String part : segment.split("[\\\\/]")) {
				if ("..".equals(part)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Stored for startRefreshing and onPageFinished, which both check it for null because the
		// menu may be built after loading starts.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (this.loading) {
			startRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Repeats the banner load from onCreate once the delayed ad load fires.
		AdBanner.load(this, this.findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}


    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and only leaves the activity when there is nothing
		// left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Reloads the current page; the item counts as consumed even when webView is null.
			case R.id.refresh: {
				if (webView != null) {
					webView.reload();
				}
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView before cookie syncing stops; onResume reverses both steps.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Case 1 is the location request made by ChromeClient. The page is allowed only if
            // every result is granted: {GRANTED, DENIED} gives false. An empty result array, as
            // when the request is interrupted, also counts as a denial.
            case 1: {
                if(this.pendingCallback != null && this.pendingOrigin != null){
                    boolean allGranted = true;
                    if(grantResults.length > 0) {
                        for(int result : grantResults){
                            if(result != PackageManager.PERMISSION_GRANTED){
                                allGranted = false;
                                break;
                            }
                        }
                    }
                    else {
                        allGranted = false;
                    }
                    // The final false means the WebView does not retain the decision, so the next
                    // prompt from the origin asks again.
                    this.pendingCallback.invoke(this.pendingOrigin, allGranted, false);

                    // Cleared so a later code-1 result with no prompt waiting is passed to the
                    // superclass.
                    this.pendingCallback = null;
                    this.pendingOrigin = null;
                }
                else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
	protected void onResume() {
		super.onResume();

        invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the back and forward history that onCreate restores only when no asset page was
		// requested.
		webView.saveState(outState);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void setContentView() {
        // The layout must supply webView1 and contentAdLayout, which onCreate and the ad loads
        // look up.
        setContentView(R.layout.webview_main);
    }

    /**
     * Runs on the WebView's behalf for storage quota and geolocation prompts, reading and writing
     * the activity's pending fields.
     */
    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url_origin, String databaseIdentifier,
                                            long quota, long estimatedDatabaseSize,
                                            long totalQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the estimated size, e.g. an estimate of 5,000,000 bytes allows
            // 10,000,000.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // The origin is allowed at once only if both location permissions are held. Otherwise
            // the prompt is parked in the activity fields. A rationale dialog runs first when the
            // system asks for one; otherwise the permissions are requested directly.
            if (geolocationEnabled) {
                if(ContextCompat.checkSelfPermission(Custompage590796.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage590796.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    callback.invoke(origin, true, false);
                }
                else{
                    Custompage590796.this.pendingCallback = callback;
                    Custompage590796.this.pendingOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage590796.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage590796.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        String text = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK leads to the real permission request, whose result reaches
                                // onRequestPermissionsResult; Cancel denies the origin right away.
                                switch (which){
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage590796.this, LOCATION_PERMISSIONS, 1);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        Custompage590796.this.pendingCallback.invoke(Custompage590796.this.pendingOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage590796.this)
                                .setMessage(text)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Dismissing the dialog without a button also denies the
                                        // origin.
                                        Custompage590796.this.pendingCallback.invoke(Custompage590796.this.pendingOrigin, false, false);
                                    }
                                });

                        builder.create().show();
                    }
                    else {
                        ActivityCompat.requestPermissions(Custompage590796.this, LOCATION_PERMISSIONS, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks page loading for the refresh indicator and decides, through handleUri, which
     * navigations the WebView loads itself.
     */
    private final class PageClient extends WebViewClient {

        /**
         * Last URL handled or let through, kept so an about:blank navigation can replay it; empty
         * until the first navigation.
         */
        String lastUrl = "";
        @Override
        public void onLoadResource(WebView view, String url) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state, collapses the indicator and flushes cookies to storage
            // once a page has finished loading.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            startRefreshing();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Records the URI before trying it, so a later about:blank replays this target. Any
         * exception from building or starting the intent returns false. The toast is skipped when
         * errorMessageId is 0.
         */
        private boolean startIntent(String action, Uri uri, int errorMessageId) {

            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startIntent, but IntentHelper builds the intent from the URI and scheme, and
         * failure always shows the generic no-app toast.
         */
        private boolean startIntentForUri(Uri uri, String scheme) {

            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the navigation has been handled here, so the WebView must not load it,
         * and false to let the WebView load it. Checks run in a fixed order: mivorio URIs first,
         * then the fixed schemes, then generic handling, then the asset and about:blank cases.
         */
        private boolean handleUri(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();

            boolean isMivorioUri = UriChecker.isMivorioUri(uri);

            if (isMivorioUri) {
                if (!IntentHelper.tryOpenUri(Custompage590796.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL only opens the dialer with the number filled in; nothing is called
                // until the user acts.
                startIntent(Intent.ACTION_DIAL, IntentFactory.createUri(UriChecker.getTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!genericIntentHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // only handle sms/smsto links here if not using generic intent handling
                startIntentForUri(IntentFactory.createUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // start intent from mailto link
                startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // start intent from geo link
                startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // start intent from market link
                startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)){
                // start intent from vnd.youtube link
                startIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs are returned to the WebView to load. Others are normalized and opened
            // outside, with a toast if no app accepts them. If anything inside the try throws, the
            // catch falls to the toasts below. These name the original web URI, the normalized URI
            // if one was built, or else the original URI, and the navigation is still consumed.
            if (genericIntentHandling) {

                Uri fallbackUri = null;
                String fallbackUrl = null;
                try {
                    if (UriChecker.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    fallbackUri = IntentFactory.normalizeUri(uri);
                    fallbackUrl = fallbackUri.toString();

                    try {
                        IntentHelper.openUrl(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException anf) {
                        // just show a generic message
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = fallbackUrl;
                    return true;

                } catch (Exception e) {
                    // ignore
                }

                // alert the user
                if (UriChecker.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriChecker.formatArg(UriChecker.getDisplayName(uri))),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }

                if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriChecker.getDisplayName(fallbackUri)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = fallbackUrl;
                    return true;
                }

                Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)),
                        Toast.LENGTH_SHORT).show();
                lastUrl = url;
                return true;
            }

            // Reached only with generic handling off; this exact asset URL is left to the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // if the previous url used one of the schemes handled above, handle it again;
                //  otherwise just reload the last url
                boolean isHandledScheme = false;
                // Replays the previous target, e.g. lastUrl "tel:555" runs handleUri again and
                // reopens the dialer. A previous https page is reloaded instead, and both paths
                // consume the about:blank load.
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    isHandledScheme = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                }

                if (isHandledScheme) {
                    handleUri(view, lastUri);
                    return true;
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                lastUrl = url;
                return false;
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Called on API 24 and later, where the request carries the URL as a Uri.
            Uri uri = request.getUrl();
            return handleUri(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUri(view, Uri.parse(url));
        }
    }
}
