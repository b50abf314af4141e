/*
 * Runs the login form: labels and a saved user name are filled from the login module config, the
 * screen's metaData and default shared preferences, and nothing is set up when the config is
 * missing. The login button checks that both fields are non-empty, stores the credentials in the
 * shared LoginManager, shows a progress dialog and hands this screen to loginManager.login.
 * handleResponse closes that dialog and either saves the user name, stores the profile and
 * finishes with a success result, or clears the password and shows an alert. The back and cancel
 * buttons finish with the same result code and success set to false.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

public class LoginScreen extends ActivityScreen {
	/**
	 * Result code for both the success and the failure result, so the caller must read the
	 * "success" extra to tell them apart.
	 */
	private static final int LOGIN_RESULT = 100;
	private EditText userName;
	private EditText password;
	private String userNameText;
	private String passwordText;
	private String nextActivityAction;
	private String moduleKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Dictionary loginConfig = Modules.getModuleDef(ConfigParser.KEY_LOGIN_MODULE);

		if (loginConfig != null) {
			final LoginManager loginManager = LoginManager.getInstance();
			// Both extras are only carried through and handed back in the result intent.
			nextActivityAction = getIntent().getStringExtra("nextActivityAction");
			moduleKey = getIntent().getStringExtra("moduleKey");

			TextView loginLabel = (TextView) findViewById(R.id.login_label);
			TextView forgotLabel = (TextView) findViewById(R.id.forgot_label);
			String loginTextLabel = null;
			String forgotTextLabel = null;

			// Meta data overrides the label from the login module config
			loginTextLabel = loginConfig.getValue("help");
			if (metaData.containsKey("login-info-msg")) {
				loginTextLabel = (String) metaData.get("login-info-msg");
			}

			if (metaData.containsKey("forgot-label-msg")) {
				forgotTextLabel = (String) metaData.get("forgot-label-msg");
			}

			if (loginTextLabel != null) {
				loginLabel.setText(loginTextLabel);
			} else {
				loginLabel.setVisibility(View.GONE);
			}

			if (forgotTextLabel != null) {

				final String urlForgot = loginConfig.getValue("forgotPassword");
				// A value of one character or less counts as missing, so "#" hides the link just
				// as null does.
				if (urlForgot != null && urlForgot.length() > 1) {
					forgotLabel.setText(forgotTextLabel);
					forgotLabel.setClickable(true);
					forgotLabel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle data = new Bundle();
							data.putString("url", urlForgot);
							data.putString("webViewHeader", "Forgot Password");
							// The web view gets whatever credentials LoginManager holds when the
							// label is tapped, not the text now in the fields.
							data.putString("userID", loginManager.getCredentials().getUser());
							data.putString("password", loginManager.getCredentials().getPassword());
							Intent intent_navigation = new Intent();
							intent_navigation.setAction(DubIntents.getDubIntent("CustomWebViewRootVC"));
							intent_navigation.setPackage(getPackageName());
							intent_navigation.putExtras(data);
							startActivity(intent_navigation);

						}
					});
				} else {
					forgotLabel.setVisibility(View.GONE);
				}
			} else {
				forgotLabel.setVisibility(View.GONE);
			}

			Button cancelButton = (Button) findViewById(R.id.cancel);

			Button loginButton = (Button) findViewById(R.id.login);

			userName = (EditText) findViewById(R.id.username);

			password = (EditText) findViewById(R.id.password);

			// Prefills the user name saved by the last successful login in handleResponse.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			Button backButton = (Button) findViewById(R.id.backButton);
			String userNamePref = preferences.getString("userName", null);
			if (userNamePref != null) {
				userName.setText(userNamePref);
			}

			// Back and cancel do the same thing: hide the keyboard and return LOGIN_RESULT with
			// success false.
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideInputMethod();
					Intent result = new Intent();
					result.setAction(DubIntents.getDubIntent("HomeRootVC"));
					result.putExtra("nextActivityAction", nextActivityAction);
					result.putExtra("success", false);
					setResult(LOGIN_RESULT, result);
					finish();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideInputMethod();
					Intent result = new Intent();
					result.setAction(DubIntents.getDubIntent("HomeRootVC"));
					result.putExtra("nextActivityAction", nextActivityAction);
					result.putExtra("success", false);
					setResult(LOGIN_RESULT, result);
					finish();
				}
			});

			loginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideInputMethod();
					// Defaults, each replaced only when metaData carries the matching key.
					int default_show_progress_dialog_title_resId = R.string.please_wait;
					int default_show_progress_dialog_msg_resId = R.string.loading_login;
					// The user name is trimmed, so a name made only of spaces becomes empty; the
					// password is kept as typed.
					userNameText = userName.getText().toString().trim();
					passwordText = password.getText().toString();

					if (metaData.containsKey("show-progress-dialog-title-resId")) {
						default_show_progress_dialog_title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
					}

					// The name is tested after trimming, the password untrimmed, so a password of
					// one space passes while a name of spaces is rejected.
					if ((userNameText == null) || (userNameText.length() <= 0) || (password == null)
							|| (password.getText().length() <= 0)) {
						default_show_progress_dialog_msg_resId = R.string.error_login_password_can_not_be_blank;
						if (metaData.containsKey("show-progress-dialog-black-msg-resId")) {
							default_show_progress_dialog_msg_resId = (Integer) metaData.get("show-progress-dialog-black-msg-resId");
						}
						showAlertDialog(getApplicationContext().getString(default_show_progress_dialog_msg_resId));
					} else {
						if (metaData.containsKey("show-progress-dialog-msg-resId")) {
							default_show_progress_dialog_msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
						}
						// Credentials are stored before the progress dialog and the login call, so
						// LoginManager already holds them when the request starts.
						loginManager.setCredentials(userNameText, passwordText);
						showProgressDialog(true, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId, false);
						loginManager.login(true, LoginScreen.this);
					}
				}
			});
		}
	}

	@Override
	public void init() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the saved name is set again on every return to the screen;
		// views are only looked up when the login config was found.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userNamePref = preferences.getString("userName", null);
		if (userNamePref != null)
			userName.setText(userNamePref);

	}

	@Override
	public void handleResponse(Object resp) {
		// A non-null object that is not a Response is ignored, and the progress dialog stays up.
		if (resp instanceof Response) {

			Response response = (Response) resp;

			// An error flag or any error text counts as failure, even when a payload is present.
			if (response.isError() || (response.getErrorText() != null)) {

				showProgressDialog(false, 0, 0, false);

				int default_show_progress_dialog_error_msg_resId = R.string.error_login_error_message;
				if (metaData.containsKey("show-progress-dialog-login_error-resId")) {
					default_show_progress_dialog_error_msg_resId = (Integer) metaData.get("show-progress-dialog-login_error-resId");
				}

				// Only the password is cleared; the user name stays so the user can retype just
				// the password.
				password.getText().clear();
				userName.requestFocus();

				showAlertDialog(getString(default_show_progress_dialog_error_msg_resId));
			} else {

				// A successful reply with no payload shows the list's empty view instead of an
				// alert.
				if (response.getPayload() == null) {
					showProgressDialog(false, 0, 0, false);
					findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				} else {

					LoginManager loginManager = LoginManager.getInstance();
					Contacts ca = Contacts.cast(response.getPayload());

					if (ca != null) {

						// Check if contact is a valid user
						String isValidUserString = (String) ca.get("isValidUser");
						// Only a case-insensitive "true" counts, so "TRUE" is valid while "yes",
						// "1" or a missing value are not.
						boolean isValidUser = (isValidUserString != null && isValidUserString.equalsIgnoreCase("true")) ? true : false;

						showProgressDialog(false, 0, 0, false);

						if (isValidUser) {
							SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = app_preferences.edit();
							// Saves the trimmed name from the last login click, which onCreate and
							// onResume read back.
							editor.putString("userName", userNameText);
							editor.commit();

							loginManager.setValidCredentials(true);
							loginManager.setProfile(ca);

							Intent result = new Intent();
							result.setAction(DubIntents.getDubIntent("HomeRootVC"));
							result.putExtra("nextActivityAction", nextActivityAction);
							// moduleKey is only forwarded when non-empty, while nextActivityAction
							// is always put, even as null.
							if (!U.isEmpty(moduleKey)) {
								result.putExtra("moduleKey", moduleKey);
							}
							result.putExtra("success", true);
							setResult(LOGIN_RESULT, result);
							finish();
						} else {
							// Marks the credentials invalid and clears the user cache; the alert
							// here uses the fixed error string, with no metaData override as on
							// the error path.
							loginManager.setValidCredentials(false);
							loginManager.cleanUserCache();
							int default_show_progress_dialog_error_msg_resId = R.string.error_login_error_message;
							password.getText().clear();
							userName.requestFocus();
							showAlertDialog(getString(default_show_progress_dialog_error_msg_resId));
						}
					} else {
						showProgressDialog(false, 0, 0, false);
						showAlertDialog(getString(R.string.error_login_error_message));
					}
				}
			}
		} else if (resp == null) {
			showProgressDialog(false, 0, 0, false);
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Unlike the on-screen back and cancel buttons, this sets no LOGIN_RESULT intent before
	 * finishing.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false blocks the search UI on this screen.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a long-press search key is consumed, whatever other flags it carries.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0))
			return true;

		return super.onKeyDown(keyCode, event);
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the user name field's window token; HIDE_NOT_ALWAYS leaves it
		// open if it was shown with SHOW_FORCED.
		if (imm != null) imm.hideSoftInputFromWindow(findViewById(R.id.username).getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
