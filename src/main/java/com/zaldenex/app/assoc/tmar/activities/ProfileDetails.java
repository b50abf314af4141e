package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.util.U;

import java.util.HashMap;
import java.util.Map;

/**
 * A contact's profile opened from a conference screen (an attendee, or an exhibitor's contact).
 * The contact comes as a "url" extra or, without one, as EventsManager.selectedContactItem. The
 * calling screen ("callingActivitiy") is shown to ProfileScreen as viaScreen, so the contact is
 * read-only for non-staff.
 */
public class ProfileDetails extends ProfileScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Contacts.Item contact = EventsManager.selectedContactItem;
		if (U.isEmpty(intent.getStringExtra("url")) && contact != null) {
			intent.putExtra("url", getContactUrl(contact));
		}
		if (U.isEmpty(intent.getStringExtra("viaScreen"))) {
			intent.putExtra("viaScreen", intent.getStringExtra("callingActivitiy"));
		}
		super.onCreate(savedInstanceState);
	}

	/** The directory's contact detail request for the contact, as AttendeesScreen builds it. */
	private String getContactUrl(Contacts.Item contact) {
		Dictionary directoryModule = Modules.getModuleDef("DirectoryModule");
		String mcid = contact.getMasterCustomerId();
		String scid = contact.getSubCustomerId();
		if (directoryModule == null || mcid == null || scid == null) {
			return null;
		}
		String type = contact.getType();
		if (U.isEmpty(type)) {
			type = "C";
		}
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("primaryKey", "scid=" + scid + "&mcid=" + mcid + "&type=@" + type);
		return LoginManager.getInstance().populateEndPointUrl(
				directoryModule.getValue("contactDetailRequest"), extras);
	}
}
