/*
 * Fetches the contact list through a PubSub request and hands it to a listener grouped into
 * sections by last name. getContactsGroups reads the "FriendsModule" config for a URL, raises a
 * fetch tagged with a random tracker, and its anonymous handler picks out the matching FETCHED
 * reply. The handler then fills objectGroups and passes it through getContactsBySection, which
 * calls getContactsSection to find an existing section for each contact. A missing URL or a thrown
 * exception is reported to the listener as 1001 with null.
 */
package com.zaldenex.app.assoc.manager;

import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.model.Module;
import com.zaldenex.app.assoc.tmar.model.ContactsSection;
import com.zaldenex.app.assoc.tmar.model.ContactsSectionDataGroup;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ContactManager {
	/**
	 * Items from the latest reply; cleared at the start of each call and filled only when the
	 * reply arrives, so getContacts can return an empty vector in between.
	 */
	private Vector<Contacts.Item> objectGroups;

	private static PubSub mPubSub;
	/**
	 * Static and read at reply time, so a newer call overwrites it and the older call's reply no
	 * longer matches in handle.
	 */
	private static int mTracker;

	public synchronized void getContactsGroups(boolean forceUpdate, final IDubEventListener listener) {

		try {
			boolean pubNeedRegister = true;

			if(objectGroups == null) {
				objectGroups = new Vector<Contacts.Item>();
			} else {
				objectGroups.clear();
			}
			final Module contactsModule = getContactsModule();

			// Make a new tracker each time
			Random typeGenerator = new Random();

			mPubSub = new PubSub() {
				@Override
				protected void handle( int action, int type, Response resp )
				{
					// Compares with the current static tracker, not a value captured when this
					// handler was created.
					if (action == C.ACTION_FETCHED && type == mTracker) {
						// Unregistering here limits the handler to one reply.
						unregister(C.ACTION_FETCHED);

						// Either the error flag or any error text counts as a failure and yields
						// null.
						if(resp.isError() || resp.getErrorText() != null) {
							listener.handleResponse(action, null);
						} else {
							// With no payload the raw Response is passed on; otherwise the
							// listener gets a List<DataGroup> or null, so it must check the type.
							if (resp.getPayload() == null) {
								listener.handleResponse(action, resp);
							}

							else{								
								Contacts contacts = Contacts.cast(resp.getPayload());

								if (contacts != null) {
									Contacts.Item[] items = contacts.getChildren();

									for (int i =0; i<items.length; i++) {
										objectGroups.add(items[i]);
									}

									List<DataGroup> groups = getContactsBySection(objectGroups);
									listener.handleResponse(action, groups);

								} else
									listener.handleResponse(action, null);
							}
						}
					}
				}
			};

			// If getContactsModule returned null this call throws, and the catch below reports
			// 1001.
			String url = contactsModule.getString("url", null);
			if (url != null) {
				// nextInt(Integer.MAX_VALUE) gives a value from 0 to MAX_VALUE-1; it is set before
				// the fetch is raised so the handler can match the reply.
				mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				Request r = new Request( url, LoginManager.getInstance().getCredentials());
				r.setCacheFlag(Request.CACHE_REPLACE);

				if (pubNeedRegister) {
					// Registering before raising means the handler is already listening when the
					// FETCHED event comes back.
					mPubSub.register(C.ACTION_FETCHED);
				}
				mPubSub.raise(C.ACTION_FETCH, mTracker, r);
			} else
				listener.handleResponse(1001, null);
		} catch (Exception e) {
			Log.e("Contacts MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	public Vector<Contacts.Item> getContacts() {
		return objectGroups;
	}

	/**
	 * Returns null if the config lookup throws, leaving the caller to deal with a null module.
	 */
	private Module getContactsModule() {
		Module contactsModule = null;
		try{
			contactsModule = ApplicationContextManager.getInstance().getConfig("FriendsModule");
		}catch (Exception e) {
			Log.e("Contacts MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return contactsModule;
	}

	/**
	 * Marks the first group whose request event equals type with stage 1 and returns true; no
	 * match, or a null list whose exception is caught, gives false.
	 */
	protected boolean isContactsGroupResponse(List<DataGroup> contactsGroups,int type) {
		boolean isResponse = false;
		try{
			for(DataGroup contactGroup : contactsGroups) {
				if(contactGroup.getRequestEvent() == type) {
					contactGroup.setStage(1);
					isResponse = true;
					break;
				}
			}
		}catch (Exception e) {
			Log.e("Contacts MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return isResponse;
	}


	/**
	 * A contact joins the first section whose title its last name starts with. Otherwise a new
	 * section starts, headed by the first character of the trimmed last name and indexed by that
	 * contact's position. For example, "Smith" then "Stone" both go under "S". Contacts with no
	 * last name go under "#".
	 */
	public List<DataGroup> getContactsBySection(Vector<Contacts.Item> tempobjectGroups) {

		List<DataGroup> sectionDataGroups = new ArrayList<DataGroup>();		
		String sectionHeading;

		try{
			// If an item throws partway through, the catch keeps and returns the sections built up
			// to that point.
			for(int i = 0; i < tempobjectGroups.size(); i++) {
				Contacts.Item contact = tempobjectGroups.get(i);
				String lastName = contact.getName().getLast();
				if (lastName == null || lastName.trim().length() == 0) {
					lastName = "#";
				}
				List<DataItem> contacts = getContactsSection(sectionDataGroups,lastName.trim());

				if(contacts == null) {
					sectionHeading = lastName.trim().substring(0,1);
					ContactsSection contactsSection = new ContactsSection(contact);
					// The index i is the contact's position in the input vector, not a section
					// count.
					ContactsSectionDataGroup dataGroup = new ContactsSectionDataGroup(i,sectionHeading);
					dataGroup.setItem(contactsSection);
					sectionDataGroups.add(dataGroup);
				} else {
					ContactsSection contactsSection = new ContactsSection(contact);
					contacts.add(contactsSection);
				}
			}
		}catch (Exception e) {
			Log.e("Contacts MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return sectionDataGroups;
	}

	/**
	 * Returns the item list of the first section whose title is a prefix of name, or null when
	 * there is none or the list is null.
	 */
	public List<DataItem> getContactsSection(List<DataGroup> sectionDataGroups, String name) {
		List<DataItem> contacList = null;
		try{
			if(sectionDataGroups != null){
				for (int i = 0; i < sectionDataGroups.size(); i++) {
					// A group of any other type throws here, and the caught exception returns
					// null, so the caller starts a new section.
					ContactsSectionDataGroup entry = (ContactsSectionDataGroup) sectionDataGroups.get(i);
					if(name.startsWith(entry.getString("title"))) {
						contacList = entry.getItems();
						break;
					}
				}
			}
		}catch(Exception e){
			Log.e("Contacts MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return contacList;
	}
}
