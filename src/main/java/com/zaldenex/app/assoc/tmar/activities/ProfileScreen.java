/*
 * Shows a contact profile, either the signed-in user's own (no "url" extra) or a directory contact
 * loaded from the "url" extra, and lets the user edit it. onCreate requests the profile through
 * LoginManager with this activity as listener, and handleResponse renders the result. Edit mode
 * swaps the top buttons to Cancel and Save and redraws each section with tappable rows that start
 * editor activities for a result. onActivityResult applies the returned values to a static working
 * copy and re-renders it. Save runs updateProfile on a worker thread, which tidies the copy's
 * arrays and sends it, along with any newly picked photo. The displayed profile, the working copy
 * and the type lists are static, so the static type-list helpers can read them and they outlive a
 * single instance.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.app.assoc.tmar.contactsync.ImportantNoSyncManager;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Geo;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Roles;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screen's behaviour turns on two questions: whether url is null (the user's own profile) and
 * whether editingProfile is set (rows open editors rather than calling, mailing, mapping or
 * browsing). Both render and the row click listeners read these fields at the time they run, so
 * changing either one needs a re-render to take effect.
 */
public class ProfileScreen extends ActivityScreen {
    private static final String TAG = "PROFILE SCREEN, ";
    /**
     * Comma-separated URL type list taken from a directory contact's "URLLocationList" by
     * setCurrentProfileSetting. While it is empty, getUrlTypeList falls back to the list held by
     * LoginManager.
     */
    private static String UrlTypeStr;
    /**
     * Comma-separated email type list taken from "EmailLocationList" by setCurrentProfileSetting.
     * While it is empty, getEmailTypeList falls back to LoginManager's list. It is not reset in
     * onCreate, so it keeps the last directory contact's value.
     */
    private static String emailTypeStr;

    /**
     * Back button text used when the intent carries no non-empty "back_button_name" extra.
     */
    private static String STRING_BACK_BUTTON_NAME = "Home";

    /**
     * Shared login manager that loads, caches and updates the profile; every network request here
     * passes through it.
     */
    private LoginManager loginManager = LoginManager.getInstance();
    private String backButtonName;
    /**
     * Image path returned by the name editor (APPLY_VALUES index 4). It is passed back to that
     * editor the next time it opens, and uploaded right after the name edit is applied. It is
     * cleared when a successful response carries no "entry".
     */
    private String selectedImagePath = null;
    /**
     * Set by setEmails on each render to whether the profile has any email children.
     * onPrepareOptionsMenu hides the exchange-card item while it is false.
     */
    private boolean isEmailExists = false;
    /**
     * Random tag of the latest photo fetch. Each fetch handler compares the response type with
     * this field at the moment the response arrives, so the reply to an earlier request is ignored
     * once a newer request has overwritten the tag.
     */
    private int mPhotoTracker;

    private Button purchaseHistoryButton;
    private Button partiHistoryButton;
    private Button relationshipButton;
    private String view;
    /**
     * Endpoint of a directory contact taken from the intent. Null means the signed-in user's own
     * profile, and that choice decides which manager call, URL builder and re-read path are used
     * throughout.
     */
    private String url;

    /**
     * Configuration read by getPlistInfo. Its "url" value is the template for the own-profile
     * endpoint, completed by LoginManager.populateEndPointUrl before each fetch.
     */
    private Dictionary myCardConfig = null;
    
    private Button saveProfileButton;
    private ImageView profileIconView;
    private ViewFlipper profileIconViewFlipper;
    private Button buttonBack;
    /**
     * Listener that enters edit mode. saveProfileButton holds this one or updateButtonClick, and
     * that choice is what turns the button into Edit or Save.
     */
    private View.OnClickListener editButtonClick;
    /**
     * Listener that sends the working copy. It is installed when edit mode starts, after any
     * applied editor result and after a new picture is picked.
     */
    private View.OnClickListener updateButtonClick;

    /**
     * True between the Edit press and a Cancel or a server reply. render and every row click
     * listener read it to choose between editing and acting on the value.
     */
    private boolean editingProfile;
    /**
     * JSON of the last directory contact response. getEditableProfile parses it again to produce a
     * separate object for editing, so edits never touch the displayed profile. Cleared before each
     * directory fetch.
     */
    private String profileDetailString = null;
    /**
     * Communication location types from a directory contact response. When null,
     * getCommunicationLocationList uses LoginManager's list. onCreate resets it so a previous
     * contact's list does not carry over.
     */
    private static String profileDetailCommLocString = null; // communications
    /**
     * Address types from a directory contact response, with the same fallback and reset rules as
     * the communication list above.
     */
    private static String profileDetailAddrTypeString = null; // address
    /**
     * Profile being displayed. It is static so the static filterTypes helpers can read it when no
     * working copy exists, and getContactProfile exposes it to other classes.
     */
    private static Profile.Item profile = null;
    /**
     * Working copy that receives editor results. Null means nothing has changed (see
     * hasProfileChanged). It is created on the first applied editor result and cleared on Cancel
     * or on any parsed server reply.
     */
    private static Profile.Item editableContactProfile;
    // Keep track of activity request state
    private static final int EDIT_EMAIL_REQUEST = 0;
    private static final int EDIT_ADDRESS_REQUEST = 1;
    private static final int EDIT_PHONE_REQUEST = 2;
    private static final int EDIT_WEBSITE_REQUEST = 3;
    /**
     * Sent as the "action" extra of an Add row, not used as a request code. The request code of an
     * Add row is the section's own EDIT_*_REQUEST, so onActivityResult tells adding apart by the
     * APPLY_ADD flag.
     */
    static final int ADD_REQUEST = 4;
    /**
     * Request code onActivityResult routes to uploadPicture before looking at the result code.
     */
    private static final int LOAD_PICTURE = 5;
    private static final int EDIT_PROFILE_REQUEST = 6;
    /**
     * Request code used when opening the system contact editor on the Uri returned by the
     * address-book sync.
     */
    private static final int ADD_CONTACT_TO_NAB = 105;

    /**
     * Boolean result extras that onActivityResult reads to choose between delete, add and edit for
     * a section. If neither is true, the result is treated as an edit of an existing entry.
     */
    static final String APPLY_ADD = "APPLY_ADD";
    static final String APPLY_DELETE = "APPLY_DELETE";

    private Button contactTrackingButton;
    
    /**
     * Progress dialog text ids. onCreate can override them from metadata, and the Refresh button
     * of showOptionsDialog reuses them.
     */
    private int defaultDialogTitleResId = R.string.please_wait;
    private int defaultDialogMsgResId = R.string.loading_configuration;
    /**
     * Display density, despite the name. When image-scale-size exceeds 70, renderPhoto multiplies
     * the size by it: a size of 100 on a density of 2.0 targets 200.5 pixels.
     */
    private float mGestureScaleThreshold = 1.0f;
    /**
     * Bytes of the first photo rendered. They are kept so that Cancel or a failed upload can
     * restore the earlier image, and addDiretoryToNab passes them to the address-book sync.
     */
    private BinaryModel pictureProfile = null;
    /**
     * Picked image, scaled and recompressed by uploadPicture, waiting for Save. updateProfile
     * uploads it only while contenttype is also set.
     */
    private BinaryModel newPictureProfile = null;
    /**
     * MIME type guessed from the picked file's extension, such as "image/jpeg", and sent with the
     * photo upload.
     */
    private String contenttype = null;
    
    /**
     * Name of the screen that opened this one. A value of "Directory" shows the
     * add-to-address-book item, and any non-empty value hides Refresh and limits the Save button
     * and the extra sections.
     */
    private String viaScreen = null;
    /**
     * Contact item rebuilt from the profile JSON on every render. addDiretoryToNab syncs it and
     * treats null as "not rendered yet".
     */
    private Contacts.Item item = null;
    /**
     * Together with nabUri, this stops a second sync of the same contact. A null nabUri resets the
     * flag, so a sync that returned no Uri can be retried.
     */
    private boolean isContactAddedToNab = false;
    private Uri nabUri=null;
    
    
    /**
     * Required by the base screen; this class does all its setup in onCreate.
     */
    @Override
	public void init() {
		// no op
	}
    
    /**
     * Finds the views, resets the per-screen state, starts the first profile load and wires every
     * button. The profile arrives either from the LoginManager cache or later through
     * handleResponse, so render can run during onCreate or after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // The "url" value of this config drives own-profile loading here, in the refresh menu item
        // and in the options dialog.
        myCardConfig = getPlistInfo();
        
        buttonBack = (Button) findViewById(R.id.backButton); 
        saveProfileButton = (Button) findViewById(R.id.saveProfile);
        saveProfileButton.setText("Edit");
        
        purchaseHistoryButton = (Button) findViewById(R.id.purchaseHistoryButton);
        partiHistoryButton = (Button) findViewById(R.id.partiHistoryButton);
        relationshipButton = (Button) findViewById(R.id.relationshipButton);
        contactTrackingButton = (Button) findViewById(R.id.contactTrackingButton);

        // These fields are reset explicitly because several of them are static and would otherwise
        // keep the previous screen's values.
        url = null;
        isMember = null;
        contenttype = null;
        newPictureProfile = null;
        editingProfile = false;
        profileDetailCommLocString = null;
        profileDetailAddrTypeString = null;

        String titleView = "";
        
        // Optional extras: back button text, directory url, title, "ismember" flag and the calling
        // screen's name.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            backButtonName = getIntent().getExtras().getString("back_button_name");
            url = getIntent().getExtras().getString("url");
            titleView = getIntent().getExtras().getString("title");
            isMember = getIntent().getExtras().getString("ismember");
            viaScreen = extras.getString("viaScreen");
        }
        
        if (AndroidUtils.isEmpty(backButtonName)) {
            backButtonName = STRING_BACK_BUTTON_NAME;
        }

        buttonBack.setText(backButtonName);
        
        profileIconView = (ImageView) findViewById(R.id.contact_photo);
        profileIconViewFlipper = (ViewFlipper)findViewById(R.id.contact_photo_container);
        
        // Cached once, because renderPhoto scales against it on every photo.
        mGestureScaleThreshold = getResources().getDisplayMetrics().density;
        
        // The progress dialog title and message can be overridden through the meta data.
        if (metaData.containsKey("show-progress-dialog-title-resId")) {
            Integer integerValue = (Integer) metaData.get("show-progress-dialog-title-resId");
            defaultDialogTitleResId = integerValue;
        }
        if (metaData.containsKey("show-progress-dialog-msg-resId")) {
            Integer integerValue = (Integer) metaData.get("show-progress-dialog-msg-resId");
            defaultDialogMsgResId = integerValue;
        }
        
        // The own-profile path is chosen only when no url was passed and the config exists; every
        // other case goes through the directory branch with whatever url was given.
        TextView title = (TextView) findViewById(R.id.actiontitle);
        if ((url == null) && (myCardConfig != null)) {
            title.setText("Profile");
            // A cached detail profile is rendered immediately. Otherwise it is fetched behind a
            // progress dialog and handled in handleResponse, and with no config "url" nothing is
            // requested.
            profile = (Profile.Item) loginManager.getDetailProfile();
            if (profile == null) {
                String profileURL = myCardConfig.getValue("url");
                if (profileURL != null) {
                    showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
                    String completedUrl = loginManager.populateEndPointUrl(profileURL, null);
                    // Passes false here, while the refresh menu item and the options dialog pass
                    // true for the same call.
                    loginManager.getContactProfile(completedUrl, false, this);
                }
            } else {
                // The photo fetch is started before rendering; its result is posted back later and
                // fills profileIconView on its own.
                makeProfilePhotoRequest(profile, false);
                render(profile);
            }
        } else {
            title.setText(titleView);
            // Cleared so getEditableProfile returns null until handleResponse stores this
            // contact's JSON through setCurrentProfileSetting.
            profileDetailString = null;
            showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
            // Directory contacts are fetched with the user's credentials; the reply comes back to
            // handleResponse with this activity as listener.
            loginManager.getDirectoryContactProfile(url, loginManager.getCredentials(), this);
        }
        
        // In edit mode the back button acts as Cancel: it drops the working copy, restores the old
        // photo and redraws the profile in view mode. Outside edit mode it closes the screen.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editingProfile) {
                    editingProfile = false;
                    editableContactProfile = null;
                    saveProfileButton.setOnClickListener(editButtonClick);
                    buttonBack.setText(backButtonName);
                    // The earlier photo is redrawn only when a new one was previewed.
                    // pictureProfile still holds the first image rendered.
                    if (newPictureProfile != null) {
                        renderPhoto(pictureProfile.getData());
                    }
                    newPictureProfile = null;
                    contenttype = null;
                    
                    saveProfileButton.setText("Edit");
                    // For the own profile the cached copy is read again, so the display returns to
                    // the last saved state rather than to any edited values.
                    if (url == null) {
                        profile = (Profile.Item) loginManager.getDetailProfile();
                    }
                    if (profile != null) {
                        render(profile);
                    }
                } else {
                    finish(); 
                }
            }
       });
        //user profile edit
        updateButtonClick = new View.OnClickListener() {
        // Sending needs connectivity. Without it only a toast is shown, and the screen stays in
        // edit mode with the working copy intact.
        public void onClick(View v) {
            if (Network.hasConnectivity()) {
                updateProfile(ProfileScreen.this);
            }else {
                showPromptMessage(getApplicationContext().getString(R.string.networkUnavailableMsg));
            } 
          }
        };
        
         
        // Entering edit mode re-renders the profile, because only render adds the editor arrows,
        // primary labels and Add rows to each section.
        editButtonClick = new View.OnClickListener() {
            public void onClick(View v) {
                setScreenTracker("Profile Edit");
                editingProfile = true;
                buttonBack.setText("Cancel");
                saveProfileButton.setText("Save");
                saveProfileButton.setOnClickListener(updateButtonClick); 
                if (url == null) {
                    profile = (Profile.Item) loginManager.getDetailProfile();
                }
                if (profile != null) {
                    render(profile);
                }
             }
           };
           
         // The screen starts in view mode. Each section button below takes its label from a
         // metadata key when present, or a built-in default otherwise.
         saveProfileButton.setOnClickListener(editButtonClick); 
         String  labelValue = "Purchase History";
         // The text of the purchase history button can be customized via the meta data key purchaseHistoryLabel.
         if (metaData.containsKey("purchaseHistoryLabel")) {
             labelValue = (String) metaData.get("purchaseHistoryLabel");
         }    
         
         purchaseHistoryButton.setText(labelValue);         
         purchaseHistoryButton.setClickable(true);
         // Each section button builds an intent whose action is a DubIntents default that a
         // metadata key can override, passes on the tracker key and starts that screen.
         purchaseHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent navigationIntent = new Intent();
                String viewIntent = DubIntents.getDubIntent("PurchaseHistoryRootVC");
                setScreenTrackerConCat(" Purchase History");
                setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());
                
                if (!metaData.isEmpty()) {
                    if (metaData.containsKey("PurchaseHistoryRootVC")) {
                        viewIntent = (String) metaData.get("PurchaseHistoryRootVC");
                    }
                }
                navigationIntent.setAction(viewIntent);
                startActivity(navigationIntent);
            }
         });
         
         labelValue = "Participation History";
         if (metaData.containsKey("partiHistoryLabel")) {
             labelValue = (String) metaData.get("partiHistoryLabel");
         }
          
         partiHistoryButton.setText(labelValue);    
         partiHistoryButton.setClickable(true);
         // With no "ParticipationHistoryRootVC" metadata, this button opens the EmptyScreenRootVC
         // default.
         partiHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent navigationIntent = new Intent();
                String viewIntent = DubIntents.getDubIntent("EmptyScreenRootVC"); 
                setScreenTrackerConCat(" Participation History");
                setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());
                
                if (!metaData.isEmpty()) {
                    if (metaData.containsKey("ParticipationHistoryRootVC")) {
                        viewIntent = (String) metaData.get("ParticipationHistoryRootVC");
                    }
                }
                navigationIntent.setAction(viewIntent);
                startActivity(navigationIntent);
            }
         });
        
         labelValue = "Relationships";
         if (metaData.containsKey("relationshipLabel")) {
             labelValue = (String) metaData.get("relationshipLabel");
         }
         
         relationshipButton.setText(labelValue);    
         relationshipButton.setClickable(true);
         // With no "RelationshipsRootVC" metadata, this button also opens the EmptyScreenRootVC
         // default.
         relationshipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 
                Intent navigationIntent = new Intent();
                String viewIntent = DubIntents.getDubIntent("EmptyScreenRootVC");
                setScreenTrackerConCat(" Relationships");
                setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());
                
                if (!metaData.isEmpty()) {
                    if (metaData.containsKey("RelationshipsRootVC")) {
                        viewIntent = (String) metaData.get("RelationshipsRootVC");
                    }
                }
                navigationIntent.setAction(viewIntent);
                startActivity(navigationIntent);
            }
         });
         
         labelValue = "Contact Tracking";
         if (metaData.containsKey("contactTrackingLabel")) {
             labelValue = (String) metaData.get("contactTrackingLabel");
         }
          
         contactTrackingButton.setText(labelValue);    
         contactTrackingButton.setClickable(true);
         // Contact tracking follows the same action lookup, with ContactTrackingRootVC as both the
         // default and the metadata key.
         contactTrackingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              
                Intent navigationIntent = new Intent();
                String viewIntent = DubIntents.getDubIntent("ContactTrackingRootVC");
                setScreenTrackerConCat("  Contact Tracking");
                setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());
                
                if (!metaData.isEmpty()) {
                    if (metaData.containsKey("ContactTrackingRootVC")) {
                        viewIntent = (String) metaData.get("ContactTrackingRootVC");
                    }
                }
                navigationIntent.setAction(viewIntent);
                startActivity(navigationIntent);
            }
         });
    }
    
    /**
     * Raw "ismember" extra. render compares it with "true", ignoring case, to show the member
     * label on a directory contact to staff users.
     */
    private String isMember = null;
    /**
     * Sends pending changes: the edited fields to the module's updateUrl, and any new photo to its
     * uploadPhotoUrl. Both requests run on one worker thread and report to the given listener, so
     * handleResponse may be called once for each of them.
     */
    private void updateProfile(IDubEventListener listener) {
        try {
            Dictionary myCardModule = Modules.MYCARD.getVersionDictionary();
            // With neither a working copy nor a new picture, or with no MYCARD module, only a "No
            // change" toast is shown and nothing is sent.
            if ((editableContactProfile == null && newPictureProfile == null) || myCardModule == null) {
                Toast.makeText(getApplicationContext(), "No change in user profile.", Toast.LENGTH_SHORT).show();
            } else {
                // These locals shadow the screen-wide dialog ids; only the message can be
                // overridden here, through its own metadata key.
                int defaultDialogTitleResId = R.string.please_wait;
                int defaultDialogMsgResId = R.string.updating_profilecontactdetails;
                if (metaData.containsKey("show-progress-update-dialog-msg-resId")) {
                    Integer integerValue = (Integer) metaData.get("show-progress-update-dialog-msg-resId");
                    defaultDialogMsgResId = integerValue;
                }
                showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
                // The work runs off the calling thread, so the progress dialog stays up until
                // handleResponse dismisses it.
                new Thread() {
                  public void run() {
                      if (editableContactProfile != null) {
                          // An updateUrl of one character or less counts as missing, and then only
                          // the progress dialog is dismissed.
                          String updateUrl = myCardModule.getValue("updateUrl");

                          if ((updateUrl != null) && (updateUrl.length() > 1)) {
                              // Missing address2 and address3 values become empty strings, and
                              // address4 is always blanked, so each address is sent with these
                              // keys present.
                              Addresses ad = editableContactProfile.getAddresses();
                              Addresses.Item[] addresses =  ad != null ? ad.getChildren() : new Addresses.Item[0];
                              String addressValue = null;
                              int noOfAddress = addresses.length;
                              for (int index = 0; index < noOfAddress; index++) {
                                  Addresses.Item address = addresses[index];
                                  addressValue = address.getAddress2();
                                  if (addressValue == null) {
                                      address.set("address2", "");
                                  }
                                  addressValue = address.getAddress3();
                                  if (addressValue == null) {
                                      address.set("address3", "");
                                  }
                                  address.set("address4", "");
                              }
                              
                              // These passes replace the phone, email, address and url arrays in
                              // the copy's data before sending, dropping a deleted entry whenever
                              // a live entry of the same type remains.
                              checkPhoneNumbers();
                              checkEmails();
                              checkAddresses();
                              checkWebUrls();
                              // A missing name is replaced by one with empty given and family
                              // names. An existing name has null parts filled with "" and
                              // "formatted" blanked.
                              Name name = editableContactProfile.getName();
                              if (name == null) {
                                  Hashtable<String, Object> hName = new Hashtable<String, Object>();
                                  hName.put("givenName", "");
                                  hName.put("familyName", "");
                                  Name name1 = new Name(hName);
                                  editableContactProfile.set("name", name1);
                              } else {
                                  String first = name.getFirst();
                                  String last = name.getLast();
                                  String middle = (String) name.get("middleName");
                                  if (first == null) {
                                      name.set("givenName",""); // make sure everything is not null
                                  }
                                  if (last == null) {
                                      name.set("familyName",""); // make sure everything is not null
                                  }
                                  name.set("formatted", "");
                                  if (middle == null) {
                                      name.set("middleName", "");
                                  }
                              }
                              
                              loginManager.updateProfile(updateUrl, editableContactProfile, listener);
                          } else {
                              showProgressDialog(false, 0, 0, false);
                          }
                      }
                       
                      // Runs after the field update is sent and independently of it, so a
                      // photo-only change goes out even when there is no working copy.
                      if (newPictureProfile != null && contenttype!=null) {
                          Dictionary photoChild = myCardModule.getChild("uploadPhotoUrl");
                          if(photoChild != null){
                                 String updatePictureURL = photoChild.getValue("url");
                                 if (updatePictureURL != null) {
                                     Map<String, String> extras = new HashMap<String, String>();
                                     // The person ids come from the displayed profile, not from
                                     // the working copy, and fill the matching placeholders in the
                                     // upload URL.
                                     extras.put("personSubCustomerId", profile.getSubCustomerId());
                                     extras.put("personMasterCustomerId", profile.getMasterCustomerId());
                                     showProfileImageLoading();
                                     String completedUpdatePictureURL = null;
                                     // The own profile's URL is completed by LoginManager. A
                                     // directory contact's URL is completed from this contact's
                                     // fields by populateContactEndPointUrl.
                                     if (url == null) {
                                         completedUpdatePictureURL = loginManager.populateEndPointUrl(updatePictureURL, extras);
                                     } else { 
                                         completedUpdatePictureURL = populateContactEndPointUrl(updatePictureURL, extras);
                                     }
                                     loginManager.updatePictureProfile(completedUpdatePictureURL, contenttype, newPictureProfile, listener);
                                 }
                             }
                      }
                  }
                }.start();
            }
        } catch (Exception e) {
            // Any exception while preparing the update hides the Save button and closes the
            // progress dialog.
            saveProfileButton.setVisibility(View.GONE); 
            showProgressDialog(false, 0, 0, false);
        }
    }

