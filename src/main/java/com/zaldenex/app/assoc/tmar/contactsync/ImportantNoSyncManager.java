/*
 * Writes one contact into the device contacts provider as a single batch: a sync method queues an
 * empty raw-contact insert, then per-field helpers queue data-row inserts that point back to it,
 * and then the batch is executed. Each helper fills the one static ContentValues, and addInsertOp
 * turns it into a Data insert whose RAW_CONTACT_ID refers back to the raw contact by batch index.
 * The batch, the builder and the back-reference index are static and shared across calls. The two
 * sync methods are synchronized on the class, so their queue-and-execute sequences do not
 * interleave with each other. A separate method deletes a raw contact by id.
 */
package com.zaldenex.app.assoc.tmar.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.util.U;

import java.util.Hashtable;

/**
 * ImportantNoSyncManager for Adding a Contacts
 */
public class ImportantNoSyncManager {

    /**
     * Batch index of the raw-contact insert that all data rows of the current contact reference;
     * each sync method sets it before queuing that insert.
     */
    private static int backReference;
    /**
     * Reused scratch values: each helper clears it before filling it, so its contents describe
     * only the row about to be queued.
     */
    private static final ContentValues contentValues = new ContentValues();

    /**
     * Last builder created; each new insert reassigns it.
     */
    private static ContentProviderOperation.Builder builder;

    /**
     * Created lazily on the first sync call with that call's resolver and reused afterwards;
     * execute empties it after each contact.
     */
    private static ContactBatchOperations batchOperation;

    private ImportantNoSyncManager() {
    }

    /**
     * 
     * @param context
     * @param card Contact details
     * @param ppicPhoto Picture of the contact
     * @return Uri of the raw contact created, or null if the batch failed
     */
    synchronized public static Uri syncImportantNumber(Context context, Directory.Item card, byte[] ppicPhoto) {

        ContentResolver resolver = context.getContentResolver();

        if (batchOperation == null) {
            batchOperation = new ContactBatchOperations(context, resolver);
        }

        /*
         * Makes the ContentValues empty
         */
        contentValues.clear();

        // The batch is empty after a previous execute, so this is normally 0: the raw contact goes
        // in at index 0, and data rows at 1, 2 and so on reference result 0.
        backReference = batchOperation.size();
        builder = newInsertCpo(ContactsContract.RawContacts.CONTENT_URI);
        // contentValues was just cleared, so the raw contact is inserted with no columns of its
        // own; all contact data goes into the Data rows queued next.
        builder.withValues(contentValues);
        batchOperation.add(builder.build());

        addCard(context, card, ppicPhoto, batchOperation);

        // cpr[0] holds the raw contact's URI because its insert was queued first; the result is
        // null when applyBatch failed.
        ContentProviderResult[] cpr = batchOperation.execute();
        Uri contactUri = (cpr == null ? null : cpr[0].uri);

        return contactUri;

    }

    /**
     * 
     * @param context
     * @param card Contact details
     * @param ppicPhoto Picture of the contact
     * @param batchOperation
     */
    private static void addCard(Context context, Directory.Item card, byte[] ppicPhoto, ContactBatchOperations batchOperation) {
        // Queues data rows for a directory card in this order: name, organization/title, emails,
        // phones, addresses, website, photo.
        String formattedName = card.getFormattedName();

        if (formattedName != null) {
            addName(formattedName);
        }

        // Add the orgname as key value type
        final String defaultJobTitleKey_TITLE = "TITLE";
        final String defaultJobTitleKey_title = "title";

        // The title is looked up under TITLE first and under lowercase title only when that is
        // empty; for example, TITLE missing and title = Manager gives Manager.
        String defaultJobTitleValue = card.getString(defaultJobTitleKey_TITLE);
        if (U.isEmpty(defaultJobTitleValue)) {
            defaultJobTitleValue = card.getString(defaultJobTitleKey_title);
        }
        // createOrgObj returns null when both org name and title are null, and then no
        // organization row is queued.
        Organizations.Item organization = createOrgObj(card.getOrg(), defaultJobTitleValue);
        if (organization != null) {
            addOrganization(organization, null);
        }

        Emails emails = card.getEmails();
        if (emails != null && card.getEmails().getChildren().length != 0) {
            Emails.Item[] itemEmail = card.getEmails().getChildren();
            for (int i = 0; i < itemEmail.length; i++) {
                Emails.Item email = itemEmail[i];
                addEmail(email);
            }
        }

        Phones phones = card.getPhones();
        // An absent or empty list queues nothing; each child becomes its own Data row.
        if (phones != null && phones.getChildren().length != 0) {
            Phones.Item[] itemPhone = phones.getChildren();
            for (int i = 0; i < itemPhone.length; i++) {
                Phones.Item phone = itemPhone[i];
                addPhone(phone);
            }
        }

        Addresses addresses = card.getAddresses();
        if (addresses != null && addresses.getChildren().length != 0) {
            Addresses.Item[] itemAddress = addresses.getChildren();
            for (int i = 0; i < itemAddress.length; i++) {
                addAddress(itemAddress[i]);
            }
        }

        final String website = card.getUrl();
        if (!AndroidUtils.isEmpty(website)) {
            addWebsite(website);
        }

        // addPhoto itself skips a null photo, so no check is needed here.
        addPhoto(ppicPhoto);
    }

