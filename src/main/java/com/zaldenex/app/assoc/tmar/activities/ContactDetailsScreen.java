/*
 * Shows one contact's profile. onCreate reads the back-button and title text from intent extras,
 * takes the contact selected in ContactsScreen, starts an asynchronous photo fetch and then fills
 * the screen through render. render writes the name and organization, then calls one builder per
 * section: phones, emails, addresses, profile URL, websites, social profiles and instant
 * messengers. Each builder clears its own container, inflates one row per usable entry and wires
 * taps to a call, mail, a web view or a map screen. The photo reply comes back through PubSub,
 * matched by a random tracker id, and is posted through a Handler on mLooper to renderPhoto and
 * hideProfileImageLoading. Web and map targets are intent actions from DubIntents, each of which
 * an entry in the inherited metaData map can override.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.tmar.model.ContactsDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Geo;
import com.zaldenex.framework11.model.InstantMessengers;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.SocialProfiles;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.util.Hashtable;
import java.util.Random;

public class ContactDetailsScreen extends ActivityScreen {
    /**
     * Obtained in onCreate before render is called; every section builder inflates its rows and
     * separators with it, so render must not run before this is set.
     */
    private LayoutInflater                layoutInflater;
    /**
     * Random id of the outstanding photo fetch. It is passed as the event type when the fetch is
     * raised, and the PubSub handler acts only on ACTION_FETCHED events whose type equals it.
     */
    private int                           mPhotoTracker;
    /**
     * Fallback text for the back button when the intent gives no back_button_name or an empty one.
     */
    private static String                 STRING_BACK_BUTTON_NAME = "Back";
    /**
     * Set to true on every path through makeProfilePhotoRequest, including right after the fetch
     * is raised, and again whenever the fetch handler receives an event.
     */
    private boolean                       isImageLoaded           = false;
    /**
     * Display density, read in onCreate. renderPhoto multiplies the configured scale size by it to
     * get a pixel length, e.g. 100 at density 2.0 gives about 200 px.
     */
    private float                         mGestureScaleThreshold  = 1.0f;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Button buttonBack = (Button) findViewById(R.id.backButton);
        TextView title = (TextView) findViewById(R.id.actiontitle);
        String actionTitle = "Profile";
        String backButtonName = null;
        // Extras are optional. Without them the title stays "Profile" and the back button falls
        // back to STRING_BACK_BUTTON_NAME. When extras exist, the title is whatever getString
        // returns for "title", so a bundle without that key replaces "Profile" with null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            backButtonName = getIntent().getExtras().getString("back_button_name");
            actionTitle = getIntent().getExtras().getString("title");
        }
        // A missing back_button_name and an empty one are treated the same and both give "Back".
        if (backButtonName == null || backButtonName.length() < 1) {
            backButtonName = STRING_BACK_BUTTON_NAME;
        }
        buttonBack.setText(backButtonName);
        
        Context context = ApplicationContextManager.getInstance().getApplicationContext();
        // Density comes from the application context held by ApplicationContextManager, not from
        // this activity; renderPhoto uses it for the pixel size of large photos.
        mGestureScaleThreshold = context.getResources().getDisplayMetrics().density;
        title.setText(actionTitle);
        
        // The contact comes from ContactsScreen's static selection, not from the intent. If
        // nothing is selected or its item is null, no rows are built and no photo fetch is
        // started.
        ContactsDataItem selectedContactProfile = ContactsScreen.getSelectedContact();
        
        if (selectedContactProfile != null) {
            ContactData.Item profile = (ContactData.Item) selectedContactProfile.getContactItem();
            if (profile != null) {
                // The fetch is started before render. Its reply is handled later in the PubSub
                // handler and reaches the views through mLooper, so render runs first on this
                // thread.
                makeProfilePhotoRequest(profile);
                render(profile);
            }
        }
        // Back only finishes this activity; nothing is returned to the caller.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Overrides ActivityScreen.init with no work; all setup for this screen happens in onCreate.
     */
    @Override
    public void init() {
    }
    
    /**
     * Dismissal is posted through a Handler on mLooper, so the dialog is touched on that looper's
     * thread whatever thread delivered the response.
     */
    @Override
    public void handleResponse(final Object resp) {
        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
                // Every Response, whether it is an error, has a payload or has neither, ends in
                // the same dismiss call, and so does a null argument. Any other object type posts
                // a Runnable that does nothing.
                if (resp instanceof Response) {
                    Response response = (Response) resp;
                    if (!response.isError() && response.getErrorText() == null) {
                        if (response.getPayload() == null) {
                            showProgressDialog(false, 0, 0, false);
                        } else {
                            showProgressDialog(false, 0, 0, false);
                        }
                    } else {
                        showProgressDialog(false, 0, 0, false);
                    }
                } else if (resp == null) {
                    showProgressDialog(false, 0, 0, false);
                }
            }
        });
    }
    
    /**
     * Decodes downloaded photo bytes and scales them into contact_photo. The target size comes
     * from metaData "image-scale-size" and defaults to 70. Sizes above 70 keep the aspect ratio
     * and are scaled by density. Sizes of 70 or less go through AndroidUtils.getScaledBitmap and
     * are then forced to an exact square in raw pixels. Any exception is logged and leaves the
     * image view as it was.
     */
    private void renderPhoto(byte[] photoBytes) {
        try {
            // There is nothing to draw, but the photo container is still flipped before returning,
            // so it does not stay on its first child.
            if (photoBytes == null || photoBytes.length < 1) {
                hideProfileImageLoading();
                return;
            }
            
            int defaultScaleSize = 70;
            
            // The metaData value is cast to String and parsed. A non-numeric value throws
            // NumberFormatException, which the catch below logs, so no photo is set on that path.
            if (metaData.containsKey("image-scale-size")) {
                String integerValue = (String) metaData.get("image-scale-size");
                defaultScaleSize = Integer.parseInt(integerValue);
            }
            // For example, size 100 at density 2.0 gives psize 200.5. A 400×300 bitmap then gets
            // the factor 200.5/400 ≈ 0.501 on both axes and comes out about 200×150, so its longer
            // side matches psize.
            if (defaultScaleSize > 70) {
                
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                // decodeByteArray returns null for bytes it cannot decode; the container is
                // flipped and nothing is drawn.
                if (imageBitmap == null) {
                    hideProfileImageLoading();
                    return;
                }
                int bmpWidth = imageBitmap.getWidth();
                int bmpHeight = imageBitmap.getHeight();
                
                float scaleWidth = 0;
                float scaleHeight = 0;
                
                // Target pixel length for the longer side: scale size times density, plus 0.5. The
                // float is used only as the numerator of the scale ratio and is never rounded
                // here.
                float psize = defaultScaleSize * mGestureScaleThreshold + 0.5f;
                // Whichever side is longer sets one factor, and that factor is used on both axes,
                // which keeps the aspect ratio. A square image takes the width branch.
                if (bmpWidth >= bmpHeight) {
                    scaleWidth = psize / bmpWidth;
                    scaleHeight = scaleWidth;
                } else {
                    scaleHeight = psize / bmpHeight;
                    scaleWidth = scaleHeight;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // The last argument asks for filtered scaling; the whole source rectangle is
                // transformed by the matrix.
                Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);                
                ((ImageView) findViewById(R.id.contact_photo)).setImageBitmap(resizedBitmap);
                
            } else {
                // Here the size is used as raw pixels with no density factor. createScaledBitmap
                // then forces the result to exactly size×size with filtering off, whatever aspect
                // ratio getScaledBitmap returned; a size of 70 gives 70×70 px.
                Bitmap bm = AndroidUtils.getScaledBitmap(ApplicationContextManager.getInstance().getApplicationContext(),
                        photoBytes, defaultScaleSize, defaultScaleSize);
                ((ImageView) findViewById(R.id.contact_photo)).setImageBitmap(Bitmap.createScaledBitmap(bm, defaultScaleSize, defaultScaleSize,
                        false));
            }
        } catch (Exception e) {
            Log.e("ERROR", " ContactDetailsScreen : renderPhoto - Got exception - ");
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches only the contact's first photo, and only when its type is "profile" in any case;
     * later photos are never looked at. With no contact, no Photos, an empty list or another type,
     * the photo container is flipped at once and no request is made.
     */
    private void makeProfilePhotoRequest(Contacts.Item contactProfile) {
        if (contactProfile == null || contactProfile.getPhotos() == null) {
            isImageLoaded = true;
            hideProfileImageLoading();
        } else {
            Photos photos = contactProfile.getPhotos();
            Photos.Item[] photoItems = photos.getChildren();
            if (photoItems != null && photoItems.length > 0) {
                Photos.Item photo = photoItems[0];
                String photoUrl = photo.getValue();
                if ("profile".equalsIgnoreCase(photo.getType())) {
                    Random typeGenerator = new Random();
                    // One-off subscriber for the fetch result. PubSub calls handle with the
                    // action, the event type and the Response. All view work is posted through a
                    // Handler on mLooper, not done on the calling thread.
                    PubSub mPubSub = new PubSub() {
                        @Override
                        protected void handle(int action, int type, Response resp) {
                            // Set before the action and type check, so any event delivered to this
                            // handler sets it, including one that does not match mPhotoTracker.
                            isImageLoaded = true;
                            if ((action == C.ACTION_FETCHED) && (type == mPhotoTracker)) {
                                // Unregistered on the first matching reply, so this subscriber
                                // handles at most one fetch result.
                                unregister(C.ACTION_FETCHED);
                                if (!resp.isError() && resp.getErrorText() == null) {
                                    if (resp.getPayload() == null) {
                                        new Handler(mLooper).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                
                                                hideProfileImageLoading();
                                            }
                                        });
                                    } else {
                                        // The request asked for C.TYPE_BINARY parsing, so the
                                        // payload is read as a BinaryModel. If cast returns null,
                                        // no Runnable is posted and the container is not flipped.
                                        BinaryModel r = BinaryModel.cast(resp.getPayload());
                                        if (r != null) {
                                            final byte[] imageData = r.getData();
                                            Handler mHandler = new Handler(mLooper);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The flip comes first, then the render, both on
                                                    // mLooper's thread. renderPhoto may flip again on
                                                    // its own failure paths; setting child 1 when it is
                                                    // already shown leaves it as it is.
                                                    hideProfileImageLoading();
                                                    renderPhoto(imageData);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    new Handler(mLooper).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProfileImageLoading();
                                        }
                                    });
                                }
                            }
                        }
                    };
                    
                    // Random tracker so only the response to this request is handled
                    mPhotoTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
                    // The cache flag and the binary parser type are set before raise, since raise
                    // hands the request to whichever subscriber services C.ACTION_FETCH.
                    Request r = new Request(photoUrl);
                    r.setCacheFlag(Request.CACHE_REPLACE);
                    r.setParserType(C.TYPE_BINARY);
                    // Registration comes before raise so this subscriber is already listening for
                    // ACTION_FETCHED when the result is raised. The tracker goes out as the event
                    // type, and handle compares the reply's type with it.
                    mPubSub.register(C.ACTION_FETCHED);
                    mPubSub.raise(C.ACTION_FETCH, mPhotoTracker, r);
                    
                } else {
                    isImageLoaded = true;
                    hideProfileImageLoading();
                }
            } else {
                isImageLoaded = true;
                hideProfileImageLoading();
            }
            // Set on both the request and the no-request paths, before any reply can have arrived.
            isImageLoaded = true;
        }
    }
    
    /**
     * Returns true without adding items, so this screen adds no menu entries of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * All item handling is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Fills the header views and then every detail section from one contact item. The name is
     * built as "prefix given family" from the parts AndroidUtils.isEmpty reports as non-empty:
     * prefix "Dr" and given name "Ann" with no family name give "Dr Ann " with a trailing space.
     * If every part is empty, the display name is used. When getName returns null, nameString
     * stays empty and the display name is not consulted.
     */
    private void render(ContactData.Item contactProfile) {
        TextView profileSummaryView = (TextView) findViewById(R.id.contact_summary);
        TextView profileTitleView = (TextView) findViewById(R.id.contact_summary_title);
        TextView profileOrganizationView = (TextView) findViewById(R.id.contact_summary_organization);
        
        Name name = contactProfile.getName();
        String familyName, givenName, prefix;
        String nameString = "";
        if (name != null) {
            familyName = name.getLast();
            givenName = name.getFirst();
            prefix = name.getPrefix();
            
            if (!AndroidUtils.isEmpty(prefix)) {
                nameString = prefix + " ";
            }
            
            if (!AndroidUtils.isEmpty(givenName)) {
                nameString += givenName + " ";
            }
            
            if (!AndroidUtils.isEmpty(familyName)) {
                nameString += familyName;
            }
            
            if (AndroidUtils.isEmpty(nameString) && !AndroidUtils.isEmpty(contactProfile.getDisplayName())) {
                nameString = contactProfile.getDisplayName();
            }
        }
        if (contactProfile != null) {
            profileSummaryView.setText(nameString);
            // Only the first organization is shown. Each entry is a Hashtable read for "name" and
            // "title". The name shows when U.isEmpty says it is non-empty, the title when its
            // length is above zero, and a missing part is set to GONE so no blank line remains.
            ObjectArray org = (ObjectArray) contactProfile.get("organizations");
            if (org != null && org.length() > 0) {
                Hashtable ht = (Hashtable) org.get(0);
                String orgName = (String) ht.get("name");
                String jobTitle = (String) ht.get("title");
                if (!U.isEmpty(orgName)) {
                    profileOrganizationView.setText(orgName);
                    profileOrganizationView.setVisibility(View.VISIBLE);
                } else {
                    profileOrganizationView.setVisibility(View.GONE);
                }
                if (jobTitle != null && jobTitle.length() > 0) {
                    profileTitleView.setText(jobTitle);
                    profileTitleView.setVisibility(View.VISIBLE);
                } else {
                    profileTitleView.setVisibility(View.GONE);
                }
            } else {
                profileOrganizationView.setVisibility(View.GONE);
                profileTitleView.setVisibility(View.GONE);
            }
            // Each builder owns one container and one heading and clears both first, so calling
            // render again rebuilds the rows instead of adding duplicates. layoutInflater must
            // already be set.
            setPhoneNumber(contactProfile, layoutInflater);
            setEmails(contactProfile, layoutInflater);
            setAddress(contactProfile, layoutInflater);
            setURL(contactProfile, layoutInflater);
            setWebsite(contactProfile, layoutInflater);
            setSocialProfiles(contactProfile, layoutInflater);
            setIMS(contactProfile, layoutInflater);
            
        }
        
    }
    
    /**
     * Builds one row per email with at least one character. The heading starts hidden and the
     * first usable email makes it visible, so a contact without one shows no Emails heading.
     * Tapping a row opens a chooser for an ACTION_SENDTO mailto: intent to that address.
     */
    private void setEmails(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
        emailContainer.removeAllViews();
        
        String email;
        TextView label = (TextView) findViewById(R.id.emailtitle);
        label.setText("Emails");
        label.setVisibility(View.GONE);
        
        if (contactProfile.getEmails() != null) {
            Emails e = contactProfile.getEmails();
            Emails.Item[] emails = e.getChildren();
            
            int noOfEmails = emails.length;
            
            for (int index = 0; index < noOfEmails; index++) {
                Emails.Item value = emails[index];
                email = value.getValue();
                if ((email != null) && (email.length() >= 1)) {
                    final String sendingEmail = email;                    
                    label.setVisibility(View.VISIBLE);
                    
                    RelativeLayout emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner,
                            null);
                    
                    TextView sectionLabel = (TextView) emailEntryWrapper.getChildAt(0);
                    String emailLabel = value.getType();
                    // A missing type, an empty one, or "other" in any case is shown as "Email";
                    // any other type is shown as given.
                    if (emailLabel == null || emailLabel.length() < 1 || emailLabel.equalsIgnoreCase("other")) {
                        emailLabel = "Email";
                    }
                    sectionLabel.setText(emailLabel);
                    
                    // The highlight receives the entry's index in the source array and the array
                    // length, not the count of rows actually added.
                    ViewHighlightController.enableHighlight(emailEntryWrapper, index, noOfEmails);
                    
                    final TextView facultyNameView = (TextView) emailEntryWrapper.getChildAt(1);
                    facultyNameView.setText(email);
                    
                    emailContainer.addView(emailEntryWrapper);
                    // The check uses the array index. Whether a separator follows a row therefore
                    // depends on the entry's place in the source array, not on which entries were
                    // skipped.
                    if (index < noOfEmails - 1) {
                        emailContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                    }
                    
                    emailEntryWrapper.setClickable(true);
                    emailEntryWrapper.setFocusable(true);
                    emailEntryWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The address is appended to "mailto:" as it is, with no encoding; the
                            // chooser lets the user pick the mail app.
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + sendingEmail));
                            
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }
                    });
                    emailContainer.setVisibility(View.VISIBLE);
                }
            }
            
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private void setSocialProfiles(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout socialProfilesContainer = (LinearLayout) findViewById(R.id.socialProfilesContainer);
        socialProfilesContainer.removeAllViews();
        
        TextView label = (TextView) findViewById(R.id.socialProfiletitle);
        label.setText("Social Profiles");
        label.setVisibility(View.GONE);
        
        SocialProfiles sp = contactProfile.getSocialProfiles();
        if (sp != null) {
            SocialProfiles.Item[] socialprofiles = sp.getChildren();
            int noOfSP = socialprofiles.length;
            
            for (int index = 0; index < noOfSP; index++) {
                
                SocialProfiles.Item value = socialprofiles[index];
                
                final String socialprofile = value.getValue();
                String socialtype = value.getType();
                
                if (socialprofile != null && socialprofile.length() >= 1) {
                    label.setVisibility(View.VISIBLE);
                    RelativeLayout spEntryWrapper = (RelativeLayout) inflater.inflate(
                            R.layout.profile_label_description_rounded_corner, null);
                    
                    TextView sectionLabel = (TextView) spEntryWrapper.getChildAt(0);
                    if (socialtype == null) {
                        socialtype = "";
                    }
                    sectionLabel.setText(socialtype);
                    
                    TextView ValueView = (TextView) spEntryWrapper.getChildAt(1);
                    ValueView.setText(Text.truncateForDisplay(socialprofile, 22));
                    
                    ViewHighlightController.enableHighlight(spEntryWrapper, index, noOfSP);
                    socialProfilesContainer.addView(spEntryWrapper);
                    if (index < noOfSP - 1) {
                        socialProfilesContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                    }
                    spEntryWrapper.setClickable(true);
                    spEntryWrapper.setFocusable(true);
                    spEntryWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent navigationIntent = new Intent();
                            // Action lookup is the same as for the website and URL rows:
                            // DubIntents gives the default for "CustomWebViewRootVC", and a
                            // metaData entry under the same key replaces it. The lookup happens at
                            // tap time, so it reflects metaData as it is then.
                            String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
                            if (!ContactDetailsScreen.this.metaData.isEmpty()
                                    && ContactDetailsScreen.this.metaData.containsKey("CustomWebViewRootVC")) {
                                viewIntent = (String) ContactDetailsScreen.this.metaData.get("CustomWebViewRootVC");
                            }
                            navigationIntent.setAction(viewIntent);
                            navigationIntent.putExtra("url", socialprofile);
                            navigationIntent.putExtra("buttonText", "Back");
                            navigationIntent.putExtra("webViewHeader", "Detail");
                            startActivity(navigationIntent);
                        }
                    });
                    
                    socialProfilesContainer.setVisibility(View.VISIBLE);
                    
                }
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void setIMS(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout imsProfilesContainer = (LinearLayout) findViewById(R.id.imsProfilesContainer);
        imsProfilesContainer.removeAllViews();
        
        TextView label = (TextView) findViewById(R.id.imsProfiletitle);
        label.setText("IMS");
        label.setVisibility(View.GONE);
        InstantMessengers ims = contactProfile.getIms();
        if (ims != null) {
            InstantMessengers.Item[] instantMessengers = ims.getChildren();
            int noOfSPIMS = instantMessengers.length;
            
            for (int index = 0; index < noOfSPIMS; index++) {
                
                InstantMessengers.Item value = instantMessengers[index];
                String imsValue = value.getValue();
                
                if (imsValue != null && imsValue.length() >= 1) {
                    label.setVisibility(View.VISIBLE);
                    RelativeLayout imsEntryWrapper = (RelativeLayout) inflater.inflate(
                            R.layout.profile_label_image_rounded_corner, null);
                    ImageView imValueImageView = (ImageView) imsEntryWrapper.getChildAt(0);
                    
                    String imType = value.getType();
                    if (imType == null) {
                        imType = "";
                    }
                    // Suffixes are tested in order on the lowercased type, and the first match
                    // wins. "Google Talk" becomes "google talk", which does not end with "google",
                    // so it reaches the later "google talk" branch. "MSN Messenger" is caught by
                    // the msn branch before the "bb messenger" test. A null, empty or unmatched
                    // type gets iconother.
                    if (imType.toLowerCase().endsWith("skype")) {
                        imValueImageView.setImageResource(R.drawable.icon_skype);
                    } else if (imType.toLowerCase().endsWith("google")) {
                        imValueImageView.setImageResource(R.drawable.icon_googletalk);
                    } else if (imType.toLowerCase().endsWith("yahoo")) {
                        imValueImageView.setImageResource(R.drawable.icon_yahoo);
                    } else if (imType.toLowerCase().endsWith("msn") || imType.toLowerCase().endsWith("msn messenger")) {
                        imValueImageView.setImageResource(R.drawable.icon_msn);
                    } else if (imType.toLowerCase().endsWith("aim")) {
                        imValueImageView.setImageResource(R.drawable.icon_aim);
                    } else if (imType.toLowerCase().endsWith("icq")) {
                        imValueImageView.setImageResource(R.drawable.icon_icq);
                    } else if (imType.toLowerCase().endsWith("bb messenger")) {
                        imValueImageView.setImageResource(R.drawable.icon_bbmessenger);
                    } else if (imType.toLowerCase().endsWith("qq")) {
                        imValueImageView.setImageResource(R.drawable.icon_qq);
                    } else if (imType.toLowerCase().endsWith("jabber")) {
                        imValueImageView.setImageResource(R.drawable.icon_jabber);
                    } else if (imType.toLowerCase().endsWith("ichat")) {
                        imValueImageView.setImageResource(R.drawable.icon_ichat);
                    } else if (imType.toLowerCase().endsWith("google talk")) {
                        imValueImageView.setImageResource(R.drawable.icon_googletalk);
                    } else {
                        imValueImageView.setImageResource(R.drawable.iconother);
                    }
                    
                    final TextView facultyNameView = (TextView) imsEntryWrapper.getChildAt(1);
                    facultyNameView.setText(imsValue);
                    
                    ViewHighlightController.enableHighlight(imsEntryWrapper, index, noOfSPIMS);
                    ImageView callButton = (ImageView) imsEntryWrapper.getChildAt(2);
                    // With child 2 hidden and no listener set, messenger rows only display;
                    // tapping them does nothing.
                    callButton.setVisibility(View.GONE);
                    imsProfilesContainer.addView(imsEntryWrapper);
                    if (index < noOfSPIMS - 1) {
                        imsProfilesContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                    }
                    imsProfilesContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void setPhoneNumber(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);
        phoneContainer.removeAllViews();
        
        TextView label = (TextView) findViewById(R.id.phonetitle);
        label.setText("Phone Numbers");
        label.setVisibility(View.GONE);
        
        if (contactProfile.getPhoneNumbers() != null) {
            Phones p = contactProfile.getPhoneNumbers();
            Phones.Item[] phoneNumbers = p.getChildren();
            
            int noOfPhoneNumbers = phoneNumbers.length;
            
            for (int index = 0; index < noOfPhoneNumbers; index++) {
                Phones.Item value = phoneNumbers[index];
                final String phone = value.getValue();
                
                if (phone != null && phone.length() >= 2) {
                    label.setVisibility(View.VISIBLE);
                    
                    RelativeLayout phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(
                            R.layout.profile_label_description_rounded_corner, null);
                    
                    TextView sectionLabel = (TextView) phoneNoEntryWrapper.getChildAt(0);
                    
                    // A type made only of spaces trims to empty and shows a blank label rather
                    // than the default.
                    String phoneType = "phone";
                    if (value.getType() != null) {
                        phoneType = value.getType().trim();
                    }
                    sectionLabel.setText(phoneType);
                    
                    ViewHighlightController.enableHighlight(phoneNoEntryWrapper, index, noOfPhoneNumbers);
                    
                    TextView valueView = (TextView) phoneNoEntryWrapper.getChildAt(1);
                    valueView.setText(value.getValue());
                    
                    phoneContainer.addView(phoneNoEntryWrapper);
                    
                    if (index < noOfPhoneNumbers - 1) {
                        phoneContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                    }
                    // Every row is made focusable, fax rows included; only non-fax rows are made
                    // clickable below.
                    phoneNoEntryWrapper.setFocusable(true);
                    // A type of "fax" in any case, such as "fax", "Fax" or "FAX", gives a row that
                    // cannot be tapped and has its icon hidden.
                    if ("Fax".equalsIgnoreCase(phoneType)) {
                        
                        ((ImageView) phoneNoEntryWrapper.getChildAt(2)).setVisibility(View.INVISIBLE);
                    } else {
                        phoneNoEntryWrapper.setClickable(true);
                        phoneNoEntryWrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which on Android requires the CALL_PHONE permission; the
                                // number is appended to "tel:" without encoding.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));                     
                                startActivity(intent);
                            }
                        });
                        
                        ((ImageView) phoneNoEntryWrapper.getChildAt(2)).setVisibility(View.VISIBLE);
                    }
                    phoneContainer.setVisibility(View.VISIBLE);
                }
                
            }
            
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private void setAddress(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout pAddressContainer = (LinearLayout) findViewById(R.id.addressContainer);
        pAddressContainer.removeAllViews();
        
        String addressMapValue;
        
        TextView label = (TextView) findViewById(R.id.addresstitle);
        label.setText("Addresses");
        label.setVisibility(View.GONE);
        
        if (contactProfile.getAddresses() != null) {
            Addresses ad = contactProfile.getAddresses();
            
            Addresses.Item[] addresses = ad.getChildren();
            int noOfAddress = addresses.length;
            
            for (int index = 0; index < noOfAddress; index++) {
                
                Addresses.Item address = addresses[index];
                // The label is read from the raw "addresstype" key rather than a typed getter; a
                // null value is shown as "Address".
                String addressType = (String) address.get("addresstype");
                String addressValue = address.getAddress1();
                String addressCity = address.getCity();
                if ((addressValue != null && addressValue.length() >= 1)
                        || (addressCity != null && addressCity.length() >= 1)) {
                    
                    label.setVisibility(View.VISIBLE);
                    
                    RelativeLayout pAddressEntryWrapper = (RelativeLayout) inflater.inflate(
                            R.layout.profile_label_description_rounded_corner, null);
                    
                    TextView sectionLabel = (TextView) pAddressEntryWrapper.getChildAt(0);
                    if (addressType == null) {
                        sectionLabel.setText("Address");
                    } else {
                        sectionLabel.setText(addressType);
                    }
                    
                    ViewHighlightController.enableHighlight(pAddressEntryWrapper, index, noOfAddress);
                    
                    TextView valueView = (TextView) pAddressEntryWrapper.getChildAt(1);
                    addressMapValue = "";
                    // The map string starts from getStreetAddress, not address1, and then adds " ,
                    // city", " , state" and " postal". For example, street "1 Main St", city
                    // "Springfield", state "IL" and postal "62701" give "1 Main St , Springfield ,
                    // IL 62701". The country is never added.
                    if (!AndroidUtils.isEmpty(address.getStreetAddress())) {
                        addressMapValue = address.getStreetAddress();
                    }
                    
                    if (addressValue == null) {
                        addressValue = "";
                    }
                    String addressExt = "";
                    // Length limits differ by part: address2, state, postal code and country need
                    // more than one character, address3 only one. Each extension line ends in "
                    // \n", and the whole block is trimmed when it is joined.
                    if (address.getAddress2() != null && address.getAddress2().length() > 1) {
                        addressExt += address.getAddress2() + " \n";
                    }
                    
                    if (address.getAddress3() != null && address.getAddress3().length() > 0) {
                        addressExt += address.getAddress3() + " \n";
                    }
                    
                    // Example display text: address1 "1 Main St", address2 "Suite 4", city
                    // "Springfield", state "IL", postal "62701" and country "US" give the line
                    // parts "Suite 4 \n", "Springfield, IL 62701" and "US". These are joined as "1
                    // Main St\nSuite 4\nSpringfield, IL 62701\nUS".
                    String addressExt1 = "";
                    if (address.getCity() != null) {
                        addressExt1 = address.getCity();
                        // The city is added to both strings whenever it is non-null, even when it
                        // is empty, which puts a bare " , " into the map string.
                        addressMapValue += " , " + address.getCity();                    
                    }
                    
                    if (address.getStateOrProvince() != null && address.getStateOrProvince().length() > 1) {
                        if (addressExt1.length() < 1) {
                            addressExt1 = address.getStateOrProvince();
                        } else {
                            addressExt1 += ", " + address.getStateOrProvince();
                        }
                        addressMapValue += " , " + address.getStateOrProvince();
                    }
                    if (address.getPostalCode() != null && address.getPostalCode().length() > 1) {                        
                        // The postal code is joined with a space only when the city/state text has
                        // more than one character; otherwise the postal code replaces that text.
                        if (addressExt1.length() > 1) {
                            addressExt1 += " " + address.getPostalCode();
                        } else {
                            addressExt1 = address.getPostalCode();
                        }                        
                        addressMapValue += " " + address.getPostalCode();
                    }
                    
                    String addressExt2 = "";
                    if (address.getCountry() != null && address.getCountry().length() > 1) {
                        addressExt2 = address.getCountry();
                    }
                    
                    // Each block goes on a new line when addressValue already has more than one
                    // character; otherwise it replaces addressValue. This is how an empty address1
                    // still yields text starting at the city.
                    if (addressExt.trim().length() > 0) {
                        if (addressValue.length() > 1) {
                            addressValue += "\n" + addressExt.trim();
                        } else {
                            addressValue = addressExt.trim();
                        }
                    }
                    if (addressExt1.trim().length() > 0) {
                        if (addressValue.length() > 1) {
                            addressValue += "\n" + addressExt1.trim();
                        } else {
                            addressValue = addressExt1.trim();
                        }
                    }
                    if (addressExt2.trim().length() > 0) {
                        if (addressValue.length() > 1) {
                            addressValue += "\n" + addressExt2.trim();
                        } else {
                            addressValue = addressExt2.trim();
                        }
                    }                    
                    
                    // A row is added only when the final text has more than one character.
                    // Otherwise the inflated row is dropped, although the heading was already made
                    // visible above.
                    if (addressValue != null && addressValue.length() > 1) {
                        String llatitude = null;
                        String llongitude = null;
                        // Coordinates come from the address's Geo and are sent as string extras
                        // only when they are non-null.
                        Geo geo = address.getGeo();
                        if (geo != null) {
                            llatitude = geo.getLatitude();
                            llongitude = geo.getLongitude();                          
                        }
                        
                        final String latitude = llatitude;
                        final String longitude = llongitude;
                        final String viewAddress = addressMapValue;
                        valueView.setText(addressValue);
                        pAddressContainer.addView(pAddressEntryWrapper);
                        
                        if (index < noOfAddress - 1) {
                            pAddressContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                        }
                        pAddressEntryWrapper.setClickable(true);
                        pAddressEntryWrapper.setFocusable(true);
                        pAddressEntryWrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {               
                                Intent navigationIntent = new Intent();
                                // The map action defaults to DubIntents' "EmbeddedMapViewRootVC"
                                // value, and a metaData entry under the same key overrides it.
                                String viewIntent = DubIntents.getDubIntent("EmbeddedMapViewRootVC");
                                if (!ContactDetailsScreen.this.metaData.isEmpty()
                                        && ContactDetailsScreen.this.metaData.containsKey("EmbeddedMapViewRootVC")) {
                                    viewIntent = (String) ContactDetailsScreen.this.metaData.get("EmbeddedMapViewRootVC");
                                }
                                navigationIntent.setAction(viewIntent);                                
                                navigationIntent.putExtra("address", viewAddress);
                                if (latitude != null) {
                                    navigationIntent.putExtra("locationLatitude", latitude);
                                }
                                if (longitude != null) {
                                    navigationIntent.putExtra("locationLongitude", longitude);
                                }
                                navigationIntent.putExtra("titleView", "Location");
                                startActivity(navigationIntent);
                            }
                        });
                        
                        pAddressContainer.setVisibility(View.VISIBLE);
                    }
                    
                }
            }
            
        }
    }
    
    /**
     * Builds website rows from the contact's Urls. Each row is inflated first but added only when
     * the trimmed value has more than one character. A missing, empty or "other" type hides the
     * label view instead of giving it default text.
     */
    private void setWebsite(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.websiteContainer);
        websiteContainer.removeAllViews();
        String website;
        TextView label = (TextView) findViewById(R.id.websitetitle);
        label.setText("Website / Blog");
        label.setVisibility(View.GONE);
        
        if (contactProfile.getUrls() != null) {
            Urls u = contactProfile.getUrls();
            Urls.Item[] urls = u.getChildren();
            if (urls != null && urls.length > 0) {
                int urlSize = urls.length;
                for (int index = 0; index < urlSize; index++) {
                    
                    Urls.Item url = urls[index];
                    
                    RelativeLayout websiteEntryWrapper = (RelativeLayout) inflater.inflate(
                            R.layout.profile_label_description_rounded_corner, null);
                    
                    TextView sectionLabel = (TextView) websiteEntryWrapper.getChildAt(0);
                    String urlType = url.getType();
                    if (urlType == null || urlType.length() < 1 || urlType.equalsIgnoreCase("other")) {
                        sectionLabel.setVisibility(View.GONE);
                    } else {
                        sectionLabel.setText(urlType);
                    }
                    
                    ViewHighlightController.enableHighlight(websiteEntryWrapper, index, urlSize);
                    
                    TextView ValueView = (TextView) websiteEntryWrapper.getChildAt(1);
                    website = url.getValue();
                    if (website != null && website.trim().length() > 1) {
                        label.setVisibility(View.VISIBLE);
                        if (!website.startsWith("http")) {
                            website = "http://" + url.getValue();
                        }
                        final String websiteUrl = website;
                        ValueView.setText(url.getValue());
                        websiteContainer.addView(websiteEntryWrapper);
                        if (index < urlSize - 1) {
                            websiteContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                        }
                        websiteEntryWrapper.setClickable(true);
                        websiteEntryWrapper.setFocusable(true);
                        websiteEntryWrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent navigationIntent = new Intent();
                                String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
                                if (!ContactDetailsScreen.this.metaData.isEmpty()
                                        && ContactDetailsScreen.this.metaData.containsKey("CustomWebViewRootVC")) {
                                    viewIntent = (String) ContactDetailsScreen.this.metaData.get("CustomWebViewRootVC");
                                }
                                navigationIntent.setAction(viewIntent);
                                navigationIntent.putExtra("url", websiteUrl);
                                navigationIntent.putExtra("buttonText", "Back");
                                navigationIntent.putExtra("webViewHeader", "Detail");
                                startActivity(navigationIntent);
                            }
                        });
                        websiteContainer.setVisibility(View.VISIBLE);
                        
                    }
                }
            }
        }
    }
    
    private void setURL(ContactData.Item contactProfile, LayoutInflater inflater) {
        LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.urlContainer);
        websiteContainer.removeAllViews();
        String website;
        TextView label = (TextView) findViewById(R.id.urltitle);
        label.setText("URLs");
        label.setVisibility(View.GONE);
        
        String profileUrl = contactProfile.getProfileUrl();
        if (profileUrl != null && profileUrl.length() > 1) {
            RelativeLayout websiteEntryWrapper = (RelativeLayout) inflater.inflate(
                    R.layout.profile_label_description_rounded_corner, null);
            
            TextView sectionLabel = (TextView) websiteEntryWrapper.getChildAt(0);
            sectionLabel.setText("My URL");
            
            ViewHighlightController.enableHighlight(websiteEntryWrapper, 0, 1);
            
            TextView ValueView = (TextView) websiteEntryWrapper.getChildAt(1);
            website = profileUrl;
            // website equals profileUrl here, so this test only adds the trim: a URL made of
            // spaces passes the outer length test but not this one.
            if (website != null && website.trim().length() > 1) {
                label.setVisibility(View.VISIBLE);
                if (!website.startsWith("http")) {
                    website = "http://" + profileUrl;
                }
                final String websiteUrl = website;
                ValueView.setText(Text.truncateForDisplay(profileUrl, 22));
                websiteContainer.addView(websiteEntryWrapper);
                websiteEntryWrapper.setClickable(true);
                websiteEntryWrapper.setFocusable(true);
                websiteEntryWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent navigationIntent = new Intent();
                        String viewIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
                        if (!ContactDetailsScreen.this.metaData.isEmpty()
                                && ContactDetailsScreen.this.metaData.containsKey("CustomWebViewRootVC")) {
                            viewIntent = (String) ContactDetailsScreen.this.metaData.get("CustomWebViewRootVC");
                        }
                        navigationIntent.setAction(viewIntent);
                        navigationIntent.putExtra("url", websiteUrl);
                        navigationIntent.putExtra("buttonText", "Back");
                        navigationIntent.putExtra("webViewHeader", "Detail");
                        startActivity(navigationIntent);
                    }
                });
                websiteContainer.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    /**
     * Switches the contact_photo_container flipper to its second child. It is called on every path
     * that ends the photo attempt and again before renderPhoto draws. If the flipper is missing
     * from the layout, nothing happens.
     */
    private void hideProfileImageLoading() {
        ViewFlipper profileIconViewFlipper = (ViewFlipper) findViewById(R.id.contact_photo_container);
        if (profileIconViewFlipper != null) {
            profileIconViewFlipper.setDisplayedChild(1);
        }
    }
}
