/*
 * Shows a web page whose address is the "privacyUrl" value of the internal-settings module, with
 * back and forward buttons that step through the WebView history and two buttons that close the
 * screen. onCreate finds the module definition or builds one from the application config. It then
 * reads optional progress-dialog resource ids and a target name from metaData before wiring the
 * views. A progress dialog is shown only for a non-blank URL. The chrome client hides it at 100%
 * progress and the page client hides it on a load error; the page client also enables the
 * navigation buttons after each page finishes, according to the history.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.modules.InternalSettingsModule;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;

public class TermsAndConditionsScreen extends ActivityScreen {

	private WebView webView = null;
	private ImageButton leftNavButton = null;
	private ImageButton rightNavButton = null;
	/**
	 * Default progress-dialog title and message resource ids; onCreate swaps in metaData values
	 * under the matching keys, and the listeners read these fields later when hiding the dialog.
	 */
	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;
	/**
	 * Built as DubIntents.ACTION followed by ".DubPrivacyPolicyScreen"; a "DubPrivacyPolicyRootVC"
	 * metaData string replaces it.
	 */
	private String dubPrivacyPolicyRootVC = new StringBuilder().append(
			DubIntents.ACTION).append(".DubPrivacyPolicyScreen").toString();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Starts empty so a missing module means nothing is loaded; getValue may still return
			// null, which the later checks test for.
			String websiteUrl = "";

			Dictionary internalSettingModule = Modules
					.getModuleDef(ConfigParser.KEY_INTERNALSETTING_MODULE);
			// When no definition is registered, a new InternalSettingsModule built from the app
			// config is stored in the shared Modules.INTERNALSETTINGS slot, and its version
			// dictionary takes the definition's place.
			if (internalSettingModule == null) {
				Dictionary config = ApplicationContextManager.getInstance()
						.getConfig();
				Modules.INTERNALSETTINGS = new InternalSettingsModule(config);
				internalSettingModule = Modules.INTERNALSETTINGS
						.getVersionDictionary();
			}

			if (internalSettingModule != null) {
				websiteUrl = internalSettingModule.getValue("privacyUrl");
			}

			Button backButton = (Button) this.findViewById(R.id.backButton);

			Button acceptButton = (Button) this.findViewById(R.id.acceptButton);
			this.leftNavButton = (ImageButton) this.findViewById(R.id.leftnavButton);
			this.webView = (WebView) findViewById(R.id.webview);
			this.rightNavButton = (ImageButton) this.findViewById(R.id.rightnavButton);

			// metaData values are cast straight to Integer and String; a value of another type
			// throws ClassCastException, which the outer catch prints, and the remaining setup is
			// skipped.
			if (!this.metaData.isEmpty()) {
				if (this.metaData.containsKey("show-progress-dialog-title-resId")) {
					Integer title_resId = (Integer) this.metaData.get("show-progress-dialog-title-resId");
					this.default_show_progress_dialog_title_resId = title_resId.intValue();
				}

				if (this.metaData.containsKey("show-progress-dialog-msg-resId")) {
					Integer msg_resId = (Integer) this.metaData.get("show-progress-dialog-msg-resId");
					this.default_show_progress_dialog_msg_resId = msg_resId.intValue();
				}

				if (this.metaData.containsKey("DubPrivacyPolicyRootVC")) {
					this.dubPrivacyPolicyRootVC = ((String) this.metaData.get("DubPrivacyPolicyRootVC"));
				}
			}

			// A null or whitespace-only URL shows no dialog and loads nothing, so the page stays
			// blank.
			if (websiteUrl != null && websiteUrl.trim().length() > 0) {
				this.showProgressDialog(true,
						this.default_show_progress_dialog_title_resId,
						this.default_show_progress_dialog_msg_resId, true);
			}
			if (this.webView != null) {
				this.webView.getSettings().setBuiltInZoomControls(true);
				this.webView.getSettings().setJavaScriptEnabled(true);

				if (websiteUrl != null && websiteUrl.trim().length() > 0) {
					this.webView.setWebViewClient(new WebViewClientClass());
					this.webView.getSettings().setBuiltInZoomControls(true);
					this.webView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					// WebView reads this as a 40 percent initial scale.
					this.webView.setInitialScale(40);
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							displaymetrics);
					this.webView.loadUrl(websiteUrl.trim());
				}
			}

			this.webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Hides the dialog once progress reaches 100.
					if (progress == 100) {
						TermsAndConditionsScreen.this.showProgressDialog(false,
								TermsAndConditionsScreen.this.default_show_progress_dialog_title_resId,
								TermsAndConditionsScreen.this.default_show_progress_dialog_msg_resId,
								false);
					}
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TermsAndConditionsScreen.this.finish();
				}
			});
			acceptButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TermsAndConditionsScreen.this.finish();
				}
			});

			// The page client sets these buttons' enabled state after each load, so they reflect
			// whether history exists in that direction.
			this.leftNavButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TermsAndConditionsScreen.this.webView.goBack();
				}
			});

			this.rightNavButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TermsAndConditionsScreen.this.webView.goForward();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty; all setup for this screen happens in onCreate.
	 */
	@Override
	public void init() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * Disables the search UI on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	// Swallows long presses of the search key.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (KeyEvent.KEYCODE_SEARCH == keyCode && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) ? true
				: super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps all navigation inside the WebView, drives the back/forward buttons and the progress
	 * dialog, and refuses pages with certificate errors.
	 */
	private class WebViewClientClass extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("onPageFinished");
			boolean canGoback = TermsAndConditionsScreen.this.webView
					.canGoBack();
			boolean canGoForward = TermsAndConditionsScreen.this.webView
					.canGoForward();
			// The buttons follow the history only when a page finishes, so during a load they keep
			// the state from the previous page.
			if (canGoback) {
				TermsAndConditionsScreen.this.leftNavButton.setEnabled(true);
			} else {
				TermsAndConditionsScreen.this.leftNavButton.setEnabled(false);
			}
			if (canGoForward) {
				TermsAndConditionsScreen.this.rightNavButton.setEnabled(true);
			} else {
				TermsAndConditionsScreen.this.rightNavButton.setEnabled(false);
			}
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the dialog onCreate showed so a failed load does not leave it open; the toast
			// names the failing URL.
			TermsAndConditionsScreen.this.showProgressDialog(
					false,
					TermsAndConditionsScreen.this.default_show_progress_dialog_title_resId,
					TermsAndConditionsScreen.this.default_show_progress_dialog_msg_resId,
					false);
			Toast.makeText(TermsAndConditionsScreen.this,
					"Unable to load url " + failingUrl, Toast.LENGTH_SHORT)
					.show();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same WebView and returns true so the link is not
			// handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.println("Page Started");
		}

		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling stops the load of any page whose certificate check fails, which then
			// shows nothing.
			handler.cancel();
		}

	}

}
