/*
 * Shows one postal address of the contact profile so it can be viewed, edited, added or deleted,
 * and hands the outcome back to the calling screen as result extras. onCreate reads the action,
 * index, type, country and flags from the intent, fills the type and country spinners, and picks
 * either the edited or the stored profile from ProfileScreen; render then inflates the entry
 * layout and prefills it through setAddress. Text edits enable the save button through one shared
 * watcher, and so do later spinner selections through the listeners set in onStart. Saving runs
 * validate and then setResponseData, which packs the fields into a string list returned with
 * result code 100. Deleting goes through a confirmation dialog that returns only the index and the
 * type, along with an APPLY_DELETE flag.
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
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.util.U;

import java.util.ArrayList;

public class ProfileAddressDetailScreen extends ActivityScreen {
    public static final String TAG = "PROFILE ADDRESS DETAIL SCREEN, ";

    // intent/param key String constants
    private static final String APPLY_CHANGES = "APPLY_CHANGES";

    /**
     * Profile whose address children are displayed; onCreate sets it to the editable copy when
     * ProfileScreen reports changes, so unsaved edits from earlier screens show here.
     */
    private Profile.Item contactProfile;
    /**
     * From the intent; when true, onCreateOptionsMenu hides the menu, so the delete item is not
     * offered for this address.
     */
    private boolean primary;
    /**
     * Original address type from the intent; it preselects the type spinner and is returned as the
     * second value on both save and delete.
     */
    private String type;
    /**
     * Original country code from the intent; setAddress replaces it with the default country when
     * it is null or shorter than 2 characters, and that replaced value is what setResponseData
     * returns.
     */
    private String country;
    private Button saveProfileButton;
    private static String STRING_BACK_BUTTON_NAME = "Back";
    private String backButtonName;
    /**
     * Together with actionId 4, unlocks the type spinner and marks the save result with a trailing
     * "true".
     */
    private boolean isEditable;

    private String data;

    /**
     * 4 means a new address is being added: fields start empty, added is set, and the options menu
     * is hidden.
     */
    private int actionId = 0; // used to request Action type
    /**
     * Position of this address among the profile's address children; sent back as the first value
     * on save and delete.
     */
    private int index = 0;

    // element id to use based on screen layout
    private TextView titleLabel = null;
    private String requiredFieldMsg = null;
    private Spinner typeSpinner = null;
    private String scopingTypeField = null;

    private Spinner countrySpinner = null;
    private String scopingCountryField = null;

    /**
     * firsttimet and firsttimec swallow the first onItemSelected callback of each spinner, which
     * the platform fires after the adapter and selection are set, so save stays disabled until the
     * user makes a real choice.
     */
    private boolean firsttimet = true;
    private boolean firsttimec = true;

    private String[] typesItems = null;
    private String[] countryItems = null;

    /**
     * Static, so it is shared by every instance; onCreate and the save handler reset it so an add
     * flag never leaks into a later screen.
     */
    private static boolean added = false;
    private boolean requireddata = false;

    private static final int DELETE_CONFIRMATION_DIALOG_ID = 1;
    /**
     * Result code used by both the save and the delete path.
     */
    private static final int SETTINGS_RESULT = 100;
    private static final String APPLY_VALUES = "APPLY_VALUES";

    /**
     * One watcher shared by all six address fields; any change to any of them enables save.
     */
    private TextWatcher editTextWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buttonBack = (Button) findViewById(R.id.backButton);
        saveProfileButton = (Button) findViewById(R.id.saveProfile);
        // Save starts disabled and is enabled only by the text watcher or by a spinner selection
        // after the first one.
        saveProfileButton.setEnabled(false);
        TextView title = (TextView) findViewById(R.id.actiontitle);
        added = false;
        requireddata = false;

        requiredFieldMsg = null;
        titleLabel = (TextView) findViewById(R.id.title_label);
        String titleScreen = null;
        // Without extras, the defaults remain: actionId 0, index 0, type and country null, and
        // both flags false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleScreen = getIntent().getExtras().getString("title");
            actionId = getIntent().getExtras().getInt("action", 0);
            index = getIntent().getExtras().getInt("index");
            type = getIntent().getExtras().getString("type");
            country = getIntent().getExtras().getString("country");
            primary = getIntent().getExtras().getBoolean("primary");
            isEditable = getIntent().getExtras().getBoolean("isEditable");

            Log.d(TAG, "IS ADDERESS EDITABLE : " + isEditable);
        }

        if (backButtonName == null || backButtonName.length() < 1) {
            backButtonName = STRING_BACK_BUTTON_NAME;
        }

        buttonBack.setText(backButtonName);

        if (titleScreen != null && titleScreen.length() > 0) {
            title.setText(titleScreen);
        }

        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });


        editTextWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    saveProfileButton.setEnabled(true);

                } catch (NumberFormatException e) {
                }
            }
        };


        saveProfileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // validate shows an alert and stops at the first empty required field, so nothing
                // is returned until all of those fields are filled.
                if (validate()) {

                    ArrayList values = setResponseData();

                    Intent result = new Intent();
                    result.putExtra(APPLY_CHANGES, true);
                    // APPLY_ADD is set only when setAddress marked this as an add (actionId 4).
                    if (added)
                        result.putExtra("APPLY_ADD", true);
                    added = false;

                    // The caller reads this list by position; see setResponseData for the order.
                    result.putStringArrayListExtra(APPLY_VALUES, values);
                    setResult(SETTINGS_RESULT, result);

                    finish();
                }

            }
        });


        // An existing address that is not editable gets the list from getAddressTypeList(null,
        // null) and, below, a disabled spinner; add or edit mode passes "addresses" and, only when
        // editable, the current type.
        if (actionId != 4 && !isEditable)
            typesItems = ProfileScreen.getAddressTypeList(null, null);
        else
            typesItems = ProfileScreen.getAddressTypeList("addresses", isEditable ? type : null);


        // The fallbacks keep both adapters non-empty, so the selection loops in setAddress and
        // getSelectedItem in setResponseData always have an item to work with.
        if (typesItems == null || typesItems.length < 1) {
            typesItems = new String[]{"Other"};
        }

        countryItems = ApplicationContextManager.getInstance().getCountryNameList();

        if (countryItems == null || countryItems.length < 1) {
            countryItems = new String[]{"United States"};
        }


        typeSpinner = (Spinner) findViewById(R.id.type_chooser);
        if (actionId != 4 && !isEditable)
            typeSpinner.setEnabled(false);
        ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, typesItems);

        typeadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner.setAdapter(typeadapter);

        countrySpinner = (Spinner) findViewById(R.id.country_chooser);
        ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countryItems);

        countryadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySpinner.setAdapter(countryadapter);

        firsttimet = true;
        firsttimec = true;

        if (ProfileScreen.hasProfileChanged()) {
            contactProfile = ProfileScreen.getEditableContactProfile();
        } else
            contactProfile = ProfileScreen.getContactProfile();

        // render must come after the spinners and item arrays are set, because setAddress selects
        // entries in them.
        if (contactProfile != null)
            render(contactProfile);
    } // onCreate

    @Override
	public void init() {
		
	}

    /**
     * Builds the list in a fixed order: index, old type, old country code, new type, street,
     * address2, address3, city, state, postal code, new country code, and, for add or edit mode, a
     * trailing "true". For example, index 1 saved in edit mode gives 12 entries, and the same save
     * in read-only mode gives 11.
     */
    private ArrayList setResponseData() {
        ArrayList values = new ArrayList();

        LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.addressContainer);

        values.add(Integer.toString(index));
        values.add(type);
        values.add(country);

        String newtype = null;
        String newCountry = null;
        if (typeSpinner != null) {
            scopingTypeField = (String) typeSpinner.getSelectedItem();
            newtype = scopingTypeField;
        }
        if (countrySpinner != null) {
            scopingCountryField = (String) countrySpinner.getSelectedItem();
            // The spinner shows country names, so the name is converted back to a code to match
            // the form of the original country in the third slot.
            newCountry = ApplicationContextManager.getInstance().getCountryCode(scopingCountryField);
        }
        values.add(newtype);

        EditText address1 = (EditText) editLayoutcontainer.findViewById(R.id.address1);
        EditText address2 = (EditText) editLayoutcontainer.findViewById(R.id.address2);
        EditText address3 = (EditText) editLayoutcontainer.findViewById(R.id.address3);
        EditText city = (EditText) editLayoutcontainer.findViewById(R.id.city);
        EditText stateorprovince = (EditText) editLayoutcontainer.findViewById(R.id.stateorprovince);
        EditText postalcode = (EditText) editLayoutcontainer.findViewById(R.id.postalcode);

        // Street, city, state and postal code are trimmed, while address2 and address3 are kept as
        // typed, except that a value U.isEmpty reports as empty becomes "".
        values.add(address1.getText().toString().trim());

        String addres2Value = address2.getText().toString();
        if (U.isEmpty(addres2Value)) {
            addres2Value = "";
        }
        values.add(addres2Value);

        String addres3Value = address3.getText().toString();
        if (U.isEmpty(addres3Value)) {
            addres3Value = "";
        }

        values.add(addres3Value);
        values.add(city.getText().toString().trim());
        values.add(stateorprovince.getText().toString().trim());
        values.add(postalcode.getText().toString().trim());
        values.add(newCountry);
        // Only add or edit mode appends this marker, so the caller can distinguish the two cases
        // by the list's length.
        if (actionId == 4 || isEditable){
            values.add("true");
        }
        return values;
    }


    /**
     * Checks street, city, state and postal code in that order and reports only the first empty
     * one; address2 and address3 are optional and are not checked.
     */
    private boolean validate() {
        boolean success = true;

        LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.addressContainer);

        EditText address1 = (EditText) editLayoutcontainer.findViewById(R.id.address1);
        EditText city = (EditText) editLayoutcontainer.findViewById(R.id.city);
        EditText stateorprovince = (EditText) editLayoutcontainer.findViewById(R.id.stateorprovince);
        EditText postalcode = (EditText) editLayoutcontainer.findViewById(R.id.postalcode);

        if (U.isEmpty(address1.getText().toString())) {
            success = false;
            // The message comes from the screen's metaData when that key exists; otherwise
            // requiredFieldMsg is still null when passed to showAlertDialog.
            if (!metaData.isEmpty() && metaData.containsKey("invalid-field-street-msg")) {
                requiredFieldMsg = (String) metaData.get("invalid-field-street-msg");
            }
            showAlertDialog(requiredFieldMsg);
            address1.requestFocus();
            // Cleared so a later failure on another field does not reuse this field's message.
            requiredFieldMsg = null;
        } else if (U.isEmpty(city.getText().toString())) {
            success = false;
            if (!metaData.isEmpty() && metaData.containsKey("invalid-field-city-msg")) {
                requiredFieldMsg = (String) metaData.get("invalid-field-city-msg");
            }
            showAlertDialog(requiredFieldMsg);
            city.requestFocus();
            requiredFieldMsg = null;
        } else if (U.isEmpty(stateorprovince.getText().toString())) {
            success = false;
            if (!metaData.isEmpty() && metaData.containsKey("invalid-field-state-msg")) {
                requiredFieldMsg = (String) metaData.get("invalid-field-state-msg");
            }
            showAlertDialog(requiredFieldMsg);
            stateorprovince.requestFocus();
            requiredFieldMsg = null;
        } else if (U.isEmpty(postalcode.getText().toString())) {
            success = false;
            if (!metaData.isEmpty() && metaData.containsKey("invalid-field-zipcode-msg")) {
                requiredFieldMsg = (String) metaData.get("invalid-field-zipcode-msg");
            }
            showAlertDialog(requiredFieldMsg);
            postalcode.requestFocus();
            requiredFieldMsg = null;
        }

        return (success);
    }

    private void render(Profile.Item contactProfile) {
        LayoutInflater inflater = (LayoutInflater) ProfileAddressDetailScreen.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Nothing is inflated for a null profile, and the address container then stays as it is.
        if (contactProfile != null) {

            LinearLayout editLayoutcontainer = (LinearLayout) findViewById(R.id.addressContainer);
            setAddress(contactProfile, inflater, editLayoutcontainer);
        }
    }


    private void setAddress(Profile.Item contactProfile, LayoutInflater inflater, LinearLayout editLayoutcontainer) {

        int layoutEntryresID = R.layout.edit_profile_address_entry;
        // metaData can swap the entry layout, but the replacement must keep the same view ids,
        // because validate and setResponseData look them up through the container.
        if (!metaData.isEmpty() && metaData.containsKey("details-layout-resId")) {
            int resId = (Integer) metaData.get("details-layout-resId");
            layoutEntryresID = resId;
        }
        // Inflated without a parent and attached to the container only at the end, after the
        // fields are filled.
        LinearLayout actionSettingWrapper = (LinearLayout) inflater.inflate(layoutEntryresID, null);
        titleLabel.setText("Address");


        EditText address1 = (EditText) actionSettingWrapper.findViewById(R.id.address1);
        EditText address2 = (EditText) actionSettingWrapper.findViewById(R.id.address2);
        EditText address3 = (EditText) actionSettingWrapper.findViewById(R.id.address3);
        EditText city = (EditText) actionSettingWrapper.findViewById(R.id.city);
        EditText stateorprovince = (EditText) actionSettingWrapper.findViewById(R.id.stateorprovince);
        EditText postalcode = (EditText) actionSettingWrapper.findViewById(R.id.postalcode);


        int selectedIndex;
        int i;
        // Matching ignores case; for example, type "work" with items {"Home", "Work"} selects
        // position 1. A result of 0 means either no match or the first item, and both leave the
        // adapter's default position 0.
        if (type != null && type.length() > 0) {
            selectedIndex = 0;
            for (i = 0; i < typesItems.length; i++) {
                if (type.equalsIgnoreCase(typesItems[i])) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > 0) {
                typeSpinner.setSelection(selectedIndex);
            }
        }

        if (country == null || country.length() < 2) {
            country = ApplicationContextManager.getInstance().getDefaultCountry();
        }
        selectedIndex = 0;
        // The spinner lists names, so the code is converted to a name before the same
        // case-insensitive match is done.
        String countryName = ApplicationContextManager.getInstance().getCountryName(country);
        if (!U.isEmpty(countryName)) {
            for (i = 0; i < countryItems.length; i++) {
                if (countryName.equalsIgnoreCase(countryItems[i])) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > 0) {
                countrySpinner.setSelection(selectedIndex);
            }
        }

        typeSpinner.setVisibility(View.VISIBLE);
        countrySpinner.setVisibility(View.VISIBLE);

        // Add mode skips the prefill, so all fields start blank.
        if (actionId == 4)
            added = true;
        if (contactProfile.getAddresses() != null && !added) {
            int noOfAddress = 0;
            Addresses.Item[] addresses = contactProfile.getAddresses().getChildren();
            noOfAddress = addresses.length;
            // An index past the end of the children leaves the fields blank instead of throwing.
            if (noOfAddress > index) {
                Addresses.Item address = addresses[index];

                String streetAddress = address.getStreetAddress();
                if (streetAddress != null && streetAddress.length() > 0) {
                    address1.setText(streetAddress);
                }
                if (address.getAddress2() != null && address.getAddress2().length() > 0) {
                    address2.setText(address.getAddress2());
                }
                if (address.getAddress3() != null && address.getAddress3().length() > 0) {
                    address3.setText(address.getAddress3());
                }
                if (address.getCity() != null && address.getCity().length() > 0) {
                    city.setText(address.getCity());
                }
                if (address.getStateOrProvince() != null && address.getStateOrProvince().length() > 0) {
                    stateorprovince.setText(address.getStateOrProvince());
                }
                if (address.getPostalCode() != null && address.getPostalCode().length() > 0) {
                    postalcode.setText(address.getPostalCode());
                }

            }
        }

        // The watchers are attached after the prefill so the setText calls above do not enable
        // save.
        address1.addTextChangedListener(editTextWatcher);
        address2.addTextChangedListener(editTextWatcher);
        address3.addTextChangedListener(editTextWatcher);
        city.addTextChangedListener(editTextWatcher);
        stateorprovince.addTextChangedListener(editTextWatcher);
        postalcode.addTextChangedListener(editTextWatcher);

        saveProfileButton.setEnabled(false);
        // The inflated entry becomes the child of addressContainer that validate and
        // setResponseData later search.
        editLayoutcontainer.addView(actionSettingWrapper);
        editLayoutcontainer.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onStart() {

        super.onStart();
        // The listeners are attached here, after onCreate has set the adapters; the first callback
        // from each spinner only clears its flag and keeps save disabled.
        if (typeSpinner != null) {
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                                           int position, long id) {
                    if (firsttimet) {
                        saveProfileButton.setEnabled(false);
                    } else
                        saveProfileButton.setEnabled(true);

                    firsttimet = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                                           int position, long id) {

                    if (firsttimec) {
                        saveProfileButton.setEnabled(false);
                    } else
                        saveProfileButton.setEnabled(true);

                    firsttimec = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean showMenu=true;
        // The menu is inflated only from a metaData resource id; without that key the menu has no
        // items.
        if (!metaData.isEmpty() && metaData.containsKey("menu-resId")) {
            int menu_res_id = (Integer) metaData.get("menu-resId");
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menu_res_id, menu);
        }
        // Returning false hides the menu for new addresses and primary addresses, so delete is
        // reachable only for existing non-primary ones.
        if(actionId==4 || primary)
        	showMenu=false;
        return showMenu;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.deleteItem:
                // Posting defers showDialog until this menu callback has returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        showDialog(DELETE_CONFIRMATION_DIALOG_ID);
                    }
                });
                break;

        }
        // The super call runs for every item, including delete.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DELETE_CONFIRMATION_DIALOG_ID:
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                builder.setMessage(R.string.confirm_delete);
                final CustomAlertDialog alertDialog = builder.create();
                // Not cancelable, so only the OK or Cancel buttons close it.
                alertDialog.setCancelable(false);

                dialog = alertDialog;

                Button buttonOk = (Button) alertDialog.findViewById(R.id.buttonok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        // The progress dialog is shown and hidden within the same click handler,
                        // just before finish.
                        showProgressDialog(true, R.string.please_wait, R.string.deleting, false);

                        Intent result = new Intent();
                        result.putExtra(APPLY_CHANGES, true);
                        ArrayList<String> values = new ArrayList<String>();
                        // A delete returns only the index and the original type, so the caller
                        // identifies the address by them.
                        values.add(Integer.toString(index));
                        values.add(type);
                        result.putStringArrayListExtra(APPLY_VALUES, values);

                        result.putExtra("APPLY_DELETE", true);
                        setResult(SETTINGS_RESULT, result);

                        showProgressDialog(false, 0, 0, false);
                        finish();
                    }
                });

                Button buttonCancel = (Button) alertDialog.findViewById(R.id.buttoncancel);
                // The cancel button is made visible explicitly; it only closes the dialog and
                // leaves the result untouched.
                buttonCancel.setVisibility(View.VISIBLE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();

                    }
                });
                break;
        }
        return dialog;

    }

}
