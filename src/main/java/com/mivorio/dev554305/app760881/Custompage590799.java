/*
 * Shows one page in a WebView inside a toolbar activity and routes every link the page follows
 * through NavigationClient.handleUrl. That method sends phone, mail, map, store and other non-web
 * URIs to outside apps through intents, and lets ordinary web URIs load in place. ChromeClient
 * answers geolocation prompts; when the runtime location permissions are missing, it parks the
 * WebView callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * completes and clears them. onCreate configures the WebView and picks the first page, while the
 * loading flag and refreshItem are shared between page callbacks and the options menu so the
 * refresh indicator matches the load state.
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

public class Custompage590799 extends MivorioActivity {
	/**
	 * Both are requested together under request code 1, the code onRequestPermissionsResult checks
	 * for.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

	int themeId = -1;

	private int unusedState = -1;

	/**
	 * When true, non-web links go to outside apps and web links load in place; when false, sms and
	 * smsto links open by type, and the asset and about:blank special cases in handleUrl apply.
	 */
	private boolean handleExternalLinks = true;

	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to start
	 * the indicator if the menu is built while a page is still loading.
	 */
	private boolean loading = false;

	/**
	 * Both flags keep their initial values here: geolocationEnabled gates the WebView setting in
	 * onCreate and every prompt in ChromeClient, and zoomEnabled drives the zoom and viewport
	 * settings.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Hold one outstanding geolocation request between the prompt and the permission result, which
	 * clears both; a newer prompt replaces them.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Invokes a public no-argument WebView method by name, ignoring any failure.
	 * @param methodName WebView method name
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// Reflection looks the method up at run time, and any lookup, access or invocation
				// failure is swallowed, so the call then does nothing.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	private final class NavigationClient extends WebViewClient {
		/**
		 * Last URL routed or handed off; the about:blank branch of handleUrl replays it, so most
		 * paths update it before returning.
		 */
		String lastUrl = "";

		/**
		 * Starts an activity for the action and URI; when that throws, it shows the given message
		 * and returns false, and an id of 0 suppresses the toast. Callers in handleUrl ignore the
		 * result and still report the URL as handled.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();

			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception ex) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Same pattern as launchIntent, but IntentHelper.createIntent builds the intent from the
		 * URI and a type string, which here is the sms or smsto scheme, and the not-found message
		 * is fixed.
		 */
		private boolean openIntent(Uri uri, String type) {
			lastUrl = uri.toString();

			try {
				Intent i = IntentHelper.createIntent(uri, type);
				startActivity(i);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			// Even when opening fails, the URL counts as handled, so the WebView never tries to
			// load it.
			if (UriChecker.isMivorioUri(uri)) {
				if (!IntentHelper.tryOpenUri(Custompage590799.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// tel links become a dial intent, which opens the dialer rather than placing a
				// call.
				Uri dialUri = IntentFactory.createUri(UriChecker.getTelUri(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
				return true;
			}

			// With handleExternalLinks true, this branch is skipped and sms links reach the
			// external-link branch below, which hands them to IntentHelper.openUrl.
			if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.createUri(uri, 5432);
				openIntent(smsUri, scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				Uri mailUri = IntentFactory.createUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				Uri mapUri = IntentFactory.createUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.createUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri youtubeUri = IntentFactory.createUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}

			if (handleExternalLinks) {
				Uri clickUri = null;
				String clickUrl = null;
				try {
					// Web URIs load inside the WebView; only other schemes are normalised and
					// handed off.
					if (UriChecker.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					clickUri = IntentFactory.normalizeUri(uri);
					clickUrl = clickUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), clickUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = clickUrl;
					return true;
				} catch (Exception ex) {
					if (UriChecker.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriChecker.formatArg(UriChecker.getDisplayName(uri))),
								Toast.LENGTH_SHORT).show();
					} else if (clickUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriChecker.getDisplayName(clickUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = clickUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri)),
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// An empty lastUrl parses to a URI with a null scheme, which matches nothing below
				// and takes the loadUrl path.
				Uri lastUri = Uri.parse(lastUrl);
				boolean navigate = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme)) {
						navigate = true;
					}
				}
				if (navigate) {
					// The recursion stops after one step because lastUri carries a non-web scheme,
					// not about:blank.
					handleUrl(view, lastUri);
					return true;
				} else {
					view.loadUrl(lastUrl);
					return true;
				}
			} else {
				lastUrl = url;
				return false;
			}
		}

		/**
		 * Overload used from API 24, where the request already carries the parsed URI.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are swallowed: the load is cancelled and lastUrl records that
			// value.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Starts the indicator only if the menu already exists; otherwise onCreateOptionsMenu
			// starts it from the loading flag.
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Pushes cookies from memory to persistent storage after each page instead of waiting
			// for the periodic sync.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimate and ignores the current quota; for example, an estimate of
			// 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation disabled, every origin is denied at once, and the final false means
			// the answer is not retained.
			if (geolocationEnabled) {
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage590799.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					&& (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage590799.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					// Both permissions are already held, so the origin is allowed without
					// retaining the decision, and later requests prompt again.
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// A rationale dialog comes first when the system says one is due; OK then
					// requests the permissions, while Cancel or dismissing the dialog denies the
					// pending request directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage590799.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage590799.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// request the location permissions
										ActivityCompat.requestPermissions(Custompage590799.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						String message = getString(R.string.location_permission_request);
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage590799.this);
						builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
					} else {
						// The system permission dialog opens directly, and its answer arrives in
						// onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Custompage590799.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run.
	 */
	WebView webView;

	/**
	 * Null until onCreateOptionsMenu runs; each use checks it first.
	 */
	MenuItem refreshItem;

	/**
	 * Expanding the refresh item shows its action view while a page loads; onPageFinished
	 * collapses it again.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is looked up only once; -1 marks it as not yet set.
		if (themeId == -1) {
			themeId = ActivityIdProvider.getThemeId(this);
		}

		setToolbarTitle(R.string.Custompage590799_activity_title);


		// The sync manager is created before any getInstance call in the lifecycle methods or page
		// callbacks.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new NavigationClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// The plugin setting is applied only above API 7.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Every zoom-related setting follows zoomEnabled, but the on-screen zoom buttons stay
		// hidden even when zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// The WebView never saves downloads itself: the URL is offered to an app for its MIME
		// type, then to a generic open, and a toast appears if neither exists.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException notFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String urlFromIntent = "";
		Intent intent = getIntent();
		if (intent != null) {
			urlFromIntent = intent.getStringExtra("com.mivorio.dev554305.app760881.NAVIGATION_PAGE");
		}
		// The order is intent extra, then saved WebView state, then the default URL from
		// resources, so a restored activity started with the extra reloads that page instead of
		// its history.
		if ((urlFromIntent != null) && !urlFromIntent.equals("")) {
			String navigateToPage = "file:///android_asset/Custompage590799" + urlFromIntent;
			webView.loadUrl(navigateToPage);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage590799_webview_content));
		}

		// The content banner is requested here and again from onDelayedAdLoad.
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage590799_activity_title);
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
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's back and forward history so onCreate can restore it when no page
		// extra is given.
		webView.saveState(outState);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Captured here because page callbacks may fire before the menu exists.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Without a WebView the reload is skipped, but the item still counts as handled.
				webView.reload();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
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
	protected void onResume() {
		super.onResume();
		// The WebView is resumed and paused along with the activity, and cookie syncing starts and
		// stops with it.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; the activity handles the key only when no history
		// is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a parked callback is handled here; other results go to the
		// superclass.
		if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
			// An empty result array counts as a denial; otherwise every entry must be granted, so
			// {GRANTED, DENIED} gives false.
			boolean allGranted = false;
			if (grantResults.length > 0) {
				allGranted = true;
				for (int i:grantResults) {
					if (i != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			// Cleared so a repeated result cannot answer the same prompt twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
