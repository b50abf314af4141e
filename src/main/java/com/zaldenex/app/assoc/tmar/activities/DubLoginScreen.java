package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.framework11.model.dub.CardData;

/**
 * Logs an already registered user in to Dub with user id and password, when the automatic login
 * of DubRegistrationScreen failed, then opens the exchange screen with the same extras.
 */
public class DubLoginScreen extends ActivityScreen {

	private EditText userId;
	private EditText password;
	private Button loginButton;
	private String dubExchangeAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (metaData.containsKey("ExchangeCardScreenRootVC")) {
			dubExchangeAction = (String) metaData.get("ExchangeCardScreenRootVC");
		}

		userId = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.loginButton);
		TextView loginMessage = (TextView) findViewById(R.id.loginMessage);

		userId.setText(getIntent().getStringExtra("userId"));
		String message = getIntent().getStringExtra("message");
		// The server's (or the metadata's) message is shown when the automatic login failed.
		if (getIntent().getBooleanExtra("isExistingUserLoginFailed", false) && !AndroidUtils.isEmpty(message)) {
			loginMessage.setText(message);
		} else {
			loginMessage.setText(R.string.dub_login_credential_info);
		}

		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideInputMethod();
				finish();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideInputMethod();
				String user = userId.getText().toString().trim();
				String pass = password.getText().toString();
				if (AndroidUtils.isEmpty(user) || AndroidUtils.isEmpty(pass)) {
					showAlertDialog(getString(R.string.error_login_password_can_not_be_blank));
				} else {
					loginButton.setEnabled(false);
					showProgressDialog(true, R.string.please_wait, R.string.loading_login, false);
					// The Dub password is the md5 of what the user typed, as on the registration
					// screen.
					DubLoginManager.getInstance().login(user, ManagerUtils.md5(pass), DubLoginScreen.this);
				}
			}
		});
	}

	@Override
	public void init() {
	}

	@Override
	public void handleResponse(Object response) {
		showProgressDialog(false, 0, 0, false);
		loginButton.setEnabled(true);
		if (response instanceof CardData.Item) {
			setScreenTracker("Exchange Card");
			Intent dubExchangeIntent = new Intent(dubExchangeAction);
			dubExchangeIntent.putExtras(getIntent());
			dubExchangeIntent.putExtra("callingActivity", "DubLoginScreen");
			startActivity(dubExchangeIntent);
			finish();
		} else {
			password.setText("");
			showAlertDialog(response instanceof String ? (String) response : getString(R.string.error_login_error_message));
		}
	}

	private void hideInputMethod() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(password.getWindowToken(), 0);
	}
}
