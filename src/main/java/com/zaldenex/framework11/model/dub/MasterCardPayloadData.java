/*
 * Reads card payload entries typed MasterCardPayloadData and turns them into contact models keyed
 * by card id. getChildren wraps each matching DTOCollection entry as an Item, and each Item is
 * cast into three views: CardSettings lists cards with a CardId and Name, PersonPhotos links card
 * id lists to photo maps, and WrapperGroups holds groups tagged by GroupType with a FieldIdList of
 * values. Every ForCardId lookup rescans all children from scratch and returns null for a null
 * cardId. Each also returns null, rather than an empty collection, when nothing matches.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.InstantMessengers;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.SocialProfiles;
import com.zaldenex.framework11.model.Urls;

import java.util.Hashtable;

public class MasterCardPayloadData extends DubModel {
	
	/**
	 * Constructor
	 */
	public MasterCardPayloadData() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public MasterCardPayloadData(JsonModel model) {
		super(model);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static MasterCardPayloadData cast(IModel model) {
		MasterCardPayloadData mcpd = null;
		if (model instanceof JsonModel) {
			mcpd = new MasterCardPayloadData((JsonModel)model);
		}
		return mcpd;
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Get children
	 * @return
	 */
	public Item[] getChildren() {
		// Never null: the array is empty when no entry is typed MasterCardPayloadData, since the
		// base lookup always returns an array.
		Item[] children = new Item[0];
		JsonModel[] childs = getChildren(DTO_TYPE);
		if (childs != null) {
			children = new Item[childs.length];
			for (int i = 0; i < childs.length; i++) {
				children[i] = new Item(childs[i]);
			}
			childs = null;
		}
		return children;
	}
	
	/**
	 * Appends C.SERVICE_TAG to the Tags array before the parent serializes, so the tag reaches the
	 * output only when it is non-null. addToArray is called again on every call.
	 */
	public String toJson() {
		if (C.SERVICE_TAG != null) {
			addToArray("Tags", C.SERVICE_TAG);
		}
		return super.toJson();
	}
	
	/**
	 * Get CardIds available
	 * @return
	 */
	public String[] getCardIds() {
		// Concatenates the CardId of every CardSettings item across all children, growing the
		// array once per child. Example: children with 2 and 3 items give base 0 and then base 2,
		// ending with 5 ids. The result stays null if no child has CardSettings, while a
		// CardSettings with no items still turns null into an empty array.
		String[] ids = null;
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			CardSettings cs = children[i].getCardSettings();
			if (cs != null) {
				CardSettings.Item[] csitems = cs.getChildren();
				int base = (ids == null) ? 0 : ids.length;
				String[] grown = new String[base + csitems.length];
				if (ids != null) {
					System.arraycopy(ids, 0, grown, 0, base);
				}
				ids = grown;
				for (int j = 0; j < csitems.length; j++) {
					ids[base + j] = csitems[j].getString("CardId");
				}
			}
		}
		return ids;
	}
	
	/**
	 * Get the CardName for a specified CardId
	 * @param cardId
	 * @return
	 */
	public String getCardNameForCardId(String cardId) {
		// Returns the Name of the first item whose CardId equals cardId. The inner break ends the
		// search within that child, and the outer condition stops further children once a non-null
		// name is found, so a match with a null Name lets the search continue.
		String name = null;
		if (cardId == null) {
			return name;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length && name == null; i++) {
			CardSettings cs = children[i].getCardSettings();
			if (cs != null) {
				CardSettings.Item[] csitems = cs.getChildren();
				for (int j = 0; j < csitems.length; j++) {
					if (cardId.equals(csitems[j].getString("CardId"))) {
						name = csitems[j].getString("Name");
						break;
					}
				}
			}
		}
		return name;
	}
	
	/**
	 * Get photos for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Photos getPhotosForCardId(String cardId) {
		// Collects photos from every PersonPhotos item whose CardIdList contains cardId, mapping
		// each PhotoMap entry's ProfileName to type and Url to value. The id loop does not stop at
		// a match, so a card id listed twice adds the same photos twice.
		Photos photos = null;
		if (cardId == null) {
			return photos;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			PersonPhotos pps = children[i].getPersonPhotos();
			if (pps != null) {
				PersonPhotos.Item[] ppsitems = pps.getChildren();
				for (int j = 0; j < ppsitems.length; j++) {
					String[] ids = ppsitems[j].getCardIdList();
					if (ids != null) {
						for (int k = 0; k < ids.length; k++) {		
							if (cardId.equals(ids[k])) {
								PhotoMap pm = ppsitems[j].getPhotoMap();
								if (pm != null) {
									PhotoMap.Item[] pmitems = pm.getChildren();
									for (int l = 0; l < pmitems.length; l++) {
										Photos.Item item = new Photos.Item();
										item.set("type", pmitems[l].getString("ProfileName"));
										item.set("value", pmitems[l].getString("Url"));
										// Photos is created on the first mapped entry, so a
										// matching card whose PhotoMap is empty or missing still
										// yields null.
										if (photos == null) {
											photos = new Photos();
										}
										photos.addItem(item);
									}
								}
							}
						}
					}
				}
			}
		}
		return photos;
	}

	/**
	 * Get name for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Name getPersonNameForCardId(String cardId) {
		// Takes the first PersonName group for the card that has a FieldIdList and builds Name
		// from NamePrefix, FirstName and LastName. Groups with no FieldIdList are skipped.
		Name name = null;
		if (cardId == null) {
			return name;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length && name == null; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					// isForCardId decides whether a group belongs to the card, and GroupType must
					// equal PersonName exactly, case included.
					if (wgitems[j].isForCardId(cardId) && "PersonName".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							name = new Name(fil.getString("NamePrefix"), fil.getString("FirstName"), fil.getString("LastName"));
							break;
						}
					}
				}
			}
		}
		return name;
	}
	
	/**
	 * Get emails for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Emails getEmailsForCardId(String cardId) {
		// Unlike the name lookup, this keeps every matching Email group across all children,
		// mapping EmailType to type and Email to value. The collection is created on the first
		// match.
		Emails emails = null;
		if (cardId == null) {
			return emails;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "Email".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							Emails.Item item = new Emails.Item();
							item.set("type", fil.getString("EmailType"));
							item.set("value", fil.getString("Email"));
							if (emails == null) {
								emails = new Emails();
							}
							emails.addItem(item);
						}
					}
				}
			}
		}
		return emails;
	}
	
	/**
	 * Get social profiles for a specified CardId
	 * @param cardId
	 * @return
	 */
	public SocialProfiles getSocialProfilesForCardId(String cardId) {
		// Matches SocialProfile groups, with CardContext becoming the type and URL the value.
		SocialProfiles profiles = null;
		if (cardId == null) {
			return profiles;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "SocialProfile".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							SocialProfiles.Item item = new SocialProfiles.Item();
							item.set("type", fil.getString("CardContext"));
							item.set("value", fil.getString("URL"));
							if (profiles == null) {
								profiles = new SocialProfiles();
							}
							profiles.addItem(item);
						}
					}
				}
			}
		}
		return profiles;
	}
	
	/**
	 * Get urls for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Urls getUrlsForCardId(String cardId) {
		// Matches Website groups, with URLName as the type and URL as the value.
		Urls urls = null;
		if (cardId == null) {
			return urls;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "Website".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							Urls.Item item = new Urls.Item();
							item.set("type", fil.getString("URLName"));
							item.set("value", fil.getString("URL"));
							if (urls == null) {
								urls = new Urls();
							}
							urls.addItem(item);
						}
					}
				}
			}
		}
		return urls;
	}
	
	/**
	 * Get instant messenger accounts for a specified CardId
	 * @param cardId
	 * @return
	 */
	public InstantMessengers getInstantMessengersForCardId(String cardId) {
		// Matches IM groups and reads the same CardContext and URL keys as the social profile
		// lookup.
		InstantMessengers ims = null;
		if (cardId == null) {
			return ims;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "IM".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							InstantMessengers.Item item = new InstantMessengers.Item();
							item.set("type", fil.getString("CardContext"));
							item.set("value", fil.getString("URL"));
							if (ims == null) {
								ims = new InstantMessengers();
							}
							ims.addItem(item);
						}
					}
				}
			}
		}
		return ims;
	}

	/**
	 * Get phones for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Phones getPhonesForCardId(String cardId) {
		// Matches Phone groups, and PhoneNumberType becomes the type.
		Phones phones = null;
		if (cardId == null) {
			return phones;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "Phone".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							Phones.Item item = new Phones.Item();
							// A missing extension adds nothing, while a present one is appended
							// after a space and x. Example: PhoneNumber 1234 with PhoneExtension
							// 56 gives the value 1234 x56.
							String x = fil.getString("PhoneExtension");
							if (x == null) {
								x = "";
							}
							else {
								x = " x" + x;
							}
							item.set("type", fil.getString("PhoneNumberType"));
							item.set("value", fil.getString("PhoneNumber") + x);
							if (phones == null) {
								phones = new Phones();
							}
							phones.addItem(item);
						}
					}
				}
			}
		}
		return phones;
	}	
	
	/**
	 * Get organizations for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Organizations getOrganizationsForCardId(String cardId) {
		// Matches TitleCompany groups, mapping JobTitle to title and Organization to name instead
		// of the type and value pair used elsewhere.
		Organizations organizations = null;
		if (cardId == null) {
			return organizations;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "TitleCompany".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							Organizations.Item item = new Organizations.Item();
							item.set("title", fil.getString("JobTitle"));
							item.set("name", fil.getString("Organization"));
							if (organizations == null) {
								organizations = new Organizations();
							}
							organizations.addItem(item);
						}
					}
				}
			}
		}
		return organizations;
	}	
	
	/**
	 * Get address' for a specified CardId
	 * @param cardId
	 * @return
	 */
	public Addresses getAddressesForCardId(String cardId) {
		// Matches Address groups and copies seven address fields, renaming the keys to lower-case
		// ones such as city from CityName.
		Addresses addresses = null;
		if (cardId == null) {
			return addresses;
		}
		Item[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			WrapperGroups wrappergroups = children[i].getWrapperGroups();
			if (wrappergroups != null) {
				WrapperGroups.Item[] wgitems = wrappergroups.getChildren();
				for (int j = 0; j < wgitems.length; j++) {
					if (wgitems[j].isForCardId(cardId) && "Address".equals(wgitems[j].getString("GroupType"))) {
						FieldIdList fil = wgitems[j].getFieldIdList();
						if (fil != null) {
							Addresses.Item item = new Addresses.Item();
							item.set("address1", fil.getString("Address1"));
							item.set("address2", fil.getString("Address2"));
							item.set("city", fil.getString("CityName"));
							item.set("stateorprovince", fil.getString("StateOrProvince"));
							item.set("postalcode", fil.getString("PostalCode"));
							item.set("countryname", fil.getString("CountryName"));
							item.set("type", fil.getString("AddressType"));
							if (addresses == null) {
								addresses = new Addresses();
							}
							addresses.addItem(item);
						}
					}
				}
			}
		}
		return addresses;
	}	
	
	
	/**
	 * Whole card payload
	 */
	public static class Item extends JsonModel {
		
		/**
		 * Constructor
		 */
		public Item(JsonModel model) {
			super(model);
		}
		
		/**
		 * Each view is a new cast of this same item, so all three read the payload's own keys.
		 * Callers treat a null result as absent.
		 */
		public CardSettings getCardSettings() {
			return CardSettings.cast(this);
		}
		
		public PersonPhotos getPersonPhotos() {
			return PersonPhotos.cast(this);
		}
		
		public WrapperGroups getWrapperGroups() {
			return WrapperGroups.cast(this);
		}
	}
	
	/**
	 * This label is matched against DTOType when getChildren filters the collection.
	 */
	private static String DTO_TYPE = "MasterCardPayloadData";

}
