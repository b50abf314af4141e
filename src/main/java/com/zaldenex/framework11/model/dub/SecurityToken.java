/*
 * Builds an access token model that holds an access id, a URI, a version and a HashedAccessData
 * value. That value is whatever Util.hmac returns for the URI and the shared key. update replaces
 * the URI and recomputes it.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class SecurityToken extends JsonModel {
	private String mSharedHashKey;
	public SecurityToken(String id, String sharedKey, String hashedURL) {
		super(new Hashtable());
		// Must be assigned before doHashedAccessData runs below, or no hash would be stored.
		mSharedHashKey = sharedKey;
		set("AccessId", id);
		set("Uri", hashedURL);
		set("Version", "1.0");
		doHashedAccessData(hashedURL);
	}
	public void update(String hashedURL) {
		set("Uri", hashedURL);
		doHashedAccessData(hashedURL);
	}
	private void doHashedAccessData(String hashedURL) {
		// If the key or the URL is null, HashedAccessData is left untouched, so after update(null)
		// it still holds the previous URL's value.
		if ((mSharedHashKey != null) && (hashedURL != null)) {
			set("HashedAccessData", Util.hmac(hashedURL, mSharedHashKey));
		}
	}
}
