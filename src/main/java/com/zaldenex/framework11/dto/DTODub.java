package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.dub.DubModel;
import com.zaldenex.framework11.model.dub.SecurityToken;
import com.org.json.me.JSONArray;
import com.org.json.me.JSONObject;

/**
 * The primary implementation of the IDTO interface.
 */
public class DTODub implements IDTO {

	
	//// CONSTRUCTORS /////////////

	/**
	 * 
	 * @param dubServiceUrl The service location to use.
	 */
	public DTODub(String dubServiceUrl) {
		// The container is built once here. Later data is accumulated into its collection.
		mServiceUrl = dubServiceUrl;
		doDubContainer();
	}
	
	/**
	 * Gets the service location passed in on the constructor. 
	 * @return The service location.
	 */
	public String getEndpoint() {
		return mServiceUrl;
	}

	/**
	 * Resets the service location and all internal data in this class. After reset the DTO must return to a good
	 * state on {@link #doDubContainer()}
	 * 
	 * @param dubServiceUrl The new dub service url to use
	 */
	public void reset(String dubServiceUrl) {
		// mJson must be cleared first, because doDubContainer builds only when mJson is null.
		// Otherwise the old collection and service location would remain.
		mJson = null;
		mServiceUrl = dubServiceUrl;
		doDubContainer();
	}

	/**
	 * Sets the security token for this JSON container.
	 * 
	 * @param st The security token to set.
	 *
	 */
	public void setSecurityToken(SecurityToken st) {
		try {
			// Any failure, including a null token or unparsable data, is printed, and the
			// container is left without a token.
			mJson.put("SecurityToken", new JSONObject(st.getData()));
		} catch (Throwable t) {  t.printStackTrace(); }
	}

	////  IDTO ////////////
	
	@Override
	public String toJson() {
		return mJson.toString();
	}
	
	
	////  PUBLIC  ////////////////
	
	
	//create the data container for dub data
	public void addDubData(DubModel data) {
		JSONObject json = new JSONObject();
		try {
			// The model JSON is stored as a string value after its date literals are escaped.
			json.put(DubModel.DTOJSON, fixDate(data.toJson()));
			json.put(DubModel.DTOTYPE, data.getDTOType());
			addToCollection(json);
		} catch (Throwable t) {  t.printStackTrace(); }
	}
	

	////  STATIC METHODS //////////////////////////
	
	
	/**
	 * Photo paths are rooted differently from normal app resources and don't respect the same endpoints. 
	 * Similarly image paths don't have the format used in non image calls.
	 * 
	 * @param personId The id of the person.
	 * @param accessId The access id appended to the path.
	 * @param sharedHashKey The key used to sign the path.
	 * @return The partial path to the dub person resource.
	 */
	public static String getPersonPhotoPath(String personId, String accessId, String sharedHashKey) {
		return getPhotoPath("getpersonimage", personId, accessId, sharedHashKey);
	}
	
	/**
	 * Photo paths are rooted differently from normal app resources and don't respect the same endpoints. 
	 * Similarly image paths don't have the format used in non image calls.
	 * 
	 * @param cardId The id of the card.
	 * @param accessId The access id appended to the path.
	 * @param sharedHashKey The key used to sign the path.
	 * @return The partial path to the dub card resource.
	 */
	public static String getCardPhotoPath(String cardId, String accessId, String sharedHashKey) {
		return getPhotoPath("getcardimage", cardId, accessId, sharedHashKey);
	}
	
	/**
	 * Photo paths are rooted differently from normal app resources and don't respect the same endpoints. 
	 * Similarly image paths don't have the format used in non image calls.
	 * 
	 * @param contactId The id of the contact.
	 * @param accessId The access id appended to the path.
	 * @param sharedHashKey The key used to sign the path.
	 * @return The partial path to the dub contact resource.
	 */
	public static String getContactPhotoPath(String contactId, String accessId, String sharedHashKey) {
		return getPhotoPath("getcontactimage", contactId, accessId, sharedHashKey);
	}
	
	/**
	 * Builds the partial photo path and appends its HMAC signature.
	 * 
	 * @param resource The image resource name.
	 * @param id The id of the item the image belongs to.
	 * @param accessId The access id appended to the path.
	 * @param hashKey The key used to sign the path.
	 * @return The signed partial path to the dub image resource.
	 */
	private static String getPhotoPath(String resource, String id, String accessId, String hashKey) {
		// For example, resource getcardimage, id 42 and accessId A give
		// /raw/getcardimage/photo/web/42/3_0/A.
		String partialPath = "/raw/"+resource+"/photo/web/"+ id+"/3_0/"+accessId;
		// The signed text is the access id prefixed to the path, as in
		// A/raw/getcardimage/photo/web/42/3_0/A. The signature becomes the last path segment.
		return partialPath + "/" + Util.hmac(accessId+partialPath, hashKey);
	}
	
	
	////  GENERATION ///////////////
	
	
	private void doDubContainer() {
		// Builds only when empty, so a repeated call keeps existing collection entries.
		if (mJson == null) {
			mJson = new JSONObject();
			try {
				mJson.put("ExternalAPIKey", C.DUB_EXTERNAL_API_KEY);
				mJson.put("ServiceLocation", mServiceUrl);
				mJson.put("ActionVerb", C.DUB_ACTION_VERB);
				mJson.put("APIVersion", C.DUB_API_VERSION);
				mJson.put("Source", C.DUB_SOURCE);
				// Starts the collection as an empty array so that accumulate appends to it instead
				// of creating a single value.
				mJson.put(DubModel.DTOCOLLECTION, new JSONArray());
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
	
	
	void addToCollection(JSONObject json) {
		try {
			// Appends to the array under DTOCOLLECTION.
			mJson.accumulate(DubModel.DTOCOLLECTION, json);
		} catch (Throwable t) { t.printStackTrace(); }
	}
	
	/**
	 * Escapes the slashes of each quoted /Date...)/ literal, so "/Date(1)/" becomes "\/Date(1)\/".
	 * Searches run on the unmodified json, so cnt shifts each buffer index by the backslashes
	 * already inserted.
	 */
	static String fixDate(String json) {
		StringBuffer buffer = null;
		if (json != null) {
			buffer = new StringBuffer(json);
			
			int cnt = 0;
			int pos = json.indexOf("\"/Date"); //open
			while (pos > 0 && pos < json.length() - 3) {
				buffer.insert(pos + 1 + cnt, '\\');
				cnt++;
				
				pos = json.indexOf(")/\"", pos); //close
				if (pos > 0) {
					buffer.insert(pos + 1 + cnt, '\\');
					cnt++;
				} else {
					break;
				}
				// The next search starts from the closing match, so each date literal is escaped
				// only once.
				pos = json.indexOf("\"/Date", pos); //open
			}
		}
		return buffer.toString();
	}

	private String mServiceUrl;
	private JSONObject mJson;
}
