/*
 * Builds an info screen from the configuration dictionary: brand and powered-by logos, an optional
 * about text and version line, and up to four buttons for email, website, phone and sharing. Logo
 * resource IDs default to bundled drawables and are replaced by metaData entries when present. For
 * each button, render reads either a child dictionary with "title" and "value" or a plain string
 * value with a fixed default label. A button is hidden when its value is empty, and the phone and
 * share buttons are also hidden when their title is empty. Clicks start an email chooser, a
 * web-view screen or a phone call.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.util.U;

public class InfoScreen extends ActivityScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Dictionary infoConfig = this.getPlistInfo();
		super.onCreate(savedInstanceState);
		ImageView brandlogo = (ImageView) findViewById(R.id.brandLogo);
		ImageView poweredbydub_logo = (ImageView) findViewById(R.id.poweredbydub);

		// These defaults are kept unless metaData holds the matching resId keys below.
		int default_brandlogo_resId = R.drawable.brandlogo; 
				
		int default_poweredbydub_logo_resId =R.drawable.poweredbydub_opt;

		String screenName = this.getScreenName();
		// An empty screen name leaves the action bar title as the layout sets it.
		if (!U.isEmpty(screenName)) {
			ActionBar ab = (ActionBar) findViewById(R.id.topbar);
			ab.setTitle(screenName);
		}

		if (this.metaData.containsKey("brandlogo-resId")) {
			Integer brandlogo_Id = (Integer) this.metaData
					.get("brandlogo-resId");
			default_brandlogo_resId = brandlogo_Id;
		}

		if (this.metaData.containsKey("poweredbydub_logo-resId")) {
			Integer poweredbydub_logo_Id = (Integer) this.metaData
					.get("poweredbydub_logo-resId");
			default_poweredbydub_logo_resId = poweredbydub_logo_Id;
		}

		brandlogo.setImageResource(default_brandlogo_resId);
		poweredbydub_logo.setImageResource(default_poweredbydub_logo_resId);
		// Without configuration the logos are still set, but the texts and buttons keep their
		// layout defaults and only a debug log is written.
		if (infoConfig != null) {
			this.render(infoConfig);
		} else {
			Log.d("Info Screen",
					"problem in getting configuration for info module...");
		}

	}

	@Override
	public void init() {
		
	}

	private void render(Dictionary infoConfig) {
		TextView about_text = (TextView) findViewById(R.id.about_text_view);
		TextView version_text = (TextView) findViewById(R.id.about_text_view2);
		Button helpDeskWebSiteButton = (Button) findViewById(R.id.helpDeskWebSiteButton);
		Button callHelpDeskButton = (Button) findViewById(R.id.callHelpDeskButton);
		Button emailHelpDeskButton = (Button) findViewById(R.id.emailHelpDeskButton);
		Button tellAFriendButton = (Button) findViewById(R.id.tellAFriendButton);

		String supportEmailLabel = null;

		String supportUrlLabel = null;
		String contact_phone_title = null;
		String appShareUrl_title = null;

		String supportUrl = null;
		String supportEmail = null;
		String appShareUrl_value = null;
		String contact_phone_value = null;
		String aboutText = null;

		aboutText = infoConfig.getValue("aboutText");
		Dictionary emailConfig = infoConfig.getChild("supportEmail");

		// The child form takes precedence; a plain "supportEmail" string instead gets the label
		// "Send Us Email", and only when it is non-empty.
		if (emailConfig != null) {
			supportEmailLabel = emailConfig.getValue("title");
			supportEmail = emailConfig.getValue("value");
		} else {
			supportEmail = infoConfig.getValue("supportEmail");
			if (!AndroidUtils.isEmpty(supportEmail)) {
				supportEmailLabel = "Send Us Email";
			}
		}

		Dictionary supportUrlConfig = infoConfig.getChild("supportUrl");

		// Same two forms as email, with "Visit our Website" as the default label.
		if (supportUrlConfig != null) {
			supportUrlLabel = supportUrlConfig.getValue("title");
			supportUrl = supportUrlConfig.getValue("value");
		} else {
			supportUrl = infoConfig.getValue("supportUrl");
			if (!AndroidUtils.isEmpty(supportUrl)) {
				supportUrlLabel = "Visit our Website";
			}
		}

		Dictionary phone = infoConfig.getChild("contactPhone");
		if (phone != null) {
			contact_phone_title = phone.getValue("title");
			contact_phone_value = phone.getValue("value");
		} else {
			contact_phone_value = infoConfig.getValue("contactPhone");

			if (!AndroidUtils.isEmpty(contact_phone_value)) {
				contact_phone_title = "Contact Us";
			}

		}
		// Share link uses the same pattern, with default title "Share with a friend".
		Dictionary urlDictionary = infoConfig.getChild("appShareUrl");
		if (urlDictionary != null) {
			appShareUrl_title = urlDictionary.getValue("title");
			appShareUrl_value = urlDictionary.getValue("value");
		} else {
			appShareUrl_value = infoConfig.getValue("appShareUrl");
			if (!AndroidUtils.isEmpty(appShareUrl_value)) {
				appShareUrl_title = "Share with a friend";
			}
		}

		// Set the about text of the app
		if (!AndroidUtils.isEmpty(aboutText)) {

			about_text.setText(Text.escapeText(aboutText));
		} else {
			about_text.setVisibility(View.GONE);
		}

		// The version comes from a string resource and is also appended to the email and share
		// message bodies.
		final String versionText = this
				.getString(R.string.APPLICATION_VERSION);
		if (!AndroidUtils.isEmpty(versionText)) {
			// For a version "2.1" the text reads a newline followed by " Version: 2.1".
			version_text.setText("\n Version: " + versionText);
		} else {
			version_text.setVisibility(View.GONE);
		}

		// Only the value is checked here, so a child dictionary without a title gives a button
		// with no label.
		if (!AndroidUtils.isEmpty(supportEmail)) {
			emailHelpDeskButton.setText(supportEmailLabel);
			final String emailValue = supportEmail;

			emailHelpDeskButton.setClickable(true);
			emailHelpDeskButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String device = Build.DEVICE;
					String version = Build.VERSION.RELEASE;
					// Blank lines put the app and device details below the space where the user
					// writes.
					String deviceInfo = "\n\n\n\n_________________\nApp Version: "
							+ versionText
							+ "\nDevice: "
							+ device
							+ "\nOS: "
							+ version;
					// ACTION_SENDTO with a mailto: URI limits the chooser to email apps and fills
					// in the recipient.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("mailto:" + emailValue));
					emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
					InfoScreen.this.startActivity(Intent.createChooser(
							emailIntent, "Sent mail.."));

				}
			});
		} else {
			emailHelpDeskButton.setVisibility(View.GONE);
		}

		if (!AndroidUtils.isEmpty(supportUrl)) {
			helpDeskWebSiteButton.setText(supportUrlLabel);
			final String url = supportUrl;
			helpDeskWebSiteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("url", url);
					String screenName = InfoScreen.this.getScreenName();
					if (U.isEmpty(screenName)) {

					}
					// The back label is always "Back", whatever the screen name is.
					data.putString("buttonText", "Back");
					final Intent intent_navigation = new Intent();
					intent_navigation
							.setAction(DubIntents
									.getDubIntent("CustomWebViewRootVC"));
					intent_navigation.putExtras(data);
					InfoScreen.this.startActivity(intent_navigation);
				}

			});
		} else {
			helpDeskWebSiteButton.setVisibility(View.GONE);
		}

		// Both title and value must be non-empty, unlike the email and website buttons.
		if (!AndroidUtils.isEmpty(contact_phone_title)
				&& !AndroidUtils.isEmpty(contact_phone_value)) {

			final String value = contact_phone_value;
			callHelpDeskButton.setText(contact_phone_title);
			callHelpDeskButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// ACTION_CALL dials straight away instead of opening the dialer, which on
					// Android requires the CALL_PHONE permission.
					Intent makeACall = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + value));
					InfoScreen.this.startActivity(makeACall);
				}
			});
		} else {
			callHelpDeskButton.setVisibility(View.GONE);
		}

		if (!AndroidUtils.isEmpty(appShareUrl_title)
				&& !AndroidUtils.isEmpty(appShareUrl_value)) {

			final String appShareUrl = appShareUrl_value;
			tellAFriendButton.setText(appShareUrl_title);
			tellAFriendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String device = Build.DEVICE;
					String version = Build.VERSION.RELEASE;
					String value = "\n\n"
							+ appShareUrl
							+ "\n\n\n\n________________________\nApp Version: "
							+ versionText
							+ "\nDevice: "
							+ device
							+ "\nOS: "
							+ version;
					// The mailto: URI has no recipient, so the user picks who receives the share
					// message.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("mailto:"));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Check out this App");
					emailIntent.putExtra(Intent.EXTRA_TEXT, value);
					InfoScreen.this.startActivity(Intent.createChooser(
							emailIntent, "Send mail...."));
				}
			});
		} else {
			tellAFriendButton.setVisibility(View.GONE);
		}

	}

}
