/*
 * Shows one configurable web page in a WebView and routes the page's links either into the view or
 * out to other apps. onCreate configures the view and loads one of three things: an asset page
 * named by an intent extra, the saved state, or a default URL from resources. WebClient decides
 * for each navigation whether the WebView loads it. It records what it acted on in lastUrl, so an
 * about:blank navigation can replay that URL. ChromeClient answers geolocation prompts, keeping
 * the WebView's callback and origin in fields until onRequestPermissionsResult supplies the
 * runtime permission outcome. Lifecycle hooks pause and resume the WebView and cookie syncing, and
 * the refresh menu item follows the loading flag.
 */
package com.mivorio.dev554305.app760881;

import android.Manifest;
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

public class Custompage590805 extends MivorioActivity {

	WebView webView;
	MenuItem refreshItem;
	/**
	 * Stays -1 until onCreate resolves it through ActivityIdProvider, and onCreate only resolves
	 * it while it is still -1.
	 */
	int themeId = -1;

	private int pendingFlag = -1;

    /**
     * While true, handleUrl lets the WebView load only web URIs and sends every other URI to
     * another app; the sms branch and the about:blank replay are reached only when this is false.
     */
    private boolean openExternally = true;

	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can restart the
	 * refresh animation if the menu is built mid-load.
	 */
	private boolean loading = false;
    /**
     * With this false, onCreate leaves WebView geolocation off and every prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Holds a pending geolocation prompt between the permission request and
     * onRequestPermissionsResult, which answers it and clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentActivityChecker parentChecker = new ParentActivityChecker();

    // Geolocation permissions
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively. A null view,
	 * a missing method or any failure of the call leaves this as a silent no-op.
	 */
	private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                final Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage590805_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is decided by the shared checker for the "material"
        // key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Expanding the refresh item's action view is what shows the loading indicator, and
     * onPageFinished collapses it; before the menu exists refreshItem is null and nothing happens.
     */
    protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	private final class WebClient extends WebViewClient {

		/**
		 * The last URL that handleUrl or its helpers acted on; it starts empty and is what an
		 * about:blank navigation replays.
		 */
		String lastUrl = "";

        @Override
        public final void onLoadResource (WebView view, String url) {
		}

		@Override
        public final void onPageFinished(WebView view, String url)
        {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Ensuring that cookies are sync'ed
			CookieSyncManager.getInstance().sync();
		}

        @Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			startRefreshAnimation();
		}

