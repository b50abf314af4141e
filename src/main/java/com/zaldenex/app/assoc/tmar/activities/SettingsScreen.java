package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.AssocManager;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.StringModel;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Settings screen. Every exit reports its outcome through SETTINGS_RESULT, with a "success" extra
 * and optional reset flags, then finishes.
 */
public class SettingsScreen extends ActivityScreen {
	public static final int SETTINGS_RESULT = 100;
	
	/** The association manager. */
	private AssocManager assocMgr;
	
	private EditText configurl;
	
	/** Checkbox showing 'forget association' */
	private CheckBox forgetAssociationCB;

	/** Checkbox showing 'reset user settings' */
	private CheckBox resetUserSettingsCB;
	
	/** Checkbox showing 'repair database' */
	private CheckBox repairDatabaseCB;
	
	/** Checkbox showing 'empty image cache' */
	private CheckBox emptyImageCacheCB;
	
	/** The resource id of the default dialog title. */
	private int defaultDialogTitleResId = R.string.please_wait;
	
	/** The resource id of the default dialog message. */
	private int defaultDialogMsgResId = R.string.loading_configuration;

	@Override
	public void init() 
	{
		try
		{
			// Obtain the association manager.
			assocMgr = AssocManager.getInstance("");

			// Setup the back button.
			final Button backButton = (Button) findViewById(R.id.backButton);
			// Back and cancel behave the same: they return success=false with the HomeRootVC
			// action and set no reset flags.
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent result = new Intent();
					result.setAction(DubIntents.getDubIntent("HomeRootVC"));
					result.putExtra("success", false);
					setResult(SETTINGS_RESULT, result);
					finish();
				}
			});

			final String applicationType = getApplicationContext().getString(R.string.APPLICATION_TYPE);
			final TextView associationText = (TextView) findViewById(R.id.forget_text1);
			final TextView resetUserSettingsText = (TextView) findViewById(R.id.forget_text2);
			final TextView repairDatabaseText = (TextView) findViewById(R.id.forget_text3);
			final TextView emptyImageCacheText = (TextView) findViewById(R.id.forget_text4);
			final TextView configUrlLabel = (TextView) findViewById(R.id.configurl_label);
			configurl = (EditText) findViewById(R.id.configurl);
			
			//If Assoc selection is not necessary then don't show the checkbox to change the assoc 
			forgetAssociationCB = (CheckBox) findViewById(R.id.forget_association_checkbox);
			resetUserSettingsCB = (CheckBox) findViewById(R.id.reset_user_settings_checkbox);
			repairDatabaseCB= (CheckBox) findViewById(R.id.repair_database_checkbox);
			emptyImageCacheCB= (CheckBox) findViewById(R.id.empty_image_cache_checkbox);
			
			// The forget-association option is shown only for the "Generic" application type;
			// other types hide both the checkbox and its text.
			if (!"Generic".equals(applicationType)) {
				forgetAssociationCB.setVisibility(View.GONE);
				associationText.setVisibility(View.GONE);
			}
			
			// metaData may override each label; a missing key keeps the layout's text.
			if ((metaData.isEmpty() == false)) {
				if (metaData.containsKey("forget_text1")) {
					String newValue = (String) metaData.get("forget_text1");
					associationText.setText(newValue);
				}
				if (metaData.containsKey("forget_text2")) {
					String newValue = (String) metaData.get("forget_text2");
					resetUserSettingsText.setText(newValue);
				}
				if (metaData.containsKey("forget_text3")) {
					String newValue = (String) metaData.get("forget_text3");
					repairDatabaseText.setText(newValue);
				}
				if (metaData.containsKey("forget_text4")) {
					String newValue = (String) metaData.get("forget_text4");
					emptyImageCacheText.setText(newValue);
				}
				if (metaData.containsKey("config_url_text")) {
					String newValue = (String) metaData.get("config_url_text");
					configUrlLabel.setText(newValue);
				}
			}
			
			final Button applyButton = (Button) findViewById(R.id.apply);
			final Button cancelButton = (Button) findViewById(R.id.cancel);
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent result = new Intent();
					result.setAction(DubIntents.getDubIntent("HomeRootVC"));
					result.putExtra("success", false);
					setResult(SETTINGS_RESULT, result);
					finish();
				}
			});
			
			// Handle click event on button.
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Get the specified configUrl and trim Strings.
					final String configurlText = configurl.getText().toString().trim();

					// Update (override) progress dialog title resource id from metaData.
					if (metaData.containsKey("show-progress-dialog-title-resId")) {
						// The title override is read on every apply click, so it also covers the
						// later progress dialog.
						defaultDialogTitleResId = (Integer)metaData.get("show-progress-dialog-title-resId");
					}	
					
					// Make sure that configUrl text has been specified with this screen.
					if ((configurlText == null) || (configurlText.length() <= 0))
					{
						final Intent result = new Intent();
						if(resetUserSettingsCB.isChecked()){
							result.putExtra("RESET_USER_SETTINGS", true);
						}
						if(repairDatabaseCB.isChecked()){
							result.putExtra("REPAIR_DATABASE", true);
						}
						if(emptyImageCacheCB.isChecked()){
							result.putExtra("EMPTY_IMAGE_CACHE", true);
						}
						if(forgetAssociationCB.isChecked()){
							result.putExtra("FORGET_ASSOCIATION", true);
						}
						//If checkbox "Reset user settings" is checked 
						//Intent should Clear Association Preference as well
						final String applicationType = getApplicationContext().getString(R.string.APPLICATION_TYPE);
						// For non-Generic types, where the association checkbox is hidden,
						// resetting user settings also forgets the association.
						if(!"Generic".equals(applicationType)){
							if(resetUserSettingsCB.isChecked()){
								result.putExtra("FORGET_ASSOCIATION", true);
							}
						}
						
						result.putExtra("success", true);
						setResult(SETTINGS_RESULT, result);
						finish();
					}
					else {
						String errorMessage = getString(R.string.error_association_error_message);
						
						//Check if it is a valid Url
						try {
						    new URL(configurlText);
						    if ((configurlText.toLowerCase().startsWith("http://") && configurlText.length() > 7) || (configurlText.toLowerCase().startsWith("https://") && configurlText.length() > 8))
							{
								// Update (override) progress dialog msg resource id from metaData.
								if (metaData.containsKey("show-progress-dialog-msg-resId")) {
									defaultDialogMsgResId = (Integer)metaData.get("show-progress-dialog-msg-resId");
								}
								
								showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);

								// The answer arrives in handleResponse; the progress dialog stays
								// up until then.
								assocMgr.getBrandSelection(configurlText, false, false, SettingsScreen.this);							
							}
						    else {
								showAlertDialog(errorMessage);
						    }
						} catch (MalformedURLException e) {
						    // the URL is not in a valid form
							errorMessage = getString(R.string.error_malformedurl_msg);
							showAlertDialog(errorMessage);
						    // Only input that URL rejects is cleared and refocused; other failures
						    // keep the typed text.
						    configurl.getText().clear();
						    configurl.requestFocus();
						} catch (Exception e) {
							// Let the user know the entered URL could not be used
							showAlertDialog(errorMessage);
						}
					}
				}
			});
			
		}
		catch (Exception e)
		{
			// A failure during setup is only logged; the screen stays open with whichever
			// listeners were already attached.
			Log.e("ERROR", "Got following exception in SettingsScreen");
			e.printStackTrace();
		}
	}

	/**
	 * Handle response from asyncService
	 * 
	 * @param resp The incoming object.
	 */
	@Override
	public void handleResponse(Object resp)
	{
		// The dialog closes first for every response; a non-Response object changes nothing else
		// and leaves the screen open.
		showProgressDialog(false, 0, 0, false);
		
		if (resp instanceof Response)
		{
			final Response response = (Response)resp;
				
			// Any error flag, any error text or a missing payload counts as failure.
			if (response.isError() || (response.getErrorText() != null) || response.getPayload() == null) {
				showProgressDialog(false, 0, 0, false);
				
				String defaultDialogErrorMsgResId = getString(R.string.error_association_error_message);
				
				configurl.getText().clear();
			    configurl.requestFocus();
				String hasExceptionMessage = response.getErrorCode() + " " + response.getErrorText();
				showAlertDetailDialog(defaultDialogErrorMsgResId, hasExceptionMessage);
			}
			else
			{
				// Apply the received configuration.
				IModel imodel = response.getPayload();
				//getBrandSelection payload is a plist String.
				String plist = StringModel.cast(imodel).getData();
				// The received configuration is stored before returning. Every reset flag plus
				// CONFIG_URL_SETTINGS is then set, whatever the checkboxes say.
				ApplicationContextManager.getInstance().setConfig(plist);
				
				final Intent result = new Intent();
				result.putExtra("RESET_USER_SETTINGS", true);
				result.putExtra("REPAIR_DATABASE", true);
				result.putExtra("EMPTY_IMAGE_CACHE", true);
				result.putExtra("FORGET_ASSOCIATION", true);
				//CONFIG_URL_SETTINGS is set to true from this line
				result.putExtra("CONFIG_URL_SETTINGS", true);
				result.putExtra("success", true);
				setResult(SETTINGS_RESULT, result);
				finish();
			}
		}
	}
}