    /**
     * Returns the text after the first comma of an entry id: "PHONE,WORK" gives "WORK". An id with
     * no comma is returned whole, because indexOf returns -1 and substring starts at 0.
     */
    private String getID(String id) {
        return id.substring(id.indexOf(',') + 1, id.length());
    }

    //phone update properties
    /** A new array holding the same entries, so removing from it leaves the original intact. */
    private static ObjectArray copyOf(ObjectArray array) {
        ObjectArray copy = new ObjectArray();
        for (int k = 0; k < array.length(); k++) {
            copy.add(array.get(k));
        }
        return copy;
    }

    /**
     * Walks the phone entries against a shrinking copy and pairs entries of the same id type. A
     * live entry that finds a deleted twin is kept and removes that twin from the copy. A deleted
     * entry that finds a live twin is left out of the result. Every other entry is kept, including
     * deleted entries with no live twin, so the server still receives their delete flag.
     */
    private void checkPhoneNumbers() {
        Hashtable ht = editableContactProfile.getData();
        ObjectArray firstPhoneArray = (ObjectArray) ht.get("phoneNumbers");
        if (firstPhoneArray == null) {
            return;
        }
        // The inner loop walks a copy of the array, so removing an entry there leaves the array
        // the outer loop walks intact. Each entry is compared with itself too.
        ObjectArray secondPhoneArray = copyOf(firstPhoneArray);

        ObjectArray newObjectArr = new ObjectArray();
        
        String firstObj;
        String secondObj;
        String firstObjType;
        String secondObjType;
        String firstObjDeleteFlag;
        String secondObjDeleteFlag;

        // Example: A "PHONE,WORK" live, B "PHONE,WORK" deleted. A meets itself (no rule applies)
        // and then B, so A is kept and B leaves the copy. B then meets only A, a live twin, so B
        // is dropped and the result is [A].
        for (int i = 0; i < firstPhoneArray.length(); i++) {
            boolean bool = false;
            Hashtable<String, Object> temphPhone = (Hashtable) firstPhoneArray.get(i);
            firstObj = (String) temphPhone.get("id");
            firstObjType = getID(firstObj);
            if (temphPhone.get("markForDelete") == null) {
                firstObjDeleteFlag = "false";
            } else {
                firstObjDeleteFlag = (String) temphPhone.get("markForDelete");
            }
            for (int j = 0; j < secondPhoneArray.length(); j++) {
                Hashtable<String, Object> secondPhone = (Hashtable) secondPhoneArray.get(j);
                secondObj = (String) secondPhone.get("id");
                secondObjType = getID(secondObj);
                if (secondPhone.get("markForDelete") == null) {
                    secondObjDeleteFlag = "false";
                } else {
                    secondObjDeleteFlag = (String) secondPhone.get("markForDelete");
                }
                // A missing markForDelete counts as "false". The flag is compared as a string,
                // ignoring case.
                if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("true") && (firstObjDeleteFlag
                                .equalsIgnoreCase("false")))) {
                    bool = true;
                    newObjectArr.add(temphPhone);
                    secondPhoneArray.remove(j);
                    break;
                } else if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("false") && (firstObjDeleteFlag.equalsIgnoreCase("true")))) {
                    // This only marks the entry as dropped. The scan goes on, but a later match
                    // cannot add it again, because the keep branch needs the outer entry to be
                    // live.
                    bool = true; 
                }
            }
            // Entries that matched no rule, including entries of a type that occurs once, are kept
            // in their original order.
            if (!bool) {
                newObjectArr.add(temphPhone);
            }
        }
        // The rebuilt array replaces the original in the copy's data table, so later reads of
        // phone numbers see the reduced list.
        ht.put("phoneNumbers", newObjectArr);
    }
    
    //email update properties
    private void checkEmails() {
        // Applies the same pairing rule as checkPhoneNumbers to the email entries, comparing the
        // id text after the comma ("EMAIL,WORK" gives "WORK"), and writes the result back under
        // "emails".
        Hashtable ht = editableContactProfile.getData();
        
        ObjectArray firstEmailArray = (ObjectArray) ht.get("emails");
        if (firstEmailArray == null) {
            return;
        }
        ObjectArray secondEmailArray = copyOf(firstEmailArray);

        ObjectArray newObjectArr = new ObjectArray();
        
        String firstObj;
        String secondObj;
        String firstObjType;
        String secondObjType;
        String firstObjDeleteFlag;
        String secondObjDeleteFlag;

        // Each email is checked against the copy, which loses every deleted twin that a live entry
        // claims, so one deleted entry cannot be claimed twice.
        for (int i = 0; i < firstEmailArray.length(); i++) {
            boolean bool = false;
            Hashtable<String, Object> temphEmail = (Hashtable) firstEmailArray.get(i);
            firstObj = (String) temphEmail.get("id");
            firstObjType = getID(firstObj);
            firstObjDeleteFlag = temphEmail.get("markForDelete") == null ? "false" : (String) temphEmail.get("markForDelete");
            for (int j = 0; j < secondEmailArray.length(); j++) {
                Hashtable<String, Object> secondEmail = (Hashtable) secondEmailArray.get(j);
                secondObj = (String) secondEmail.get("id");
                secondObjType = getID(secondObj);
                secondObjDeleteFlag = secondEmail.get("markForDelete") == null ? "false" : (String) secondEmail.get("markForDelete");
                if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("true") && (firstObjDeleteFlag
                                .equalsIgnoreCase("false")))) {
                    bool = true;
                    newObjectArr.add(temphEmail);
                    secondEmailArray.remove(j);
                    break;
                } else if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("false") && (firstObjDeleteFlag.equalsIgnoreCase("true")))) {
                    bool = true;
                }
            }
            if (!bool) {
                newObjectArr.add(temphEmail);
            }
        }
        ht.put("emails", newObjectArr);
    }
    
    /**
     * Same pairing rule for addresses, except that entries are matched on their "type" field
     * rather than on an id suffix. A live "Home" and a deleted "home" therefore collapse to the
     * live one.
     */
    private void checkAddresses() {
        Hashtable ht = editableContactProfile.getData();
        
        ObjectArray firstAddrArray = (ObjectArray) ht.get("addresses");
        if (firstAddrArray == null) {
            return;
        }
        ObjectArray secondAddrArray = copyOf(firstAddrArray);

        ObjectArray newObjectArr = new ObjectArray();
        
        String firstObjType;
        String secondObjType;
        String firstObjDeleteFlag;
        String secondObjDeleteFlag;

        // The outer loop walks the original array while matched deleted entries are removed only
        // from the copy, so positions in the original never shift.
        for (int i = 0; i < firstAddrArray.length(); i++) {
            boolean bool = false;
            Hashtable<String, Object> temphAddrType = (Hashtable) firstAddrArray.get(i);
            firstObjType = (String) temphAddrType.get("type");
            firstObjDeleteFlag = temphAddrType.get("markForDelete") == null ? "false" : (String) temphAddrType.get("markForDelete");
            for (int j = 0; j < secondAddrArray.length(); j++) {
                Hashtable<String, Object> secondAddrType = (Hashtable) secondAddrArray.get(j);
                secondObjType = (String) secondAddrType.get("type");
                secondObjDeleteFlag = secondAddrType.get("markForDelete") == null ? "false" : (String) secondAddrType.get("markForDelete");
                // The type comparison ignores case, which matches how the address editor and
                // filterTypes treat type names.
                if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("true") && (firstObjDeleteFlag.equalsIgnoreCase("false")))) {
                    bool = true;
                    newObjectArr.add(temphAddrType);
                    secondAddrArray.remove(j);
                    break;
                } else if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("false") && (firstObjDeleteFlag.equalsIgnoreCase("true")))) {
                    bool = true;
                }
            }
            if (!bool) {
                newObjectArr.add(temphAddrType);
            }
        }
        ht.put("addresses", newObjectArr);
    }
    
    
    /**
     * Same pairing rule for web addresses, matched on the id text after the comma (such as
     * "WEB,BLOG"), and written back under "urls".
     */
    private void checkWebUrls() {
        Hashtable ht = editableContactProfile.getData();
        ObjectArray firstUrlsArray = (ObjectArray) ht.get("urls");
        if (firstUrlsArray == null) {
            return;
        }
        ObjectArray secondUrlsArray = copyOf(firstUrlsArray);

        ObjectArray newObjectArr = new ObjectArray();

        String firstObjType;
        String secondObjType;
        String firstObjDeleteFlag;
        String secondObjDeleteFlag;
        
        // The outer loop keeps a url entry unless a live entry of the same id type makes this
        // deleted one redundant.
        for (int i = 0; i < firstUrlsArray.length(); i++) {
            boolean bool = false;
            Hashtable<String, Object> temphUrl = (Hashtable) firstUrlsArray.get(i);
            firstObjType = getID((String) temphUrl.get("id"));
            if (temphUrl.get("markForDelete") == null) {
                firstObjDeleteFlag = "false";
            } else {
                firstObjDeleteFlag = (String) temphUrl.get("markForDelete");
            }
            for (int j = 0; j < secondUrlsArray.length(); j++) {
                Hashtable<String, Object> secondUrl = (Hashtable) secondUrlsArray.get(j);
                secondObjType = getID((String) secondUrl.get("id"));
                if (secondUrl.get("markForDelete") == null) {
                    secondObjDeleteFlag = "false";
                } else {
                    secondObjDeleteFlag = (String) secondUrl.get("markForDelete");
                }
                if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("true") && (firstObjDeleteFlag.equalsIgnoreCase("false")))) {
                    bool = true;
                    newObjectArr.add(temphUrl);
                    secondUrlsArray.remove(j);
                    break;
                } else if ((firstObjType.equalsIgnoreCase(secondObjType))
                        && (secondObjDeleteFlag.equalsIgnoreCase("false") && (firstObjDeleteFlag.equalsIgnoreCase("true")))) {
                    bool = true;
                }
            }
            if (!bool) {
                newObjectArr.add(temphUrl);
            }
        }
        ht.put("urls", newObjectArr);
    }
    
    /**
     * Handles every manager reply: profile loads, field updates and photo uploads. The progress
     * dialog is dismissed first. An error shows a toast, an alert or a photo message depending on
     * what was pending. A payload whose "HasException" is "false" leaves edit mode and renders the
     * returned profile. Any other parsed payload also leaves edit mode and shows the server's
     * message.
     */
    @Override
    public void handleResponse(Object resp) {
        showProgressDialog(false, 0, 0, false);
        if (resp instanceof Response) {
        	Response response = (Response) resp;
            // A reply counts as an error if it is flagged as one or carries any error text.
            if (response.isError() || response.getErrorText() != null) {
                String errorMsg = "Unable to process the request, ";
                // Error code 999 replaces the text with a network hint. Empty text leaves only the
                // prefix: code 500 with "Timeout" gives "Unable to process the request, Timeout".
                errorMsg = errorMsg + (U.isEmpty(response.getErrorText()) ? "" : 
                                      (response.getErrorCode() == 999) ? "may be network is not available" : response.getErrorText());
                // With a displayed profile and pending edits the error is only toasted. With no
                // edits and no photo, the alert is used, and its OK button finishes the screen.
                if (profile != null && editableContactProfile != null) {
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                } else  if (newPictureProfile == null){
                    showAlertDialog(errorMsg);   
                }
                // A failed photo upload discards the pending picture and redraws the earlier photo
                // from pictureProfile.
                if (newPictureProfile != null) {
                    contenttype = null;
                    newPictureProfile = null;
                    renderPhoto(pictureProfile.getData());
                    
                    // The photo message is built again without the prefix and shown only when it
                    // is longer than one character.
                    errorMsg = U.isEmpty(response.getErrorText()) ? "" :
                        (response.getErrorCode() == 999) ? "may be network is not available" : response.getErrorText();
                    
                    if (errorMsg != null && errorMsg.length() > 1) {
                        showAlertDetailDialog("Sorry, there was a problem uploading the photo, ", errorMsg);
                    }
                }
            } else {
                // A payload that does not cast to Profile is ignored, beyond the dialog already
                // being dismissed.
                if (response.getPayload() != null) { 
                    showProgressDialog(false, 0, 0, false);
                    Profile castProfile = Profile.cast(response.getPayload());
                    if (castProfile != null) {
                        // A HasException string of "false" means success: the screen leaves edit
                        // mode and the edited copy and the sent photo are discarded.
                        if ("false".equalsIgnoreCase(castProfile.getString("HasException"))) {
                            editingProfile = false;
                            editableContactProfile = null;
                            contenttype = null;
                            newPictureProfile = null;
                            saveProfileButton.setOnClickListener(editButtonClick);
                            buttonBack.setText(backButtonName);
                            saveProfileButton.setText("Edit");
    
                            // A reply with "entry" carries a fresh profile. One without it, such
                            // as a photo upload answer, only triggers a redraw of the current
                            // profile.
                            Object entry = castProfile.get("entry");
                            if (entry != null) {
                                Profile.Item p = castProfile.getChild();
                                if (p != null) {
                                    setDefaultCountry(p);   
	                                if (url == null) {
	                                    // The own profile is stored in LoginManager and read back
	                                    // from it. A directory contact is kept locally, and its
	                                    // type lists and JSON are refreshed.
	                                    loginManager.setDetailProfile(castProfile);
	                                    profile = (Profile.Item) loginManager.getDetailProfile();
	                                } else {
	                                    profile = p;
	                                    setCurrentProfileSetting(castProfile);
	                                }
	                                // The forced fetch replaces the cached photo, so a newly
	                                // uploaded picture is shown instead of the cached one.
	                                makeProfilePhotoRequest(profile, true);
	                                render(profile);
                                }
                            } else if (profile != null) {
                                selectedImagePath = null;
                                makeProfilePhotoRequest(profile, true);
                                render(profile);
                            } else {
                                showOptionsDialog("Sorry, unable to load user profile, please refresh.");
                            }
                        } else {
                            // On a reported exception, edit mode ends and the working copy is
                            // dropped. Only the own profile is redrawn, and the message is shown
                            // only when longer than one character.
                            String defaultErrorDialogMsg = "Error";
                            editingProfile = false;
                            editableContactProfile = null;
                            saveProfileButton.setOnClickListener(editButtonClick);
                            buttonBack.setText(backButtonName);
                            saveProfileButton.setText("Edit");
                            if (profile != null && url == null) {
                                render(profile);
                            }
                            
                            // The spinner is hidden before the detail dialog appears, because a
                            // photo upload may have shown it.
                            String hasExceptionMessage = castProfile.getString("Message");
                            if (hasExceptionMessage != null && hasExceptionMessage.length() > 1) {
                                hideProfileImageLoading();
                                showAlertDetailDialog(defaultErrorDialogMsg, hasExceptionMessage);
                            } else {
                                showAlertDialog(defaultErrorDialogMsg);
                            }
                            
                        } 
                    }
                } 
            }
        } else if (resp == null) {
            // A null reply only dismisses the dialog, which was already dismissed above.
            showProgressDialog(false, 0, 0, false);
        }
    }
    
    /**
     * Draws image bytes into profileIconView. Empty or null input hides the loader and changes
     * nothing. The first non-empty bytes are kept in pictureProfile as the restore image. Sizing
     * depends on the metadata "image-scale-size", default 70. Any exception hides the loader and
     * is logged.
     */
    private void renderPhoto(byte[] b) {
        int defaultScaleSize = 70;
        try {
            if ((b != null) && (b.length >= 1)) {
                // Only the first image becomes pictureProfile, so previewing a new picture does
                // not overwrite the one that Cancel restores.
                if (pictureProfile == null) {
                    pictureProfile = new BinaryModel(b); 
                }
                // The metadata value is read as a string and parsed, so a non-numeric value throws
                // and ends in the catch below.
                if (metaData.containsKey("image-scale-size")) {
                    String integerValue = (String) metaData.get("image-scale-size");
                    defaultScaleSize = Integer.parseInt(integerValue);
                }
                // Above 70 the longer side is scaled to size times density plus 0.5, keeping the
                // aspect ratio: a 400x200 image with size 100 at density 2.0 scales by 0.50125,
                // giving about 200x100.
                if (defaultScaleSize > 70) {
                    Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    
                    if (imageBitmap == null) {
                        hideProfileImageLoading();
                    } else {
                        int bmpWidth = imageBitmap.getWidth();
                        int bmpHeight = imageBitmap.getHeight();
                        
                        float psize = ((defaultScaleSize * mGestureScaleThreshold) + 0.5f);
                        
                        float scaleWidth = 0;
                        float scaleHeight = 0;
                        // A square image takes the width branch, and both factors stay equal, so
                        // the image is never stretched.
                        if (bmpWidth >= bmpHeight) {
                            scaleWidth = psize / bmpWidth;
                            scaleHeight = scaleWidth;
                        } else {
                            scaleHeight = psize / bmpHeight;
                            scaleWidth = scaleHeight;
                        }
                        
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        
                        Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
                        
                        profileIconView.setImageBitmap(resizedBitmap);
                    }
                } else {
                    // At 70 or below the helper's bitmap is forced to a square of that many
                    // pixels, without the density factor and without keeping the aspect ratio.
                    Bitmap bm = AndroidUtils.getScaledBitmap(ApplicationContextManager.getInstance().getApplicationContext(), b, defaultScaleSize, defaultScaleSize);
                    profileIconView.setImageBitmap(Bitmap.createScaledBitmap(bm, defaultScaleSize, defaultScaleSize, false)); 
                }
            } else {
                hideProfileImageLoading();
            }
        } catch (Exception e) {
            hideProfileImageLoading();
            Log.e("ERROR", "Got following exception in renderPhoto");
            e.printStackTrace();
        }
        b = (byte[]) null;
    }

    /**
     * Fetches the first photo of the profile if its type is "profile", ignoring case. The request
     * is published on a PubSub bus with a new random tag and parsed as binary. The matching reply
     * is drawn through renderPhoto on mLooper. In every other case the loader is hidden at once.
     */
    private void makeProfilePhotoRequest(final Profile.Item contactProfile, final boolean forceUpdate) { 
        if ((contactProfile != null) && (contactProfile.getPhotos() != null)) {
            Photos photos = contactProfile.getPhotos();
            
            Photos.Item[] p = photos != null ? photos.getChildren() : null;
            // Only the first photo child is used; an empty list counts the same as no photos.
            if(p != null && p.length > 0){
            Photos.Item photo = p[0];
            String photoUrl = photo.getValue();
            if ("profile".equalsIgnoreCase(photo.getType())) {
                Random mRandomGenerator = new Random();
                // The handler ignores replies of other actions or other tags, and unregisters
                // after the first matching reply, so each request draws at most once.
                PubSub mPubSub = new PubSub() {
                    protected void handle(int action, int type, Response resp) {
                        // The tag is read from the field when the reply arrives, so a newer
                        // request makes every older reply miss here.
                        if (action == C.ACTION_FETCHED && type == mPhotoTracker) {
                            unregister(C.ACTION_FETCHED);
                            if (resp.isError() || resp.getErrorText() != null) {
                                hideProfileImageLoading();
                            } else {
                                if (resp.getPayload() == null) {
                                    hideProfileImageLoading();
                                } else {
                                    BinaryModel r = BinaryModel.cast(resp.getPayload());
                                    if (r != null) {
                                        final byte[] object = r.getData();
                                        // The bytes are drawn through a Handler on mLooper,
                                        // because this callback is not tied to the thread that
                                        // owns the views.
                                        Handler mHandler = new Handler(mLooper);
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                hideProfileImageLoading();
                                                renderPhoto((byte[]) object);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                };
                // The tag must be set before raising the fetch, or a quick reply would be compared
                // against the previous tag.
                mPhotoTracker = mRandomGenerator.nextInt(Integer.MAX_VALUE);
                mPubSub.register(C.ACTION_FETCHED);
                Request r = new Request(photoUrl);
                // A forced request replaces the cached entry. This is used after saves and uploads
                // so a stale photo is not shown.
                if (forceUpdate) {
                    r.setCacheFlag(Request.CACHE_REPLACE);
                }
                r.setParserType(C.TYPE_BINARY);
                mPubSub.register(C.ACTION_FETCHED);
                mPubSub.raise(C.ACTION_FETCH, mPhotoTracker, r);
            } else {
                hideProfileImageLoading();
            }
			}else{
				hideProfileImageLoading();
			}
            
        } else {
            hideProfileImageLoading();
        }
    }
     
    /**
     * Redraws the header and every section from the given profile, whether the displayed one or
     * the working copy. It also rebuilds item for address-book export, sets the Save button's
     * visibility and sets the default country from the primary address. Section builders run in
     * the order phones, emails, addresses, websites, after the optional point-of-contact section.
     */
    private void render(Profile.Item contactProfile) { 
        setDefaultCountry(contactProfile);
        
        // The JSON round trip gives a Contacts.Item that is separate from the profile;
        // addDiretoryToNab later syncs it.
        String json = contactProfile.toJson();
        JsonModel js = new JsonModel(json);
        item = new Contacts.Item(js);
        // From Directory with an editable entry, Save follows canEditProfile. From any other
        // caller, non-staff users lose it. With no caller, it is always shown.
        boolean isEditableEntryExists = loginManager.isEditableEntryExists();
        boolean isEditable = loginManager.canEditProfile();
        if (!U.isEmpty(viaScreen) && viaScreen.equalsIgnoreCase("Directory") && isEditableEntryExists) {
            if (isEditable) {
                saveProfileButton.setVisibility(View.VISIBLE);
            } else {
                saveProfileButton.setVisibility(View.GONE);
            }
        } else if (!U.isEmpty(viaScreen) && !loginManager.isStaff())  {
            saveProfileButton.setVisibility(View.GONE);
        } else {
            saveProfileButton.setVisibility(View.VISIBLE);    
        }
        
        TextView profileSummaryView = (TextView) findViewById(R.id.contact_summary);
        TextView profileTitleView = (TextView) findViewById(R.id.contact_summary_title);
        TextView profileOrganizationView = (TextView) findViewById(R.id.contact_summary_organization);
        TextView memberStatusView = (TextView)findViewById(R.id.profile_member_status);
        RelativeLayout plusBorder = (RelativeLayout) findViewById(R.id.plus_border);
        plusBorder.setVisibility(View.GONE);
        
        String profileDisplayName = null;
        if (contactProfile != null && contactProfile.getDisplayName() != null) {
            profileDisplayName = contactProfile.getDisplayName();
        }
        // With no display name, the name parts are joined: "Ana" and "Diaz" give "Ana Diaz", and
        // an empty last name leaves "Ana".
        if (U.isEmpty(profileDisplayName)) {
            if (contactProfile.getName() != null) {
	            if (!U.isEmpty(contactProfile.getName().getFirst())) {
	                profileDisplayName = contactProfile.getName().getFirst();
	            }
	            if (!U.isEmpty(contactProfile.getName().getLast())) {
	                if (!U.isEmpty(profileDisplayName)) {
		                profileDisplayName = profileDisplayName + " " + contactProfile.getName().getLast();
	                } else {
	                  profileDisplayName = contactProfile.getName().getLast();
	                }
	            }
            }
        }
        if (contactProfile != null) {
            if (profileDisplayName != null) {
                profileSummaryView.setText(profileDisplayName);
                // In edit mode both the plus border and the name open the name editor, passing any
                // chosen image path so the editor can show it.
                if (editingProfile) {
                    String profileNameIntent;
                    profileNameIntent = DubIntents.getDubIntent("ProfileNameRootVC");
                    
                    if (!metaData.isEmpty()) {
                        if (metaData.containsKey("ProfileNameRootVC")) {
                            profileNameIntent = (String) metaData.get("ProfileNameRootVC");
                        }
                    }
                                        
                    final String finalProfileNameIntent = profileNameIntent;
                    plusBorder.setVisibility(View.VISIBLE);
                    plusBorder.setClickable(true);
                    plusBorder.setFocusable(true);
                    // Both listeners start the same editor with EDIT_PROFILE_REQUEST, whose result
                    // onActivityResult applies to name, title and organisation.
                    plusBorder.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                Intent navigationIntent = new Intent();
                                navigationIntent.setAction(finalProfileNameIntent);
                                navigationIntent.putExtra("title", "Edit Profile");
                                if (!U.isEmpty(selectedImagePath)) {
                                    navigationIntent.putExtra("selectedImagePath", selectedImagePath);
                                }
                                startActivityForResult(navigationIntent, EDIT_PROFILE_REQUEST);
                            }
                        });
                    profileSummaryView.setClickable(true);
                    profileSummaryView.setFocusable(true);
                    profileSummaryView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                Intent navigationIntent = new Intent();
                                navigationIntent.setAction(finalProfileNameIntent);
                                navigationIntent.putExtra("title", "Edit Profile");
                                if (!U.isEmpty(selectedImagePath)) {
                                    navigationIntent.putExtra("selectedImagePath", selectedImagePath);
                                }
                                startActivityForResult(navigationIntent, EDIT_PROFILE_REQUEST);
                            }
                        });
                } else {
                    profileSummaryView.setClickable(false);
                    profileSummaryView.setFocusable(false);
                }
            }
            // The job title row opens the same name editor, but without the image path. An empty
            // title hides the row entirely.
            String jobTitle = contactProfile.getJobTitle();
            if (jobTitle != null && jobTitle.length() > 0) {
                profileTitleView.setText(jobTitle);
                profileTitleView.setVisibility(View.VISIBLE);
                
                // The action lookup is repeated here because the name block above is skipped when
                // no display name exists.
                if (editingProfile) {
                    String profileNameIntent;
                    profileNameIntent = DubIntents.getDubIntent("ProfileNameRootVC");
                    
                    if (!metaData.isEmpty()) {
                        if (metaData.containsKey("ProfileNameRootVC")) {
                            profileNameIntent = (String) metaData.get("ProfileNameRootVC");
                        }
                    }
                                        
                    final String finalProfileNameIntent = profileNameIntent;
                    profileTitleView.setClickable(true);
                    profileTitleView.setFocusable(true);
                    profileTitleView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent navigationIntent = new Intent();
                            navigationIntent.setAction(finalProfileNameIntent);
                            navigationIntent.putExtra("title", "Edit Profile");
                            
                            startActivityForResult(navigationIntent, EDIT_PROFILE_REQUEST);
                        }
                    });
                } else {
                    profileTitleView.setClickable(false);
                    profileTitleView.setFocusable(false);
                }
            } else {
                profileTitleView.setVisibility(View.GONE);
            }
            // Only the first organisation's name is shown, after ManagerUtils.Unicode. A blank
            // result hides the row.
            Organizations org = contactProfile.getOrganizations();
            
            if ((org != null) && (org.getChildren().length > 0)) {
                String styr = ManagerUtils.Unicode(org.getChildren()[0].getName());
                if (!U.isEmpty(styr)) {
                    profileOrganizationView.setText(styr);
                    profileOrganizationView.setVisibility(View.VISIBLE);
                } else {
                    profileOrganizationView.setVisibility(View.GONE);
                }
            } else {
                profileOrganizationView.setVisibility(View.GONE);
            }
            
            // The member label is hidden first and shown only when its rule holds: for the own
            // profile both active and member flags, for a directory contact a staff viewer plus an
            // "ismember" extra of "true".
            String activeMemberLabel = "Active Member";
            if (metaData.containsKey("activeMemberLabel")) {
                activeMemberLabel = (String) metaData.get("activeMemberLabel");
            }
            memberStatusView.setVisibility(View.GONE);
            if (url == null) {
               if (loginManager.isActivemember() && loginManager.isMember()) {
                    memberStatusView.setText(activeMemberLabel);
                    memberStatusView.setVisibility(View.VISIBLE);
               }     
            } else {
                if (loginManager.isStaff() && (isMember != null && isMember.equalsIgnoreCase("true"))) {
                    memberStatusView.setText(activeMemberLabel);
                    memberStatusView.setVisibility(View.VISIBLE);
                }
            }
         
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
            
            // The point-of-contact section is filled only for a type of "c" (any case). Its
            // container is not touched for other types.
            String contactType = contactProfile.getType();
            if (!AndroidUtils.isEmpty(contactType)) {
                if(contactType.equalsIgnoreCase("c")) {
                   setPOC(contactProfile, layoutInflater);
                }
            }
           
            // Each section builder clears its container and rebuilds it, so repeated renders do
            // not stack rows.
            setPhoneNumber(contactProfile, layoutInflater);
            setEmails(contactProfile, layoutInflater);
            setAddress(contactProfile, layoutInflater);
            setWebsite(contactProfile, layoutInflater); 
            // Extra sections are shown for the own profile or for staff. Relationship and
            // contact-tracking buttons are shown only to staff.
            if (U.isEmpty(viaScreen) || loginManager.isStaff()) {
                TextView additionalInfolabel = (TextView) findViewById(R.id.additionaltitle);
                String additionalLabel = "Additional Information";
                if (metaData.containsKey("additionalLabel") ) {
                    additionalLabel = (String)metaData.get("additionalLabel");
                }
                additionalInfolabel.setText(additionalLabel);
                additionalInfolabel.setVisibility(View.VISIBLE);
                
                if (loginManager.isStaff()) {
                    relationshipButton.setVisibility(View.VISIBLE);
                    contactTrackingButton.setVisibility(View.VISIBLE);
                }
                
                purchaseHistoryButton.setVisibility(View.VISIBLE);
                partiHistoryButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Fills the point-of-contact section from the "companyContact" table with name, phone and
     * email rows. Each row appears only when its value is longer than one character, and the
     * highlight positions are fixed at 0, 1 and 2 of 3. Without the table the label stays hidden.
     */
    private void setPOC(final Contacts.Item contactProfile,
            LayoutInflater inflater) {
        LinearLayout pocContainer = (LinearLayout) findViewById(R.id.pocContainer);
        pocContainer.removeAllViews();
        String pocLabel = null;
        
        TextView label = (TextView) findViewById(R.id.poctitle);
        label.setText("Primary Contact Information");
        label.setVisibility(View.GONE);
        
        // The "companyContact" value is expected to be a Hashtable; any other type would throw
        // here.
        Hashtable ht = (Hashtable)contactProfile.get("companyContact");  
        if (ht != null) {
            label.setVisibility(View.VISIBLE);
            
            RelativeLayout pocEntryWrapper;
            TextView sectionLabel;
            String empName = (String) ht.get("name");
            // Values of one character or less are skipped, matching the checks used by the phone
            // and email rows below.
            if ((empName != null) && (empName.length() > 1)) {
                pocEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
                sectionLabel = (TextView) pocEntryWrapper.getChildAt(0);
                pocLabel = "Name";
                sectionLabel.setText(pocLabel);
                ViewHighlightController.enableHighlight(pocEntryWrapper, 0, 3);
                
                TextView nameView = (TextView) pocEntryWrapper.getChildAt(1);
                nameView.setText(empName);
                pocContainer.addView(pocEntryWrapper);
                pocContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                
                ImageView image = (ImageView) pocEntryWrapper.getChildAt(2);
                image.setVisibility(View.INVISIBLE);
            }
          
            final String phone = (String) ht.get("phone");
            if ((phone != null) && (phone.length() > 1)) {
                final String phonenumber = phone;
                
                pocEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
                sectionLabel = (TextView) pocEntryWrapper.getChildAt(0);
                pocLabel = "Phone";
                sectionLabel.setText(pocLabel);
                ViewHighlightController.enableHighlight(pocEntryWrapper, 1, 3);
                    
                TextView name1View = (TextView) pocEntryWrapper.getChildAt(1);
                name1View.setText(phone);
                pocContainer.addView(pocEntryWrapper);
                pocContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                
                ImageView image = (ImageView) pocEntryWrapper.getChildAt(2);
                image.setVisibility(View.INVISIBLE);
                
                pocEntryWrapper.setClickable(true);
                pocEntryWrapper.setFocusable(true);
                // Tapping the phone row starts a direct call to that number.
                pocEntryWrapper.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (phonenumber.length() > 1) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phonenumber));
                            startActivity(intent);
                        }
                    }
                 });
            }
            
            final String email = (String) ht.get("email");
            if ((email != null) && (email.length() > 1)) {
                final String pocemail = email;
                
                pocEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
                sectionLabel = (TextView) pocEntryWrapper.getChildAt(0);
                pocLabel = "Email";
                sectionLabel.setText(pocLabel);
                ViewHighlightController.enableHighlight(pocEntryWrapper, 2, 3);
            
                TextView name2View = (TextView) pocEntryWrapper.getChildAt(1);
                name2View.setText(email);
                pocContainer.addView(pocEntryWrapper);
                
                ImageView image = (ImageView) pocEntryWrapper.getChildAt(2);
                image.setVisibility(View.INVISIBLE);
                pocEntryWrapper.setClickable(true);
                pocEntryWrapper.setFocusable(true);
                // Tapping the email row opens a mail chooser addressed to it. No separator is
                // added after this row, because it is always last.
                pocEntryWrapper.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (pocemail.length() > 1) {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+ pocemail));
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }
                    }
                });
           }
            pocContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds the email rows. Entries that are empty or marked for deletion are skipped. In edit
     * mode rows show arrows and primary labels and open the email editor; otherwise a tap opens a
     * mail chooser. An Add row is appended when addable email types remain.
     */
    private void setEmails(final Profile.Item contactProfile, LayoutInflater inflater) {
        boolean emailDisplayed = false;
        boolean isEmailProfileEditing = editingProfile;
        LinearLayout emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
        emailContainer.removeAllViews();
        TextView label = (TextView) findViewById(R.id.emailtitle);
        label.setText("Emails");
        label.setVisibility(View.GONE);
        RelativeLayout emailEntryWrapper;
        String profileEmailIntent;
        
        profileEmailIntent = DubIntents.getDubIntent("ProfileEmailRootVC");
        if (!metaData.isEmpty()) {
            if (metaData.containsKey("ProfileEmailRootVC")) {
                profileEmailIntent = (String) metaData.get("ProfileEmailRootVC");
            }
        }
                       
        // With no emails node, isEmailExists keeps its previous value and only the add-only block
        // below can run.
        if (contactProfile.getEmails() != null) {
            Emails e = contactProfile.getEmails();
            Emails.Item[] emails = e.getChildren();
            final int noOfEmails = emails.length;
            int emailsDisplaySize = emails.length;
            
            // This counts deleted and empty entries too, so the menu can offer exchange even when
            // no row is drawn.
            isEmailExists = (emails.length > 0) ? true : false;
            // One slot is reserved for the Add row, so separators and the highlight span include
            // it: 2 emails plus Add gives 3 slots.
            if (isEmailProfileEditing) {
                if (getEmailTypeList("emails", null) != null && getEmailTypeList("emails", null).length > 0) {
                    emailsDisplaySize = emailsDisplaySize + 1;
                }    
            }
            
            for (int index = 0; index < noOfEmails; index++) {
                final Emails.Item value = emails[index];
                final String emailValue = value.getValue();
                final String emailType = value.getType();

                // Rows keep their original index, so highlight positions can have gaps where
                // entries were skipped.
                if (!U.isEmpty(emailValue) && !value.getBoolean("markForDelete")) {
                    final String finalProfileEmailIntent = profileEmailIntent;
                    final String sendingEmail = emailValue;
                    label.setVisibility(View.VISIBLE);
                    emailDisplayed = true;
                    emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                    final TextView sectionLabel = (TextView) emailEntryWrapper.findViewById(R.id.profileLabel);
                    String emailLabel = value.getType();
                    if (emailLabel != null && emailLabel.length() >= 1) {
                        sectionLabel.setText(emailLabel);
                    }
                    if (value.getBoolean("primary") && isEmailProfileEditing) {
                        emailEntryWrapper.findViewById(R.id.primaryLabel).setVisibility(View.VISIBLE);
                    }
                    ViewHighlightController.enableHighlight(emailEntryWrapper, index, emailsDisplaySize);
                    TextView facultyNameView = (TextView) emailEntryWrapper.findViewById(R.id.profileName);
                    facultyNameView.setText(emailValue);
                    emailContainer.addView(emailEntryWrapper);
                    // A separator follows every row except the one in the last slot; with an Add
                    // row reserved, the last real email still gets one.
                    if (index < (emailsDisplaySize - 1)) {
                        emailContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                    }
                    final ImageView image = (ImageView) emailEntryWrapper.findViewById(R.id.arrow_circle);
                    if (isEmailProfileEditing) {
                        image.setVisibility(View.VISIBLE);
                    }
                    final String emailAddress = emailValue;
                    emailEntryWrapper.setClickable(true);
                    emailEntryWrapper.setFocusable(true);
                    // The listener reads editingProfile on each tap, not the value captured at
                    // render time.
                    emailEntryWrapper.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (editingProfile) {
                                if (finalProfileEmailIntent != null
                                        && finalProfileEmailIntent.length() > 0) {
                                    Intent navigationIntent = new Intent();
                                    navigationIntent.setAction(finalProfileEmailIntent);
                                    navigationIntent.putExtra("title", "Edit Email");
                                    navigationIntent.putExtra("data", emailAddress);
                                    // The editor receives the id text after the first comma as the
                                    // type: "EMAIL,WORK" gives "WORK".
                                    String type = value.getString("id").split(",")[1];
                                    navigationIntent.putExtra("type", type);
                                    navigationIntent.putExtra("primary", value.getBoolean("primary"));
                                    if (value.getBoolean("isEditable")) {
                                        navigationIntent.putExtra("isEditable", value.getBoolean("isEditable"));
                                    }
                                    startActivityForResult(navigationIntent, EDIT_EMAIL_REQUEST);
                                }
                            } else {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.parse("mailto:" + sendingEmail));
                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            }
                        }
                    });
                    emailContainer.setVisibility(View.VISIBLE);
                    }
	            }
            // The Add row fills the reserved last slot and uses the section's request code, with
            // ADD_REQUEST passed as its action.
            if (isEmailProfileEditing && emailDisplayed 
                    && getEmailTypeList("emails", null) != null && getEmailTypeList("emails", null).length > 0) {
                    emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                    insertAddRow(emailContainer, emailEntryWrapper, profileEmailIntent, "Add Email", ADD_REQUEST, EDIT_EMAIL_REQUEST, noOfEmails, emailsDisplaySize);
            }
        }
        // When no email row was drawn, the Add row stands alone as slot 0 of 1.
        if (isEmailProfileEditing && !emailDisplayed && getEmailTypeList("emails", null) != null && getEmailTypeList("emails", null).length > 0) {
            label.setVisibility(View.VISIBLE);
            
            if (isEmailProfileEditing) {
                emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                insertAddRow(emailContainer, emailEntryWrapper, profileEmailIntent, "Add Email", ADD_REQUEST, EDIT_EMAIL_REQUEST, 0, 1);
            }
            emailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the phone rows the same way as the email rows. An "isEditable" flag is kept in the
     * row's tag for the editor. The label falls back to "phone" and is trimmed. Outside edit mode
     * a tap places a direct call. The Add row depends on the remaining communication location
     * types.
     */
    private void setPhoneNumber(final Profile.Item contactProfile, LayoutInflater inflater) {
        boolean phoneDisplayed = false;
        
        boolean isPhoneProfileEditing = editingProfile;
        LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);
        phoneContainer.removeAllViews();
        TextView label = (TextView) findViewById(R.id.phonetitle);
        label.setText("Phone Numbers");
        label.setVisibility(View.GONE);
        String profilePhoneIntent;
        
        profilePhoneIntent = DubIntents.getDubIntent("ProfilePhoneRootVC");
        if (!metaData.isEmpty()) {
            if (metaData.containsKey("ProfilePhoneRootVC")) {
                profilePhoneIntent = (String) metaData.get("ProfilePhoneRootVC");
            }
        }
        
        // The type list is assumed non-null here; getCommunicationLocationList returns null when
        // no list is configured.
        if (contactProfile.getPhoneNumbers() != null) {
            Phones p = contactProfile.getPhoneNumbers();
            Phones.Item[] phoneNumbers = p.getChildren();
            final int noOfPhoneNumbers = phoneNumbers.length;
            int phonesDisplaySize = noOfPhoneNumbers;
            if (isPhoneProfileEditing) {
                if (getCommunicationLocationList("phoneNumbers", null).length > 0) {
                    phonesDisplaySize = phonesDisplaySize + 1; 
                }
            }
            
            for (int index = 0; index < noOfPhoneNumbers; index++) {
                final Phones.Item value = phoneNumbers[index];
                final String phone = value.getValue();
                // Only non-empty phones not marked for deletion are drawn.
                if ((phone != null) && (phone.length() >= 1) && !value.getBoolean("markForDelete")) {
                    phoneDisplayed = true;
                    label.setVisibility(View.VISIBLE);
                    final RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                     
                    // The tag carries isEditable to the click listener, which passes it to the
                    // editor only when it was set.
                    if (value.getBoolean("isEditable")) {
                        phoneNoEntryWrapper.setTag(true);
                    }
                    final TextView sectionLabel = (TextView) phoneNoEntryWrapper.findViewById(R.id.profileLabel);
                    String phoneType = "phone";
                    if (value.getType() != null) {
                        phoneType = value.getType().trim();
                    }
                    sectionLabel.setText(phoneType);
                    if (value.getBoolean("primary") && isPhoneProfileEditing) {
                        phoneNoEntryWrapper.findViewById(R.id.primaryLabel).setVisibility(View.VISIBLE);
                    }
                    ViewHighlightController.enableHighlight(phoneNoEntryWrapper, index, phonesDisplaySize);
                    TextView valueView = (TextView) phoneNoEntryWrapper.findViewById(R.id.profileName);
                    valueView.setText(value.getValue());
                    
                    final String phoneValue = value.getValue();
                    final String phonetype = value.getType();
                    final String phoneCountry = value.getString("country");
                    
                    final String finalProfilePhoneIntent = profilePhoneIntent;
                    phoneContainer.addView(phoneNoEntryWrapper);
                    if (index < (phonesDisplaySize - 1)) {
                        phoneContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                    }
                    final ImageView image = (ImageView) phoneNoEntryWrapper.findViewById(R.id.arrow_circle);
                    if (isPhoneProfileEditing) {
                        image.setVisibility(View.VISIBLE);
                    }
                    
                    phoneNoEntryWrapper.setFocusable(true);
                    phoneNoEntryWrapper.setClickable(true);
                    // The editor receives the old value, type, country, primary flag and full id.
                    // onActivityResult matches on value, type and country when applying the edit.
                    phoneNoEntryWrapper.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (editingProfile) {
                                if (finalProfilePhoneIntent != null
                                        && finalProfilePhoneIntent.length() > 0) {
                                    Intent navigationIntent = new Intent();
                                    navigationIntent.setAction(finalProfilePhoneIntent);
                                    navigationIntent.putExtra("title", "Edit Phone");
                                    navigationIntent.putExtra("data", phoneValue);
                                    navigationIntent.putExtra("type", phonetype);
                                    navigationIntent.putExtra("country", phoneCountry);
                                    navigationIntent.putExtra("primary", value.getBoolean("primary"));
                                    navigationIntent.putExtra("id", value.getString("id"));
                                    if (phoneNoEntryWrapper.getTag() != null) {
                                        navigationIntent.putExtra("isEditable", (Boolean)phoneNoEntryWrapper.getTag());
                                    }
                                    startActivityForResult(navigationIntent,EDIT_PHONE_REQUEST);
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }
                        }
                    });
                    phoneContainer.setVisibility(View.VISIBLE);
                    }
	            }
            // Same Add-row rule as emails, using the remaining communication location types for
            // phone numbers.
            if (isPhoneProfileEditing && phoneDisplayed && getCommunicationLocationList("phoneNumbers", null).length > 0) {
                    RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                    insertAddRow(phoneContainer, phoneNoEntryWrapper, profilePhoneIntent, "Add Number", ADD_REQUEST, EDIT_PHONE_REQUEST, noOfPhoneNumbers, phonesDisplaySize);
            }
        }
        
        // Lone Add row when no phone was drawn, labelled "Add Phone" rather than the "Add Number"
        // used next to existing rows.
        if (isPhoneProfileEditing && !phoneDisplayed && getCommunicationLocationList("phoneNumbers", null).length > 0) {
                label.setVisibility(View.VISIBLE);
                RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                insertAddRow(phoneContainer, phoneNoEntryWrapper, profilePhoneIntent, "Add Phone", ADD_REQUEST, EDIT_PHONE_REQUEST, 0, 1);
                phoneContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds the address rows. A row is shown when its street or city is non-empty and it is not
     * deleted. The text has up to four lines: street, extra lines, city/state/postal, country. A
     * separate one-line string is built for the map. Editable addresses open the editor in edit
     * mode, non-editable ones show a toast, and outside edit mode a tap opens the map screen.
     */
    private void setAddress(final Profile.Item contactProfile, LayoutInflater inflater) {
        boolean addressDisplayed = false;
        boolean isAddressProfileEditing = editingProfile;

        RelativeLayout pAddressEntryWrapper; 
        LinearLayout pAddressContainer = (LinearLayout) findViewById(R.id.addressContainer);
        pAddressContainer.removeAllViews();
        TextView label = (TextView) findViewById(R.id.addresstitle);
        label.setText("Addresses");
        label.setVisibility(View.GONE);
        String profileAddressIntent;
        
        profileAddressIntent = DubIntents.getDubIntent("ProfileAddressRootVC");
        if (!metaData.isEmpty()) {
            if (metaData.containsKey("ProfileAddressRootVC")) {
                profileAddressIntent = (String) metaData.get("ProfileAddressRootVC");
            }
        }
        
        // In edit mode one slot is reserved for the Add row when address types remain, just as in
        // the other sections.
        if (contactProfile.getAddresses() != null) {
            Addresses ad = contactProfile.getAddresses();
            Addresses.Item[] addresses = ad.getChildren();
            final int noOfAddress = addresses.length;
            int addressDisplaySize  = noOfAddress;
            
            if (isAddressProfileEditing) {
                if (getAddressTypeList("addresses", null).length > 0) {
                    addressDisplaySize = addressDisplaySize + 1;
                }
            }
            
            for (int index = 0; index < noOfAddress; index++) {
                final Addresses.Item address = addresses[index];
                final String addressType = address.getType();
                String addressValue = address.getStreetAddress();
                final String addressCity = address.getCity();
                
                // A row needs a non-empty street or city; an address with only a postal code is
                // not drawn.
                if (((addressValue != null) && (addressValue.length() >= 1)|| ((addressCity != null) && (addressCity.length() >= 1)))
                        && !address.getBoolean("markForDelete")) {
                    final int addressIndex = index;
                    addressDisplayed = true;
                    label.setVisibility(View.VISIBLE);
                    pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                    final TextView sectionLabel = (TextView) pAddressEntryWrapper.findViewById(R.id.profileLabel);
                    if (U.isEmpty(addressType)) { 
                        sectionLabel.setText("Address");
                    } else {
                        sectionLabel.setText(addressType);
                    }
                   
                    if (address.getBoolean("primary") && isAddressProfileEditing) {
                        pAddressEntryWrapper.findViewById(R.id.primaryLabel).setVisibility(View.VISIBLE);
                    }
                    
                    ViewHighlightController.enableHighlight(pAddressEntryWrapper, index, addressDisplaySize);
                    TextView valueView = (TextView) pAddressEntryWrapper.findViewById(R.id.profileName);
                    final String finalProfileAddressIntent = profileAddressIntent;
                    String addressExt = "";
                    String addressExt1 = "";
                    String addressExt2 = "";
                    String addressMapValue = "";
                    // The map string joins street, " , city", " , state" and " postal": "1 Main St
                    // , Springfield , IL 62701".
                    if (!AndroidUtils.isEmpty(address.getStreetAddress())) {
                        addressMapValue = address.getStreetAddress(); 
                    }
                    if (addressValue == null) {
                        addressValue = "";
                    }
                    
                    // Extra lines end in " \n" and are trimmed once joined, so "Suite 5" and
                    // "Floor 2" become "Suite 5 \nFloor 2".
                    if (!AndroidUtils.isEmpty(address.getAddress2())) {
                        addressExt = addressExt + address.getAddress2() + " \n";  
                    }
                    if (!AndroidUtils.isEmpty(address.getAddress3())) {
                        addressExt = addressExt + address.getAddress3() + " \n";
                    }
                    if (!AndroidUtils.isEmpty(address.getCity())) {
                        addressExt1 = address.getCity();
                        addressMapValue = addressMapValue + " , " +  address.getCity();
                    }
                    if (!AndroidUtils.isEmpty(address.getStateOrProvince())){
                        if (addressExt1.length() < 1) {
                            addressExt1 = address.getStateOrProvince();
                        } else { 
                            addressExt1 = addressExt1 + ", " + address.getStateOrProvince();
                        }
                        addressMapValue = addressMapValue + " , " +  address.getStateOrProvince();
                    }
                    if (!AndroidUtils.isEmpty(address.getPostalCode())){
                        if (addressExt1.length() > 0) {
                            addressExt1 = addressExt1 + " " + address.getPostalCode();
                        } else {
                            addressExt1 = address.getPostalCode();
                        }
                        addressMapValue = addressMapValue + " " +  address.getPostalCode();
                    }
                    // A missing country code shows the name of the app's default country, which
                    // setDefaultCountry takes from the primary address.
                    final String countryCode = address.getCountry();
                    if (!AndroidUtils.isEmpty(countryCode)) {
                        String countryName = ApplicationContextManager.getInstance().getCountryName(countryCode);
                        if (!U.isEmpty(countryName)) {
                            addressExt2 = countryName;
                        } 
                    } else {
                        String defaultCountryCode = ApplicationContextManager.getInstance().getDefaultCountry();
                        String countryName = ApplicationContextManager.getInstance().getCountryName(defaultCountryCode);
                        addressExt2 = countryName;
                    }
                    // Each part is added on a new line only if non-empty: "1 Main St\nSpringfield,
                    // IL 62701\n" followed by the country name.
                    if (addressExt.trim().length() > 0) {
                        if (addressValue.length() > 0) {
                           addressValue = addressValue + "\n" + addressExt.trim();
                        } else {
                            addressValue = addressExt.trim();
                        }
                    }
                    if (addressExt1.trim().length() > 0) {
                        if (addressValue.length() > 0) {
                           addressValue = addressValue + "\n" + addressExt1.trim();
                        } else {
                            addressValue = addressExt1.trim();
                        }
                    }
                    if (addressExt2.trim().length() > 0) {
                        if (addressValue.length() > 0) {
                           addressValue = addressValue + "\n" + addressExt2.trim();
                        } else {
                            addressValue = addressExt2.trim();
                        }
                    }
                    // Coordinates are passed to the map only when the address has a geo child with
                    // values.
                    if (!AndroidUtils.isEmpty(addressValue)) {
                        String llatitude = null;
                        String llongitude = null;
                        Geo geo = address.getGeo();
                        if (geo != null) {
                            llatitude = geo.getLatitude();
                            llongitude = geo.getLongitude();
                        }
                        final String latitude = llatitude;
                        final String longitude = llongitude;
                        
                        final String viewAddress = addressMapValue;
                        // canEdit decides both the arrow and the click behaviour in edit mode,
                        // independently of editingProfile.
                        final boolean editingAddress = address.canEdit();    
                        valueView.setText(addressValue);
                        pAddressContainer.addView(pAddressEntryWrapper);
                        if (index < (addressDisplaySize - 1)) {
                            pAddressContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                        }
                        ImageView image = (ImageView) pAddressEntryWrapper.findViewById(R.id.arrow_circle);
                        if (isAddressProfileEditing && !editingAddress) {
                            image.setVisibility(View.GONE);
                        } else if (isAddressProfileEditing) {
                            image.setVisibility(View.VISIBLE);
                        }
                        pAddressEntryWrapper.setClickable(true);
                        pAddressEntryWrapper.setFocusable(true);
                        // The editor receives the address's index in the children array;
                        // onActivityResult uses that index to find it again.
                        pAddressEntryWrapper.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (editingProfile && editingAddress) {
                                    if (finalProfileAddressIntent != null
                                            && finalProfileAddressIntent.length() > 0) {
                                        Intent navigationIntent = new Intent();
                                        navigationIntent.setAction(finalProfileAddressIntent);
                                        navigationIntent.putExtra("title", "Edit Address");
                                        navigationIntent.putExtra("index", addressIndex);
                                        navigationIntent.putExtra("type", addressType);
                                        navigationIntent.putExtra("country", countryCode);
                                        navigationIntent.putExtra("primary", address.getBoolean("primary"));
                                        if (address.getBoolean("isEditable")) {
                                            navigationIntent.putExtra("isEditable", address.getBoolean("isEditable"));
                                        }
                                        startActivityForResult(navigationIntent,
                                            EDIT_ADDRESS_REQUEST);
                                    }
                                } else if (editingProfile && !editingAddress) {
                                    showPromptMessage("Cann't edit this address.");
                                } else {
                                    Intent navigationIntent = new Intent();
                                    String viewIntent = DubIntents.getDubIntent("EmbeddedMapViewRootVC");
                                    if (!metaData.isEmpty()) {
                                        if (metaData.containsKey("EmbeddedMapViewRootVC")) {
                                            viewIntent = (String) metaData.get("EmbeddedMapViewRootVC");
                                        }
                                    }
                                    navigationIntent.setAction(viewIntent);
                                    navigationIntent.putExtra("address", viewAddress);
                                    if (latitude != null) {
                                        navigationIntent.putExtra("locationLatitude", latitude);
                                    }
                                    if (longitude != null) {
                                        navigationIntent.putExtra("locationLongitude", longitude);
                                    }
                                    navigationIntent.putExtra("titleView", "");
                                    startActivity(navigationIntent);
                                }
                            }
                        });
                        pAddressContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            // Add-row rule for addresses, using the remaining address types.
            if (isAddressProfileEditing && addressDisplayed  
                    && getAddressTypeList("addresses", null).length > 0) {
                pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                insertAddRow(pAddressContainer, pAddressEntryWrapper, profileAddressIntent, "Add Address", ADD_REQUEST, EDIT_ADDRESS_REQUEST, noOfAddress, addressDisplaySize);
            }
        }
        
        // Lone Add row when no address was drawn.
        if (isAddressProfileEditing && !addressDisplayed &&
                getAddressTypeList("addresses", null).length > 0) {
            label.setVisibility(View.VISIBLE);
            pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
            insertAddRow(pAddressContainer, pAddressEntryWrapper, profileAddressIntent, "Add Address", ADD_REQUEST, EDIT_ADDRESS_REQUEST, 0, 1);
            pAddressContainer.setVisibility(View.VISIBLE);
        }
    }
    
    
    private void setWebsite(final Profile.Item contactProfile, LayoutInflater inflater) {
        boolean websiteDisplayed = false;
        boolean isWebsiteProfileEditing = editingProfile;
        LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.websiteContainer);
        websiteContainer.removeAllViews();
        TextView label = (TextView) findViewById(R.id.websitetitle);
        label.setText("Website / Blog");
        label.setVisibility(View.GONE);
        RelativeLayout websiteEntryWrapper;
        String profileWebsiteIntent;
        
        profileWebsiteIntent = DubIntents.getDubIntent("ProfileWebsiteRootVC");
        if (!metaData.isEmpty()) {
            if (metaData.containsKey("ProfileWebsiteRootVC")) {
                profileWebsiteIntent = (String) metaData.get("ProfileWebsiteRootVC");
            }
        }
        
        if (contactProfile.getUrls() != null) {
            Urls urlsNode = contactProfile.getUrls();
            final Urls.Item[] urls = urlsNode.getChildren();
            // An empty urls array skips both the rows and the lone Add row below it.
            if (urls != null && urls.length > 0) {
                final int urlsSize = urls.length;
                int urlsDisplaySize = urls.length;
                if (isWebsiteProfileEditing) {
                    if (getUrlTypeList("urls", null) != null && getUrlTypeList("urls", null).length > 0) {
                        urlsDisplaySize = urlsDisplaySize + 1; 
                    }
                }
                // Counts skipped entries: with 3 urls (the second empty) plus an Add slot, the
                // rows sit at 0 of 4 and 1 of 3, and the Add row at 2 of 3.
                int urlindex = 0;
                
                for (int index = 0; index < urlsSize; index++) {
                    final Urls.Item url = urls[index];
                    String website = url.getValue();
                    final String websiteValue = website;
                    String websiteTypeValue = url.getType();
                    
                    if (!U.isEmpty(website) && !url.getBoolean("markForDelete")) {
                        websiteEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                        final TextView sectionLabel = (TextView) websiteEntryWrapper.findViewById(R.id.profileLabel);
                        if (U.isEmpty(websiteTypeValue)) {
                            sectionLabel.setText("Url");
                        } else {
                            sectionLabel.setText(websiteTypeValue);   
                        }
                        
                        if (url.getBoolean("primary") && isWebsiteProfileEditing) {
                            websiteEntryWrapper.findViewById(R.id.primaryLabel).setVisibility(View.VISIBLE);
                        }
                        ViewHighlightController.enableHighlight(websiteEntryWrapper, index - urlindex, urlsDisplaySize - urlindex);
                        TextView ValueView = (TextView) websiteEntryWrapper.findViewById(R.id.profileName);
                        
                        final String finalProfileWebsiteIntent = profileWebsiteIntent;
                        label.setVisibility(View.VISIBLE);
                        // Any value starting with "http", including "https", is used as is; only
                        // the link passed on changes.
                        if (!website.startsWith("http")) {
                            website = "http://" + url.getValue();
                        }
                        final  String websiteUrl = website;
                        
                        websiteDisplayed = true;
                        ValueView.setText(url.getValue());
                        websiteContainer.addView(websiteEntryWrapper);
                        if (index < (urlsDisplaySize - 1)) {
                            websiteContainer.addView(inflater.inflate(
                                    R.layout.transparent_separator, null));
                        }
                        final ImageView image = (ImageView) websiteEntryWrapper.findViewById(R.id.arrow_circle);
                        if (isWebsiteProfileEditing) {
                            image.setVisibility(View.VISIBLE);
                        }
                        websiteEntryWrapper.setClickable(true);
                        websiteEntryWrapper.setFocusable(true);
                        // Editing passes the id text after the first comma as the type, matching
                        // how onActivityResult finds the entry.
                        websiteEntryWrapper.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (editingProfile) {
                                    if (finalProfileWebsiteIntent != null
                                            && finalProfileWebsiteIntent.length() > 0) {
                                        Intent navigationIntent = new Intent();
                                        navigationIntent.setAction(finalProfileWebsiteIntent);
                                        navigationIntent.putExtra("title", "Website / Blog");
                                        navigationIntent.putExtra("data", websiteValue);
                                        String type = url.getString("id").split(",")[1];
                                        navigationIntent.putExtra("type", type);
                                        navigationIntent.putExtra("primary", url.getBoolean("primary"));
                                        if (url.getBoolean("isEditable")) {
                                            navigationIntent.putExtra("isEditable", url.getBoolean("isEditable"));
                                        }
                                        startActivityForResult(navigationIntent,
                                                EDIT_WEBSITE_REQUEST);
                                    }
                                } else {
                                    Intent navigationIntent = new Intent();
                                    String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
                                    if (!metaData.isEmpty()) {
                                        if (metaData.containsKey("CustomWebViewRootVC")) {
                                            viewIntent = (String) metaData.get("CustomWebViewRootVC");
                                        }
                                    }
                                    navigationIntent.setAction(viewIntent);
                                    navigationIntent.putExtra("url", websiteUrl);
                                    navigationIntent.putExtra("buttonText", "Back");
                                    navigationIntent.putExtra("webViewHeader", "Detail");
                                    startActivity(navigationIntent);
                                }
                             }
                        });
                  websiteContainer.setVisibility(View.VISIBLE);
                   } else {
                        urlindex = urlindex + 1;
                        }
              }
                // The Add row's position and span are reduced by the skipped count, just like the
                // rows above it.
                if (isWebsiteProfileEditing && websiteDisplayed
                        && getUrlTypeList("urls", null) != null && getUrlTypeList("urls", null).length > 0) {
                        websiteEntryWrapper = (RelativeLayout) inflater.inflate(
                            R.layout.profile_description_rounded_corner, null);
                        insertAddRow(websiteContainer, websiteEntryWrapper, profileWebsiteIntent, "Add URL", ADD_REQUEST, EDIT_WEBSITE_REQUEST, urlsSize - urlindex, urlsDisplaySize - urlindex);
                }
            } 
            // Shown only when a urls node exists but no url row was drawn.
            if (isWebsiteProfileEditing && !websiteDisplayed && getUrlTypeList("urls", null) != null 
                    && getUrlTypeList("urls", null).length > 0) {
                    label.setVisibility(View.VISIBLE);
                    websiteEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_description_rounded_corner, null);
                    insertAddRow(websiteContainer, websiteEntryWrapper, profileWebsiteIntent, "Add Website/Blog", ADD_REQUEST, EDIT_WEBSITE_REQUEST, 0, 1);
                    websiteContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns an inflated description row into an Add row: plus border shown, label hidden, value
     * blank, arrow invisible. A tap in edit mode starts the section editor with the title and
     * action extras, using the section's request code, so onActivityResult treats the result like
     * any other edit of that section.
     */
    private void insertAddRow(LinearLayout container, RelativeLayout entryWrapper, final String intent, final String title, final int action, final int requestType, final int index, final int urlsDisplaySize) {
        try {
            RelativeLayout rl = (RelativeLayout) entryWrapper.findViewById(R.id.plus_border);
            rl.setVisibility(View.VISIBLE);
            ViewHighlightController.enableHighlight(entryWrapper, index, urlsDisplaySize);
            
            TextView sectionLabelAdd = (TextView)entryWrapper.findViewById(R.id.profileLabel);
            sectionLabelAdd.setVisibility(View.GONE);
            TextView sectionLabelValueAdd = (TextView)entryWrapper.findViewById(R.id.profileName);
            sectionLabelValueAdd.setText("");
            ImageView image = (ImageView) 
                entryWrapper.findViewById(R.id.arrow_circle);
            image.setVisibility(View.INVISIBLE);
            container.addView(entryWrapper);
            entryWrapper.setClickable(true);
            entryWrapper.setFocusable(true);
            // The click checks editingProfile again, because the row stays in the layout until the
            // next render.
            entryWrapper.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   if (editingProfile) {
                       if (intent != null && intent.length() > 0) {
                               Intent navigationIntent = new Intent();
                               navigationIntent.setAction(intent);
                               navigationIntent.putExtra("title", title);
                               navigationIntent.putExtra("action", action);
                               startActivityForResult(navigationIntent,
                                   requestType);
                           }
                       }
                   }
             });
        } catch (Exception e) {
            
        }
    }

    
    /**
     * Posts the flip to child 1, the state addDiretoryToNab treats as loaded. It goes through
     * mLooper because the worker thread in updateProfile and the fetch callback call these
     * helpers.
     */
    private void hideProfileImageLoading() {
        Runnable r = profileIconViewFlipperHideRunnable;
        Handler callbackHandler = new Handler(mLooper);
        callbackHandler.post(r);
    }
    /**
     * Posts the flip back to child 0. updateProfile calls this from its worker thread before
     * uploading a photo.
     */
    private void showProfileImageLoading() {
        Runnable r = profileIconViewFlipperShowRunnable;
        Handler callbackHandler = new Handler(mLooper);
        callbackHandler.post(r);
    }
    
    /**
     * The null checks allow a post that arrives before the flipper was found.
     */
    private Runnable profileIconViewFlipperHideRunnable = new Runnable() {
        public void run() {
            if (profileIconViewFlipper != null) {
                profileIconViewFlipper.setDisplayedChild(1);
            }
        }
    };

    private Runnable profileIconViewFlipperShowRunnable = new Runnable() {
        public void run() {
            if (profileIconViewFlipper != null) {
                profileIconViewFlipper.setDisplayedChild(0);
            }
        }
    };

    /**
     * Applies editor results to the working copy. A picture pick goes to uploadPicture. Any other
     * result applies only with code 100, reading the "APPLY_VALUES" list and the add/delete flags.
     * Each branch rebuilds or edits that section's array in the copy's data, shows Save and
     * re-renders through updateProfileInfo. Other result codes change nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picture results are handled before the result code is checked, and uploadPicture ignores
        // a null intent.
        if (LOAD_PICTURE == requestCode) {
            uploadPicture(data);
        } else if (100 == resultCode) {
  		    ArrayList<String> values = (ArrayList<String>) data.getStringArrayListExtra("APPLY_VALUES"); 
            // The working copy is created on the first applied result: the own profile from
            // LoginManager, a directory contact by parsing its stored JSON.
            if (editableContactProfile == null) {
                if (url == null) {
                    editableContactProfile = (Profile.Item) loginManager.getEditableProfile();    
                } else {
                    editableContactProfile = (Profile.Item) getEditableProfile();
                }
            }
            // From here on Save sends the copy instead of re-entering edit mode.
            saveProfileButton.setOnClickListener(updateButtonClick);

            if (EDIT_ADDRESS_REQUEST == requestCode) {
                boolean deleteAddress = data.getBooleanExtra(
                        APPLY_DELETE, false);
                boolean addAddress = data.getBooleanExtra(APPLY_ADD,
                        false);
                // Address delete: values[0] is the index and values[1] the type. The entry
                // matching both is only flagged, and the array is rebuilt from every item, so the
                // flag reaches the server.
                if (deleteAddress == true) {
                    Addresses.Item[] addresses = editableContactProfile.getAddresses().getChildren();
                    int noOfAddress = addresses.length;
                    String addressIndexValue = values.get(0);
                    int indexValue = Integer.parseInt(addressIndexValue);
                    String addressTypeValue = values.get(1);

                    for (int index = 0; index < noOfAddress; index++) {
                        Addresses.Item address = addresses[index];
                        if ((indexValue == index)
                                && address.getType().equalsIgnoreCase(
                                        addressTypeValue)) {
                            address.set("markForDelete", true);
                            break;
                        }
                    }
                    // The rebuilt array holds each item's data table, including the one just
                    // flagged.
                    Hashtable ht = editableContactProfile.getData();
                    ObjectArray objArray = new ObjectArray();
                    for (int index = 0; index < noOfAddress; index++) {
                        objArray.add(addresses[index].getData());
                    }
                    ht.put("addresses", objArray);
                    saveProfileButton.setVisibility(View.VISIBLE);
                    updateProfileInfo();
                } else if (addAddress == true) {
                    String addressTypeValue = values.get(3);
                    Hashtable<String, Object> addressHashtable = new Hashtable<String, Object>();
                    addressHashtable.put("streetAddress", "");
                    addressHashtable.put("address2", "");
                    addressHashtable.put("address3", "");
                    addressHashtable.put("locality", "");
                    addressHashtable.put("country", "");
                    addressHashtable.put("postalCode", "");
                    addressHashtable.put("markForDelete", "false");
                    addressHashtable.put("type","");
                    addressHashtable.put("region", "");
                    addressHashtable.put("formatted", "");
                    addressHashtable.put("canEdit", "true");

                    // Fields start as empty strings, so each comparison below stores any new value
                    // that differs from "".
                    Addresses.Item address = new Addresses.Item(addressHashtable);
                    try {
                        address.set("isEditable", values.get(11));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    String addressNewValue = values.get(4);
                    String addressValue = address.getStreetAddress();
                    // A null field receives only a non-empty value; a non-null one receives any
                    // different value, so a field can be cleared to "" but never left null.
                    if (addressValue == null && addressNewValue.length() > 0) {
                        address.set("streetAddress", addressNewValue);
                    } else if ((addressValue != null) && !(addressValue.equals(addressNewValue))) { 
                        address.set("streetAddress", addressNewValue); 
                    }    
                    addressNewValue = values.get(5); 
                    addressValue = address.getAddress2();
                    if (addressValue == null && addressNewValue.length() > 0) {
                        address.set("address2", addressNewValue);
                    } else if ((addressValue != null) && !(addressValue.equals(addressNewValue))) { 
                        address.set("address2", addressNewValue); 
                    }
                    addressNewValue = values.get(6); 
                    addressValue = address.getAddress3();
                    if (addressValue == null && addressNewValue.length() > 0) {
                        address.set("address3", addressNewValue);
                    } else if ((addressValue != null) && !(addressValue.equals(addressNewValue))) { 
                        address.set("address3", addressNewValue); 
                    }    
                    String cityNewValue = values.get(7);
                    String cityValue = address.getCity();
                    if (cityValue == null && cityNewValue.length() > 0) {
                        address.set("locality", cityNewValue);
                    } else if ((cityValue != null) && !(cityValue.equals(cityNewValue))) { 
                        address.set("locality", cityNewValue); 
                    } 
                    String stateorprovinceNewValue = values.get(8);
                    String stateorprovinceValue = address.getStateOrProvince();
                    if (stateorprovinceValue == null && stateorprovinceNewValue.length() > 0) {
                        address.set("region", stateorprovinceNewValue);
                    } else if ((stateorprovinceValue != null) && !(stateorprovinceValue.equals(stateorprovinceNewValue))) {
                        address.set("region", stateorprovinceNewValue);
                    } 
                    String postalcodeNewValue = values.get(9);                          
                    String postalcodeValue = address.getPostalCode();
                    if (postalcodeValue == null && postalcodeNewValue.length() > 0) {
                        address.set("postalCode", postalcodeNewValue);
                    } else if ((postalcodeValue != null) && !(postalcodeValue.equals(postalcodeNewValue))) {
                        address.set("postalCode", postalcodeNewValue);
                    } 
                    String countrynameNewValue = values.get(10);                     
                    String countrynamecodeValue = address.getCountry();
                    if (countrynamecodeValue == null && countrynameNewValue.length() > 0) {
                        address.set("country", countrynameNewValue);    
                    } else if ((countrynamecodeValue != null) && !(countrynamecodeValue.equals(countrynameNewValue))) {
                        address.set("country", countrynameNewValue);
                    }                                       
                    // The type is always overwritten, and the new item is appended to the existing
                    // array or to a fresh one.
                    address.set("type", addressTypeValue);
                    Hashtable ht = editableContactProfile.getData();
                    ObjectArray AddressArray = (ObjectArray) ht.get("addresses");
                    if (AddressArray == null) {
                        AddressArray = new ObjectArray();
                    }
                    AddressArray.add(address.getData());
                    ht.put("addresses", AddressArray);
                    saveProfileButton.setVisibility(View.VISIBLE);
                    updateProfileInfo();
                } else {
                  // Address edit: values[0] is the index. An index past the end changes nothing,
                  // but Save is still shown and the screen still re-renders.
                  if (!values.isEmpty()) {
                       Addresses ad = editableContactProfile.getAddresses();
                       Addresses.Item[] addresses =  ad.getChildren();
                       int noOfAddress = addresses.length;
                       String addressIndexValue = values.get(0);
                       int indexValue = Integer.parseInt(addressIndexValue);
                       String addressNewTypeValue = values.get(3);
                       // Fields are applied with the same null-or-different rule as in the add
                       // branch.
                       if (noOfAddress > indexValue) {
                           Addresses.Item address = addresses[indexValue];
                           String addressNewValue = values.get(4);
                           String addressValue = address.getStreetAddress();
                           if (addressValue == null && addressNewValue.length() > 0) {
                               address.set("streetAddress", addressNewValue);
                           } else if ((addressValue != null) && !(addressValue.equals(addressNewValue))) { 
                               address.set("streetAddress", addressNewValue); 
                           }
                           addressNewValue = values.get(5);
                           addressValue = address.getAddress2();
                           if (addressValue == null && addressNewValue.length() > 0) {
                               address.set("address2", addressNewValue);
                           } else if ((addressValue != null) && !(addressValue.equals(addressNewValue))) { 
                               address.set("address2", addressNewValue); 
                           }
                           addressNewValue = values.get(6);
                           addressValue = address.getAddress3();
                           if (addressValue == null && addressNewValue.length() > 0) {
                               address.set("address3", addressNewValue);
                           } else if ((addressValue != null) && !(addressValue.equals(addressNewValue))) { 
                               address.set("address3", addressNewValue); 
                           }   
                           String cityNewValue = values.get(7);
                           String cityValue = address.getCity();
                           if (cityValue == null && cityNewValue.length() > 0) {
                               address.set("locality", cityNewValue);
                           } else if ((cityValue != null) && !(cityValue.equals(cityNewValue))) { 
                               address.set("locality", cityNewValue); 
                           } 
                           String stateorprovinceNewValue = values.get(8);
                           String stateorprovinceValue = address.getStateOrProvince();
                           if (stateorprovinceValue == null && stateorprovinceNewValue.length() > 0) {
                               address.set("region", stateorprovinceNewValue);
                           } else if ((stateorprovinceValue != null) && !(stateorprovinceValue.equals(stateorprovinceNewValue))) {
                               address.set("region", stateorprovinceNewValue);
                           }   
                           String postalcodeNewValue = values.get(9);                          
                           String postalcodeValue = address.getPostalCode();
                           if (postalcodeValue == null && postalcodeNewValue.length() > 0) {
                               address.set("postalCode", postalcodeNewValue);
                           } else if ((postalcodeValue != null) && !(postalcodeValue.equals(postalcodeNewValue))) {
                               address.set("postalCode", postalcodeNewValue);
                           }
                           String countrynameNewValue = values.get(10);                     
                           String countrynamecodeValue = address.getCountry();
                           if (countrynamecodeValue == null && countrynameNewValue.length() > 0) {
                               address.set("country", countrynameNewValue);    
                           } else if ((countrynamecodeValue != null) && !(countrynamecodeValue.equals(countrynameNewValue))) {
                               address.set("country", countrynameNewValue);
                           }   
                           address.set("type", addressNewTypeValue);
                           try {
                               address.set("isEditable", values.get(11));
                           } catch (IndexOutOfBoundsException e) {
                               e.printStackTrace();
                           }
                       }
                        saveProfileButton.setVisibility(View.VISIBLE);
                        updateProfileInfo();
                  }
                } 
            } else if (EDIT_PHONE_REQUEST == requestCode) {
                boolean deletePhone = data.getBooleanExtra(
                        APPLY_DELETE, false);
                boolean addPhone = data.getBooleanExtra(APPLY_ADD,
                        false);
                // Phone delete: flags the first entry whose value and type both match
                // case-insensitively, then rebuilds the array.
                if (deletePhone == true) {
	                Phones.Item[] phones = editableContactProfile.getPhoneNumbers().getChildren();
	                String phoneValue = values.get(0);
	                String phoneType = values.get(1);
	                int totalPhoneNumbers = phones.length;
	                for (int index = 0; index < totalPhoneNumbers; index++) {
	                    final Phones.Item phone = phones[index];
	                    if ((phone.getValue().equalsIgnoreCase(phoneValue)) && (phone.getType().equalsIgnoreCase(phoneType))) {
	                        phone.set("markForDelete", true);
	                        break;
	                    }
	                }
                    Hashtable ht = editableContactProfile.getData();
                    ObjectArray objArray = new ObjectArray();
                    for (int index = 0; index < totalPhoneNumbers; index++) {
                        objArray.add(phones[index].getData());
                    } 
                    ht.put("phoneNumbers", objArray);
                    saveProfileButton.setVisibility(View.VISIBLE);
                    updateProfileInfo();
                } else if (addPhone == true) {
                    // Phone add: values[3] to values[5] are value, type and country, and values[6]
                    // is an optional isEditable.
                    if (!values.isEmpty() && values.size() > 3) {
                        if (!values.isEmpty() && values.size() > 3) {
                            String phoneValue = values.get(3);
                            String phoneType = values.get(4);
                            String phoneCountry = values.get(5);
                            String newId;
                            Hashtable<String, Object> hPhone = new Hashtable<String, Object>();
                            
                            if (phoneType != null) {
                                hPhone.put("type", phoneType);
                            } else {
                                hPhone.put("type", "");
                            }
                            hPhone.put("value", phoneValue);
                            hPhone.put("country", phoneCountry);
                            hPhone.put("primary", "false");
                            hPhone.put("markForDelete", "false");
                            // The id is "FAX," or "PHONE," plus the upper-cased type: "Work Fax"
                            // gives "FAX,WORK FAX", and "Mobile" gives "PHONE,MOBILE".
                            if (phoneType.toUpperCase().contains("FAX")) {
                                newId = "FAX" + "," + phoneType.toUpperCase();
                            } else {
                                newId = "PHONE" + "," + phoneType.toUpperCase();
                            }
                            hPhone.put("id", newId);
                            try {
                                hPhone.put("isEditable", values.get(6));
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            Hashtable ht = editableContactProfile.getData();
                            ObjectArray phoneArray = (ObjectArray) ht.get("phoneNumbers");
                            if (phoneArray == null) {
                                phoneArray = new ObjectArray();
                            }
                            phoneArray.add(hPhone);
                            ht.put("phoneNumbers", phoneArray);
                            saveProfileButton.setVisibility(View.VISIBLE);
                            updateProfileInfo();
                        }
                    }
                }  else {
                    // Phone edit: values[0] to values[2] are the old value, type and country, and
                    // values[3] to values[5] the new ones. There is no break, so every matching
                    // entry is changed.
                    if (!values.isEmpty()) {
                        String phoneValue = values.get(0);
                        String phoneType = values.get(1);
                        String phoneCountry = values.get(2);
                        
                        
                        String newephoneValue = values.get(3);
                        String newphoneType = values.get(4);
                        String newphonecountry = values.get(5);
                        Phones p = editableContactProfile.getPhoneNumbers();
                        Phones.Item[] phones = p.getChildren();
                        int phonesSize = phones.length;
                        // A new type also rebuilds the id with the FAX/PHONE rule. An empty new
                        // country keeps the old one.
                        for (int index = 0; index < phonesSize; index++) {
                            Phones.Item phone = phones[index];
                            String currentPhoneCountry = phone.getString("country");
                            if (phone.getValue().equalsIgnoreCase(phoneValue)
                                    && (phone.getType().equalsIgnoreCase(phoneType) && currentPhoneCountry.equalsIgnoreCase(phoneCountry))) {
                                phone.set("value", newephoneValue);
                                if (!U.isEmpty(newphoneType)) {
                                    try {
                                        phone.set("isEditable", values.get(6));
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                    phone.set("type", newphoneType);
                                    String newId;
                                    if (newphoneType.toUpperCase().contains("FAX")) {
                                        newId = "FAX" + "," + newphoneType.toUpperCase();
                                    } else {
                                        newId = "PHONE" + "," + newphoneType.toUpperCase();
                                    }
                                    phone.set("id", newId);
                                }
                                if (!U.isEmpty(newphonecountry)) {
                                    phone.set("country", newphonecountry);
                                }
                            }
                        }
                        saveProfileButton.setVisibility(View.VISIBLE);
                        updateProfileInfo();
                    }
                }
            } else if (EDIT_EMAIL_REQUEST == requestCode) {
                boolean deleteEmail = data.getBooleanExtra(APPLY_DELETE, false);
                boolean addEmail = data.getBooleanExtra(APPLY_ADD, false);
                String emailValue;
                String typeValue;
                // Email delete matches the value and the id text after the comma, both
                // case-insensitively, and flags the first match.
                if (deleteEmail == true) { 
                    Emails.Item[] emails = editableContactProfile.getEmails().getChildren();
                    emailValue = values.get(0);
                    typeValue = values.get(1);
                    int totalEmails = emails.length;
                    for (int index = 0; index < totalEmails; index++) {
                		Emails.Item email = emails[index];
                    	String emailID = (String) email.get("id");
                    	String tempType = emailID.split(",")[1];
						// The id must contain a comma here, or reading index 1 of the split
						// throws.
						if ((email.getValue().equalsIgnoreCase(emailValue)) && (tempType.equalsIgnoreCase(typeValue))) {
                            email.set("markForDelete", true);
                            break;
                        }
                    }
                    Hashtable ht = editableContactProfile.getData();
                    ObjectArray objArray = new ObjectArray();
                    for (int index = 0; index < totalEmails; index++) {
                        objArray.add(emails[index].getData());
                    }
                    ht.put("emails", objArray);
                    saveProfileButton.setVisibility(View.VISIBLE);
                    updateProfileInfo();
                } else if (addEmail == true) {
                    String newId;
                    if (!values.isEmpty() && values.size() > 1) {
                        emailValue = values.get(2);
                        String emailType = values.get(3);
                        Hashtable<String, Object> hEmail = new Hashtable<String, Object>();
                        
                        if (emailType != null) {
                            hEmail.put("type", emailType);
                        } else {
                            hEmail.put("type", "");
                        } 
                        hEmail.put("value", emailValue);
                        hEmail.put("primary", "false");
                        hEmail.put("markForDelete", "false");
                        // The id is "EMAIL," plus the upper-cased type: "Work" gives "EMAIL,WORK".
                        newId = "EMAIL" + "," + emailType.toUpperCase();
                        hEmail.put("id", newId);
                        try {
                            hEmail.put("isEditable", values.get(4));
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        Hashtable ht = editableContactProfile.getData();
                        ObjectArray emailArray = (ObjectArray) ht.get("emails");
                        if (emailArray == null) {
                            emailArray = new ObjectArray();
                        }
                        emailArray.add(hEmail);
                        ht.put("emails", emailArray);
                        saveProfileButton.setVisibility(View.VISIBLE);
                        updateProfileInfo();
                    }
                } else {
                    // Email edit: values[0] and values[1] are the old value and type, values[2]
                    // and values[3] the new ones. Only the first match changes, and a new type
                    // also rebuilds the id.
                    if (!values.isEmpty()) {
                        emailValue = values.get(0);
                        typeValue = values.get(1);
                        String newemailValue = values.get(2);
                        String newemailType = values.get(3);
                        Emails e = editableContactProfile.getEmails();
                        Emails.Item[] emails = e.getChildren();
                        int emailsSize = emails.length;
                        for (int index = 0; index < emailsSize; index++) {
                            Emails.Item email = emails[index];
                            String emailID = (String) email.get("id");
                            String tempType = emailID.split(",")[1];
                            if ((email.getValue().equalsIgnoreCase(emailValue)) && tempType.equalsIgnoreCase(typeValue)) {
                                email.set("value", newemailValue);
                                if (!U.isEmpty(newemailType)) {
	                                email.set("type", newemailType);
	                                try {
	                                    email.set("isEditable", values.get(4));
	                                } catch (IndexOutOfBoundsException aob) {
	                                    aob.printStackTrace();
	                                }
                                    String newId = "EMAIL" + "," + newemailType.toUpperCase();
                                    email.set("id", newId);
                                }
                                break;
                            }
                        }
                        saveProfileButton.setVisibility(View.VISIBLE);
                        updateProfileInfo();
                    }
                }
            } else if (EDIT_PROFILE_REQUEST == requestCode) {
                // Name edit: values[0] to values[4] are first name, last name, title, organisation
                // and image path. Empty title and organisation become "".
                if (!values.isEmpty()) {
                    String firstNameValue = values.get(0);
                    String lastNameValue = values.get(1);
                    String titleValue = values.get(2);
                    String organisation = values.get(3);
                    selectedImagePath = values.get(4);
                    if (U.isEmpty(titleValue)) {
                      titleValue = "";
                    }
                    if (U.isEmpty(organisation)) {
                      organisation = "";
                    }
                    // A missing name object is created from the two values; an existing one is
                    // updated in place.
                    Name name = editableContactProfile.getName();
                    if (name == null) {
                        Hashtable<String, Object> hName = new Hashtable<String, Object>();
                        hName.put("givenName", firstNameValue);
                        hName.put("familyName", lastNameValue);
                        name = new Name(hName);
                        editableContactProfile.set("name", name);
                    } else {
                        name.set("givenName", firstNameValue);
                        name.set("familyName", lastNameValue);
                    }
                    
                    String displayName = firstNameValue + " " + lastNameValue;
                    
                    // The organisation is stored as the first element of the "organization" array,
                    // which is created with one element when missing.
                    Hashtable ht = editableContactProfile.getData();
                    ObjectArray organizationArray = (ObjectArray) ht.get("organization");
                    if (organizationArray == null) {
                        Hashtable item = new Hashtable();
                        item.put("name", organisation);
                        ObjectArray organizationArray1 = new ObjectArray();
                        organizationArray1.add(item);
                        ht.put("organization", organizationArray1);
                      } else {
                          Hashtable item = (Hashtable)organizationArray.get(0);
                          item.put("name", organisation);
                      }
                    editableContactProfile.set("jobTitle", titleValue);
                    editableContactProfile.set("displayName", displayName);
                    saveProfileButton.setVisibility(View.VISIBLE);
                    updateProfileInfo();
                   // A chosen image is loaded through the same path as a gallery pick, so it
                   // becomes a pending upload sent on Save.
                   if (!U.isEmpty(selectedImagePath)) {
                       uploadPicture(selectedImagePath);
                   }
                }
            } else if (EDIT_WEBSITE_REQUEST == requestCode) {
                    boolean deleteWebsite = data.getBooleanExtra(
                            APPLY_DELETE, false);
                    boolean addWebsite = data.getBooleanExtra(
                            APPLY_ADD, false);
                    // Website delete compares the lower-cased id text after the comma with
                    // values[1], ignoring case, and flags the first match.
                    if (deleteWebsite == true) {
                        Urls.Item[] urls = editableContactProfile.getUrls().getChildren();
                        final String websiteUrl = values.get(0);
                        final String websiteType = values.get(1);
                        int totalUrls = urls.length;
                        for (int index = 0; index < totalUrls; index++) {
                            final Urls.Item url = urls[index];
                            String id = (String) url.get("id");
                            // Lower-casing has no effect on the match, because the comparison
                            // already ignores case.
                            String tempType = id.split(",")[1].toLowerCase();
                            if ((url.getValue().equalsIgnoreCase(websiteUrl))
                                    && (tempType.equalsIgnoreCase(websiteType))) {
                                url.set("markForDelete", true);
                                break;
                            }
                        }
                        Hashtable ht = editableContactProfile.getData();
                        ObjectArray objArray = new ObjectArray();
                        for (int index = 0; index < totalUrls; index++) {
                            objArray.add(urls[index].getData());
                        }
                        ht.put("urls", objArray);
                        saveProfileButton.setVisibility(View.VISIBLE);
                        updateProfileInfo();
                    }  else if (addWebsite == true) { 
                        String newId;
                        if (!values.isEmpty() && values.size() > 1) {
                            String websiteUrl = values.get(2);
                            String websiteType = values.get(3);
                            Hashtable<String, Object> hUrl = new Hashtable<String, Object>();
                            
                            if (websiteType != null) {
                                hUrl.put("type", websiteType);
                            } else {
                                hUrl.put("type", "");    
                            }
                            hUrl.put("value", websiteUrl);
                            hUrl.put("primary", "false");
                            hUrl.put("markForDelete", "false");
                            newId = "WEB" + "," + websiteType.toUpperCase();
                            hUrl.put("id", newId);
                            try {
                                hUrl.put("isEditable", values.get(4));
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            Hashtable ht = editableContactProfile.getData();
                            ObjectArray urlsArray = (ObjectArray) ht.get("urls");
                            if (urlsArray == null) {
                                urlsArray = new ObjectArray();
                            }
                            urlsArray.add(hUrl);
                            ht.put("urls", urlsArray);
                            saveProfileButton.setVisibility(View.VISIBLE);
                            updateProfileInfo();
                        }
                    } else {
                        // Website edit: old URL and type at values[0] and values[1], new ones at
                        // values[2] and values[3]. Only the first match changes.
                        if (!values.isEmpty()) {
                        final String websiteUrl = values.get(0);
                        final String websiteType = values.get(1);
                        
                        final String newWebsiteUrl = values.get(2);
                        final String newWebsiteType = values.get(3);
                        
                        Urls.Item[] urls = editableContactProfile.getUrls().getChildren();
                        int urlsSize = urls.length;
                        for (int index = 0; index < urlsSize; index++) {
                            Urls.Item url = urls[index];
                            String id = (String) url.get("id");
                            String tempType = id.split(",")[1].toLowerCase();
                            if ((url.getValue().equalsIgnoreCase(websiteUrl))
                                    && tempType.equalsIgnoreCase(websiteType)) {
                                url.set("value", newWebsiteUrl);
                                if (!U.isEmpty(newWebsiteType)) {
	                                try {
	                                    url.set("isEditable", values.get(4));
	                                } catch (IndexOutOfBoundsException e) {
	                                    e.printStackTrace();
	                                }
                                    url.set("type", newWebsiteType);
                                    String newId = "WEB" + "," + newWebsiteType.toUpperCase();
                                    url.set("id", newId);
                                }
                                break;
                            }
                        }
                        saveProfileButton.setVisibility(View.VISIBLE);
                        updateProfileInfo();
                        }
                    }
                }
            }
        
    }

    /**
     * Re-renders through mLooper so editor results are drawn in order after the current work. It
     * shows the working copy when one exists, and otherwise the profile, read again from
     * LoginManager for the own profile.
     */
    private void updateProfileInfo() {
        Runnable r = new Runnable() {
            public void run() {
                if (!hasProfileChanged() && url == null) {
                    profile = (Profile.Item) loginManager.getDetailProfile();
                }
                
                if (hasProfileChanged()) {
                    render(editableContactProfile);
                } else {
                    render(profile);
                }
            }
        };
        Handler callbackHandler = new Handler(mLooper);
        callbackHandler.post(r);
    }
    
    /**
     * Static because the static type-list helpers need it; any non-null working copy counts as
     * changed, even with no field actually altered.
     */
    static boolean hasProfileChanged() {
        return (editableContactProfile != null);
    }
    
    /**
     * Lets other classes read the pending edits, or null when there are none.
     */
    static Profile.Item getEditableContactProfile() {
        return editableContactProfile;
    }
    
    /**
     * Returns the displayed profile for other classes; it is shared by all instances.
     */
    public static Profile.Item getContactProfile() {
        return profile;
    }
    
    
    // Might throw NullPointerException
    static String[] getCommunicationLocationList(String item, String editableType) {
        // Uses the contact's list when set and LoginManager's otherwise, split on commas. With an
        // item name, filterTypes drops types already in use, except for editableType.
        String[] communicationLocationList = (String[]) null;
        if (profileDetailCommLocString == null) {
            String cmmList = (String) LoginManager.getInstance().getDetailCommLocationList();
            if (cmmList != null) {
                communicationLocationList = cmmList.split(",");
            }
        } else {
            communicationLocationList = profileDetailCommLocString.split(",");
        }
        if (!U.isEmpty(item)) {
             communicationLocationList = filterTypes(communicationLocationList, item, editableType);
        } 
        return communicationLocationList;
    }
    
    /**
     * Builds a lower-cased list of the non-empty types and removes those already used by live
     * entries of the item, comparing id suffixes. The rest come back with their first letter
     * upper-cased. Returns null when no list is configured.
     */
    static String[] getEmailTypeList(String item, String editableType) {
        String[] emailTypeList = (String[]) null;
        if (U.isEmpty(emailTypeStr)) {
            String emailTypeString =  (String) LoginManager.getInstance().getDetailEmailTypeList();
            if (!U.isEmpty(emailTypeString)) {
                emailTypeList = emailTypeString.split(",");
            }  
        } else {
                emailTypeList = emailTypeStr.split(",");
        } 
        // Without an item name the raw split list is returned unchanged, in its original case.
        if (emailTypeList != null) {
	        if (!U.isEmpty(item)) {
	        	int totalTypes = emailTypeList.length;
	        	ArrayList<String>  typesToFilter = new ArrayList<String>();
	        	for (int i=0; i<totalTypes; i++) {
	        		if (!U.isEmpty(emailTypeList[i])) {
		        		typesToFilter.add(emailTypeList[i].toLowerCase());
	        		}
	        	}
	        	emailTypeList = filterTypesFromID(typesToFilter, item, editableType);
	        }
        } else {
        	emailTypeList = null;
        }
        return emailTypeList;
    }

    /**
     * Same lookup and filtering as getEmailTypeList, but for URL types, with UrlTypeStr taking
     * priority over LoginManager's list.
     */
    static String[] getUrlTypeList(String item, String editableType) {
    	String[] urlTypeList = (String[]) null;
    	if (U.isEmpty(UrlTypeStr)) {
            String urlTypeString = (String) LoginManager.getInstance().getDetailUrlTypeList();
    		if (!U.isEmpty(urlTypeString)) {
    		    urlTypeList = urlTypeString.split(",");
            }
        } else {
            urlTypeList = UrlTypeStr.split(",");
        }
    	if (urlTypeList != null) {
	        if (!U.isEmpty(item)) {
            	int totalTypes = urlTypeList.length;
            	ArrayList<String>  typesToFilter = new ArrayList<String>();
            	for (int i=0; i<totalTypes; i++) {
            		if (!U.isEmpty(urlTypeList[i])) {
    	        		typesToFilter.add(urlTypeList[i].toLowerCase());
            		}
            	}
            	urlTypeList = filterTypesFromID(typesToFilter, item, editableType);
	        }
    	} else {
    		urlTypeList = null; 
    	}
        return urlTypeList;
    }
    
    /**
     * Keeps the types that no live child of the item already uses, reading the working copy when
     * one exists. editableType stays available so an entry can keep its own type. Example:
     * ["Home","Work"] with a live "Home" gives ["Work"], and with editableType "home" both remain.
     */
    private static String[] filterTypes(String[] typesArray, String item, String editableType) {
        Profile.Item userProfile;
        if (hasProfileChanged()) {
            userProfile = editableContactProfile;
        } else {
            userProfile = profile;
        } 
        // getArray reads the item's children as raw tables, so "type" and "markForDelete" are read
        // as strings.
        Object[] objArray = userProfile.getArray(item);
        List<String> listOfTypes = Arrays.asList(typesArray);
        ArrayList<String> tempList = new ArrayList<String>(listOfTypes);
        for(Object obj: objArray)
        {
            Hashtable child = (Hashtable)obj; 
            String type = (String) child.get("type");
            // Membership is checked with exact case, while the editableType exemption ignores
            // case. Removal drops one occurrence per matching child.
            if (tempList.contains(type) && !Boolean.parseBoolean((String)child.get("markForDelete")) && (AndroidUtils.isEmpty(editableType) || !editableType.toLowerCase().equalsIgnoreCase(type))) {
                tempList.remove(type);
            }
        }
         String[] types = new String[tempList.size()];
        return  tempList.toArray(types);      
    }
    
    /**
     * Works like filterTypes, but takes the type from the id text after the comma, lower-cased.
     * The caller's list is changed in place, and the survivors come back with their first letter
     * upper-cased: "work,home" with a live "EMAIL,WORK" gives ["Home"].
     */
    private static String[] filterTypesFromID(ArrayList<String> typesArray, String item, String editableType) {
        Profile.Item userProfile;
        if (hasProfileChanged()) {
            userProfile = editableContactProfile;
        } else {
            userProfile = profile;
        } 
        Object[] objArray = userProfile.getArray(item);
        for(Object obj: objArray)
        {
            Hashtable child = (Hashtable)obj; 
            String s = (String) child.get("id");
            // Every child id must contain a comma, or reading index 1 of the split throws.
            String tempType = ((String) child.get("id")).split(",")[1].toLowerCase();
            if (typesArray.contains(tempType) && !Boolean.parseBoolean((String)child.get("markForDelete")) && (AndroidUtils.isEmpty(editableType) || !editableType.toLowerCase().equalsIgnoreCase(tempType))) {
                typesArray.remove(tempType);
            }
        }
        String[] types = new String[typesArray.size()];
        String[] types1 = typesArray.toArray(types); 
        int totalTypes = types1.length;
        String[] typesToFilter = new String[totalTypes];
        // Callers pass only non-empty types, so every slot is filled; "home" becomes "Home".
        for (int i=0; i<totalTypes; i++) {
        	if (!U.isEmpty(types1[i])) {
	        	String startingChar = types1[i].substring(0,1);
	        	String restChars = types1[i].substring(1);
	        	String typeToAdd = startingChar.toUpperCase() + restChars;
	 	        typesToFilter[i] = typeToAdd;
        	}
        }
        return  typesToFilter;      
    }
    
    
    // Might throw NullPointerException
    static String[] getAddressTypeList(String item, String editableType) {
        // Same lookup as the communication list, preferring the contact's address types, with
        // filterTypes removing types already used by live addresses.
        String[] addressTypeList = (String[]) null;
        if (profileDetailAddrTypeString == null) {
            String addTypeList = (String) LoginManager.getInstance().getDetailAddrTypeList();
            if (addTypeList != null) {
                addressTypeList = addTypeList.split(",");
            }
        } else {
            addressTypeList = profileDetailAddrTypeString.split(",");
        }
        
        if (!U.isEmpty(item)) {
            addressTypeList = filterTypes(addressTypeList, item, editableType);
        } 
        return addressTypeList;
    }
    
    /**
     * Stores the contact's JSON for getEditableProfile and copies each type list the response
     * carries. A list of one character or less keeps the previous value.
     */
    private void setCurrentProfileSetting(Profile p) {
        profileDetailString = p.toJson();
        String newprofileDetailCommLocString = (String) p.get("CommunicationLocationList");
        // These fields are static, so the lists apply to the static helpers until onCreate resets
        // the first two.
        if ((newprofileDetailCommLocString != null) && (newprofileDetailCommLocString.length() > 1)) {
            profileDetailCommLocString = newprofileDetailCommLocString;
        }
        String newprofileDetailAddrTypeString = (String) p.get("AddressTypeList");
        if ((newprofileDetailAddrTypeString != null) && (newprofileDetailAddrTypeString.length() > 1)) {
            profileDetailAddrTypeString = newprofileDetailAddrTypeString;
        }
        String newprofileDetailEmailTypeString = (String) p.get("EmailLocationList");
        if ((newprofileDetailEmailTypeString != null) && (newprofileDetailEmailTypeString.length() > 1)) {
            emailTypeStr = newprofileDetailEmailTypeString;
        }
        String newprofileDetailUrlTypeString = (String) p.get("URLLocationList");
        if ((newprofileDetailUrlTypeString != null) && (newprofileDetailUrlTypeString.length() > 1)) {
            UrlTypeStr = newprofileDetailUrlTypeString;
        }
    }
    
    /**
     * The menu layout can be replaced through the "menu-resId" metadata integer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = R.menu.common_menu;
         
        if (metaData.containsKey("menu-resId")) {
            Integer integerValue = (Integer) metaData.get("menu-resId");
            menuResId = integerValue;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }


    /**
     * Refresh appears only outside edit mode and only when no calling screen was named. Exchange
     * card needs a member or staff user and a profile with emails. Add-to-address-book appears
     * only when the caller was "Directory".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem exchangeCard = menu.findItem(R.id.exchangecard);
        MenuItem refresh = menu.findItem(R.id.refresh);
        MenuItem addToAddressBook = menu.findItem(R.id.addToAddressBook);
        
        // The menu is prepared each time it opens, so these choices follow the latest render and
        // edit state.
        if(!editingProfile){
        	if (U.isEmpty(viaScreen)) {
        		refresh.setVisible(true);
        	} else {
        		refresh.setVisible(false);
        	}
        }
        else {
        	refresh.setVisible(false);
        }
        // Each branch below repeats this test and sets exchange-card visibility explicitly.
        if(!(loginManager.isMember() || loginManager.isStaff()) || !isEmailExists){
			 exchangeCard.setVisible(false);	
		}
        if (!U.isEmpty(viaScreen) && viaScreen.equalsIgnoreCase("Directory")) {
			if(!(loginManager.isMember() || loginManager.isStaff()) || !isEmailExists){
				 exchangeCard.setVisible(false);	
		    } else {
		    	exchangeCard.setVisible(true);	
		    }
			addToAddressBook.setVisible(true);
        } else {
			if(!(loginManager.isMember() || loginManager.isStaff()) || !isEmailExists){
				 exchangeCard.setVisible(false);	
		    } else {
		    	exchangeCard.setVisible(true);	
		    }
			addToAddressBook.setVisible(false);
        }
        return true;
    }
    
    /**
     * Refresh reloads the profile with the force flag set, exchange card starts the card exchange
     * flow, and add-to-address-book syncs the contact. Every case still returns the base class
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (Network.hasConnectivity()) {
            	int defaultDialogTitleResId = R.string.please_wait;
                int defaultDialogMsgResId = R.string.loading;
                if (metaData.containsKey("show-progress-dialog-title-resId")) {
                    Integer integerValue = (Integer) metaData.get("show-progress-dialog-title-resId");
                    defaultDialogTitleResId = integerValue;
                }
                if (metaData.containsKey("show-progress-dialog-msg-resId")) {
                    Integer integerValue = (Integer) metaData.get("show-progress-dialog-msg-resId");
                    defaultDialogMsgResId = integerValue;
                }   
                // The own profile reloads through the config URL. A directory contact reloads its
                // url through getContactProfile rather than the directory call used in onCreate.
                if (url == null) {
	                String profileURL = myCardConfig.getValue("url");
	                if (profileURL != null) {
                        showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
	                    String completedUrl = loginManager.populateEndPointUrl(profileURL, null);
	                    loginManager.getContactProfile(completedUrl, true, this);
	                }
                } else {
                    showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
                    loginManager.getContactProfile(url, true, this);
                }
            } else {
                showPromptMessage(getApplicationContext().getString(R.string.networkUnavailableMsg));
            }
            break;
        case R.id.exchangecard:
            sendMyContactInfo();
            break;
        case R.id.addToAddressBook:
        	addDiretoryToNab();
            break;    
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Resolves a picked image Uri to a file path by reading the "_data" column of the first row.
     * If that yields nothing it falls back to the Uri's own path, so a Uri built from a plain path
     * returns that path. Exceptions are logged and give null.
     */
    private String getPath(Uri uri) {
        String selectedImagePath = null;
        
        try {
            // managedQuery ties the cursor to this activity, which is why it is not closed here.
            String[] projection = {"_data"};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst(); 
                selectedImagePath = cursor.getString(column_index);
            } else {
                selectedImagePath = null;
            }
            if (selectedImagePath == null) {
                selectedImagePath = uri.getPath();
            }
        } catch (Exception e) {
            Log.e("ERROR", "Got following exception in ActivityListScreen");
            e.printStackTrace();
        }
        return selectedImagePath;
    }
    
    /**
     * Reads the picked file, scales it to 100x100 and recompresses it, then previews the result
     * and sets Save to send it. The upload happens only when Save is pressed. The MIME type and
     * compression come from the extension: ".jpg" or ".jpeg" give image/jpeg and JPEG, and every
     * other extension is compressed as PNG.
     */
    private void uploadPicture(Intent data) {
        try {
            if (null != data) {
                Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    String selectedImagePath = getPath(selectedImageUri);
                    Bitmap.CompressFormat cformat = Bitmap.CompressFormat.PNG;
                    if ((selectedImagePath != null) && (selectedImagePath.length() > 0)) {
                        contenttype = "image/";
                        if (selectedImagePath.endsWith(".jpeg")) {
                            contenttype = contenttype + "jpeg";
                            cformat = Bitmap.CompressFormat.JPEG;
                        } else if (selectedImagePath.endsWith(".jpg")) {
                            contenttype = contenttype + "jpeg";
                            cformat = Bitmap.CompressFormat.JPEG;
                        } else if (selectedImagePath.endsWith(".gif")) {
                            contenttype = contenttype + "gif";
                        } else if (selectedImagePath.endsWith(".wbmp")) {
                            contenttype = contenttype + "vnd.wap.wbmp";
                        } else if (selectedImagePath.endsWith(".png")) {
                            contenttype = contenttype + "png";
                        } else {
                            contenttype = contenttype + "*";
                        }

                        // Cleared before reading, so a failed read cannot leave an older picture
                        // pending.
                        newPictureProfile = null;
                        try {
                            File imageFile = new File(selectedImagePath);
                            if (imageFile.exists()) {
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
                                        imageFile));
                                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                                // The file is copied in 8 KB chunks until read returns a count
                                // below one, and the input is closed even if a read throws.
                                byte[] b = new byte[8192];
                                try {
                                    int count = bis.read(b);
                                    while (count > 0) {
                                        baos.write(b, 0, count);
                                        count = bis.read(b);
                                    }
                                } finally {
                                    U.closeIn(bis);
                                }
                                b = baos.toByteArray();
                                U.closeOut(baos);

                                // Quality 99 applies to JPEG; PNG compression ignores the quality
                                // value.
                                Bitmap bm = AndroidUtils.getScaledBitmap(this, b, 100, 100);
                                if (bm != null) {
                                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream(8192);
                                    bm.compress(cformat, 99, baos1);
                                    newPictureProfile = new BinaryModel(baos1.toByteArray());
                                    U.closeOut(baos1);
                                }
                            }
                        } catch (Exception e) {
                            newPictureProfile = null;
                            contenttype = null;
                            Log.e("TMAR -- UPLOADPICTURE - Exception ", e.getMessage());
                        }

                        // A picture that cannot be decoded clears both pending fields and hides
                        // the loader, leaving the earlier photo in place.
                        if (newPictureProfile != null) {
                            renderPhoto(newPictureProfile.getData());
                            saveProfileButton.setOnClickListener(updateButtonClick);
                        } else {
                            hideProfileImageLoading();
                            newPictureProfile = null;
                            contenttype = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TMAR -- UPLOADPICTURE - Exception ", e.getMessage());
        }
    }

    /**
     * Replaces each %{key} in the template with its value; a key with no value is replaced by its
     * own name. isStaff defaults to "False" and isMember to "True", and the contact's STAFF and
     * MEMBER roles override them. Extras override everything. Example:
     * "%{Config.subCustomerId}/p/%{other}" with subCustomerId "42" gives "42/p/other". Values are
     * quoted, so "$" and "\" in them are copied literally.
     * On any exception the text built so far is returned, which may be empty.
     */
    public String populateContactEndPointUrl(String url, Map<String, String> extras) {
        // An exception at any point, such as a missing profile or roles, leaves whatever was
        // appended so far.
        StringBuffer sb = new StringBuffer();

        try {
            String isStaff = "False";
            String isMember = "True";
            // The last STAFF or MEMBER role seen sets its flag, matched ignoring case; other roles
            // are ignored.
            Roles profileRoles = profile.getRoles();
            Roles.Item[] roles = profileRoles.getChildren();
            for (int i =0; i < roles.length; i++) {
                Roles.Item role = roles[i];
                if (role.getId().equalsIgnoreCase("STAFF")) {
                    isStaff = role.getValue();
                    continue;
                } else if (role.getId().equalsIgnoreCase("MEMBER")) {
                    isMember = role.getValue();
                    continue;
                }
            }
            
            Map<String, String> values = new HashMap<String, String>();
            values.put("Config.organizationId", profile.getOrganizationId());
            values.put("Config.subCustomerId", profile.getSubCustomerId());
            values.put("Config.masterCustomerId", profile.getMasterCustomerId());
            values.put("Config.organizationUnitId", profile.getOrganizationUnitId());
            values.put("Config.isMember", isMember);
            values.put("Config.isStaff", isStaff);

            if (extras != null) {
                Iterator<Map.Entry<String, String>> it = extras.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    values.put(pairs.getKey(), pairs.getValue());
                }
            }

            // The reluctant group stops at the first closing brace, so "%{a}/%{b}" yields the two
            // keys "a" and "b" rather than one key spanning both.
            Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}", java.util.regex.Pattern.DOTALL);
            Matcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                String key = matcher.group(1);
                String replacement = values.get(key);
                // A known key is replaced by its quoted value; an unknown key is replaced by its
                // own name, without the "%{" and "}".
                if (replacement != null) {
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                } else {
                    matcher.appendReplacement(sb, key);
                }
            }
            matcher.appendTail(sb);

        } catch (Exception e) {
            Log.e("ERROR", "Got following exception in populateEndPointUrl");
            e.printStackTrace();
        }
        return sb.toString();
    }
    
    /**
     * Parses the stored directory JSON into a fresh profile, so edits land on an object separate
     * from the displayed one. Returns null when no JSON was stored or parsing fails.
     */
    private Object getEditableProfile() {
        Profile.Item editableProfile = null;
        try {
           // Null until a directory reply has been handled, which makes the first editor result
           // for a directory contact see a null working copy.
           if (profileDetailString != null) {
               JsonParser jsonParser = new JsonParser();
               Profile localprofile = Profile.cast(jsonParser.parse(profileDetailString));
               
               if (localprofile != null) {
                   editableProfile = localprofile.getChild();
               } 
           }
        }catch (Exception e) {
            Log.e("ERROR", "Got following exception in getEditableProfile");
            e.printStackTrace();
        }
        return editableProfile;
    }
    
    /**
     * Exports the rendered contact to the device address book and opens the system editor on the
     * new entry. It refuses while nothing has been rendered or while the flipper is not on child
     * 1. A sync runs only once per screen as long as it returned a Uri.
     */
    private void addDiretoryToNab(){
    	byte[] b = (byte[]) null;
        if (pictureProfile != null) {
            b = pictureProfile.getData();
        }
    	// item is set only by render, so this message appears before the first profile reply.
    	if(item==null){
    		showPromptMessage("Profile is not been loaded yet, please try after few seconds");	
    	}
    	else if(profileIconViewFlipper.getDisplayedChild() != 1){
    		showPromptMessage("Details are not been loaded yet, please try after few seconds");
    	}
    	else {
            setScreenTrackerConCat(" Add To Address Book");
	    	// A previous sync that returned no Uri is treated as not done, so it can be tried
	    	// again.
	    	if (nabUri == null) isContactAddedToNab = false;
	        if (!isContactAddedToNab) {
	            isContactAddedToNab = true;
	            nabUri=ImportantNoSyncManager.syncDirectory(this,item, b);
	        }
	        // The editor is opened only when the sync returned a Uri, and the success toast
	        // appears at the same moment.
	        if(nabUri!=null){
		        Intent addContact = new Intent(Intent.ACTION_EDIT);
		        addContact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        addContact.setData(nabUri);
                startActivityForResult(addContact,ADD_CONTACT_TO_NAB);
		        Toast.makeText(getApplicationContext(),"Contact has been sucessfully added. Now you can edit it.", Toast.LENGTH_SHORT).show();	        	
	        }
    	}
    }
    
    /**
     * Short toast; used for network, validation and address-book messages.
     */
    private void showPromptMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Makes the first primary address's country the app default. setAddress shows that country for
     * addresses without a code. With no primary address the previous default stays.
     */
    private void setDefaultCountry(Profile.Item profile) {
        if (profile != null && profile.getAddresses() != null) {
            Addresses.Item[] addresses = profile.getAddresses().getChildren();
            int totalAddresses = addresses.length;
            for (int i = 0; i < totalAddresses; i++) {
                if (addresses[i].getBoolean("primary")) {
                    // Only the first primary address counts; the loop returns right after setting
                    // it.
                    ApplicationContextManager.getInstance().setDefaultCountry(addresses[i].getCountry());
                    return;
                }
            }
        }
    }
    
    /**
     * Only defers to the base class; the static fields keep their values after destruction.
     */
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Shows a message that cannot be cancelled. Its OK button, found by the resource name
     * "buttonok", closes the dialog and finishes the screen, so any alert shown here ends this
     * activity.
     */
    @Override
    public void showAlertDialog(String message) {
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setMessage(message);
        final Dialog alert = builder.create();
        alert.show();
        alert.setCancelable(false);
        // A lookup result of 0 means no such id, and then the button gets no listener.
        int layoutEntryresID = getResources().getIdentifier("buttonok", "id", getPackageName());
        if (layoutEntryresID > 0) {
            Button buttonok = (Button) alert.findViewById(layoutEntryresID);
            buttonok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                   alert.cancel();
                   finish(); 
                 }
                });
            }
    } 
    
    /**
     * Offers Refresh or Cancel when a successful reply had no profile to show. Refresh reloads the
     * own profile with the force flag set. Cancel finishes the screen.
     */
    public void showOptionsDialog (String message) {
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setMessage(message);
        final Dialog alert = builder.create();
        alert.show();
        alert.setCancelable(false);
        
        int btnOkResID = getResources().getIdentifier("buttonok", "id", getPackageName());
        int btnCancelResID = getResources().getIdentifier("buttoncancel", "id", getPackageName());
        
        // The OK button is reused and relabelled "Refresh", and the hidden cancel button is made
        // visible.
        Button buttonRefresh = (Button) alert.findViewById(btnOkResID);
        buttonRefresh.setText("Refresh");
        final Button buttonCancel = (Button) alert.findViewById(btnCancelResID);
        buttonCancel.setVisibility(View.VISIBLE);
        
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a config "url", the tap does nothing and the dialog stays open.
                String profileURL = myCardConfig.getValue("url");
                if (profileURL != null) {
                    alert.cancel();
                    showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
                    String completedUrl = loginManager.populateEndPointUrl(profileURL, null);
                    loginManager.getContactProfile(completedUrl, true, ProfileScreen.this);
                }
             }
            });
        
        // Cancelling leaves the screen, since there is no profile to show.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               alert.cancel();
               finish(); 
               }
            });
    } 
    
    /**
     * Starts the card exchange for the displayed profile when its first email is non-empty. It
     * stores the profile in DubManager and then opens the exchange screen if credentials are
     * valid, otherwise registration if the policy was accepted, otherwise the privacy policy. The
     * actions come from metadata and stay null without it; exceptions are logged.
     */
    private void sendMyContactInfo() {
        String dubRegistrationAction = null;
        String dubPrivacyPolicyAction = null;
        String dubExchangeCardAction = null;    
       
        try {
            if (!metaData.isEmpty()) {
                if (metaData.containsKey("DubRegistrationRootVC")) {
                    dubRegistrationAction = (String) metaData.get("DubRegistrationRootVC");
                }
                if (metaData.containsKey("DubPrivacyPolicyRootVC")) {
                    dubPrivacyPolicyAction = (String) metaData.get("DubPrivacyPolicyRootVC");
                }
                if (metaData.containsKey("ExchangeCardRootVC")) {
                    dubExchangeCardAction = (String) metaData.get("ExchangeCardRootVC");
                }
            }
            boolean sendMyInfo = false;
            // Only the first email is checked, so a profile whose first email is empty is refused
            // even if later ones have values.
            Emails.Item[] emails = profile.getEmails().getChildren();
            if ((emails != null) && emails.length > 0) {
                String email = emails[0].getValue();
                if ((email != null) && email.length() > 0) {
                    sendMyInfo = true;
                }
            }
            
            if (sendMyInfo == false) {
                showPromptMessage("Sorry, Current Contact does not have Email Address.");
            } else {
                DubManager dubManager = DubManager.getInstance();
                dubManager.setSelectedProfile(profile);
                // The screen chosen depends on the user's state: exchange when already signed in,
                // registration when only the policy is accepted, and the policy screen otherwise.
                if(DubLoginManager.getInstance().isValidCredentials()) {
                    setScreenTracker("Email Exchange");
                    Intent dubExchangeCardIntent = new Intent();
                    setTrackerKeyToIntent(dubExchangeCardIntent, getTrackerKeyFromIntent());
                    dubExchangeCardIntent.setAction(dubExchangeCardAction);
                    dubExchangeCardIntent.putExtra("exchangeType","EMAIL_EXCHANGE");
                    dubExchangeCardIntent.putExtra("screen","directory");
                    startActivity(dubExchangeCardIntent);
                } else if (dubManager.isPolicyAccepted()) {
                    setScreenTracker("Dub Registration");
                    Intent dubRegistrationIntent = new Intent();
                    setTrackerKeyToIntent(dubRegistrationIntent, getTrackerKeyFromIntent());
                    dubRegistrationIntent.setAction(dubRegistrationAction);
                    dubRegistrationIntent.putExtra("screen","directory");
                    startActivity(dubRegistrationIntent);
                } else {
                    Intent policyScreenIntent = new Intent();
                    setTrackerKeyToIntent(policyScreenIntent, getTrackerKeyFromIntent());
                    policyScreenIntent.setAction(dubPrivacyPolicyAction );
                    policyScreenIntent.putExtra("screen","directory");
                    startActivity(policyScreenIntent);
                }
            }
        } catch(Exception e) {
            Log.e("ProfileDetails, - Exception ", e.getMessage());
            e.printStackTrace();
        }
    } 
    
    /**
     * Sets the label's text and gives it a bold italic default typeface.
     */
    private void formatPrimaryLabel(TextView primaryLabel, String text) {
        primaryLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
        primaryLabel.setText(text);
    }
    
    /**
     * Wraps a file path in an intent so it takes the same route as a gallery pick; getPath then
     * falls back to the Uri's own path, which is the original string.
     */
    private void uploadPicture(String selectedImagePath) {
        Intent data = new Intent();
        data.setData(Uri.parse(selectedImagePath));
        uploadPicture(data);
        
    }
}
