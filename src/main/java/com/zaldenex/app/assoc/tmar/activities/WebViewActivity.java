package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.util.U;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * This class implements a simple view that hosts a WebView and provides
 * functionality to load web pages in it.
 * 
 */
public class WebViewActivity extends ActivityScreen {

	/** The tag for the class. Used for logging. */
	public static final String TAG = "WEB VIEW ACTIVITY, ";

	/**
	 * The URL of the page loaded into the web view widget. If null, no page is
	 * loaded.
	 */
	private String url = null;

	private String loginUserId = null;
	private String loginPassword = null;

	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;

	/**
	 * Trimmed from the extras; sent as HTTP auth credentials only when both are non-null.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		WebView webview = (WebView) this.findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		// get zoom control for webview
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSaveFormData(false);
		webview.getSettings().setSavePassword(false);

		webview.getSettings().setDomStorageEnabled(true); // this will enable
															// the Web page and
															// use the DOM
															// storage feature
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		TextView header = (TextView) this.findViewById(R.id.actiontitle);
		Bundle b = getIntent().getExtras();
		Dictionary localPlist = getPlistInfo();

		String method = GET;
		String body = "";
		String localUrl = "";
		String buttonText = "";
		if (b != null) {
			localUrl = b.getString("url");
			if (b.getString("userID") != null)
				loginUserId = b.getString("userID").trim();
			if (b.getString("password") != null)
				loginPassword = b.getString("password");
			buttonText = b.getString("buttonText");
			trackingLabel = null;
			trackingLabel = b.getString("trackingLabel");

			String screenTitle = getScreenName();
			if (screenTitle == null) {
				if (b.getString("webViewHeader") != null)
					screenTitle = b.getString("webViewHeader");
			}

			if (screenTitle != null)
				header.setText(screenTitle);

		}

		// With neither a URL extra nor plist info there is nothing to load, so the activity
		// finishes and none of the setup below runs.
		if (AndroidUtils.isEmpty(localUrl) && localPlist == null) {
			finish();
		}
		else
		{

		// The plist WebSpec supplies url, method and body only when the extras gave no URL;
		// otherwise the method stays GET and the body empty.
		if (AndroidUtils.isEmpty(localUrl) && localPlist != null) {
			Dictionary webSpec = localPlist.getChild("WebSpec");
			Dictionary headers = localPlist.getChild("headers");

			if (webSpec != null) {
				localUrl = webSpec.getValue("url");
				method = webSpec.getValue("method");
				body = webSpec.getValue("body");
			}
			if (headers != null && !AndroidUtils.isEmpty(headers
					.getValue("Content-Type"))) {
				headers.getValue("Content-Type");
			}
		}
		if (localUrl == null)
			url = null;
		else if (!localUrl.startsWith("http"))
			url = "http://" + localUrl.trim();
		else
			url = localUrl.trim();

		// Manifest meta-data may override the progress dialog strings; the values must be Integer
		// resource ids or the cast throws.
		if (metaData.containsKey("show-progress-dialog-title-resId")) {
            Integer title_id = (Integer) metaData
                    .get("show-progress-dialog-title-resId");
            default_show_progress_dialog_title_resId = title_id.intValue();
        }

        if (metaData.containsKey("show-progress-dialog-msg-resId")) {
            Integer msg_id = (Integer) metaData
                    .get("show-progress-dialog-msg-resId");
            default_show_progress_dialog_msg_resId = msg_id.intValue();
        }

		Button backButton = (Button) findViewById(R.id.backButton);
		if (!U.isEmpty(buttonText))
			backButton.setText(buttonText);
		else
			backButton.setText("Back");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		Button browserButton = (Button) findViewById(R.id.browserbutton);

		// Opening a POST page in an external browser would only send a GET to the URL without the
		// posted body, so the button is hidden for POST pages as well as for the "Shopping Cart"
		// header.
		if (header.getText().equals("Shopping Cart")
				|| POST.equalsIgnoreCase(method)) {
			browserButton.setVisibility(View.GONE);
		} else {
			browserButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (url != null && url.length() > 0) {
						setScreenTrackerConCat(" Detail Browser");
						Intent callBrowserActivity = new Intent(
								Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(callBrowserActivity);
						
					}

				}
			});
		}

		// Clears state left from earlier pages before loading; a failure is logged and the load
		// still goes ahead.
		try {
			webview.clearHistory();
			webview.clearFormData();
			webview.clearCache(true);
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in Webview clean cache ");
			e.printStackTrace();
		}

		ApplicationContextManager.getInstance()
				.getApplicationContext();

		webview.setInitialScale((int) webview.getScale());

		/**
		 * Add a web chrome client to this web view that dismisses the
		 * progress dialog once the page has finished loading.
		 */
		webview.setWebChromeClient(new WebChromeClient() {
			// The dialog is dismissed whenever progress reaches 100.
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100)
					showProgressDialog(false,
							default_show_progress_dialog_title_resId,
							default_show_progress_dialog_msg_resId, false);
			}
		});

		/*
		 * Display a blocking progress dialog for the entire duration of page
		 * load
		 */
		if (url != null && url.length() > 0) {

			// Shown before the load starts; the chrome client or onReceivedError dismisses it.
			showProgressDialog(true,
					default_show_progress_dialog_title_resId,
					default_show_progress_dialog_msg_resId, true);

			/*
			 * Set the web view client and load the webpage.
			 */
			webview.setWebViewClient(new WebViewClientClass());

			/* if authentication is needed, add authentication info. */
			if (loginUserId != null && loginPassword != null)
				webview.setHttpAuthUsernamePassword(url, "", loginUserId,
						loginPassword);

			// The body template is expanded with profile values and then sent as UTF-8 bytes.
			if (method != null && method.equalsIgnoreCase(POST)) {
				body = createBody(body);

				String postData = body;
				webview.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
			} else
				webview.loadUrl(url);
		}

		}
	}

	@Override
	public void init() {
		// NOTE: We don't want the base implementation of init to be called in
		// this activity.
	}

	private static final String POST = "post";

	private static final String GET = "get";

	/**
	 * Fills the Config.* keys used in body templates. With no logged-in profile all three are
	 * empty strings.
	 */
	private String createBody(String _body) {

		LoginManager loginManager = LoginManager.getInstance();

		Contacts.Item profile = (Contacts.Item) loginManager.getProfile();

		Map<String, String> values = new HashMap<String, String>();
		String config_masterCustomerID = "";
		if (profile != null)
			config_masterCustomerID = profile.getMasterCustomerId();

		String config_subCustomerID = "";
		if (profile != null)
			config_subCustomerID = profile.getSubCustomerId();

		String config_username = "";
		if (profile != null) {
			Credentials cr = loginManager.getCredentials();
			config_username = cr.getUser();
		}

		values.put("Config.masterCustomerId", config_masterCustomerID);

		values.put("Config.subCustomerId", config_subCustomerID);

		values.put("Config.Username", config_username);

		return createPatterPostBody(_body, values);
	}

	/**
	 * Replaces each %{key} with its value from the map. For example,
	 * "id=%{Config.masterCustomerId}&x=1" with "42" gives "id=42&x=1". An unmapped key throws, and
	 * the exception is caught, so the text before that placeholder is returned. Values are quoted
	 * before appendReplacement, so '$' and '\' in them are copied literally.
	 */
	private String createPatterPostBody(final String body,
			final Map values) {

		StringBuffer sb = new StringBuffer();

		try {
			// pattern to match %{...}
			Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}",
					Pattern.DOTALL);
			Matcher matcher = pattern.matcher(body);

			// loop through all occurrences of %{...}
			while (matcher.find()) {
				String key = matcher.group(1);

				// get value of the variable
				String replacement = (String) values.get(key);
				if (replacement == null)
					throw new IllegalArgumentException(
							"Template contains unmapped key: " + key);

				// If matched, replace the key with looked-up value
				matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
			}
			// Copies the text after the last placeholder; this is skipped when an exception occurs
			// above.
			matcher.appendTail(sb);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	private void showPrompt(String msg) {
		Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This WebViewClient class implements overrides for the methods of the
	 * WebViewClient class in order to intercept page loads for displaying
	 * progress dialogs and to handle load errors.
	 * 
	 * 
	 */
	private class WebViewClientClass extends WebViewClient {

		/**
		 * On a load error, dismiss the progress dialog and show the error.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "On received error, status code : " + errorCode + ","
					+ description + failingUrl);

			// Dismisses the dialog here because on an error the chrome client may never see
			// progress reach 100.
			showProgressDialog(false,
					default_show_progress_dialog_title_resId,
					default_show_progress_dialog_msg_resId, false);

			showAlertDialog(description);
		}

		/**
		 * Intercept the loading of URLs in order to display a progress dialog.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "SHOULD OVERRIDE URL LOADING...");
			showProgressDialog(true,
					default_show_progress_dialog_title_resId,
					default_show_progress_dialog_msg_resId, true);

			// Every navigation stays in this WebView behind a progress dialog; returning true
			// stops the WebView from also handling the URL.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			if (loginUserId != null && loginPassword != null
					&& handler.useHttpAuthUsernamePassword()
					&& host.equalsIgnoreCase(Uri.parse(url).getHost()))
				handler.proceed(loginUserId, loginPassword);
			else
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			showPrompt("SSL Certificate error occured.");
			// Any certificate error cancels the load after a short toast.
			handler.cancel();
		}
	}
}