    /**
     * To sync Directory with Native Directory
     * 
     * @param context
     * @param directoryItem
     * @param binaryPhoto
     * @return Uri: URL of the contact created on the native directory with the
     *         data of the Contact passed
     */
    synchronized public static Uri syncDirectory(Context context, Contacts.Item directoryItem, byte[] binaryPhoto) {

        ContentResolver resolver = context.getContentResolver();
        if (batchOperation == null) {
            batchOperation = new ContactBatchOperations(context, resolver);
        }

        /*
         * Makes the ContentValues empty
         */
        contentValues.clear();

        backReference = batchOperation.size();
        builder = newInsertCpo(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValues(contentValues);

        batchOperation.add(builder.build());

        addDirectory(context, directoryItem, binaryPhoto, batchOperation);

        ContentProviderResult[] cpr = batchOperation.execute();
        Uri contactUri = (cpr == null ? null : cpr[0].uri);

        return contactUri;

    }

    /**
     * Works like addCard but reads a Contacts.Item, with single-string fallbacks for name, email
     * and phone when the structured values are absent.
     */
    private static void addDirectory(Context context, Contacts.Item directory, byte[] photo, ContactBatchOperations batchOperation) {
        Name name = directory.getName();
        String dirName = directory.getString("name");
        // Name precedence is the structured Name, then the display name, then the plain name
        // string; for example, no Name and an empty display name falls through to name.
        if (name != null) {
            addName(name);
        } else if (!AndroidUtils.isEmpty(directory.getDisplayName())) {
            addName(directory.getDisplayName());
        } else if (dirName != null) {
            addName(dirName);
        }

        Organizations organizations = directory.getOrganizations();
        String orgTitle = directory.getJobTitle();
        // The contact-level job title is passed with each organization and is used only for those
        // whose own title is empty.
        if (organizations != null && organizations.getChildren().length > 0) {
            Organizations.Item[] organizationsItem = organizations.getChildren();
            for (int i = 0; i < organizationsItem.length; i++) {
                Organizations.Item organization = organizationsItem[i];
                addOrganization(organization, orgTitle);
            }

        } else {
            // All organization info is null so we have to send null in order to
            // add the job title
            addOrganization(null, orgTitle);
        }

        Emails emails = directory.getEmails();
        String email = directory.getString("email");
        // The plain email string is used only when there is no non-empty email list.
        if (emails != null && directory.getEmails().getChildren().length != 0) {
            Emails.Item[] itemEmail = directory.getEmails().getChildren();
            for (int i = 0; i < itemEmail.length; i++) {
                Emails.Item mEmailsItem = itemEmail[i];
                addEmail(mEmailsItem);
            }
        } else if (email != null) {
            addEmail(email);
        }
        Phones phones = directory.getPhoneNumbers();
        String phone = directory.getString("phone");
        if (phones != null && phones.getChildren().length != 0) {
            Phones.Item[] phonesItem = phones.getChildren();
            for (int i = 0; i < phonesItem.length; i++) {
                Phones.Item mPhonesItem = phonesItem[i];
                addPhone(mPhonesItem);
            }
        } else if (phone != null) {
            addPhone(phone);
        }

        Addresses addresses = directory.getAddresses();
        if (addresses != null && addresses.getChildren().length != 0) {
            Addresses.Item[] addressItem = addresses.getChildren();
            for (int i = 0; i < addressItem.length; i++) {
                Addresses.Item mAddressItem = addressItem[i];
                addAddress(mAddressItem);
            }
        }

        // Check if photo bytes are there
        if (photo != null) {
            addPhoto(photo);
        }

        Urls urls = directory.getUrls();

        if (urls != null && urls.getChildren().length != 0) {
            Urls.Item[] urlItem = urls.getChildren();
            for (int i = 0; i < urlItem.length; i++) {
                Urls.Item mUrlsItem = urlItem[i];
                // Empty URL values are skipped here, and addWebsite would also skip them.
                if (!AndroidUtils.isEmpty(mUrlsItem.getValue())) {
                   
                    addWebsite(mUrlsItem.getValue());
                }

            }
        }

    }

    /**
     * To add a Website name
     * 
     * @param value
     */
    public static void addWebsite(String value) {
        // Like the other helpers, it clears the shared values first and queues a row only when
        // there is something to write.
        contentValues.clear();
        if (TextUtils.isEmpty(value) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Website.URL, value);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);

            addInsertOp();
        }

    }

    /**
     * To add contact name
     * 
     * @param displayname
     */
    public static void addName(String displayname) {
        contentValues.clear();
        // The whole display name goes into the given-name column; it is not split into first and
        // last.
        if (TextUtils.isEmpty(displayname) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayname);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }
        // Only non-empty input adds values, so an empty or null name queues nothing.
        if (contentValues.size() > 0) {
            addInsertOp();
        }
    }

    /**
     * Add contact name
     * 
     * @param name Name object
     */
    public static void addName(Name name) {
        contentValues.clear();
        // name must be non-null; empty parts are left out of the row.
        if (TextUtils.isEmpty(name.getFirst()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.getFirst());
        }
        if (TextUtils.isEmpty(name.getLast()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.getLast());
        }
        if (TextUtils.isEmpty(name.getPrefix()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, name.getPrefix());
        }
        // MIMETYPE is put unconditionally, so the size check below always passes and a
        // StructuredName row is queued even when first, last and prefix are all empty.
        contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        if (contentValues.size() > 0) {
            addInsertOp();
        }
    }

    /**
     * Add the bytes recieved as photo bytes
     * 
     * @param ppicPhoto
     */
    public static void addPhoto(byte[] ppicPhoto) {
        contentValues.clear();
        if (null != ppicPhoto) {
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            contentValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, ppicPhoto);

            addInsertOp();
        }
    }

    /**
     * Add Emails
     * 
     * @param email
     */
    public static void addEmail(Emails.Item email) {
        contentValues.clear();
        if (TextUtils.isEmpty(email.getValue()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Email.DATA, email.getValue());
            // Type words are matched ignoring case; any other value, including null, leaves the
            // TYPE column unset.
            String typevalue = email.getType();
            if ("other".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            } else if ("home".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            } else if ("work".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            }

            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

            addInsertOp();
        }
    }

    /**
     * Plain-string variant: it stores only the address, with no type.
     */
    public static void addEmail(String email) {
        contentValues.clear();
        if (TextUtils.isEmpty(email) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Email.DATA, email);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

            addInsertOp();
        }
    }

    /**
     * Add Phone
     * 
     * @param phone
     */
    public static void addPhone(Phones.Item phone) {
        contentValues.clear();
        if (TextUtils.isEmpty(phone.getValue()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getValue());
            String typevalue = phone.getType();
            // DATA2 and DATA3 are the provider columns that hold a phone's type and label.
            if ("other".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            } else if ("home".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            } else if ("work".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            } else if ("pager".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
            } else if ("mobile".equalsIgnoreCase(typevalue) || "cell".equalsIgnoreCase(typevalue)) {
                contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            } else {
                // Unknown types become a custom type with the text as its label; for example, fax
                // gives TYPE_CUSTOM with label fax, and a null type gives TYPE_CUSTOM with a null
                // label.
                contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                contentValues.put(ContactsContract.Data.DATA3, typevalue);
            }

            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            addInsertOp();
        }
    }

    /**
     * Add Phone
     * 
     * @param phone
     */
    public static void addPhone(String phone) {
        contentValues.clear();
        if (TextUtils.isEmpty(phone) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);

            // With no type word available, a phone from a plain string is always stored as other.
            contentValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            addInsertOp();
        }
    }

    /**
     * Creates an organization object from the name and title
     * 
     * @param name Name of the organization
     * @param value Job title
     * @return the organization, or null if both are null
     */
    public static Organizations.Item createOrgObj(String name, String value) {

        // The map holds only the non-null inputs, under the keys name and title; an empty map
        // means there is nothing to build.
        Organizations.Item organization = null;
        Hashtable htOrg = new Hashtable();

        if (null != name) {
            htOrg.put("name", name);

        }
        if (null != value) {
            htOrg.put("title", value);
        }

        if (!htOrg.isEmpty()) {
            // For example, name null and title Manager gives an item built from {title=Manager}.
            organization = new Organizations.Item(htOrg);

        }

        return organization;
    }

    /**
     * Add Organization Information of the contact
     * 
     * @param organization Object of Organization Type
     * @param orgTitile Job title used when the organization has none
     */
    public static void addOrganization(Organizations.Item organization, String orgTitile) {
        // Company comes only from the organization. The title comes from the organization when it
        // has one, else from orgTitile; for example, a named organization with no title and
        // orgTitile Manager gives one row with both columns.
        contentValues.clear();
        if (organization != null && TextUtils.isEmpty(organization.getName()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, organization.getName());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        }

        if (organization != null && TextUtils.isEmpty(organization.getTitle()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, organization.getTitle());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        } else if (!TextUtils.isEmpty(orgTitile)) {
            contentValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, orgTitile);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        }

        // With no organization name and no title from either source, nothing is queued.
        if (contentValues.size() > 0) {
            addInsertOp();
        }

    }

    /**
     * Adding address information
     * 
     * @param address Object of type Address
     */
    public static void addAddress(Addresses.Item address) {
        contentValues.clear();
        // MIMETYPE is put before any field, so the size check below always passes and a postal row
        // is queued even when every address field is empty; the later MIMETYPE puts only overwrite
        // the same value.
        contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        if (TextUtils.isEmpty(address.getCity()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }

        if (TextUtils.isEmpty(address.getAddress1()) == false) {
            // Address1 goes to the formatted-address column, not to street.
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getAddress1());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }

        if (TextUtils.isEmpty(address.getCountry()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }

        if (TextUtils.isEmpty(address.getPostalCode()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }
        // Street comes from getStreetAddress and falls back to getAddress3 only when that is
        // empty.
        if (!TextUtils.isEmpty(address.getStreetAddress())) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        } else if (!TextUtils.isEmpty(address.getAddress3())) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getAddress3());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }

        if (TextUtils.isEmpty(address.getStateOrProvince()) == false) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getStateOrProvince());
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }

        if (TextUtils.isEmpty(address.getType()) == false) {
            if ("home".equalsIgnoreCase(address.getType())) {
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
            } else if ("work".equalsIgnoreCase(address.getType())) {
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            } else if ("other".equalsIgnoreCase(address.getType())) {
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            } else {
                // Any other type word becomes a custom type with the word as its label, as for
                // phones.
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, address.getType());
            }
        }
        if (contentValues.size() > 0) {
            addInsertOp();
        }
    }

    /**
     * Create Insert Operation Build for the Contact Content Provider
     */
    private static void addInsertOp() {

        // Reads the shared backReference and batchOperation, so it works only after a sync method
        // has set both for the current contact.
        builder = newInsertCpo(ContactsContract.Data.CONTENT_URI);
        // At execute time the provider replaces this back reference with the id from the result at
        // index backReference, which is the raw contact queued first.
        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        builder.withValues(contentValues);
        batchOperation.add(builder.build());
    }

    /**
     * Provides Builder to create a Insert Content Provider
     * 
     * @param uri
     * @return the insert builder for the given uri
     */
    public static ContentProviderOperation.Builder newInsertCpo(Uri uri) {
        return ContentProviderOperation.newInsert(uri);
    }

    /**
     * To delete the Contact from Raw Contact
     * 
     * @param context
     * @param raw_contactId
     */
    public static void deleteContact(Context context, double raw_contactId) {

        Uri uri = ContactsContract.RawContacts.CONTENT_URI;

        // Flagging the call as coming from a sync adapter makes the provider remove the raw
        // contact outright instead of only marking it as deleted.
        String newUriString = uri.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true";
        uri = Uri.parse(newUriString);
        // The delete runs at once, outside any batch, and its count of deleted rows is not used.
        context.getContentResolver().delete(uri, ContactsContract.RawContacts._ID + "=?", new String[] { String.valueOf(raw_contactId) });
    }

}
