/*
 * Shows the contact profile stored for one card id, taken from the launching intent, using the
 * profile object returned by DubManager. onCreate loads the profile and closes the screen if there
 * is none; otherwise, when the intent carries a card id, renderDubProfile fills the name, title
 * and organization views. It then hands each list section (phones, addresses, emails, social
 * profiles with websites, instant messengers) to its own render method. Each render method clears
 * its container, inflates one row per usable item and wires taps to dialing, a map screen, an
 * email chooser or a web screen. The photo is requested through a listener whose results are
 * posted on mHandler to the thread that created it, where renderPhoto decodes and scales the
 * bytes. mHandler is therefore assigned before rendering starts.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.InstantMessengers;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.SocialProfiles;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;

public class DubProfileScreen extends ActivityScreen {

    /**
     * Assigned in onCreate before renderDubProfile runs; every render method uses it to inflate
     * rows and separators, so rendering cannot begin before this assignment.
     */
    private LayoutInflater inflater;
    /**
     * Profile data for all cards; every lookup below is keyed by the card id as a decimal string.
     */
    private MasterCardPayloadData dubProfile;
    /**
     * Multiplier on the target photo size in renderPhoto; at its initial value of 1 the target is
     * simply the configured scale size plus 0.5.
     */
    private float mGestureScaleThreshold = 1f;
    /**
     * Created on the thread running onCreate, so runnables posted from the photo listener run on
     * that thread, where the views may be changed.
     */
    private Handler mHandler;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null profile means there is nothing to show, so the screen finishes and returns before
        // the back button or any view is touched.
        dubProfile = DubManager.getDubProfile();
        mHandler = new Handler();
        if (dubProfile == null) {
            finish();
            return;
        }

        // The card id arrives as an int extra; -1 is the default when the extra is absent, and
        // then no section is rendered, though the back button is still wired.
        int defaultCardId = getIntent().getIntExtra("DefaultCardId", -1);
        inflater = getLayoutInflater();
        if (-1 != defaultCardId) {
            renderDubProfile(defaultCardId);
        }

        // The back button only closes this screen.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Empty override; all setup for this screen happens in onCreate.
     */
    @Override
    public void init() {
    }

    /**
     * Converts the id to a string because every profile lookup takes one, starts the photo
     * request, and then fills the text sections; the photo arrives later through the listener in
     * makeProfilePhotoRequest.
     */
    private void renderDubProfile(int defaultCardId) {
        String stringCardId = String.valueOf(defaultCardId);
        makeProfilePhotoRequest(stringCardId);
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView organisationView = (TextView) findViewById(R.id.organization);

        // Joins prefix, first and last with one space only between non-empty parts, e.g. prefix
        // "Dr", empty first, last "Lee" gives "Dr Lee". A null name hides the view, but a name
        // whose parts are all empty leaves the view in its layout state.
        Name name = dubProfile.getPersonNameForCardId(stringCardId);
        if (name != null) {
            String stringName = "";
            if (!AndroidUtils.isEmpty(name.getPrefix())) {
                stringName += name.getPrefix();
            }
            if (!AndroidUtils.isEmpty(name.getFirst())) {
                if (!AndroidUtils.isEmpty(stringName)) {
                    stringName += " " + name.getFirst();
                } else {
                    stringName += name.getFirst();
                }
            }
            if (!AndroidUtils.isEmpty(name.getLast())) {
                if (!AndroidUtils.isEmpty(stringName)) {
                    stringName += " " + name.getLast();
                } else {
                    stringName += name.getLast();
                }
            }
            if (!AndroidUtils.isEmpty(stringName)) {
                nameView.setText(stringName);
                nameView.setVisibility(View.VISIBLE);
            }
        } else {
            nameView.setVisibility(View.GONE);
        }

        // Only the first organization item is used; its "title" and "name" values are shown or
        // hidden independently of each other.
        Organizations organizations = dubProfile.getOrganizationsForCardId(stringCardId);
        if (organizations != null && organizations.getChildren().length > 0) {
            Organizations.Item organization = organizations.getChildren()[0];
            if (!AndroidUtils.isEmpty(organization.getString("title"))) {
                titleView.setText(organization.getString("title"));
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!AndroidUtils.isEmpty(organization.getString("name"))) {
                organisationView.setText(organization.getString("name"));
                organisationView.setVisibility(View.VISIBLE);
            } else {
                organisationView.setVisibility(View.GONE);
            }
        } else {
            organisationView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }

        // Phones
        Phones phones = this.dubProfile.getPhonesForCardId(stringCardId);
        // Each list section is rendered only when its list is non-null and has at least one child;
        // otherwise its container keeps whatever visibility the layout gives it.
        if (phones != null && phones.getChildren().length > 0) {
            this.renderPhoneNumbers(phones.getChildren());
        }

        // Address
        Addresses addresses = this.dubProfile.getAddressesForCardId(stringCardId);
        if (addresses != null && addresses.getChildren().length > 0) {
            this.renderAddresses(addresses.getChildren());
        }

        // EmailAddress
        Emails emailAddresses = this.dubProfile.getEmailsForCardId(stringCardId);
        if (emailAddresses != null && emailAddresses.getChildren().length > 0) {
            this.renderEmails(emailAddresses.getChildren());
        }

        // SocialProfile
        SocialProfiles socialProfiles = this.dubProfile.getSocialProfilesForCardId(stringCardId);
        Urls websites = this.dubProfile.getUrlsForCardId(stringCardId);
        // Only three cases render this section: both lists non-empty, only profiles non-empty, or
        // only websites non-empty. A list that is null or empty is passed on as null.
        if (socialProfiles != null && socialProfiles.getChildren().length > 0 && websites != null && websites.getChildren().length > 0) {
            this.renderSocialProfilesAndWebsites(socialProfiles.getChildren(), websites.getChildren());
        } else if (socialProfiles != null && socialProfiles.getChildren().length > 0) {
            this.renderSocialProfilesAndWebsites(socialProfiles.getChildren(), null);
        } else if (websites != null && websites.getChildren().length > 0) {
            this.renderSocialProfilesAndWebsites(null, websites.getChildren());
        }

        // IMS
        InstantMessengers iMs = this.dubProfile.getInstantMessengersForCardId(stringCardId);
        if (iMs != null && iMs.getChildren().length > 0) {
            this.renderIMS(iMs.getChildren());
        }
    }

    /**
     * Clears the container first so a second render does not duplicate rows. The heading starts
     * hidden and is shown once a usable entry appears, so a list in which every entry is skipped
     * shows neither heading nor rows.
     */
    private void renderPhoneNumbers(Phones.Item[] phoneNumbers) {
        LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);
        phoneContainer.removeAllViews();
        RelativeLayout phoneNoEntryWrapper;
        int noOfPhoneNumbers = phoneNumbers.length;
        int phonesDisplaySize = noOfPhoneNumbers;

        TextView label = (TextView) findViewById(R.id.phonetitle);
        label.setText("Phone Numbers");
        label.setVisibility(View.GONE);

        for (int index = 0; index < noOfPhoneNumbers; index++) {
            final Phones.Item value = phoneNumbers[index];
            String phone = value.getValue();
            // Numbers that are null or shorter than two characters are skipped. The highlight
            // position and the separator check still use the raw array index and full array
            // length, not the count of rows actually added.
            if ((phone == null) || (phone.length() < 2)) continue;
            label.setVisibility(View.VISIBLE);

            // The row layout is read by child position: 0 is the label, 1 the value, 2 the image,
            // so the layout must keep that order.
            phoneNoEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);

            TextView sectionLabel = (TextView) phoneNoEntryWrapper.getChildAt(0);
            // A missing type is labelled "phone"; a present type is trimmed before display.
            String phoneType = "phone";
            if (value.getType() != null) {
                phoneType = value.getType().trim();
            }
            sectionLabel.setText(phoneType);

            // Gives the row its position within a group of phonesDisplaySize entries, which
            // ViewHighlightController uses for the row's highlight.
            ViewHighlightController.enableHighlight(phoneNoEntryWrapper, index, phonesDisplaySize);
            TextView valueView = (TextView) phoneNoEntryWrapper.getChildAt(1);
            valueView.setText(value.getValue());
            phoneContainer.addView(phoneNoEntryWrapper);

            // A separator follows every row except the one at the last array index; with three
            // numbers, separators go after indexes 0 and 1.
            if (index < (phonesDisplaySize - 1)) {
                phoneContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
            }

            // INVISIBLE hides the image but keeps its space, so row text lines up with rows that
            // show an icon.
            ImageView image = (ImageView) phoneNoEntryWrapper.getChildAt(2);
            image.setVisibility(View.INVISIBLE);

            phoneNoEntryWrapper.setFocusable(true);
            phoneNoEntryWrapper.setClickable(true);
            phoneNoEntryWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An entry without a type is treated as a plain phone number
                    String type = value.getType();
                    // The fax and pager checks trim and ignore case, so a tap on those rows does
                    // nothing. ACTION_CALL places the call directly rather than opening the
                    // dialer, which on Android needs the CALL_PHONE permission.
                    if (type == null || (!type.trim().equalsIgnoreCase("fax") && !type.trim().equalsIgnoreCase("pager"))) {
                        Intent makeACall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + value.getValue()));
                        startActivity(makeACall);
                    }
                }

            });

            // The container is made visible inside the loop, so it becomes visible only after at
            // least one row has been added.
            phoneContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds one row per address whose text comes either from the item's formatted string or from
     * its separate street, city, state, postal code and country fields.
     */
    private void renderAddresses(Addresses.Item[] addresses) {
        // populate address SectionWrapper

        LinearLayout pAddressContainer = (LinearLayout) this.findViewById(R.id.addressContainer);
        pAddressContainer.removeAllViews();
        RelativeLayout pAddressEntryWrapper;

        int noOfAddress = addresses.length;

        TextView label = (TextView) this.findViewById(R.id.addresstitle);
        label.setText("Addresses");
        label.setVisibility(View.GONE);

        Addresses.Item address;
        int addressDisplaySize = noOfAddress;

        for (int index = 0; index < noOfAddress; index++) {

            address = addresses[index];
            String addressType = address.getType();
            // The formatted text takes precedence over the street address, and each literal "/n"
            // in it becomes a line break, e.g. "12 Main St/nSpringfield" shows as two lines.
            String addressFormatted = address.getFormatted();
            String addressValue = address.getStreetAddress();

            if (addressFormatted != null) {
                addressValue = addressFormatted.replaceAll("/n", "\n");
            }

            String addressCity = address.getCity();

            // An entry is skipped only when both the chosen text and the city are null or empty.
            if ((addressValue == null || (addressValue.length() < 1)) && (addressCity == null || (addressCity.length() < 1))) continue;

            label.setVisibility(View.VISIBLE);

            pAddressEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);
            TextView sectionLabel = (TextView) pAddressEntryWrapper.getChildAt(0);

            // A null type is labelled "Address"; an empty type is shown as it is.
            if (addressType == null) {
                sectionLabel.setText("Address");
            } else {
                sectionLabel.setText(addressType);
            }

            ViewHighlightController.enableHighlight(pAddressEntryWrapper, index, addressDisplaySize);

            TextView valueView = (TextView) pAddressEntryWrapper.getChildAt(1);
            String addressMapValue = "";
            if (!AndroidUtils.isEmpty(address.getAddress1())) {
                addressMapValue = address.getAddress1();
            }
            if (addressValue == null) {
                addressValue = "";
            }
            String addressExt = "";
            // Without formatted text, the extra lines are built from address2 (any non-null
            // value), address3 (non-empty), city, and state and postal code (each only if longer
            // than one character). E.g. street "1 High St", city "Leeds", postal "LS1", country
            // "UK" gives "1 High St\nLeeds, LS1\nUK".
            if (addressFormatted == null) {
                if (address.getAddress2() != null) {
                    addressExt += (address.getAddress2() + " \n");
                }

                if (address.getAddress3() != null && (address.getAddress3().length() > 0)) {
                    addressExt += (address.getAddress3() + " \n");
                }

                if (address.getCity() != null) {
                    addressExt += address.getCity();
                    addressMapValue += " " + address.getCity();
                }

                if (address.getStateOrProvince() != null && (address.getStateOrProvince().length() > 1)) {
                    addressExt += (", " + address.getStateOrProvince());
                    addressMapValue += (" , " + address.getStateOrProvince());
                }

                if (address.getPostalCode() != null && (address.getPostalCode().length() > 1)) {
                    addressExt += (", " + address.getPostalCode());
                    addressMapValue += " " + address.getPostalCode();
                }
            }

            // The country is appended only if it is longer than one character; with formatted text
            // it is added only when the formatted string does not already contain it.
            if (address.getCountry() != null && (address.getCountry().length() > 1)) {
                String countryName = address.getCountry();

                if (addressFormatted == null) {
                    addressExt += ("\n" + countryName);
                } else {
                    int ccc = addressFormatted.indexOf(countryName);

                    if (ccc < 0) {
                        addressExt += ("\n" + countryName);
                    }
                }
            }

            // If the main text has at most one character, the trimmed extra lines replace it
            // instead of being appended after a line break.
            if ((addressExt.trim()).length() > 0) {
                if (addressValue.length() > 1) {
                    addressValue += ("\n" + addressExt.trim());
                } else {
                    addressValue = addressExt.trim();
                }

            }

            // A row is added only when the final text is longer than one character; otherwise the
            // inflated row is discarded and no separator is added.
            if (addressValue != null && addressValue.length() > 1) {
                valueView.setText(addressValue);
                pAddressContainer.addView(pAddressEntryWrapper);

                if (index < (addressDisplaySize - 1)) {
                    pAddressContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
                }

                ImageView image = (ImageView) pAddressEntryWrapper.getChildAt(2);
                image.setVisibility(View.INVISIBLE);

                // A final copy of the text lets the click listener capture it.
                final String completeAddress = addressValue;

                pAddressEntryWrapper.setClickable(true);
                pAddressEntryWrapper.setFocusable(true);
                pAddressEntryWrapper.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The map screen action defaults to the DubIntents entry and is replaced
                        // by a metaData entry under the same key. The intent is implicit, carrying
                        // the address and an empty "titleView".
                        String viewIntentString = DubIntents.getDubIntent("EmbeddedMapViewRootVC");
                        if (!metaData.isEmpty() && metaData.containsKey("EmbeddedMapViewRootVC")) {
                            viewIntentString = (String) metaData.get("EmbeddedMapViewRootVC");
                        }
                        final Intent viewIntent = new Intent();
                        viewIntent.setAction(viewIntentString);
                        viewIntent.putExtra("address", completeAddress);
                        viewIntent.putExtra("titleView", "");
                        startActivity(viewIntent);
                    }
                });

                pAddressContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Follows the same row pattern as phones, but keeps any value of one character or more and
     * labels a missing or empty type "email".
     */
    private void renderEmails(Emails.Item[] emails) {

        LinearLayout emailContainer = (LinearLayout) this.findViewById(R.id.emailContainer);
        emailContainer.removeAllViews();
        RelativeLayout emailEntryWrapper;

        int noOfEmails = emails.length;

        Emails.Item value;
        int emailsDisplaySize = emails.length;

        TextView label = (TextView) this.findViewById(R.id.emailtitle);
        label.setText("Emails");
        label.setVisibility(View.GONE);

        for (int index = 0; index < noOfEmails; index++) {
            value = emails[index];
            final String emailValue = value.getValue();

            if ((emailValue == null) || (emailValue.length() < 1)) continue;

            label.setVisibility(View.VISIBLE);

            emailEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_label_description_rounded_corner, null);

            TextView sectionLabel = (TextView) emailEntryWrapper.getChildAt(0);
            String emailLabel = value.getType();
            if (emailLabel == null || (emailLabel.length() < 1))
                emailLabel = "email";
            sectionLabel.setText(emailLabel);

            // The highlight position and group size use the full emails array, including entries
            // that the check above skips.
            ViewHighlightController.enableHighlight(emailEntryWrapper, index, emailsDisplaySize);

            TextView facultyNameView = (TextView) emailEntryWrapper.getChildAt(1);
            facultyNameView.setText(emailValue);

            emailContainer.addView(emailEntryWrapper);

            if (index < (emailsDisplaySize - 1)) {
                emailContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
            }
            ImageView image = (ImageView) emailEntryWrapper.getChildAt(2);
            image.setVisibility(View.INVISIBLE);

            emailEntryWrapper.setClickable(true);
            emailEntryWrapper.setFocusable(true);
            emailEntryWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI targets email apps. Wrapping the intent in a
                    // chooser lets the user pick one, and EXTRA_TEXT pre-fills the message body.
                    Intent callEmailApp = new Intent(android.content.Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + emailValue));
                    callEmailApp.putExtra(android.content.Intent.EXTRA_TEXT, "Send from My Android Device..");
                    startActivity(Intent.createChooser(callEmailApp, "Send Email...."));
                }
            });
            emailContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Either array may be null. Websites are listed first, then social profiles, in one container
     * under one heading. Highlight positions treat both as one group: with 2 websites and 3
     * profiles the websites take positions 0 and 1, the profiles 2 to 4, all out of 5.
     */
    private void renderSocialProfilesAndWebsites(SocialProfiles.Item[] socialProfiles, Urls.Item[] websites) {

        LinearLayout socialProfileContainer = (LinearLayout) this.findViewById(R.id.socialProfileContainer);
        //clear all contents in the wrapper
        socialProfileContainer.removeAllViews();

        RelativeLayout socialProfileEntryWrapper;

        TextView label = (TextView) this.findViewById(R.id.socialProfiletitle);
        label.setText("Social Profiles");
        label.setVisibility(View.GONE);

        int noOfSocialProfiles = 0;
        // Counts stay 0 for a null array, so the matching loop below does not run.
        int socialProfileDisplaySize = noOfSocialProfiles;
        if (socialProfiles != null) {
            noOfSocialProfiles = socialProfiles.length;
            socialProfileDisplaySize = noOfSocialProfiles;
        }
        int noOfWebsites = 0;
        int websitesDisplaySize = noOfWebsites;
        if (websites != null) {
            noOfWebsites = websites.length;
            websitesDisplaySize = noOfWebsites;
        }

        for (int index = 0; index < noOfWebsites; index++) {
            Urls.Item value = websites[index];
            String url = value.getValue();

            if (url == null || url.length() < 2) {
                continue;
            }

            label.setVisibility(View.VISIBLE);

            // This layout is read by view id rather than child position, unlike the phone, address
            // and email rows.
            socialProfileEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_socialprofile_im_layout, null);
            TextView valueView = (TextView) socialProfileEntryWrapper.findViewById(R.id.itemValue);

            ViewHighlightController.enableHighlight(socialProfileEntryWrapper, index, (websitesDisplaySize + socialProfileDisplaySize));

            valueView.setText(value.getValue());
            socialProfileContainer.addView(socialProfileEntryWrapper);

            // Separators between websites depend only on the website count; the separator between
            // the two groups is added separately below.
            if (index < (websitesDisplaySize - 1)) {
                socialProfileContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
            }
            socialProfileEntryWrapper.setFocusable(true);
            socialProfileEntryWrapper.setClickable(true);
            socialProfileEntryWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                }
            });
            socialProfileContainer.setVisibility(View.VISIBLE);
        }

        // A child count above zero means at least one website row was added, so a single separator
        // divides websites from profiles; when every website is skipped, no separator is added.
        if (socialProfiles != null && socialProfileContainer.getChildCount() > 0 && socialProfiles.length > 0) {
            socialProfileContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
        }
        for (int index = 0; index < noOfSocialProfiles; index++) {
            final SocialProfiles.Item value = socialProfiles[index];
            String socialProfile = value.getValue();

            if (socialProfile == null || (socialProfile.length() < 2))
                continue;

            label.setVisibility(View.VISIBLE);

            socialProfileEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_socialprofile_im_layout, null);

            // Offsets the index by the website count so profiles continue the combined highlight
            // sequence.
            ViewHighlightController.enableHighlight(socialProfileEntryWrapper, (index + websitesDisplaySize), (socialProfileDisplaySize + websitesDisplaySize));

            TextView valueView = (TextView) socialProfileEntryWrapper.findViewById(R.id.itemValue);
            valueView.setText(value.getValue());

            ImageView imageView = (ImageView) socialProfileEntryWrapper.findViewById(R.id.socialProfileImage);
            // Types are matched ignoring case against a fixed list of service names; an unmatched
            // type also keeps the layout's default image.
            if (value.getType() == null) {
                // Without a type the layout's default image is kept.
            } else if (value.getType().equalsIgnoreCase("twitter")) {
                imageView.setImageResource(R.drawable.icon_twitter);
            } else if (value.getType().equalsIgnoreCase("facebook")) {
                imageView.setImageResource(R.drawable.icon_facebook);
            } else if (value.getType().equalsIgnoreCase("LinkedIn")) {
                imageView.setImageResource(R.drawable.icon_linkedin);
            } else if (value.getType().equalsIgnoreCase("myspace")) {
                imageView.setImageResource(R.drawable.icon_myspace);
            } else if (value.getType().equalsIgnoreCase("youtube")) {
                imageView.setImageResource(R.drawable.icon_youtube);
            }

            else if (value.getType().equalsIgnoreCase("Brightkite")) {
                imageView.setImageResource(R.drawable.icon_brightkite);
            } else if (value.getType().equalsIgnoreCase("Del.icio.us")) {
                imageView.setImageResource(R.drawable.icon_delicious);
            } else if (value.getType().equalsIgnoreCase("Digg")) {
                imageView.setImageResource(R.drawable.icon_digg);
            } else if (value.getType().equalsIgnoreCase("FriendFeed")) {
                imageView.setImageResource(R.drawable.icon_friendfeed);
            } else if (value.getType().equalsIgnoreCase("Google Latitude")) {
                imageView.setImageResource(R.drawable.icon_googlelatitude);
            } else if (value.getType().equalsIgnoreCase("Loopt")) {
                imageView.setImageResource(R.drawable.icon_loopt);
            } else if (value.getType().equalsIgnoreCase("Flickr")) {
                imageView.setImageResource(R.drawable.icon_flickr);
            }

            // Profile rows always show their image, unlike the phone, address and email rows,
            // which hide it.
            imageView.setVisibility(View.VISIBLE);

            socialProfileContainer.addView(socialProfileEntryWrapper);

            if (index < (socialProfileDisplaySize - 1)) {
                socialProfileContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
            }
            socialProfileEntryWrapper.setFocusable(true);
            socialProfileEntryWrapper.setClickable(true);
            socialProfileEntryWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resolves the web screen action the same way as the map action, with metaData
                    // overriding DubIntents. The profile value is trimmed and passed as the "url"
                    // extra.
                    String webViewIntentString = DubIntents.getDubIntent("CustomWebViewRootVC");
                    if (!metaData.isEmpty() && metaData.containsKey("CustomWebViewRootVC")) {
                        webViewIntentString = (String) metaData.get("CustomWebViewRootVC");
                    }
                    Intent callWebView = new Intent();
                    callWebView.setAction(webViewIntentString);
                    callWebView.putExtra("url", value.getValue().trim());
                    startActivity(callWebView);
                }
            });
            socialProfileContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same pattern as the profile rows: values shorter than two characters are skipped,
     * and each row gets an icon chosen by its type.
     */
    private void renderIMS(InstantMessengers.Item[] instantMessengers) {

        LinearLayout iMContainer = (LinearLayout) this.findViewById(R.id.iMContainer);
        iMContainer.removeAllViews();
        RelativeLayout iMEntryWrapper;

        int noOfIMS = instantMessengers.length;

        InstantMessengers.Item value;

        int iMDisplaySize = noOfIMS;

        TextView label = (TextView) this.findViewById(R.id.imsProfiletitle);
        label.setText("IMS");
        label.setVisibility(View.GONE);

        for (int index = 0; index < noOfIMS; index++) {
            value = instantMessengers[index];
            String socialProfile = value.getValue();

            if (socialProfile == null || (socialProfile.length() < 2))
                continue;

            label.setVisibility(View.VISIBLE);

            iMEntryWrapper = (RelativeLayout) inflater.inflate(R.layout.profile_socialprofile_im_layout, null);

            ViewHighlightController.enableHighlight(iMEntryWrapper, index, iMDisplaySize);

            TextView valueView = (TextView) iMEntryWrapper.findViewById(R.id.itemValue);
            valueView.setText(value.getValue());

            ImageView imageView = (ImageView) iMEntryWrapper.findViewById(R.id.socialProfileImage);

            // Type names here include the "Im - " prefix and are matched ignoring case; an
            // unmatched type keeps the layout's default image.
            if (value.getType() == null) {
                // Without a type the layout's default image is kept.
            } else if (value.getType().equalsIgnoreCase("Im - AIM")) {
                imageView.setImageResource(R.drawable.icon_aim);
            } else if (value.getType().equalsIgnoreCase("Im - Google Talk")) {
                imageView.setImageResource(R.drawable.icon_googletalk);
            } else if (value.getType().equalsIgnoreCase("Im - ichat")) {
                imageView.setImageResource(R.drawable.icon_ichat);
            } else if (value.getType().equalsIgnoreCase("Im - ICQ")) {
                imageView.setImageResource(R.drawable.icon_icq);
            } else if (value.getType().equalsIgnoreCase("Im - MSN Messenger")) {
                imageView.setImageResource(R.drawable.icon_msn);
            } else if (value.getType().equalsIgnoreCase("Im - Skype")) {
                imageView.setImageResource(R.drawable.icon_skype);
            } else if (value.getType().equalsIgnoreCase("Im - Yahoo")) {
                imageView.setImageResource(R.drawable.icon_yahoo);
            } else if (value.getType().equalsIgnoreCase("Im - Jabber")) {
                imageView.setImageResource(R.drawable.icon_jabber);
            } else if (value.getType().equalsIgnoreCase("Im - QQ")) {
                imageView.setImageResource(R.drawable.icon_qq);
            } else if (value.getType().equalsIgnoreCase("Im - BB Messenger")) {
                imageView.setImageResource(R.drawable.icon_bbmessenger);
            } else if (value.getType().equalsIgnoreCase("Im - Other")) {
                imageView.setImageResource(R.drawable.iconother);
            }
            // Made visible even when no icon was set, so the layout's default image shows.
            imageView.setVisibility(View.VISIBLE);

            iMContainer.addView(iMEntryWrapper);

            if (index < (iMDisplaySize - 1)) {
                iMContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
            }
            iMEntryWrapper.setFocusable(true);
            iMEntryWrapper.setClickable(true);
            iMEntryWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            iMContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With null bytes the flipper shows child 1 and no image is set. The target size defaults to
     * 70 and can be set by the "image-scale-size" metaData string; a non-numeric value throws, and
     * the catch below logs it.
     */
    private void renderPhoto(final byte[] b) {
        try {

            ViewFlipper profileIconViewFlipper = (ViewFlipper) findViewById(R.id.contact_photo_container);
            if (b != null) {
                ImageView profileIconView = (ImageView) findViewById(R.id.contact_photo);

                int defaultScaleSize = 70;
                if (metaData.containsKey("image-scale-size")) {
                    String integerValue = (String) metaData.get("image-scale-size");
                    defaultScaleSize = Integer.parseInt(integerValue);
                }
                // Sizes above 70 scale the decoded bitmap so its longer side becomes the target: a
                // 200x100 image with size 140 uses factor 140.5/200 = 0.7025, giving about 140x70.
                if (defaultScaleSize > 70) {
                    Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    // A decode failure still switches the flipper to child 1, without setting an
                    // image.
                    if (imageBitmap == null) {
                        profileIconViewFlipper.setDisplayedChild(1);
                    } else {
                        int bmpWidth = imageBitmap.getWidth();
                        int bmpHeight = imageBitmap.getHeight();
                        float scaleWidth = 0.0f;
                        float scaleHeight = 0.0f;
                        float psize = defaultScaleSize * mGestureScaleThreshold + 0.5f;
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
                    // Sizes of 70 or less are scaled by AndroidUtils and then forced to an exact
                    // square of the target size, so the aspect ratio is not kept.
                    profileIconView.setImageBitmap(Bitmap.createScaledBitmap(AndroidUtils.getScaledBitmap(ApplicationContextManager.getInstance().getApplicationContext(), b, defaultScaleSize, defaultScaleSize), defaultScaleSize,
                            defaultScaleSize, false));
                }
                if (null != profileIconViewFlipper) {
                    profileIconViewFlipper.setDisplayedChild(1);
                }
            } else {
                profileIconViewFlipper.setDisplayedChild(1);
            }
        } catch (Exception e) {
            Log.e("ERROR", " DubProfileScreen : renderPhoto - Got exception - ");
            e.printStackTrace();
        }
    }

    /**
     * The listener gets a String when no picture is available and a byte array when it is; other
     * response types and the action code are ignored. Both handled cases post renderPhoto through
     * mHandler so the views change on that handler's thread.
     */
    private void makeProfilePhotoRequest(String cardId) {
        DubManager.getInstance().getDubProfilePicture(cardId, new IDubEventListener() {

            @Override
            public void handleResponse(final int action, final Object response) {
                if (response instanceof String) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            renderPhoto(null);
                        }
                    });
                    // The String response is logged as the error text, while the null render has
                    // already been queued.
                    Log.d("No Image found, error", (String) response);
                }else if(response instanceof byte[]){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            renderPhoto((byte[]) response);
                        }
                    });
                }
            }

        });
    }
}
