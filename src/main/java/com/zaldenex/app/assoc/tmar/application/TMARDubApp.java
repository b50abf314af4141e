/*
 * Configures the application once at startup: after the parent setup it sets the shared intent
 * action, seeds framework constants, creates the backend and cache backend, initialises the
 * context manager, and then fills the FrameworkConfig singleton. setConfig resolves each setting
 * from a ranked list of sources: values persisted under a key, values from the INFO module's
 * version dictionary, string resources, and, for the service tag, the app name. The tracking
 * endpoint is the only value read from the dictionary in encrypted form. It is also the only value
 * written back to persistence.
 */
package com.zaldenex.app.assoc.tmar.application;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.application.AssocDubApp;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.android.CacheBackend;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.util.Base64;
import com.zaldenex.framework11.util.U;

/**
 * Init of the application
 */
public class TMARDubApp extends AssocDubApp {
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		FrameworkConfig fc = FrameworkConfig.getInstance();
		DubIntents.ACTION = "com.zaldenex.app.assoc.intent.action.acr";
		DubIntents.resetDubIntent();

		long now = System.currentTimeMillis();
		final long DAY_MILLIS = (60 * 60 * 24 * 1000);
		// Integer division drops the time of day, so day boundaries fall at UTC midnight; for
		// example now = 190,000,000 ms gives 190,000,000 / 86,400,000 = 2.
		long days = now / DAY_MILLIS; // number of days since 1/1/1970
		C.ICALENDAR_WINDOW_DAYS_BEGIN = (int) days;
		// This is the default key value; setConfig swaps it for a moment and puts this exact
		// string back in its finally block.
		C.AES_KEY = "AES_KEY_16_CHARS";
		C.CONNECTION_TIMEOUT = 60000L;
		fc.setIsDebug(false);
		// Init internal backend
		new Backend(getApplicationContext());
		new CacheBackend(getApplicationContext());
		ApplicationContextManager.getInstance().init(getApplicationContext());
		setConfig(fc);

	}

	/**
	 * Resolves each FrameworkConfig setting from its sources in priority order. The INFO
	 * dictionary is read separately for each setting, so a missing module or dictionary leaves
	 * that setting's plist value at its initial null or empty string.
	 */
	private void setConfig(FrameworkConfig fc) {

		Persistence persistence = Persistence.getInstance();

		// Set external API Key
		String externalAPI = getString(R.string.Dub_external_Api);
		// The resource key is applied first and is replaced only when the dictionary supplies a
		// non-empty externalAPIKey.
		fc.setExternalApiKey(externalAPI);
		String plistExternalApiKey = null;
		if (Modules.INFO != null) {
			Dictionary infoModule = Modules.INFO.getVersionDictionary();
			if (infoModule != null) {
				plistExternalApiKey = infoModule.getValue("externalAPIKey");
				if (!U.isEmpty(plistExternalApiKey)) {
					externalAPI = plistExternalApiKey;
					fc.setExternalApiKey(externalAPI);
				}
			}
		}

		// Set Service Tag
		String appName = persistence.getString("AppName");
		String hardCodeAppName = getString(R.string.Dub_Service_Tag);
		String plistServiceTag = "";
		if (Modules.INFO != null) {
			Dictionary infoModule = Modules.INFO.getVersionDictionary();
			if (infoModule != null) {
				plistServiceTag = infoModule.getValue("serviceTag");

			}
		}
		// Precedence is persisted AppName, then dictionary serviceTag, then the resource tag, then
		// ManagerUtils.getAppName(); for example, with nothing persisted and a non-empty plist
		// tag, the resource is ignored.
		if (appName != null && appName.length() > 0) {

			fc.setServiceTag(appName);
		} else if (!U.isEmpty(plistServiceTag)) {
			fc.setServiceTag(plistServiceTag);
		} else if (!U.isEmpty(hardCodeAppName)) {
			fc.setServiceTag(hardCodeAppName);
		} else {
			fc.setServiceTag(ManagerUtils.getAppName());

		}

		// Set Organization: persisted, plist or hard-coded
		String organization = persistence.getString("organization");
		String hardCodedorganization = getString(R.string.Dub_Organization_Name);
		String plistOrgName = "";
		if (Modules.INFO != null) {
			Dictionary infoModule = Modules.INFO.getVersionDictionary();
			if (infoModule != null) {
				plistOrgName = infoModule.getValue("organization");

			}
		}
		// Same precedence as the service tag but with no app-name fallback, so the resource value
		// is used even when it is empty.
		if (organization != null && organization.length() > 0) {

			fc.setOrganization(organization);
		} else if (!U.isEmpty(plistOrgName)) {
			fc.setOrganization(plistOrgName);
		} else {
			fc.setOrganization(hardCodedorganization);

		}

		// This persisted URL already carries the tracking suffix, because it is saved below as
		// plist URL plus suffix, so it is used unchanged.
		String persistApiUrl = persistence.getString("DubApiUrl");
		String plistApiUrl = "";


		// Check params from PList
		if (Modules.INFO != null) {
			Dictionary infoModule = Modules.INFO.getVersionDictionary();
			if (infoModule != null) {
				String encodedEndPoints = infoModule.getValue("dubAnalytic");
				String normalEncodedEndPoints = null;
				// The endpoint is decrypted with a key derived from organization and service tag
				C.AES_KEY = "KEY_PREFIX_" + plistOrgName + "_" + plistServiceTag;
				try {

					if (encodedEndPoints != null && encodedEndPoints.length() > 0) {
						normalEncodedEndPoints = encodedEndPoints;

						// The dictionary value is Base64 text; its decoded bytes are decrypted and
						// turned into the base API URL with the platform default charset.
						byte[] decodedEncryptedData = Base64.decode(normalEncodedEndPoints, 0, normalEncodedEndPoints.length());
						byte[] plainText = Util.decrypt(decodedEncryptedData);
						plistApiUrl = new String(plainText);

					}
				} catch (Exception e) {

					// Any decode or decrypt failure is only logged, which leaves plistApiUrl empty
					// so the endpoint falls back below.
					e.printStackTrace();
				} finally {
					// Restoring the key in finally puts back the value set in onCreate whether
					// decryption succeeds or throws.
					C.AES_KEY = "AES_KEY_16_CHARS";
				}

			}

		}

		// Set Tracking End Point
		if (!AndroidUtils.isEmpty(plistApiUrl)) {
			// A decoded dictionary URL wins and is persisted with the suffix, so a later start
			// without it still finds the full endpoint.
			fc.setTrackingEndpointUrl(plistApiUrl + getApplicationContext().getString(R.string.Dub_Tracking_Endpoint_Url));

			persistence.put("DubApiUrl", plistApiUrl + getApplicationContext().getString(R.string.Dub_Tracking_Endpoint_Url));

		} else {
			if (!AndroidUtils.isEmpty(persistApiUrl)) {
				fc.setTrackingEndpointUrl(persistApiUrl);
			} else {

				// Last resort: the production base URL resource plus the tracking suffix.
				fc.setTrackingEndpointUrl(getApplicationContext().getString(R.string.Dub_url_prod) + getApplicationContext().getString(R.string.Dub_Tracking_Endpoint_Url));
			}
		}

	}
}
