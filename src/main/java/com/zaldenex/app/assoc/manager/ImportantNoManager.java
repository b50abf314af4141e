/*
 * Loads a directory of important contact numbers, groups the entries into sections by their
 * leading text, sorts the entries within each section and then the sections, and hands the list to
 * a listener. When the dictionary's "url" starts with "http", the vCard is fetched asynchronously
 * through PubSub; otherwise the bundled raw vCard resource is parsed on the calling thread. Both
 * paths keep the parsed entries in a static array, which getSearchedImportantNumber filters by
 * name and resetImportantNo clears together with a selected entry kept by the static accessors.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.comparator.GroupComparator;
import com.zaldenex.app.assoc.manager.comparator.ImportantNoComparator;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.ContactsSectionDataGroup;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.app.assoc.tmar.model.ImportantNoDataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.parser.VCardParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ImportantNoManager {
	private static ImportantNoManager instance;

	/**
	 * Handler of the latest remote request, replaced on each call that takes the remote path.
	 */
	private PubSub mPubSub;
	/**
	 * Raw entries from the last load; null after an error, an empty payload, a failed resource
	 * open or a reset.
	 */
	private static Directory.Item[] importantNoRawItems;
	/**
	 * Read by the handler when the reply arrives, not when the handler is created, so only the
	 * reply to the newest request is accepted.
	 */
	private int mTracker;
	private static Directory.Item selectedDirectory;

	private ImportantNoManager() {

	}

	/**
	 * @return ImportantNoManager instance
	 */
	public static ImportantNoManager getInstance() {
		if (instance == null)
			instance = new ImportantNoManager();
		return instance;
	}

	/**
	 * To get the formatted list of Important Numbers
	 * 
	 * @param isForceUpdate
	 * @param importantNo
	 * @param listener
	 */
	public void getImportantNos(boolean isForceUpdate,
			final Dictionary importantNo, final IDubEventListener listener) {
		try {
			String importantNoUrl = importantNo.getValue("url");

			// Any value beginning with "http", including "https", is fetched; a null, empty or
			// other value falls through to the raw resource.
			if (!AndroidUtils.isEmpty(importantNoUrl)
					&& importantNoUrl.startsWith("http")) {
				String completeUrl = importantNoUrl;
				Random typeGenerator = new Random();

				// Creating Handler for async call
				mPubSub = new PubSub() {
					protected void handle(int id, int tracker, Response resp) {

						if ((C.ACTION_FETCHED == id)
								&& (tracker == mTracker)) {
							// Unregistering first means each handler processes a single reply.
							unregister(C.ACTION_FETCHED);
							if (resp.isError()
									|| !U.isEmpty(resp.getErrorText())) {

								// Handling the Error
								importantNoRawItems = null;
								// Errors go to the shared error handler with id 1001 and the
								// screen handle, and the handler passes the listener on to it.
								ErrorHandle handler = ApplicationContextManager
										.getInstance().getErrorHandler();
								handler.processError(resp,
										1001, ErrorHandle.STRING_HANDLE_SCREEN, listener);
							} else {

								if (resp.getPayload() != null) {
									Directory directory = (Directory) resp
											.getPayload();
									importantNoRawItems = directory
											.getChildren();
									// Entries are grouped first; the loop below sorts each
									// section's items, and then the sections themselves are
									// sorted.
									List<DataGroup> formattedList = getContactsBySection(importantNoRawItems);

									// Sort the data before returning
									for (int i = 0; i < formattedList.size(); i++) {
										Collections.sort(formattedList.get(i)
												.getItems(),
												new ImportantNoComparator());
									}
									Collections.sort(formattedList,
											new GroupComparator());
									listener.handleResponse(id, formattedList);

								} else {
									importantNoRawItems = null;
									listener.handleResponse(id, null);
								}
							}
						}
					}
				};

				// Calling the server for ImportantNo
				LoginManager manager = LoginManager.getInstance();
				// The tracker is set before the fetch is raised, so the handler that is already
				// created compares against this value.
				mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				Request request = new Request(completeUrl);
				// Specify what type of payload should be received
				request.setParserType(C.TYPE_VCARD);
				// The fetch uses the credentials held by LoginManager.
				request.setCredentials(manager.getCredentials());
				request.setCacheFlag(Request.CACHE_REPLACE);
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mTracker, request);
			} else {
				// get data from vcf file
				InputStream fis = null;
				try {
					// On this path the listener must also be a Context; a failed cast or open is
					// answered with id 0 and a null list.
					fis = ((Context) listener).getResources().openRawResource(
							R.raw.important_numbers);
				} catch (Exception e) {
					Log.d("ImportantNoManager : ",
							"Exception while reading important number file");
					importantNoRawItems = null;
					listener.handleResponse(0, null);
					return;
				}
				if (fis != null) {
					VCardParser parser = new VCardParser();
					Directory directory;
					try {
						// The stream is closed in finally even when parsing throws; that exception
						// then reaches the outer catch, which answers with 1001.
						directory = (Directory) parser.parse(fis);
					} finally {
						try {
							fis.close();
						} catch (Exception closeException) {
							Log.d("ImportantNoManager : ",
									"Exception while closing important number file");
						}
					}
					importantNoRawItems = directory.getChildren();
					List<DataGroup> formattedList = getContactsBySection(importantNoRawItems);
					// Sort the data before returning
					for (int i = 0; i < formattedList.size(); i++) {
						Collections.sort(formattedList.get(i).getItems(),
								new ImportantNoComparator());
					}
					Collections.sort(formattedList, new GroupComparator());
					// The local path answers with id 0, while the remote path answers with the
					// fetch id.
					listener.handleResponse(0, formattedList);
				} else {
					listener.handleResponse(0, null);
				}
			}
		} catch (Exception e) {
			Log.e("IMPORTANT NUMBERS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/**
	 * To format list of Important Numbers
	 * 
	 * @param tempobjectGroups
	 *            Directory list
	 * @return List<DataGroup>
	 */
	private List<DataGroup> getContactsBySection(Directory.Item[] tempobjectGroups) {

		// Example: the names "Ambulance", "Apple" and "Bank" in that order give section "A"
		// holding two entries and section "B" holding one. Each section's title is the first
		// character of the first name that opened it, and its group id is that entry's array
		// index. A trimmed empty name makes substring throw; the catch then returns the sections
		// built so far.
		List<DataGroup> sectionDataGroups = new ArrayList<DataGroup>();

		Directory.Item contact;
		String name;
		String letter;
		List<DataItem> contacts;
		try {
			for (int i = 0; i < tempobjectGroups.length; i++) {
				contact = tempobjectGroups[i];
				name = contact.getFormattedName();
				// A non-null getName overrides the formatted name for grouping.
				if (contact.getName() != null) {
					name = contact.getName();
				}

				contacts = getContactsSection(sectionDataGroups, name.trim());

				if (contacts == null) {
					letter = name.trim().substring(0, 1);
					ImportantNoDataItem contactsSection = new ImportantNoDataItem(
							contact);
					ContactsSectionDataGroup dataGroup = new ContactsSectionDataGroup(
							i, letter);
					dataGroup.setItem(contactsSection);
					sectionDataGroups.add(dataGroup);
				} else {
					ImportantNoDataItem contactListSection = new ImportantNoDataItem(
							contact);
					contacts.add(contactListSection);
				}
			}
		} catch (Exception e) {
			Log.e("IMPORTANT NUMBERS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}

		return sectionDataGroups;
	}

	/**
	 * Return ContactsDataGroup list according to the sections
	 * 
	 * @param sectionGroups
	 * @param name
	 * @return List<DataItem>
	 */
	private List<DataItem> getContactsSection(List<DataGroup> sectionGroups, String name) {
		ContactsSectionDataGroup entry;
		List<DataItem> contacList = null;

		if (sectionGroups != null) {
			try {
				for (int i = 0; i < sectionGroups.size(); i++) {
					entry = (ContactsSectionDataGroup) sectionGroups.get(i);
					// The match is a case-sensitive prefix test, so "apple" would open its own "a"
					// section; the first matching section wins.
					if (name.startsWith(entry.getString("title"))) {
						contacList = entry.getItems();
						break;
					}
				}
			} catch (Exception e) {
				Log.e("IMPORTANT NUMBERS MANAGER, - Exception ", e.getMessage());
				e.printStackTrace();

			}
		}

		// null tells the caller that no section matches yet, so it opens a new one.
		return contacList;

	}

	public Vector<Object> getSearchedImportantNumber(String searchString) {
		Vector<Object> filteredContacts = new Vector<Object>();

		try {
			// Returns an empty vector when nothing has been loaded.
			if (importantNoRawItems != null && importantNoRawItems.length > 0) {
				for (int i = 0; i < importantNoRawItems.length; i++) {
					String firstName = importantNoRawItems[i]
							.getFormattedName().trim().toLowerCase();
					// Matches a case-insensitive substring of the formatted name only; an empty
					// search matches every entry, and a null search throws inside the try, which
					// leaves the vector empty.
					if (firstName.contains(searchString.toLowerCase())) {
						filteredContacts.add(new ImportantNoDataItem(
								importantNoRawItems[i]));
					}
				}
			}

		} catch (Exception e) {
			Log.e("IMPORTANT NUMBERS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();

		}

		return filteredContacts;
	}
	
	public static void resetImportantNo(){
		// Clears both statics, so searches return nothing until the next load.
		importantNoRawItems=null;
		selectedDirectory=null;
	}
	
	/**
	 * @return the selectedDirectory
	 */
	public static Directory.Item getSelectedDirectory() {
		return selectedDirectory;
	}

	/**
	 * @param selectedDirectory
	 *            the selectedDirectory to set
	 */
	public static void setSelectedDirectory(
			Directory.Item selectedDirectory) {
		ImportantNoManager.selectedDirectory = selectedDirectory;
	}
	
	
}
