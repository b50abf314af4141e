/*
 * Builds a tracking DTO: the superclass constructor creates the DTODub container, and then one
 * collection entry is added. That entry holds the anonymous tracking id, the optional profile and
 * the optional page views.
 */
package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.dub.DubModel;
import com.org.json.me.JSONArray;
import com.org.json.me.JSONObject;

import java.util.Hashtable;

/**
 * A wrapper implementation for sending tracking information to the dub server.
 */
public class DTOTrack extends DTODub {
	
	public DTOTrack(String endpoint, StringBuffer pageViews, Hashtable profileData) {
		super(endpoint);
		doDTOJsonBody(pageViews, profileData);
	}

	
	////  PRIVATE METHODS ////////////////////////

	
	private void doDTOJsonBody(StringBuffer history, Hashtable profile) {
		JSONObject json = null;
		JSONObject data = new JSONObject();
		try {
			data.put("TrackingId", Util.getAnonymousId());
			if (profile != null) {
				data.put("Profile", new JSONObject(profile));
			}
			if (history != null) {
				// history must hold JSON array text; if parsing fails, the failure is printed and
				// no entry is added.
				data.put("PageViews", new JSONArray(history.toString()));
			}
			json = new JSONObject();
			// The body is run through fixDate, as addDubData does, before it is stored as text.
			json.put(DubModel.DTOJSON, fixDate(data.toString()));
			json.put(DubModel.DTOTYPE, "TrackingData");
			addToCollection(json);
		} catch (Throwable t) {  t.printStackTrace(); }
		
	}

	
}
