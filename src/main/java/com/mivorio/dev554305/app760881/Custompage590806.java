/*
 * An activity that shows a web page in a WebView: a bundled asset page named by an intent extra, a
 * restored session, or a start URL from resources, with JavaScript, DOM storage, databases and
 * zoom turned on. Each navigation goes through PageClient. It passes tel, mailto, geo, market,
 * YouTube and app-specific URIs to other apps by intent, lets ordinary web URLs load in place, and
 * keeps the last URL in lastUrl. ChromeClient answers geolocation prompts, holding the WebView
 * callback and origin in fields until onRequestPermissionsResult delivers the runtime permission
 * result. Page start and finish expand and collapse the refresh menu item, and the loading flag
 * restores that state if the menu is built after loading began.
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
import android.support.v4.view.MenuItemCompat;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev554305.app760881.ads.AdUnitIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage590806 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;
	int themeId = -1;
	private int pendingState = -1;
	/**
	 * When true, handleUrl's catch-all branch sends every non-web URI to another app; when false,
	 * sms and smsto get their own intent, other URLs load in the WebView, and about:blank replays
	 * lastUrl.
	 */
	private boolean handleSchemes = true;
	private boolean loading = false;
	/**
	 * False here, so the WebView setting in onCreate is skipped and ChromeClient denies every
	 * geolocation prompt; both places read this flag.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch for built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Held between a geolocation prompt and the permission result; onRequestPermissionsResult acts
	 * only while both this and pendingOrigin are non-null, then clears them.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingOrigin = null;

	/**
	 * Request code matched in onRequestPermissionsResult; results with other codes go to the
	 * superclass.
	 */
	private static final int REQUEST_FINE_LOCATION = 1;
	/**
	 * Fine and coarse are requested together because the prompt handler allows location only when
	 * both are granted.
	 */
	private static String []LOCATION_PERMISSIONS = new String[]{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION };

	// Invokes a no-argument WebView method by name, ignoring failures
	private void callWebViewMethod(String name)
	{
		if (webView != null)
		{
			try {
				// The method is looked up by name at run time, so a name WebView lacks is a no-op;
				// exceptions thrown inside the call arrive wrapped in InvocationTargetException
				// and are dropped too.
				Method m = WebView .class .getMethod(name);
				m .invoke(webView);
			} catch (NoSuchMethodException ignore) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu has set refreshItem, which is why page loading also
	 * records the loading flag.
	 */
	protected final void startRefreshing() {
		if (null != refreshItem) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	private final class PageClient extends WebViewClient {
		/**
		 * Starts empty and is updated on almost every path of handleUrl; the about:blank case
		 * reloads or re-dispatches it.
		 */
		String lastUrl = "";

		/**
		 * Stores the URL before trying, so lastUrl changes even when no app can handle the intent;
		 * a failMsg of 0 suppresses the toast, and any exception yields false.
		 */
		private boolean launchIntentWithFallback(String action, Uri data, int failMsg) {
			lastUrl = data.toString();
			try {
				Intent intent = new Intent(action, data);
				startActivity(intent);
			} catch (Exception ex) {
				if (0 != failMsg) {
					Toast .makeText(Custompage590806.this .getApplicationContext(), failMsg, Toast.LENGTH_SHORT) .show();
				}
				return false;
			}
			return true;
		}

		/**
		 * Unlike launchIntentWithFallback, the intent comes from IntentHelper with the scheme
		 * passed along, and failure always shows the same toast.
		 */
		private boolean launchIntent(Uri data, String scheme) {
			lastUrl = data.toString();
			try {
				Intent intent = IntentHelper.createIntent(data, scheme);
				startActivity(intent);
			} catch (Exception ex) {
				Toast .makeText(Custompage590806.this .getApplicationContext(), R.string.no_app_found_to_open_url, Toast .LENGTH_SHORT) .show();
				return false;
			}
			return true;
		}

		/**
		 * Entry point on API 24 and up; older platforms call the String overload below, and both
		 * end in handleUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A null or empty URL is recorded and reported as handled, so the WebView loads
			// nothing.
			if ((null != url)&&(!url .equals(""))) {
				Uri uri = Uri.parse(url);

				return handleUrl(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}

		/**
		 * Returns true when the WebView must not load the URI itself and false to let it load.
		 * Checks run in order: app-specific URIs, then fixed schemes, then the handleSchemes
		 * branch. For example "mailto:x@y" opens ACTION_VIEW and falls through to the final true.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri .getScheme();
			String url = uri .toString();

			// These URIs are always consumed, even when opening fails, and only a toast reports
			// the failure.
			if (UriChecker.isMivorioUri(uri)) {
				if (!IntentHelper.tryOpenUri(Custompage590806.this, uri)) {
					String msg = getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri));
					Toast .makeText(Custompage590806.this .getApplicationContext(), msg, Toast .LENGTH_SHORT) .show();
				}
				lastUrl = uri .toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// The phone number is rebuilt through UriChecker.getTelUri, and ACTION_DIAL opens
				// the dialer with the number filled in rather than placing the call.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.createUri(UriChecker.getTelUri(uri), 5432), R.string.dialer_not_available);
			} else if (!handleSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(IntentFactory.createUri(uri, 5432), scheme);
			} else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_email_clients_configured);
			} else if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_app_found_to_open_map_location);
			} else if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5432), R.string.no_app_found_to_open_market_link);
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5383), R.string.no_app_found_to_open_url);
			} else if (handleSchemes) {
				Uri clearedUri = null;
				String updatedUrl = null;
				try {
					// Web URIs stay inside the WebView, which is the only early false in this
					// branch.
					if (UriChecker.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					
					// Other URIs are normalized and opened externally; a missing app only shows a
					// toast, and the URI still counts as handled.
					clearedUri = IntentFactory.normalizeUri(uri);
					updatedUrl = clearedUri .toString();
					
					try {
						IntentHelper.openUrl(view .getContext(), updatedUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT) .show();
					}
					lastUrl = updatedUrl;
				} catch (Exception ex) {
					if (UriChecker.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.formatArg(UriChecker.getDisplayName(uri))), Toast .LENGTH_SHORT) .show();
						lastUrl = url;
					} else if (clearedUri != null) {
						String msg = getString(R.string.failed_to_open_url, UriChecker.getDisplayName(clearedUri));
						Toast .makeText(Custompage590806.this .getApplicationContext(), msg, Toast .LENGTH_SHORT) .show();
						lastUrl = updatedUrl;
					} else {
						String msg = getString(R.string.failed_to_open_url, UriChecker.getDisplayName(uri));
						Toast .makeText(Custompage590806.this .getApplicationContext(), msg, Toast .LENGTH_SHORT) .show();
						lastUrl = url;
					}
				}
			} else {
				// This asset URL always loads in place.
				if ("file:///android_asset/webkit/" .equals(url)) {
					return false;
				}
				// about:blank replays the previous URL. If its scheme is one handled above,
				// handleUrl runs on it again, e.g. lastUrl "tel:123" reopens the dialer; otherwise
				// the WebView loads it.
				if ("about:blank" .equalsIgnoreCase(url)) {
					Uri lastUri = Uri.parse(lastUrl);
					boolean isHandledScheme = "mivorio" .equals(lastUri .getScheme()) || ("tel" .equals(lastUri .getScheme())) || ("mailto" .equals(lastUri .getScheme())) || ("geo" .equals(lastUri .getScheme())) || ("market" .equals(lastUri .getScheme())) || ("vnd.youtube" .equals(lastUri .getScheme())) || ("sms" .equals(lastUri .getScheme())) || ("smsto" .equals(lastUri .getScheme()));
					if (isHandledScheme) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					lastUrl = url;
					return false;
				}
			}

			// Reached after the fixed-scheme and generic branches without an early return: the URI
			// was handed to another app.
			return true;
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the flag read by onCreateOptionsMenu, stops the refresh indicator and flushes
			// cookies to storage.
			loading = false;

			if (null != refreshItem) {
				MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager .getInstance() .sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set before startRefreshing so a menu created later still shows the page as loading.
			loading = true;
			startRefreshing();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
		                                  String description, String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	private final class ChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
		                                          long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is twice the estimate, e.g. an estimated 5 MB grants 10 MB.
			long newQuota = estimatedSize * 2;

			quotaUpdater .updateQuota(newQuota);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// With location permissions already granted, the origin is allowed. The final false
			// means the choice is not retained, so the WebView asks again on the next prompt.
			if (geolocationEnabled) {
				if ((android.support.v4.content.ContextCompat .checkSelfPermission(Custompage590806 .this, Manifest .permission .ACCESS_FINE_LOCATION) == PackageManager .PERMISSION_GRANTED)&&(android.support.v4.content.ContextCompat .checkSelfPermission(Custompage590806 .this, Manifest .permission .ACCESS_COARSE_LOCATION) == PackageManager .PERMISSION_GRANTED)) {
					callback .invoke(origin, true, false);
				} else {
					// Stored so the permission result or the dialog below can answer the WebView
					// later.
					pendingGeoCallback = callback;
					pendingOrigin = origin;

					// If either permission calls for an explanation, a dialog comes first: OK
					// requests the permissions, while Cancel or dismissing it denies the origin.
					if ((ActivityCompat .shouldShowRequestPermissionRationale(Custompage590806 .this, Manifest .permission .ACCESS_FINE_LOCATION))||(ActivityCompat .shouldShowRequestPermissionRationale(Custompage590806 .this, Manifest .permission .ACCESS_COARSE_LOCATION))) {
						String msg = getString(R .string .location_permission_request);

						DialogInterface .OnClickListener cb = new DialogInterface .OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat .requestPermissions(Custompage590806 .this, LOCATION_PERMISSIONS, REQUEST_FINE_LOCATION);

										break;

									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback .invoke(pendingOrigin, false, false);

										break;

									default:
										break;
								}
							}
						};

						DialogInterface .OnCancelListener cancelCb = new DialogInterface .OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingGeoCallback .invoke(pendingOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Custompage590806 .this) .setMessage(msg) .setPositiveButton(android.R.string.ok, cb) .setNegativeButton(android.R.string.cancel, cb) .setOnCancelListener(cancelCb) .create() .show();
					} else {
						ActivityCompat .requestPermissions(Custompage590806 .this, LOCATION_PERMISSIONS, REQUEST_FINE_LOCATION);
					}
				}
			} else {
				callback .invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super .onBackPressed();
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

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
		return reachabilityChecker .isReachable(this, "material");
	}

	/**
	 * Static, so all instances of this activity share one checker.
	 */
	private static MivorioActivity .ParentActivityChecker reachabilityChecker = new MivorioActivity .ParentActivityChecker();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks the theme as not yet set, so a value assigned earlier is kept.
		if (themeId == -1) {
			themeId = ActivityIdProvider .getThemeId(this);
		}
		setToolbarTitle(R.string.Custompage590806_activity_title);

		// Creates the sync manager instance that onPause, onResume and onPageFinished later fetch
		// with getInstance.
		CookieSyncManager .createInstance(this);

		webView = findViewById(R.id.webView1);

		// Both clients are set before any loadUrl, so the first navigation already passes through
		// them.
		webView .setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView .getSettings() .setGeolocationEnabled(true);
		}
		webView .setWebViewClient(new PageClient());
		webView .getSettings().setJavaScriptEnabled(true);
		webView .getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView .getSettings().setLightTouchEnabled(true);
		webView .getSettings().setDatabaseEnabled(true);
		webView .getSettings().setDatabasePath("/data/data/" + this .getPackageName() + "/databases/");
		webView .getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed content uses compatibility mode and third-party cookies are
		// accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView .getSettings() .setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager .getInstance() .setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView .getSettings().setPluginState(WebSettings .PluginState .ON);
		}
		webView .getSettings() .setBuiltInZoomControls(zoomEnabled);  //Enables display of default zooms
		webView .getSettings() .setDisplayZoomControls(false);  //Disables Android zoom buttons
		webView .getSettings() .setSupportZoom(zoomEnabled);  //Enable zoom feature.

		webView .getSettings() .setLoadWithOverviewMode(zoomEnabled);
		webView .getSettings() .setUseWideViewPort(zoomEnabled);

		// A download is offered to an app that views its URL and MIME type. If none exists, the
		// URL is opened through IntentHelper, and if that also fails a toast is shown.
		webView .setDownloadListener(
			new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
						try {
							IntentHelper .openUrl(webView .getContext(), url);
						} catch (ActivityNotFoundException notFound) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast .LENGTH_SHORT) .show();
						}
					}
				}
			}
		);

		Intent userIntent = getIntent();
		String pageName = "";
		if (userIntent != null) {
			pageName = userIntent .getStringExtra("com.mivorio.dev554305.app760881.NAVIGATION_PAGE");
		}

		if ((null != pageName)&&(!pageName .equals(""))) {
			pageName = "file:///android_asset/Custompage590806" + pageName;
			webView .loadUrl(pageName);
		} else if (null != savedInstanceState) {
			webView .restoreState(savedInstanceState);
		} else {
			webView .loadUrl(getString(R.string.Custompage590806_webview_content));
		}

		//Content Ad
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The content ad is loaded here at creation and again in onDelayedAdLoad.
		AdBanner.load(this, contentAdLayout, AdUnitIds.CONTENT);
	     
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater() .inflate(R.menu.webview_options_menu, menu);
		
		// onPageStarted may run before the menu exists, so a load already in progress starts the
		// refresh indicator now.
		refreshItem = menu .findItem(R.id.refresh);
		if (loading) {
			startRefreshing();
		}
		
		return super .onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBanner .load(this, contentAdLayout, AdUnitIds.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first and reaches the default handling only when
		// there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(webView .canGoBack())) {
			webView .goBack();
			return true;
		}
		
		return super .onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item .getItemId())
		{
			
			case R.id .refresh:
				// The item is reported as handled even when no WebView exists.
				if (webView != null) {
					webView .reload();
				}

				return true;
				
			default:
				return super .onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause(){
		super .onPause();
		// Pauses the WebView and cookie syncing; onResume reverses both in the same order.
		callWebViewMethod("onPause");
		CookieSyncManager .getInstance() .stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Location is allowed only if the results are non-empty and every entry is granted, e.g.
		// [GRANTED, DENIED] gives false. An empty array, as from an interrupted request, also
		// denies.
		if ((requestCode == REQUEST_FINE_LOCATION)&&(pendingGeoCallback != null)&&(pendingOrigin != null)) {
			boolean allGranted = true;

			if (grantResults .length > 0) {
				for (int gr: grantResults) {
					if (gr != PackageManager .PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}

			pendingGeoCallback .invoke(pendingOrigin, allGranted, false);

			// Cleared so a later result with the same code does not answer a prompt that is
			// already settled.
			pendingGeoCallback = null;
			pendingOrigin = null;
		} else {
			super .onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super .onResume();
		callWebViewMethod("onResume");
		CookieSyncManager .getInstance() .startSync();
	}

	@Override 
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with restoreState in onCreate, which uses it only when no page extra is present.
		webView .saveState(outState);
	}

	@Override
	protected void onStart() {
		super .onStart();

	}

	@Override
	protected void onStop() {
		super .onStop();

	}

	@Override
	protected void setContentView() {
		// The layout must provide the webView1 and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// Uses the same string resource as the toolbar title set in onCreate.
		return getString(R.string.Custompage590806_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Custom Page";  }
}
