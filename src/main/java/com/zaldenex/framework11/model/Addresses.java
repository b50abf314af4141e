/*
 * Turns the "addresses" array of a JSON-backed model into typed address entries, and can build
 * that array too. addItem appends an entry's table under "addresses", and getChildren reads the
 * same key back, wrapping each element as an Item. Each Item reads fields by key and tries an
 * alternate key when the first gives null, and getFormatted falls back to assembling multi-line
 * text from the parts.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.U;

import java.util.Hashtable;

public class Addresses extends JsonModel {

	public static Addresses cast(IModel m) {
		// Any JsonModel passes, whatever keys it holds; anything else, including null, yields
		// null.
		return m instanceof JsonModel ? new Addresses((JsonModel) m) : null;
	}

	public Addresses(JsonModel model) {
		super(model);
	}
	
	public Addresses() {
		super(new Hashtable());
	}
	
	public void addItem(Item item) {
		if (item != null) {
			addToArray("addresses", item.getData());
		}
	}
	
	public Item[] getChildren() {
		// Stays an empty array, not null, when there is no data or no "addresses" array, so
		// callers can loop without checks.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("addresses");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					// Each element must be a Hashtable, or this cast throws ClassCastException.
					result[i] = new Item((Hashtable) items[i]);
				}
			}
		}
		return result;
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item() {
			super(new Hashtable());
		}
		
		public Geo getGeo() {
			Hashtable geoHt = getHashtable("geo");
			Geo geo = geoHt == null ? null : new Geo(geoHt);
			return geo;
		}
		
		public String getAddress1() {
			return getString("address1");
		}
		
		public String getAddress2() {
			return getString("address2");
		}
		
		public String getAddress3() {
			return getString("address3");
		}
		
		public String getFormatted() {
			String value = getString("formatted");
			// A stored "formatted" value wins even if the separate fields disagree with it.
			if (value == null) value = formatAddress();
			return value;
		}
		
		public String getStreetAddress() {
			String streetAddress = getString("streetAddress");
			return streetAddress;
		}
		
		public String getCity() {
			String value = getString("city");
			if (value == null) value = getString("locality");
			return value;
		}
		
		public String getCountry() {
			String value = getString("countryname");
			if (value == null) value = getString("country");
			return value;
		}
		
		public String getPostalCode() {
			String value = getString("postalcode");
			if (value == null) value = getString("postalCode");
			return value;
		}
		
		public String getStateOrProvince() {
			String value = getString("stateorprovince");
			if (value == null) value = getString("region");
			return value;
		}
		
		public String getType() {
			String value = getString("type");
			return value;
		}
		
		public boolean canEdit() {
			boolean value = getBoolean("canEdit");
			return value;
		}
		
		private String formatAddress() {
			String line1 = getStreetAddress();
			// streetAddress takes precedence; address1 to address3 are used only when it is empty.
			if (U.isEmpty(line1)) {
				String address1 = getAddress1();
				String address2 = getAddress2();
				String address3 = getAddress3();
				address1 = U.isEmpty(address1) ? "" : address1 + "\n";
				address2 = U.isEmpty(address2) ? "" : address2 + "\n";
				address3 = U.isEmpty(address3) ? "" : address3;
				line1 = address1 + address2 + address3;
				// Only one trailing newline is dropped: address1 "1 Main", address2 "Apt 2" and an
				// empty address3 give "1 Main\nApt 2\n", trimmed to "1 Main\nApt 2".
				if (line1.endsWith("\n")) line1 = line1.substring(0, line1.length() - 1);
			}
			String city = getCity();
			String state = getStateOrProvince();
			String zip = getPostalCode();
			String country = getCountry();
			city = U.isEmpty(city) ? "" : city + " ";
			state = U.isEmpty(state) ? "" : state + " ";
			zip = U.isEmpty(zip) ? "" : zip;
			country = U.isEmpty(country) ? "" : "\n" + country;
			// Example: line1 "1 Main", city "Springfield", state "IL", zip "62701", country "US"
			// gives "1 Main\nSpringfield IL 62701\nUS"; with country empty no last line is added.
			String result = line1 + "\n" + city + state + zip + country;
			return result;
		}
	}
}
