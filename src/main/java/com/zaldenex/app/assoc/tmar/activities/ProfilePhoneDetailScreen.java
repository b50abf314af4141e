/*
 * Edits, adds or deletes one phone entry of a contact profile and returns the outcome to the
 * calling screen as an activity result with code 100. onCreate reads the entry's number, type,
 * country code, flags and action id from the intent extras, fills the type and country spinners,
 * and hands the profile to render and setPhone, which inflate the entry layout and preselect the
 * current values. Spinner listeners attached in onStart, together with a text watcher, enable the
 * save button once the user changes something. Saving packs the old and new values through
 * setResponseData, while the delete menu item asks for confirmation and returns the old number and
 * type with a delete flag. The static added flag is shared by all instances, so onCreate resets it
 * first.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.util.U;

import java.util.ArrayList;

public class ProfilePhoneDetailScreen extends ActivityScreen {
	public static final String TAG = "PROFILE PHONE DETAIL SCREEN," ;
	private static String STRING_BACK_BUTTON_NAME = "Back";
	private String backButtonName;
	private int actionId = 0;
	private static final int SETTINGS_RESULT = 100;
	private static final String APPLY_CHANGES = "APPLY_CHANGES";
	private static final String APPLY_VALUES = "APPLY_VALUES";
	/**
	 * Static, so every instance shares it. setPhone sets it when actionId is 4 and the entry is
	 * not editable, and the save handler reads it to add APPLY_ADD and then clears it.
	 */
	private static boolean added = false;
	private static final int DELETE_CONFIRMATION_DIALOG_ID = 1;
	private Profile.Item contactProfile;
	private EditText editText = null;
	private TextView titleLabel = null;
	private boolean deleteEnable = true;
	private Spinner typeSpinner = null;
	private String scopingTypeField = null;
	private Spinner countrySpinner = null;
	private String scopingCountryField = null;
	/**
	 * Each spinner's first onItemSelected callback follows the initial adapter and selection setup
	 * rather than a user choice, so these flags let that first call keep save disabled.
	 */
	private boolean firsttimet = true;
	private boolean firsttimec = true;
	private String data;
	private String type;
	private String country;
	private String id;
	private boolean primary;
	private Button saveProfileButton;
	private boolean isEditable;
	private String[] typesItems = null;
	private String[] countryItems = null;
	private TextWatcher editTextWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button buttonBack = (Button)findViewById(R.id.backButton);
		saveProfileButton = (Button)findViewById(R.id.saveProfile);
		// Save stays disabled until a keystroke or a later spinner selection enables it.
		saveProfileButton.setEnabled(false);
		TextView title = (TextView)findViewById(R.id.actiontitle);
		added = false;
		deleteEnable = true;
		titleLabel = (TextView) findViewById(R.id.title_label);
		String titleScreen = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleScreen = getIntent().getExtras().getString("title");
			this.actionId = getIntent().getExtras().getInt("action",0);
			Log.d(TAG, "PHONE ACTION ID : " + actionId);
			data = getIntent().getExtras().getString("data");
			type = getIntent().getExtras().getString("type");
			country = getIntent().getExtras().getString("country");
			id = getIntent().getExtras().getString("id");
			primary = getIntent().getExtras().getBoolean("primary");
			isEditable = getIntent().getExtras().getBoolean("isEditable");
			Log.d(TAG, "IS EDITABLE : " + isEditable);
		}
		if(backButtonName ==  null || backButtonName.length() < 1) {
			backButtonName = STRING_BACK_BUTTON_NAME;
		}
		buttonBack.setText(backButtonName);
		if(titleScreen != null && titleScreen.length() > 0) {
			title.setText(titleScreen);
		}

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish the current screen
				finish();
			}
		});
		editTextWatcher  = new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}


			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				try {
					// Any edit enables save, even one that empties the field; empty input is
					// caught by the check at save time instead.
					saveProfileButton.setEnabled(true);
				} catch(NumberFormatException nfe) {   
				}  
			}

		};
		saveProfileButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.phoneContainer);
				EditText value = (EditText) editLayoutcontainer.findViewById(R.id.value);
				//if valid value, set all other fields and finish
				if(!U.isEmpty(value.getText().toString().trim())) {
					ArrayList values = setResponseData();
					Intent result = new Intent();
					result.putExtra(APPLY_CHANGES, true);
					if(added) {
						result.putExtra("APPLY_ADD", true);
					}
					// Cleared here so a later instance cannot inherit the add marker through the
					// static field.
					added = false;
					result.putStringArrayListExtra(APPLY_VALUES, values);
					setResult(SETTINGS_RESULT, result);
					finish();	
				} else {
					String alert_msg = getString(R.string.error_msg_empty_value);
					showAlertDialog(alert_msg + " phone number.");
				}

			}
		});
		// Type choices are requested with the "phoneNumbers" key in add or editable mode, passing
		// the current type only when editable; otherwise both arguments are null.
		if(actionId ==4 || isEditable) 
			typesItems = ProfileScreen.getCommunicationLocationList("phoneNumbers", isEditable ? type : null);
		else
			typesItems = ProfileScreen.getCommunicationLocationList(null, null);
		// The fallbacks keep both spinners non-empty, so the lookups in setPhone always have items
		// to match against.
		if(typesItems == null || typesItems.length<1) {
			typesItems = new String [] {"Other"};
		}
		countryItems = ApplicationContextManager.getInstance().getCountryNameList();
		if(countryItems == null || countryItems.length<1) {
			countryItems = new String [] {"United States"};
		}
		typeSpinner = (Spinner)findViewById(R.id.type_chooser);
		ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, typesItems);
		typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeadapter);
		countrySpinner = (Spinner)findViewById(R.id.country_chooser);
		ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, countryItems);
		countryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryadapter);
		firsttimet = true;
		firsttimec = true;
		// Uses the editable copy when the profile has pending changes; with no profile, render is
		// skipped and no entry layout is inflated.
		if (ProfileScreen.hasProfileChanged()) {
			contactProfile = ProfileScreen.getEditableContactProfile();
		} else {
			contactProfile = ProfileScreen.getContactProfile();
		}
		if (null != contactProfile) {
			render (contactProfile);
		}
	}

	public void init() {

	}
	/**
	 * The list is positional: old number, old type, old country code, new number, new type (or ""
	 * outside add/editable mode), new country code, and a trailing "true" only in add/editable
	 * mode. That gives 7 entries or 6, so the receiver must read by index.
	 */
	private ArrayList setResponseData() {
		ArrayList values = new ArrayList();
		LinearLayout btw = (LinearLayout) findViewById(R.id.phoneContainer);
		EditText value = (EditText) btw.findViewById(R.id.value);
		values.add(data);
		values.add(type); //type
		values.add(country); //country
		String newvalue = value.getText().toString().trim();
		String newtype = null;
		String newCountry = null;
		if(typeSpinner != null)  {
			scopingTypeField = (String)typeSpinner.getSelectedItem();
			newtype = scopingTypeField;
		}
		if(countrySpinner != null) {
			scopingCountryField = (String)countrySpinner.getSelectedItem();
			// The spinner shows country names, so the name is turned back into a code, the reverse
			// of the getCountryName lookup in setPhone.
			newCountry = ApplicationContextManager.getInstance().getCountryCode(scopingCountryField);
		}
		values.add(newvalue); //value
		if(actionId == 4 || isEditable)
			values.add(newtype); //localization
		else
			values.add("");
		values.add(newCountry); //extra
		if(actionId ==4 || isEditable)
			values.add("true");	
		return values;
	}

	private void render(Profile.Item contactProfile) {

		LayoutInflater inflater = (LayoutInflater) ProfilePhoneDetailScreen.this.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (contactProfile != null) {
			LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.phoneContainer);
			setPhone(contactProfile, inflater, editLayoutcontainer);
		}
	}

	private void setPhone(Profile.Item contactProfile,
			LayoutInflater inflater, LinearLayout editLayoutcontainer) {
		int layoutEntryresID = R.layout.edit_profile_phone_entry;
		// Screen metadata can replace the default entry layout with another resource.
		if(!metaData.isEmpty() && metaData.containsKey("details-layout-resId")) {
			layoutEntryresID = (Integer)metaData.get("details-layout-resId");
		}

		LinearLayout actionSettingWrapper = (LinearLayout) inflater.inflate(layoutEntryresID,
				null);
		String layoutTitle = "PhoneNumber";
		titleLabel.setText(layoutTitle);
		int n = 0;

		if (null != type && type.length()>0) {
			n = 0;
			// The match ignores case. For example, type "mobile" with items {"Home", "Mobile"}
			// gives n = 1, which is then selected. No match and a match at index 0 both leave n at
			// 0, and the spinner keeps its first item.
			for (int i = 0; i < typesItems.length; i++) {
				if(type.equalsIgnoreCase(typesItems[i])) {
					n = i;
					break;
				}
			}
			if (n > 0) {
				typeSpinner.setSelection(n);
			}
		}
		// A missing code or one shorter than two characters falls back to the default country
		// before its name is looked up.
		if(country==null || country.length()<2)
			country = ApplicationContextManager.getInstance().getDefaultCountry();
		n = 0;
		String countryName = ApplicationContextManager.getInstance().getCountryName(country);
		if(!U.isEmpty(countryName)) {
			for (int i = 0; i < countryItems.length; i++) {
				if(countryName.equalsIgnoreCase(countryItems[i])) {
					n = i;
					break;
				}
			}
			if (n > 0) {
				countrySpinner.setSelection(n);
			}
		}
		// The field comes from the inflated wrapper, which is added to phoneContainer below; the
		// save handler later finds it there through R.id.value.
		editText = (EditText) actionSettingWrapper.findViewById(R.id.value);
		editText.setVisibility(View.VISIBLE);
		saveProfileButton.setVisibility(View.VISIBLE);
		countrySpinner.setVisibility(View.VISIBLE);
		// The type chooser is shown only in add or editable mode. A non-editable entry reaching
		// this point is in add mode and is marked as added.
		if( actionId ==4 || isEditable) {
			if(!isEditable) {
				added = true;
			}
			typeSpinner.setVisibility(View.VISIBLE);
		}
		if (data != null) {
			editText.setText(data);
		}
		// The watcher is attached after the initial setText, so filling in the stored number does
		// not enable save.
		editText.addTextChangedListener(editTextWatcher);
		editLayoutcontainer.addView(actionSettingWrapper);
		editLayoutcontainer.setVisibility(View.VISIBLE);
	}

	protected void onStart() {
		super.onStart();

		// add an event handler to track when the item is
		// selected (changed)
		if(typeSpinner != null) {
			// Attached in onStart, after onCreate has set the adapters and selections; the flags
			// absorb the resulting first callback.
			typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,
						View view, int pos, long id) {
					if(firsttimet) {
						saveProfileButton.setEnabled(false);
					} else
						saveProfileButton.setEnabled(true);
					firsttimet = false;
				}

				public void onNothingSelected(AdapterView<?> parent) {
					// NOOP
				}
			});
			countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,
						View view, int pos, long id) {
					if(firsttimec) {
						saveProfileButton.setEnabled(false);
					} else {
						saveProfileButton.setEnabled(true);
						// After the first selection, changing the country clears the number unless
						// actionId is 4.
						if(actionId !=4) {
							editText.setText("");
						}
					}
					
					firsttimec = false;
				}

				public void onNothingSelected(AdapterView<?> parent) {
					// NOOP
				}
			});
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean showMenu = true;
		if(!metaData.isEmpty() && metaData.containsKey("menu-resId")) {
			int menu_res_id = (Integer)metaData.get("menu-resId");
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(menu_res_id, menu);
		}
		// The menu, and so the delete action, is hidden in add mode and for the primary entry.
		if(actionId == 4 || primary) {
			showMenu = false;
		}
		return showMenu;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteItem:
			// Posting defers showDialog until the menu callback has returned.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(DELETE_CONFIRMATION_DIALOG_ID);
				}
			});
			break;
		}
		return true;
	}

	protected Dialog onCreateDialog(int id) { 
		Dialog dialog = null;
		switch(id) {

		case DELETE_CONFIRMATION_DIALOG_ID: 
			CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.confirm_delete);
			final CustomAlertDialog alertDialog = dialogBuilder.create(); 
			// Not cancelable, so only the OK or Cancel button closes the confirmation.
			alertDialog.setCancelable(false);
			dialog = alertDialog;
			Button buttonOk = (Button)alertDialog.findViewById(R.id.buttonok);
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// delete the phone item
					alertDialog.cancel();
					showProgressDialog(true,
							R.string.please_wait, R.string.deleting,
							false);
					// The delete result reuses code 100 and carries only the old number and type,
					// plus APPLY_DELETE to tell it apart from a save.
					Intent result = new Intent();
					result.putExtra(APPLY_CHANGES, true);
					ArrayList<String> values = new ArrayList<String>();
					values.add(data);
					values.add(type);
					result.putStringArrayListExtra(APPLY_VALUES, values);
					result.putExtra("APPLY_DELETE", true);
					setResult(SETTINGS_RESULT, result);
					showProgressDialog(false, 0, 0, false);
					finish();
				}
			});
			Button buttonCancel = (Button)alertDialog.findViewById(R.id.buttoncancel);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do cancel
					alertDialog.cancel();
				}
			});
			break;
		default:
			break;
		}    
		return dialog;
	}
}
