/*
 * Activity screen that shares the user's contact card, either by emailing an invitation or by an
 * in-person exchange that finds a nearby person and then connects with them. onCreate reads the
 * intent extras to choose which container to show and to prefill the e-mail. It then asks
 * DubManager for the user's profile, and that profile comes back through handleResponse, which
 * enables the buttons and derives defaultCardID. The send, exchange and connect requests each
 * report back through their own IDubEventListener field, and every UI change those listeners make
 * is posted with runOnUiThread. An exchange result is stored in personToExchangeCardWith and shown
 * in a confirmation dialog whose Connect button runs performConnect.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.dub.CardData;
import com.zaldenex.framework11.model.dub.CardSettings;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;

public class ExchangeCardScreen extends ActivityScreen 
{
	/**
	 * Shared singleton through which every request of this screen goes; onDestroy resets its
	 * exchange-card state.
	 */
	private final DubManager dubManager = DubManager.getInstance();
	private ThresholdEditText emailEditText;
	private EditText personalMessageEditText;

	/**
	 * Managed dialog id for the "Found Person" confirmation, handled by onCreateDialog and
	 * onPrepareDialog; it must differ from ALERT_DIALOG_ID (201) so the switch picks the right
	 * case.
	 */
	private static final int exchangeConnectConfirmationDialog = 1;


	/**
	 * Becomes true when handleResponse receives the profile; it gates opening the profile screen
	 * and enabling the send button.
	 */
	private boolean isProfileLoaded = false;
	/**
	 * Kept for performConnect, which reads the first child and its default card's e-mail from it.
	 */
	private MasterCardPayloadData loadedProfile = null;
	


	/**
	 * Set by exchangeCardRequestListener to the first card found; onPrepareDialog shows its name
	 * and performConnect sends it.
	 */
	private CardData.Item personToExchangeCardWith;

	private Button sendButton;
	private Button exchangeButton;

	/**
	 * Stays -1 until a card setting marked IsDefault is found; while it is -1, send and exchange
	 * only show "Card is not available".
	 */
	private int defaultCardID = -1;

	/**
	 * Intent actions read from metaData in onCreate; each stays null when its key is absent.
	 */
	private String dubProfileAction;
	private String dubRegistrationAction;
	private LinearLayout loadingFooter;
	/**
	 * performBack checks whether this contains "DubLoginScreen"; onCreate replaces it with
	 * viaScreen when a "screen" extra is given.
	 */
	private String callingActivity;
	private static final int ALERT_DIALOG_ID = 201;
	/**
	 * When non-empty, the screen was opened for a preselected contact; the value "directory" also
	 * relabels the back button and closes the screen after a successful send.
	 */
	private String viaScreen = null;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		View emailExchangeContainer = findViewById(R.id.emailExchangeContainer);
		View inPersonExchangeContainer = findViewById(R.id.inPersonExchangeContainer);
		Button backButton = (Button)findViewById(R.id.contactsButton);
		emailEditText = (ThresholdEditText)findViewById(R.id.email);
		personalMessageEditText = (EditText)findViewById(R.id.personalMessage);
		TextView titleTextView = (TextView)findViewById(R.id.actiontitle);
		sendButton = (Button)findViewById(R.id.sendButton);
		exchangeButton = (Button)findViewById(R.id.exchangeButton);
		loadingFooter = (LinearLayout)findViewById(R.id.loadingFooter);

		View addButton = emailExchangeContainer.findViewById(R.id.addContactButton);

		

		// exchangeType picks the visible container; callingActivity decides where back navigation
		// goes.
		String exchangeType = getIntent().getStringExtra("exchangeType");
		callingActivity = getIntent().getStringExtra("callingActivity");
		
		viaScreen = getIntent().getStringExtra("screen");
		// With a preselected contact the directory picker is hidden and the address is taken from
		// the selected profile: the first entry of its Emails, otherwise its "email" string.
		if (!AndroidUtils.isEmpty(viaScreen)) {
			addButton.setVisibility(View.INVISIBLE);

			String email = "";

			Contacts.Item contact_profile = dubManager.getSelectedProfile();
			if (contact_profile.getEmails() != null && contact_profile.getEmails().getChildren().length > 0) {
				email = contact_profile.getEmails().getChildren()[0].getValue();
			} else {
				email = contact_profile.getString("email");
			}		
			emailEditText.setText(email);
			callingActivity = viaScreen;
		}
		// "EMAIL_EXCHANGE" shows only the e-mail form, and "IN_PERSON_EXCHANGE" shows only the
		// in-person form and retitles the screen. Any other non-empty value leaves both containers
		// as the layout set them, and a missing value hides both.
		if(!AndroidUtils.isEmpty(exchangeType))
		{
			if("EMAIL_EXCHANGE".equalsIgnoreCase(exchangeType))
			{
				emailExchangeContainer.setVisibility(View.VISIBLE);
				inPersonExchangeContainer.setVisibility(View.GONE);
			}
			else if("IN_PERSON_EXCHANGE".equalsIgnoreCase(exchangeType))
			{
				emailExchangeContainer.setVisibility(View.GONE);
				inPersonExchangeContainer.setVisibility(View.VISIBLE);
				titleTextView.setText("In Person Exchange");
			}
		}
		else
		{
			emailExchangeContainer.setVisibility(View.GONE);
			inPersonExchangeContainer.setVisibility(View.GONE);
		}

		// The profile result arrives in handleResponse(Object), which hides this progress bar
		// again.
		showProgressBar(true);
		dubManager.getDubProfile(this);

		if(metaData != null)
		{
			if(metaData.containsKey("DubProfileScreenRootVC"))
			{
				dubProfileAction = (String)metaData.get("DubProfileScreenRootVC");
			}
			if(metaData.containsKey("DubRegistrationRootVC"))
			{
				dubRegistrationAction = (String)metaData.get("DubRegistrationRootVC");
			}
		}

		
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				performBack();
			}
		});
		
		if (!AndroidUtils.isEmpty(viaScreen) && viaScreen.equalsIgnoreCase("directory")) {
			backButton.setText("Back");
		}

		findViewById(R.id.viewMyContactInfoButton).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setScreenTracker("Dub Profile");	
				// Blocks opening the profile screen before the profile has arrived, when
				// defaultCardID would still be -1.
				if(!isProfileLoaded)
				{
					showAlertDialog("Profile has not been loaded, please try again");
				}
				else
				{
					Intent dubProfileIntent = new Intent(dubProfileAction);
					dubProfileIntent.putExtra("DefaultCardId", defaultCardID);
					startActivity(dubProfileIntent);
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setScreenTracker("Directory List");
				Intent intent  = new Intent(DubIntents.DatatelDirectoryRootVC);
				setTrackerKeyToIntent(intent, "Directory");
				intent.putExtra("moduleKey", ConfigParser.KEY_DIRECTORY_MODULE);
				// Request code 0; onActivityResult ignores both codes and only reads the
				// "EmailAddress" extra.
				startActivityForResult(intent, 0);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The send button is hidden behind a "Sending ..." footer until
				// sendInvitationRequestListener restores it, so a second tap cannot start another
				// request meanwhile.
				if(-1 != defaultCardID)
				{
					sendButton.setVisibility(View.GONE);
					((TextView)loadingFooter.findViewById(R.id.footerText)).setText("Sending ...");
					loadingFooter.setVisibility(View.VISIBLE);
					dubManager.sendInvitation(String.valueOf(defaultCardID), emailEditText.getText().toString(), personalMessageEditText.getText().toString(), sendInvitationRequestListener);	
				}
				else
				{
					showPromptMessage("Card is not available");
				}
			}
		});
		
		exchangeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(-1 != defaultCardID)
				{
					// The exchange needs GPS or network location; if both providers are off, the
					// user is offered the location settings and exchangeCard is not called.
					LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) 
					{
						buildAlertMessageNoGps();
					}
					else
					{
						exchangeButton.setVisibility(View.GONE);
						((TextView)loadingFooter.findViewById(R.id.footerText)).setText("Exchanging ...");
						loadingFooter.setVisibility(View.VISIBLE);
						System.out.println("defaultCardID  "+defaultCardID);
						dubManager.exchangeCard(defaultCardID, exchangeCardRequestListener);
					}
				}
				else
				{
					showPromptMessage("Card is not available");
				}
			}
		});
		
		emailEditText.setOnThresholdTextChanged(new ThresholdTextChanged() 
		{
			@Override
			public void onThersholdTextChanged(Editable text) 
			{
				// Send is enabled only when the field is non-empty and the profile has loaded;
				// handleResponse covers text typed before the profile arrived.
				if(AndroidUtils.isEmpty(text.toString()) || !isProfileLoaded)
				{
					sendButton.setEnabled(false);
					sendButton.setFocusable(false);
				}
				else
				{
					sendButton.setEnabled(true);
					sendButton.setFocusable(true);
				}
			}
		});
	}

	/**
	 * Every response restores the send button, clears both text fields and hides the footer. A
	 * String is shown as a toast, a ContactData.Item opens the ALERT_DIALOG_ID confirmation, and
	 * any other type shows nothing.
	 */
	private IDubEventListener sendInvitationRequestListener = new IDubEventListener() 
	{
		@Override
		public void handleResponse(int action, final Object response) 
		{
			Runnable r = new Runnable() 
			{
				public void run()
				{
					sendButton.setVisibility(View.VISIBLE);
					emailEditText.setText("");
					personalMessageEditText.setText("");
					loadingFooter.setVisibility(View.GONE);
				}
			};
			runOnUiThread(r);
			
			if(response instanceof String)
			{
				showPromptMessage((String)response);
			}
			else if(response instanceof ContactData.Item)
			{
				// Showing a dialog on an activity that is finishing is skipped.
				if(!isFinishing())
				{
					showAlert(ALERT_DIALOG_ID); // show alert when successfully send
				}
			}
		}
	};
	
	/**
	 * Every response brings the exchange button back and hides the footer. A String becomes a
	 * toast, a CardData.Item array stores its first element and opens the connect confirmation,
	 * and an ErrorCollection.Item is reported by error code.
	 */
	private IDubEventListener exchangeCardRequestListener = new IDubEventListener() 
	{
		@Override
		public void handleResponse(int action, final Object response) 
		{
			Runnable r = new Runnable() 
			{
				public void run()
				{
					exchangeButton.setVisibility(View.VISIBLE);
					loadingFooter.setVisibility(View.GONE);
				}
			};
			runOnUiThread(r);
			
			if(response instanceof String)
			{
				showPromptMessage((String)response);
			}
			else if(response instanceof CardData.Item[])
			{
				personToExchangeCardWith = ((CardData.Item[])response)[0];
				if(!isFinishing())
				showAlert(exchangeConnectConfirmationDialog);
			}
			else if(response instanceof ErrorCollection.Item)
			{
				// Error code "86" is shown as a dialog with the friendly message; any other code
				// is shown as a toast.
				if(((ErrorCollection.Item)response).getString("ErrorCode").equalsIgnoreCase("86"))
				{
					if(!isFinishing())showAlert(((ErrorCollection.Item)response).getString("FriendlyErrorMessage"));
				}
				else
				{
					showPromptMessage(((ErrorCollection.Item)response).getString("FriendlyErrorMessage"));
				}
			}
		}
	};
	
	/**
	 * Re-enables the exchange button that performConnect disabled and hides the progress bar. A
	 * DTOCollection means the exchange succeeded, error code "14" gets a dialog, and other errors
	 * get a toast.
	 */
	private IDubEventListener connectRequestListener = new IDubEventListener() 
	{

		@Override
		public void handleResponse(int action, final Object response) 
		{
			Runnable r = new Runnable() 
			{
				public void run()
				{
					exchangeButton.setEnabled(true);
					exchangeButton.setFocusable(true);
				}
			};
			runOnUiThread(r);
			
			showProgressBar(false);
			
			if(response instanceof String)
			{
				showPromptMessage((String)response);
			}
			else if(response instanceof DTOCollection)
			{
				if(!isFinishing()) 
				{
					showAlert("Your contact information has been exchanged");
				}
			}
			else if(response instanceof ErrorCollection.Item)
			{
				String errorCode = ((ErrorCollection.Item)response).getString("ErrorCode");
				String friendlyErrorMessage = ((ErrorCollection.Item)response).getString("FriendlyErrorMessage");
				if(errorCode.equalsIgnoreCase("14"))
				{
					if(!isFinishing()) showAlert(friendlyErrorMessage);
				}
				else
				{
					showPromptMessage(friendlyErrorMessage);
				}
			}
		}
	};

	@Override
	public void init() 
	{
		
	}

	@Override
	public void handleResponse(Object response) 
	{
		// Handles the getDubProfile result started in onCreate; a String is an error message.
		showProgressBar(false);
		if (response instanceof String)
		{
			Log.d("ExchangeCardScreen > handleResponse > error message", (String)response);
			showPromptMessage((String)response);
		}
		else if (response instanceof MasterCardPayloadData)
		{
			// The threshold listener kept send disabled while the profile was missing, so it is
			// enabled here if an address, for example a prefilled one, is already present.
			if(!AndroidUtils.isEmpty(emailEditText.getText().toString()))
			{
				sendButton.setEnabled(true);
				sendButton.setFocusable(true);
			}
			exchangeButton.setEnabled(true);
			exchangeButton.setFocusable(true);
			
			isProfileLoaded = true;
			loadedProfile = ((MasterCardPayloadData)response);
			
			// Take the default card id from the settings of the first card.
			MasterCardPayloadData.Item[] cards = loadedProfile.getChildren();
			// Only the first card is consulted. For example, settings {IsDefault:false, CardId:5}
			// and {IsDefault:true, CardId:9} give defaultCardID 9; if no setting is default, it
			// stays -1.
			if(cards.length > 0)
			{
				CardSettings cardSettings = cards[0].getCardSettings();
				if(cardSettings != null)
				{
					CardSettings.Item[] cardSettingItem = cardSettings.getChildren();
					for(int j=0; j<cardSettingItem.length; j++)
					{
						if(cardSettingItem[j].getBoolean("IsDefault"))
						{
							defaultCardID = cardSettingItem[j].getInt("CardId");
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Posted to the UI thread so listeners can call it; INVISIBLE keeps the bar's layout space.
	 */
	private void showProgressBar(final boolean show) 
	{
		Runnable r = new Runnable() 
		{
			public void run()
			{
				if(show)
					findViewById(R.id.progressbar_default).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.progressbar_default).setVisibility(View.INVISIBLE);
			}
		};
		runOnUiThread(r);
			
	}
	
	/**
	 * Text alerts go through the base class's showAlertDialog on the UI thread.
	 */
	private void showAlert(final String txt) 
	{
		Runnable r = new Runnable() 
		{
			public void run()
			{
				showAlertDialog(txt);
			}
		};
		runOnUiThread(r);
	}
	
	/**
	 * Id-based alerts use the activity's managed dialogs, so onCreateDialog and onPrepareDialog
	 * build them.
	 */
	private void showAlert(final int id) 
	{
		Runnable r = new Runnable() 
		{
			public void run()
			{
				showDialog(id);
			}
		};
		runOnUiThread(r);
	}
	
	/**
	 * Toasts are posted to the UI thread because response listeners call this too.
	 */
	private void showPromptMessage(final String message) 
	{
		Runnable r = new Runnable() 
		{
			public void run()
			{
				Toast promptMessage = Toast.makeText(ExchangeCardScreen.this, message, Toast.LENGTH_SHORT);
				promptMessage.show();
			}
		};
		runOnUiThread(r);
	}
	
	
	/**
	 * Called when the directory screen started with startActivityForResult returns; puts the
	 * e-mail address it delivered into the e-mail field, or clears the field if there is none.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) 
		{
			String emailAddress = data.getStringExtra("EmailAddress");

			if (!AndroidUtils.isEmpty(emailAddress)) 
			{
				emailEditText.setText(emailAddress);
			} 
			else 
			{
				emailEditText.setText("");
			}
		} 
		else 
		{
			emailEditText.setText("");
		}
	}
	
	/**
	 * Built once per id and reused by the managed-dialog mechanism; an unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id)  
	{
		Dialog toBeReturned = null;
		switch (id) 
		{
			case ALERT_DIALOG_ID:
			{
				CustomAlertDialog.Builder alert_dialog = new CustomAlertDialog.Builder(this);
				alert_dialog.setMessage("Your contact information has been sent.");
				final Dialog alert_box = alert_dialog.create();
				toBeReturned = alert_box;
				
				Button btnOk = (Button)alert_box.findViewById(R.id.buttonok);
				btnOk.setText("Ok");
				btnOk.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// After a successful send from the directory flow the screen closes;
						// otherwise only the dialog goes away.
						if (!AndroidUtils.isEmpty(viaScreen) && viaScreen.equalsIgnoreCase("directory")) {
							finish();
						}
						alert_box.dismiss();
					}
				});
				break;
			}
			
			// No message is set here because the dialog is reused; onPrepareDialog writes the
			// current person's name each time it is shown.
			case exchangeConnectConfirmationDialog:
			{
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
				final Dialog alert = builder.create();
				toBeReturned = alert;
				
				Button connect	 = (Button)alert.findViewById(R.id.buttonok);
				connect.setText("Connect");
				connect.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						performConnect();
						alert.dismiss();
					}
				});
				
				// The cancel button is made visible and labelled "Ignore"; it only dismisses, so
				// no connect request is sent.
				Button ignore	 = (Button)alert.findViewById(R.id.buttoncancel);
				ignore.setVisibility(View.VISIBLE);
				ignore.setText("Ignore");
				ignore.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						alert.dismiss();
					}
				});
				break;
			}
		}
		return toBeReturned;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		switch (id)
		{
			case exchangeConnectConfirmationDialog:
			{
				TextView message = (TextView)dialog.findViewById(R.id.message);
				
				// Yields "Found Person " on one line, then the first and last name joined by a
				// space.
				message.setText("Found Person \n"+personToExchangeCardWith.getString("FirstName") +" "+personToExchangeCardWith.getString("LastName"));
			}
			// The connect case falls through into this break.
			default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	public void onBackPressed()
	{
		// performBack already calls finish; super.onBackPressed then runs the default back
		// handling.
		performBack();
		super.onBackPressed();
	}

	/**
	 * Coming from the login flow, back opens the registration action before finishing; otherwise
	 * the screen just finishes.
	 */
	private void performBack() {
		if((callingActivity!=null) && callingActivity.contains("DubLoginScreen"))
		{
			Intent dubRegistrationIntent = new Intent(dubRegistrationAction);
			startActivity(dubRegistrationIntent);
			finish(); //Kill the activity from which you will go to next activity
		}
		else
		{
			finish();
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the manager's exchange-card state when this screen goes away.
		dubManager.resetExchangeCard();
	}
	
	private void performConnect()
	{
		// Needs both the loaded profile and a found person; otherwise it only shows a retry toast.
		if(loadedProfile != null && personToExchangeCardWith != null)
		{
			if(loadedProfile.getChildren() != null && loadedProfile.getChildren().length > 0)
			{
				// Exchange is disabled and the progress bar shown until connectRequestListener
				// re-enables the button.
				exchangeButton.setEnabled(false);
				exchangeButton.setFocusable(false);
				showProgressBar(true);
						
				MasterCardPayloadData.Item profile = loadedProfile.getChildren()[0];
				// Uses the profile's "DefaultCardId" field rather than defaultCardID, and takes
				// the first e-mail of that card.
				Emails emails = loadedProfile.getEmailsForCardId(String.valueOf(profile.getInt("DefaultCardId")));
				Emails.Item email = emails.getChildren()[0];
				String stringEmail = email.getValue();
				dubManager.acceptGpsInvitation(profile.getInt("DefaultCardId"), stringEmail, profile.getInt("PersonId"), personToExchangeCardWith, connectRequestListener);
			}
			else
			{
				showPromptMessage("Cannot be processed, please try again");
			}
		}
		else
		{
			showPromptMessage("Cannot be processed, please try again");
		}
	}
	
	@Override
	protected void onPause() {
		
		// Hides the soft keyboard before the activity loses focus.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mgr.hideSoftInputFromWindow(personalMessageEditText.getWindowToken(), 0);
		
		super.onPause();
	}
	
	
	
	/*  CHECK-IN RELATED METHODS */
	private void buildAlertMessageNoGps() {
	    // A non-cancelable dialog: "Yes" opens the location settings and "No" closes it; the
	    // exchange is not retried, so the user must tap the button again.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   launchGPSOptions();
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                        dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void launchGPSOptions() 
	{
		// Opens the system location-source settings screen.
		final Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
	    
	}
	/*  CHECK-IN RELATED METHODS */

}
