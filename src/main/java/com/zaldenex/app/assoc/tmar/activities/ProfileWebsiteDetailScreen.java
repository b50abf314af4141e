/*
 * Lets the user edit, add or delete one website entry of a contact profile, and returns the
 * outcome to the calling screen as a result Intent. onCreate reads the launch extras, fills the
 * type spinner from ProfileScreen's URL type list, chooses the edited or the stored profile, and
 * renders an entry layout into the website container. A text change, or a spinner change after the
 * first one, enables the save button. Saving returns a values list with APPLY_CHANGES. Deleting
 * goes through a confirmation dialog and returns the original data and type with APPLY_DELETE.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;

public class ProfileWebsiteDetailScreen  extends ActivityScreen {
	
	public static final String TAG = "PROFILE WEBSITE DETAIL SCREEN,";
	
	static final String  APPLY_VALUES  = "APPLY_VALUES";
	private static final String  APPLY_CHANGES  = "APPLY_CHANGES";
	
	/**
	 * Read from the "action" extra, defaulting to 0. A value of 4, like isEditable, turns on the
	 * URL type list, the spinner and the extra result fields. A value of 4 also hides the options
	 * menu.
	 */
	private int actionId = 0;
	private String data;
	private String type;
	private boolean  primary;
    private boolean isEditable = false;
	private Profile.Item contactProfile;

	private TextWatcher editTextWatcher;
    private TextView titleLabel = null;    
    private Spinner  typeSpinner = null;
	private String scopingTypeField = null;
	/**
	 * The first onItemSelected callback comes from setting up the spinner, not from the user, so
	 * this flag keeps save disabled for that callback only.
	 */
	private boolean firsttime = true;
	private String[] typesItems = null;
	
	private static final int DELETE_CONFIRMATION_DIALOG_ID = 1;
	static final int SETTINGS_RESULT = 100;
	
	private static String STRING_BACK_BUTTON_NAME = "Back";
	
	private String backButtonName;
	private Button saveProfileButton;
	/**
	 * Static, so every instance of this screen shares it. onCreate resets it and so does a save.
	 * setWebsite sets it for action 4 when the entry is not editable, and then the save result
	 * also carries APPLY_ADD.
	 */
	private static boolean added = false;

		
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	       
    	final Button buttonBack = (Button) findViewById(R.id.backButton);
    	saveProfileButton = (Button)findViewById(R.id.saveProfile);
    	// Stays disabled until the text changes or the user picks a different spinner item.
    	saveProfileButton.setEnabled(false);
        TextView title = (TextView) findViewById(R.id.actiontitle);
        added = false;
        
    	titleLabel = (TextView) findViewById(R.id.title_label);    	
    	
    	String titleScreen = null;
    	Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
       	   titleScreen= getIntent().getExtras().getString("title");
       	   actionId = getIntent().getExtras().getInt("action", 0);
       	   data = getIntent().getExtras().getString("data");
       	   type = getIntent().getExtras().getString("type");       	   
       	   primary = getIntent().getExtras().getBoolean("primary");
       	   isEditable = getIntent().getExtras().getBoolean("isEditable"); 
        }
        
    	// Falls back to the "Back" label when no name is set.
    	if(backButtonName == null || backButtonName.length() < 1){
    		backButtonName = STRING_BACK_BUTTON_NAME;
    	}
    	buttonBack.setText(backButtonName);
    	if(titleScreen != null && titleScreen.length() > 0){
    		title.setText(titleScreen);
    	}
    	buttonBack.setOnClickListener(new Button.OnClickListener() {
    		@Override
			public void onClick(final View v) {
    			finish();
    		}
    	});
        
        // Only onTextChanged acts: any edit, even one that restores the original text, enables
        // save.
        editTextWatcher = new TextWatcher() {
      	  public void afterTextChanged(final Editable s) {
      	  }
      	
      	  public void beforeTextChanged(final CharSequence s, int start,	int count, int after) {
      	  }
      	
      	  public void onTextChanged(final CharSequence s, int start, int before, int count) {
      	
      		  try {
      			  saveProfileButton.setEnabled(true);
      		  } catch (final NumberFormatException e) {
      			  
      		  }
      	  }
      	};  
      	
      saveProfileButton.setOnClickListener(new Button.OnClickListener() {
	    	@Override
			public void onClick(final View v) {
	    		// Index 2 of the list from setResponseData is the trimmed text. An empty value is
	    		// rejected with an alert, and metaData's "invalid-msg" replaces the default
	    		// message when present.
	    		final ArrayList values = setResponseData();
	    		final String newValue = (String)values.get(2);		    		
	    		if(newValue == null || newValue.length() < 1) {
	    			String invalid_msg = getString(R.string.error_invalid_field_msg);
	    			if(!metaData.isEmpty() && metaData.containsKey("invalid-msg")){
	    				invalid_msg = (String) metaData.get("invalid-msg"); 
	    			}
	    			showAlertDialog(invalid_msg);
	    			return;
	    		}
	    		
	    		final Intent result = new Intent();
	    		result.putExtra(APPLY_CHANGES, true);
	    		// APPLY_ADD is added only when setWebsite flagged this screen as an add.
	    		if(added) {
	    			result.putExtra("APPLY_ADD", true);
	    		}
	    		added = false;
	    		result.putStringArrayListExtra(APPLY_VALUES, values);
	    		setResult(SETTINGS_RESULT, result);
	    		finish();		            	
	    	}
	    });	 
	    
      // With action 4 or editable mode, the list is requested with key "urls", plus the current
      // type only in editable mode. Otherwise both arguments are null.
      if( (actionId == 4) || isEditable) {
    	  typesItems = ProfileScreen.getUrlTypeList("urls",isEditable?type:null); 
      }else typesItems = ProfileScreen.getUrlTypeList(null,null);
      
    	// A null or empty list becomes an empty array, so the adapter and the index search in
    	// setWebsite get a real array.
    	if(typesItems == null || typesItems.length <1) {
    		typesItems = new String[0];
    	}
        typeSpinner = (Spinner) findViewById(R.id.type_chooser);
        final ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, typesItems);
        typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeadapter);    	
        
        firsttime = true;
		// Uses the in-progress edited profile when ProfileScreen reports changes, otherwise the
		// stored one.
		if(ProfileScreen.hasProfileChanged()){
			contactProfile = ProfileScreen.getEditableContactProfile();
		} else {
			contactProfile = ProfileScreen.getContactProfile();
		}
		
		if(contactProfile != null){
			render(contactProfile);
		}
    	
    }
    
    
    
    @Override
	public void init() {

    }
    
    
    /**
     * Builds the result list: [0] original data, [1] original type, [2] trimmed text, then either
     * [3] selected type and [4] "true" (action 4 or editable) or [3] "". Example: editing
     * "a.com"/"home" to " b.com " with "work" selected in editable mode gives [a.com, home, b.com,
     * work, true].
     */
    private ArrayList setResponseData() {
    	final ArrayList values = new ArrayList();
    	
		LinearLayout layout = (LinearLayout)findViewById(R.id.websiteContainer);
	    EditText value = (EditText)layout.findViewById(R.id.value);
	    String newtype = null;
	    values.add(data);
	    values.add(type);
	    final String newvalue = value.getText().toString().trim();
		if( typeSpinner != null ) {
			// getSelectedItem returns null when the adapter holds no items, so newtype can be
			// null.
			scopingTypeField = (String)typeSpinner.getSelectedItem();
			newtype = scopingTypeField;
		 }	    	 
	    
		 values.add(newvalue);		 
	     if( (actionId == 4) || isEditable) {
			 values.add(newtype);
			 values.add("true");
		 }else {
			values.add("");
		 }
		return values;
    }
    
    
    /**
	 *  Details renderer
	 * @param contactProfile
	 */
	private void render(Profile.Item contactProfile) {		
		LinearLayout editLayoutcontainer = null;
	    final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");    
	    	    
	    
	    if(contactProfile != null){
	    	editLayoutcontainer = (LinearLayout)findViewById(R.id.websiteContainer);
	    	setWebsite(contactProfile, inflater, editLayoutcontainer);
	    }
	    	  		
	}
	
    private void setWebsite(Profile.Item contactProfile, final LayoutInflater inflater,
			final LinearLayout editLayoutcontainer) {
    	
    	// metaData's "details-layout-resId" can replace the default entry layout. That layout must
    	// still contain R.id.value.
    	int layoutEntryresID = R.layout.edit_profile_website_entry;
    	if(!metaData.isEmpty() && metaData.containsKey("details-layout-resId")){    		
    		layoutEntryresID = (Integer) metaData.get("details-layout-resId");
    	}

    	final LinearLayout actionSettingWrapper = (LinearLayout) inflater.inflate(layoutEntryresID, null);
		
		titleLabel.setText("Website");
		EditText editText = (EditText) actionSettingWrapper.findViewById(R.id.value);
		
		// Finds the spinner index that matches the current type, ignoring case. For type "Work"
		// and items [home, work] the index is 1. No match, or a match at 0, leaves the spinner on
		// its first item.
		if(type != null && type.length() > 0){
			int selectedIndex = 0;
    		for(int i =0; i < typesItems.length; i++) {
    			if(type.equalsIgnoreCase(typesItems[i])) {
    				selectedIndex = i;
    				break;
    			}
    		}
    		if(selectedIndex > 0){    			
    			typeSpinner.setSelection(selectedIndex);
    		}		
		}
		
		
		editText.setVisibility(View.VISIBLE);
		saveProfileButton.setVisibility(View.VISIBLE);
		// Shows the spinner for action 4 or editable mode. Only action 4 without editable mode is
		// treated as adding a new entry.
		if( (actionId == 4) || isEditable) {
		if (!isEditable){
			added = true;
		}
			typeSpinner.setVisibility(View.VISIBLE);
		}
		
		
		// The prefill happens before the watcher is attached, so it does not enable the save
		// button.
		if(data != null) editText.setText(data);
		editText.addTextChangedListener(editTextWatcher);
		

		editLayoutcontainer.addView(actionSettingWrapper);
		editLayoutcontainer.setVisibility(View.VISIBLE);
	}

	

	@Override
 	protected void onStart(){
 		super.onStart();
 		 
 		 // The listener is attached here, after onCreate has set the adapter and the initial
 		 // selection.
 		 if(typeSpinner != null) {
 		  typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		     
 		  	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
 		  		// Keeps save disabled for the first callback and enables it for every later one.
 		  		if(firsttime) {
 		  			saveProfileButton.setEnabled(false);	
 		  		 }else {
 		  			 saveProfileButton.setEnabled(true);
 		  		 }
 		  		firsttime = false;
 		  	}
 		   
 		  	@Override
 		  	public void onNothingSelected(final AdapterView<?> adapterView) {
 		     
 		  	}
 		  });
 		  
 		 }
 	}


	

	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
		 // Menu items come from metaData's "menu-resId" when present. Returning false keeps the
		 // menu from showing for action 4 or for primary entries.
		 boolean showMenu = true;		
		 if(!metaData.isEmpty() && metaData.containsKey("menu-resId")){
			final int menu_res_id = (Integer) metaData.get("menu-resId");
			final MenuInflater inflater = getMenuInflater();
	         inflater.inflate(menu_res_id, menu);
		 }
		 
		 if ((actionId == 4) || primary) {
			 showMenu = false;
		 }
       
         return showMenu;
     }
     
     @Override
     public boolean onOptionsItemSelected(final MenuItem item) {
     	// Every item, including delete, still falls through to the superclass handler for the
     	// return value.
     	switch (item.getItemId()) {
     	 case R.id.deleteItem:
     		 // showDialog is posted to run after menu handling returns.
     		 final Handler myHandler = new Handler();
     		 
     		 myHandler.post(new Runnable() {
     		     @Override
				public void run() {
     		    	 showDialog(DELETE_CONFIRMATION_DIALOG_ID);
     		     }
     		 });
     		
     		 break;
     	default:
     	   	break;
     	}
     	return super.onOptionsItemSelected(item);
     }
 
     @Override
     protected Dialog onCreateDialog(final int id) {
     	Dialog dialog = null;
     	switch (id) {
     	case DELETE_CONFIRMATION_DIALOG_ID:
     		final CustomAlertDialog.Builder builder1 = new CustomAlertDialog.Builder(this);
     		
     		builder1.setMessage(R.string.confirm_delete);
     		
     		final CustomAlertDialog alert = builder1.create();
     		// Not cancelable, so only the OK and Cancel buttons close it.
     		alert.setCancelable(false);
     		dialog = alert;

     		final Button buttonOk = (Button) alert.findViewById(R.id.buttonok);
     		buttonOk.setOnClickListener(new Button.OnClickListener() {
     			@Override
				public void onClick(final View v) {
     				alert.cancel();
     				// The progress dialog is shown and hidden around a synchronous result build,
     				// before finish().
     				showProgressDialog(true,R.string.please_wait, R.string.deleting, false);
         			final Intent result = new Intent();
	            	result.putExtra(APPLY_CHANGES, true);
	            	// A delete result carries only the original data and type. The caller tells it
	            	// apart by APPLY_DELETE.
	            	final ArrayList<String> values = new ArrayList<String>();
		    		values.add(data);
		    		values.add(type);
		    		
		    		result.putStringArrayListExtra(APPLY_VALUES, values);
		    		result.putExtra("APPLY_DELETE", true);
		    		setResult(SETTINGS_RESULT, result);
		    		
         			showProgressDialog(false, 0, 0, false);
		    		finish();
     			}
     		});

     		final Button buttonCancel = (Button) alert.findViewById(R.id.buttoncancel);
     		buttonCancel.setVisibility(View.VISIBLE);
     		buttonCancel.setOnClickListener(new Button.OnClickListener() {
     			@Override
				public void onClick(final View v) {
     				alert.cancel();
     			}
     		});
     		break;
     	default:
     		break;
     	}
     	// Returns null for any id other than the delete confirmation.
     	return dialog;
     }


}