		@Override
        public final void onReceivedError(WebView view, int errorCode,
                                          String description, String failingUrl) {
		}

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24+ entry point; the request already carries a Uri, so no empty-string check is
			// needed before handleUrl.
			return handleUrl(view, request.getUrl());
		}

        @SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed by returning true, so the WebView does not try to
			// load it.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

            return handleUrl(view, Uri.parse(url));
		}

		/**
		 * Returning true keeps the WebView from loading the URI; false lets it load. The checks
		 * run in a fixed order: URIs accepted by UriChecker.isMivorioUri, then the fixed schemes,
		 * then the openExternally path, and last the asset root and about:blank.
		 */
		private boolean handleUrl(WebView view, Uri uri) {

            final String scheme = uri.getScheme();
			final String url = uri.toString();

            if (UriChecker.isMivorioUri(uri)) {
				if (!IntentHelper.tryOpenUri(Custompage590805.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// Handling special built-in URL schemes, just like the ones the WebView handles by default.
			if ("tel".equals(scheme)) {
				// The number is rebuilt with UriChecker.getTelUri before the dialer opens, so the
				// dialer receives a tel URI produced by IntentFactory rather than the raw link.
				final Uri telUri = IntentFactory.createUri(UriChecker.getTelUri(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalActivity(IntentFactory.createUri(uri, 5432), scheme);
				return true;
			} else if("mailto".equals(scheme)) {
				final Uri mailUri = IntentFactory.createUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				final Uri geoUri = IntentFactory.createUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				final Uri marketUri = IntentFactory.createUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				final Uri youtubeUri = IntentFactory.createUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}

            // Web URIs return false and stay in the page. Any other scheme is normalized and
            // handed to IntentHelper.openUrl, and a missing handler only produces a toast.
            if (openExternally) {
				Uri normalized = null;
				String normalizedString = null;
				try {
					if (UriChecker.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					normalized = IntentFactory.normalizeUri(uri);
					normalizedString =  normalized.toString();
					try {
						IntentHelper.openUrl(view.getContext(), normalizedString);
                    } catch(ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = normalizedString;
					return true;
				} catch (Exception e) {
				}
                // Reached only if something in the try block threw. The toast names the formatted
                // web URI, else the normalized URI if normalization got that far, else the
                // original URI.
                if (UriChecker.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.formatArg(UriChecker.getDisplayName(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}
				if (normalized != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.getDisplayName(normalized)), Toast.LENGTH_SHORT).show();
					lastUrl = normalizedString;
					return true;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = url;
				return true;
			}

			// The asset root is always left for the WebView to load.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

            // Replays lastUrl. If it used a scheme that handleUrl sends to other apps, it goes
            // back through handleUrl; otherwise the WebView loads it. For example, with lastUrl
            // "tel:123", about:blank reopens the dialer. The blank page itself is consumed either
            // way.
            if ("about:blank".equalsIgnoreCase(url)) {
				final Uri lastUri = Uri.parse(lastUrl);
				boolean handled = false;
				if (lastUri != null) {
					final String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						handled = true;
					}
				}
				if (handled) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
                return true;
            } else {
                // Any other URL is recorded and left for the WebView to load.
                lastUrl = url;
                return false;
            }
        }

		/**
		 * Records the URI before launching so a later about:blank can replay it. Any exception,
		 * not just a missing activity, shows errorMessageId unless it is 0, and callers ignore the
		 * returned flag.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				final Intent intent = new Intent(action, uri);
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
         * Same pattern as launchIntent, but the intent comes from IntentHelper.createIntent for
         * the scheme and the failure toast is fixed.
         */
        private boolean startExternalActivity(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
        }
	}

	private final class ChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the quota runs out it is raised to twice the estimate, so an estimate of 5
			// MB grants 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            // When both location permissions are already held, the origin is allowed for this
            // request only; the false third argument keeps the answer from being retained.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage590805.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage590805.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // Remember which origin we are serving
                geoCallback = callback;
                geoOrigin = origin;

                // Need permissions, but should we ask for them?
                boolean shouldShowRationale = false;

                // If either permission needs a rationale, a dialog explains it first. OK requests
                // the permissions with code 1, and Cancel or dismissing the dialog denies the
                // origin immediately.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage590805.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage590805.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                   shouldShowRationale = true;
                }

                if (shouldShowRationale) {
                    // Should show Explanation
                    String message = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage590805.this, locationPermissions, 1);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Cancelling
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    DialogInterface.OnCancelListener dismissListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Custompage590805.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener)
                            .setOnCancelListener(dismissListener)
                            .create()
                            .show();
                } else {
                    // No rationale is needed, so the request goes out directly; code 1 is what
                    // onRequestPermissionsResult matches.
                    ActivityCompat.requestPermissions(Custompage590805.this, locationPermissions, 1);
                }
            } else {
                // Geolocation is disabled for this screen, so the origin is refused.
                callback.invoke(origin, false, false);
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the theme as not yet resolved.
        if (themeId == -1) {
			themeId = ActivityIdProvider.getThemeId(this);
		}
		setToolbarTitle(R.string.Custompage590805_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        // Both clients are attached before any page loads, so even the first navigation passes
        // through WebClient.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name under the app's data directory.
		String databaseAbsolutePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databaseAbsolutePath);
		webView.getSettings().setDomStorageEnabled(true);

        // 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allowing mixed content in compatibility mode
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Enabling third party cookies
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

		// Plugin state is set only above API 7.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        // zoomEnabled drives pinch zoom, zoom support, overview mode and the wide viewport
        // together, while the on-screen zoom buttons stay hidden in every case.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);

        // Supporting zoom
        webView.getSettings().setSupportZoom(zoomEnabled);

        // Supporting zoom for large pages
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Offers a download to an app that views its URL and MIME type. If none exists,
		// IntentHelper.openUrl is tried, and if that also finds no app a toast appears. Other
		// exceptions are not caught here.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch(ActivityNotFoundException e) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException notFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		String navigationPage = "";
		Intent incomingIntent = getIntent();
		if (incomingIntent != null) {
			navigationPage = incomingIntent.getStringExtra("com.mivorio.dev554305.app760881.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("") && isWithinAssetFolder(navigationPage)) {
			String assetUrl = "file:///android_asset/Custompage590805" + navigationPage;
			webView.loadUrl(assetUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Custompage590805_webview_content));
		}

		// The ad banner loads after the content, and onDelayedAdLoad repeats this load.
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

	/**
	 * Percent-decodes the page, drops tabs, newlines and carriage returns, turns backslashes into
	 * slashes, then rejects it if any segment split on / ? # is exactly "..". For example,
	 * "%2E%2E/x" decodes to "../x" and fails, while "a/..b" passes.
	 */
	private static boolean isWithinAssetFolder(String page) {
		final String decoded = Uri.decode(page).replaceAll("[\\t\\n\\r]", "").replace('\\', '/');
		for (String segment : decoded.split("[/?#]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept so page callbacks can animate it, and a load already in progress starts
		// the animation now.
		refreshItem = menu.findItem(R.id.refresh);

		if (loading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and only leaves the screen when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.refresh:
				if (webView != null) {
					// Reloading fires onPageStarted again, which restarts the refresh animation.
					webView.reload();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView through reflection and stops cookie syncing until onResume restarts
		// it.
		invokeWebViewMethod("onPause");

        // Ensuring that cookies are properly sync'ed
        CookieSyncManager.getInstance().stopSync();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending prompt belongs to geolocation; every other result goes to the
        // superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean granted = false;

        // Granted only if the results are non-empty and all granted, so an empty array from an
        // interrupted request counts as denial, and [GRANTED, DENIED] gives false.
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        // The prompt is answered once, then both fields are cleared so a later result cannot reach
        // a stale callback.
        geoCallback.invoke(geoOrigin, granted, false);
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
	protected void onResume() {
		super.onResume();

		// Resumes the WebView and restarts the cookie syncing that onPause stopped.
		invokeWebViewMethod("onResume");

        // Ensuring that cookies are properly sync'ed
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the WebView state here is what onCreate restores when no asset page is requested.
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
}
