/*
 * Edits, adds or deletes one email entry of a contact profile and returns the outcome to the
 * launching activity as a result Intent. onCreate reads the extras, wires the back, save and
 * text-change handlers, fills the type spinner from ProfileScreen, and renders the entry from the
 * edited or the stored profile. Save checks the trimmed address and returns APPLY_CHANGES with the
 * list built by setResponseData. The delete menu item opens a confirmation dialog that returns
 * APPLY_DELETE with the old address and type. The static added flag is set while rendering in add
 * mode and read on save.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.util.U;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ProfileEmailDetailScreen extends ActivityScreen {
	
	public static final String TAG = "PROFILE EMAIL DETAIL SCREEN,";
	/**
	 * Action code from the launching intent, 0 when absent; the value 4 shows the type spinner,
	 * hides the options menu and, unless isEditable, marks the entry as newly added.
	 */
	private int actionId = 0;
	/**
	 * Original type and address from the extras; both are sent back first so the caller can match
	 * the entry being changed or deleted.
	 */
	private String type;	
	private String data;	
	/**
	 * When true the options menu is hidden, so a primary email gets no delete item.
	 */
	private boolean primary;
	private boolean isEditable = false;

	private Profile.Item contactProfile;
	private Button saveProfileButton;
	private TextWatcher editTextWatcher;
	private static  final int DELETE_CONFIRMATION_DIALOG_ID = 1;
	private TextView titleLabel = null;	
	private Spinner typeSpinner = null;
	private String scopingTypeField = null;
	/**
	 * Lets the spinner's first selection callback, which comes from setup, leave the save button
	 * disabled.
	 */
	private boolean firsttime = true;
	private static  final String APPLY_CHANGES = "APPLY_CHANGES";
	private static  final String  APPLY_VALUES = "APPLY_VALUES";
	private static final int SETTINGS_RESULT = 100;
	private String[] typesItems = null;
	private String backButtonName;
	private static String STRING_BACK_BUTTON_NAME = "Back";
	private boolean deleteEnable = true;
	/**
	 * Static, so it is shared by every instance; onCreate resets it, setEmail sets it, and a
	 * successful save clears it.
	 */
	private static boolean added = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button buttonBack = (Button) findViewById(R.id.backButton);
		saveProfileButton = (Button) findViewById(R.id.saveProfile);
		// Save stays disabled until the text or the chosen type changes.
		saveProfileButton.setEnabled(false);
		TextView title = (TextView)findViewById(R.id.actiontitle);
		added = false;
		deleteEnable = true;
		
		titleLabel = (TextView) findViewById(R.id.title_label);
				
		String titleScreen = null;
		Bundle extras = getIntent().getExtras();
		if( extras !=null){
			 titleScreen = getIntent().getExtras().getString("title");
			 actionId = getIntent().getExtras().getInt("action", 0);
			 data = getIntent().getExtras().getString("data");
			 type = getIntent().getExtras().getString("type");
	
			 Log.d(TAG, "EMAIL TYPE : "+type);
			 
			 primary = getIntent().getExtras().getBoolean("primary");
			 isEditable = getIntent().getExtras().getBoolean("isEditable");
		}
		
		// backButtonName is assigned only here, so the label falls back to "Back".
		if(backButtonName == null || backButtonName.length() < 1 )
		{
			backButtonName = STRING_BACK_BUTTON_NAME;
		}
		
	
		buttonBack.setText(backButtonName);
		if(titleScreen != null && titleScreen.length()>0)
			title.setText(titleScreen);

		
	
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/*
		 * Enables the save button as soon as the email text changes.
		 */
		editTextWatcher = new TextWatcher() {
			// The watcher is attached in setEmail only after setText(data), so prefilling the
			// address does not enable save.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					saveProfileButton.setEnabled(true);
				} catch (NumberFormatException e) {
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		
		saveProfileButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				
				// Index 0 is the old address, 1 the old type, and 2 the new trimmed address that
				// is checked here.
				ArrayList values = setResponseData();

				String newValue = (String)values.get(2);
				if(U.isEmpty(newValue))
				{
					String alert_msg = getString(R.string.error_msg_empty_email);
					showAlertDialog(alert_msg);
				}
				else
				{
					String PATTERN = "(.)+@(.)+\\.(.)+?";
					boolean valid = Pattern.matches(PATTERN, newValue);
					if(!valid )
					{
						String alert_msg = getString(R.string.error_invalid_email_msg);
						showAlertDialog(alert_msg);
					}
					else
					{
					    Intent result = new Intent();
					    result.putExtra(APPLY_CHANGES,true);
					    // APPLY_ADD goes out only when setEmail ran in add mode for a non-editable
					    // entry.
					    if (added)
					    {
					    	result.putExtra("APPLY_ADD",true);
					    }
					    // Clears the static flag so a later instance does not inherit it.
					    added = false;
					    result.putStringArrayListExtra(APPLY_VALUES,values);
					    // The result code is 100, not RESULT_OK.
					    setResult(SETTINGS_RESULT, result);
	                	finish();
	                }
				}
            }
        });
 	
		// Outside add mode and edit mode the list is requested with no arguments; otherwise it is
		// scoped to "emails", and the current type is passed only when isEditable.
		if(actionId != 4 && !isEditable)
			typesItems =  ProfileScreen.getEmailTypeList(null, null);
		else
			typesItems =  ProfileScreen.getEmailTypeList("emails", isEditable ? type : null);
		
		// An empty array keeps the adapter and the matching loop in setEmail away from null.
		if(typesItems == null || typesItems.length <1 )
			typesItems = new String[]{};
		
		typeSpinner = (Spinner) findViewById(R.id.type_chooser);
		ArrayAdapter typeadapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, typesItems);
		typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeadapter);
		firsttime = true;
		
		// An in-progress edited profile takes priority over the stored one, so earlier unsaved
		// changes stay visible.
		if(ProfileScreen.hasProfileChanged())
		{
			contactProfile =  ProfileScreen.getEditableContactProfile();
		}
		else
		{
			contactProfile =  ProfileScreen.getContactProfile();
		}
		if(contactProfile != null)
		{	
			render(contactProfile);			
		}
	}

	@Override
	public void init()
	{
	}
	
	/**
	 * Builds the list the caller receives: old address, old type, new address, then either the
	 * spinner's type plus "true" or a single empty string. That gives 5 or 4 entries.
	 */
	private ArrayList setResponseData()
	{
		ArrayList values = new ArrayList();

		LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.websiteContainer);
		EditText value = (EditText) editLayoutcontainer.findViewById(R.id.value);
		
		values.add(data);	

		String newtype = null;
		// typeSpinner is set in onCreate before this can run from the save click.
		if( typeSpinner != null )
		{
			scopingTypeField = (String)typeSpinner.getSelectedItem();
			newtype = scopingTypeField;
				
		}
		
		String newdata = value.getText().toString().trim();

		values.add(type);
		values.add(newdata);
		if(actionId == 4 || isEditable)
		{
			values.add(newtype);
			values.add("true");
		}
		else
			values.add("");
		return values;
	}
	
	private void render(Profile.Item contactProfile) {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (contactProfile != null) 
		{
			LinearLayout editLayoutcontainer = null;
				editLayoutcontainer = (LinearLayout) findViewById(R.id.websiteContainer);
			
			setEmail(contactProfile, inflater, editLayoutcontainer);
			 	
		}
	}
	
	private void setEmail(Profile.Item contactProfile, LayoutInflater inflater, LinearLayout editLayoutcontainer )
	{
		// Screen metadata may replace the default entry layout through "details-layout-resId".
		int layoutEntryresID = R.layout.edit_profile_website_entry;
		if (!metaData.isEmpty()&& metaData.containsKey("details-layout-resId")) {
			int layoutEntryresIDTemp = (Integer) metaData
					.get("details-layout-resId");
			layoutEntryresID = layoutEntryresIDTemp;
		}

		LinearLayout actionSettingWrapper = (LinearLayout) inflater.inflate(
				layoutEntryresID, null);
		
			titleLabel.setText("Email") ;

		EditText editText = (EditText) actionSettingWrapper
				.findViewById(R.id.value);

		editText.setHint("Email");
		

		
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		
		// Matches the type case-insensitively; index 0 is already the spinner's default, so
		// setSelection is called only for a match after it, and an unknown type leaves the first
		// item selected.
		if(type != null && type.length()>0)
		{
			int selectedIndex = 0;
			for(int i = 0; i < typesItems.length; i++)
			{
				if( type.equalsIgnoreCase( typesItems[i]))
				{
					selectedIndex = i;
					break;
				}
			}
			if( selectedIndex > 0 )
				typeSpinner.setSelection(selectedIndex);
		}
		
		editText.setVisibility(View.VISIBLE);
		saveProfileButton.setVisibility(View.VISIBLE);
		
		// The spinner appears only in add or edit mode. added is set only when the screen adds a
		// new entry rather than edits one.
		if(actionId == 4 || isEditable)
		{
			if(!isEditable)
				added = true;
			typeSpinner.setVisibility(View.VISIBLE);
		}
		
		if( data != null)
		{
			editText.setText(data);
		}
				
		// Attached after setText so the initial value does not count as a change.
		editText.addTextChangedListener(editTextWatcher); 

		// The row was inflated without a parent and is only attached here.
		editLayoutcontainer.addView(actionSettingWrapper);

		editLayoutcontainer.setVisibility(View.VISIBLE);

	}
	

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// The listener is attached in onStart, after onCreate has set the adapter and selection;
		// firsttime makes the first callback count as setup rather than a user choice.
		if( typeSpinner !=null  )
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				String selectedItem = (String)typeSpinner.getSelectedItem();
	
				scopingTypeField = selectedItem;
				// The first selection comes from initial setup, not from the user
				if(!firsttime)
					saveProfileButton.setEnabled(true);
				else
					saveProfileButton.setEnabled(false);
	
				firsttime = false;
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
			
		});
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		boolean showMenu = true;
		// The delete menu comes from metadata "menu-resId"; without it nothing is inflated.
		if (!metaData.isEmpty()&& metaData.containsKey("menu-resId")) {
			int menu_res_id = (Integer) metaData.get("menu-resId");
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(menu_res_id, m);
		}
		
		// Returning false keeps the menu from showing in add mode and for the primary email.
		if(actionId == 4 || primary)
		{
			showMenu = false;
		}
		return showMenu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteItem:
			// Posting to a Handler defers showDialog until this menu callback has returned.
			Handler handler = new Handler();
			handler.post(new Runnable() {
			@Override
			public void run() {
				showDialog(DELETE_CONFIRMATION_DIALOG_ID);
			}
		});
		break;
		}
		// Every item is reported as handled, including ids other than deleteItem.
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Managed dialogs are created once per id and reused by later showDialog calls.
		case DELETE_CONFIRMATION_DIALOG_ID: {
			final CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(
					this);
			dialogBuilder.setMessage(R.string.confirm_delete);
			final CustomAlertDialog alertDialog = dialogBuilder.create();
			alertDialog.setCancelable(false);
			dialog = alertDialog;

			Button ok = (Button) alertDialog.findViewById(R.id.buttonok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					
					// The progress dialog is shown and hidden inside this same click before
					// finish.
					showProgressDialog(true, R.string.please_wait,
							R.string.deleting, false);
					
					Intent result = new Intent();
				    result.putExtra(APPLY_CHANGES,true);
				    final ArrayList<String> values = new ArrayList<String>();
				    
				   
				    // Delete sends only the old address and type, flagged with APPLY_DELETE
				    // alongside APPLY_CHANGES.
				    values.add(data);
				    values.add(type);
				    
				    result.putStringArrayListExtra(APPLY_VALUES,values);
				    result.putExtra("APPLY_DELETE",true);
				    setResult(SETTINGS_RESULT, result);
					showProgressDialog(false, 0, 0, false);
					
					finish();
					
				}
			});

			Button cancel = (Button) alertDialog.findViewById(R.id.buttoncancel);
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					
				}

			});
			break;
		}
		}
		return dialog;
	}	
	
	

}
