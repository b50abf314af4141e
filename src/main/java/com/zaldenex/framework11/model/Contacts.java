/*
 * Models contacts held in a JSON-backed model: a list under "contacts", a single record under
 * "entry", and addItem, which appends an Item's table to the "contacts" array. Each Item inherits
 * customer id getters from CommonItems.CustomerIds and reads fields by key, falling back to
 * alternate keys for first and last names. Nested collections such as addresses or custom fields
 * come from passing the Item itself to that collection's cast method.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Contacts extends JsonModel {
	
	public static Contacts cast(IModel m) {
		return m instanceof JsonModel ? new Contacts((JsonModel) m) : null;
	}
	
	public Contacts(JsonModel data) {
		super(data);
	}
	
	public Contacts() {
		super(new Hashtable());
	}
	
	public void addItem(Item item) {
		if (item != null) {
			// Null items are ignored; an added entry becomes readable through getChildren, which
			// reads the same "contacts" key.
			addToArray("contacts", item.getData());
		}
	}
	
	public Item[] getChildren() {
		// Empty array, not null, when data or the "contacts" array is missing.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("contacts");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					result[i] = new Item((Hashtable) items[i]);
				}
			}
		}
		return result;
	}
	
	public Item getChild() {
		// The cast picks the Hashtable constructor, since a bare null would be ambiguous between
		// the JsonModel and Hashtable overloads and would not compile; without an "entry" object
		// the result is an Item on a null table.
		Item result = new Item((Hashtable) null);
		Hashtable data = getData();
		if (data != null) {
			Object item = get("entry");
			if (item != null) {
				result = new Item((Hashtable) item);
			}
		}
		return result;
	}

	public static class Item extends CommonItems.CustomerIds {
		
		public Item(JsonModel data) {
			super(data);
		}
		
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item() {
			super(new Hashtable());
		}
		
		
		/**
		 * Writes under "displayName", the same key getDisplayName reads.
		 */
		public void setDisplayName(String name) {
			set("displayName", name);
		}
		
		public String getDisplayName() {
			String value = getString("displayName");
			return value;
		}
		
		public String getAddress() {
			String value = getString("address");
			return value;
		}
		
		public String getEmployerName() {
			String value = getString("employerName");
			return value;
		}
		
		public String getImageUrl() {
			String value = getString("imageURL");
			return value;
		}
		
		public boolean isMember() {
			return getBoolean("isMember");
		}
		
		public String getLastName() {
			String result = getString("lastName");
			// Falls back to "familyName" only when "lastName" is null, so an empty "lastName"
			// string is returned as is.
			if (result == null) result = getString("familyName");
			return result;
		}
		
		public String getFirstName() {
			String result = getString("firstName");
			// Same rule as getLastName: "givenName" is tried only when "firstName" is null.
			if (result == null) result = getString("givenName");
			return result;
		}
		
		public String getGivenName() {
			// Same value as getFirstName, including its "givenName" fallback.
			String value = getFirstName();
			return value;
		}
		
		public String getFamilyName() {
			// Same value as getLastName, including its "familyName" fallback.
			String value = getLastName();
			return value;
		}
		
		public String getPreferredName() {
			String value = getString("preferredName");
			return value;
		}
		
		public String getId() {
			String value = getString("id");
			return value;
		}
		
		public String getProfileUrl() {
			String value = getString("profileUrl");
			return value;
		}
		
		public String getCardId() {
			String value = getString("cardId");
			return value;
		}
		
		public String getContactId() {
			String value = getString("contactId");
			return value;
		}
		
		public Notes getNotes() {
			return Notes.cast(this);
		}
		
		public long getUpdatedDate() {
			return getDate("updatedDate");
		}
		
		public long getCreatedDate() {
			return getDate("createdDate");
		}
		
		public String getVersion() {
			String value = getString("version");
			return value;
		}

		public String getEmail() {
			String value = getString("email");
			return value;
		}
		
		public String getFax() {
			String value = getString("fax");
			return value;
		}
		
		public String getPhone() {
			String value = getString("phone");;
			return value;
		}
		
		public String getType() {
			String value = getString("type");
			return value;
		}
		
		public String[] getTags() {
			String[] result = getStringArray("tags");
			return result;
		}
		
		public Name getName() {
			Hashtable ht = getHashtable("name");
			// Null when the contact has no "name" table, so callers must check before use.
			Name result = ht == null ? null : new Name(ht);
			return result;
		}
		
		public ProfileInfo getProfileInfo() {
			Hashtable ht = getHashtable("profileInfo");
			// Null when there is no "profileInfo" table.
			ProfileInfo result = ht == null ? null : new ProfileInfo(ht);
			return result;
		}
		
		public Addresses getAddresses() {
			// Addresses.cast accepts any JsonModel, so this never returns null; the result's
			// getChildren reads this contact's own "addresses" array.
			return Addresses.cast(this);
		}
		
		public Photos getPhotos() {
			return Photos.cast(this);
		}
		
		public Urls getUrls() {
			return Urls.cast(this);
		}
		
		public Organizations getOrganizations() {
			return Organizations.cast(this);
		}
		
		public Phones getPhoneNumbers() {
			return Phones.cast(this);
		}
		
		public Emails getEmails() {
			return Emails.cast(this);
		}
		
		public InstantMessengers getIms() {
			return InstantMessengers.cast(this);
		}
		
		public Roles getRoles() {
			return Roles.cast(this);
		}
		
		public SocialProfiles getSocialProfiles() {
			return SocialProfiles.cast(this);
		}
		
		public String getPreferredCurrency() {
			String value = getString("preferredCurrency");
			return value;
		}

		public String getCCNumber() {
			String value = getString("ccNumber");
			return value;
		}
		
		public String getCCType() {
			String value = getString("ccType");
			return value;
		}
		
		public String getOrganizationId() {
			String value = getString("organizationId");
			return value;
		}
		
		public String getOrganizationUnitId() {
			String value = getString("organizationUnitId");
			return value;
		}
		
		public String getJobTitle() {
			String value = getString("jobTitle");
			return value;
		}
		
		public String getCredentials() {
			String value = getString("credentials");
			return value;
		}
		
		public CustomFields getCustomFields() {
			// CustomFields.cast accepts any JsonModel, so this never returns null; its items come
			// from this contact's "customfields" array.
			return CustomFields.cast(this);
		}
		
	}
	
}
