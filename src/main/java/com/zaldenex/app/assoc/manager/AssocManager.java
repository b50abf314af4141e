/*
 * Fetches institution data behind one lazily created instance. Each request method builds a PubSub
 * handler, tags the request with a random number kept in the static mTracker, registers for
 * fetched events and raises a fetch; the handler passes only the matching response to the
 * listener, then unregisters. Institution choices live in the INSTITUTE_PREFERENCE
 * SharedPreferences file, bound on every getInstance call, which needs ApplicationContextManager
 * to have stored a context. getList fetches the URL given to getInstance, getSelection the stored
 * preferred URL, and getBrandSelection a caller-given URL with a string parser type.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;

public class AssocManager {

    private static AssocManager instance;
    /**
     * Tag of the latest request; each request method overwrites it, so a handler waiting on an
     * older tag no longer matches.
     */
    private static int mTracker;
    private static SharedPreferences preference;
    private static String url;
    private String configUrl;
    private static PubSub mPubSub;

    private AssocManager() {
    }

    /**
     * Every call rebinds url and preferences even when the instance already exists, so the last
     * caller's URL is what getList fetches.
     */
    public static AssocManager getInstance(String url) {
        if (instance == null) {
            instance = new AssocManager();
        }
        setAssociationPreference(url);
        return instance;
    }

    private static void setAssociationPreference(String pref_url) {
        url = pref_url;
        preference = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences("INSTITUTE_PREFERENCE", Context.MODE_PRIVATE);
    }

    /**
     * A null instituteid leaves the stored ID unchanged, while url and displayname are always
     * written; commit writes synchronously on the calling thread.
     */
    public void setPreference(String instituteid, String url, String displayname) {
        SharedPreferences.Editor editor = preference.edit();
        if (instituteid != null) {
            editor.putString("REFERRED_INSTITUTE_UNIQUE_ID", instituteid);
        }
        editor.putString("PREFERRED_CONFIG_URL", url);
        editor.putString("PREFERRED_INSTITUTE_DISPLAY_NAME", displayname);
        editor.commit();
    }

    /**
     * Both the ID and the display name must be stored; the config URL is not checked.
     */
    public boolean isInstituteSelected() {
        return ((getPreferredInstituteName() != null) && (getPreferredInstituteDisplayName() != null));
    }

    public String getPreferredInstituteDisplayName() {
        return preference.getString("PREFERRED_INSTITUTE_DISPLAY_NAME", null);
    }

    public String getPreferredInstituteName() {
        return preference.getString("REFERRED_INSTITUTE_UNIQUE_ID", null);
    }

    public String getPreferredConfigUrl() {
        return preference.getString("PREFERRED_CONFIG_URL", null);
    }

    public void setConfigUrl(String url) {
        this.configUrl = url;
    }

    public String getConfigUrl() {
        return this.configUrl;
    }

    public void getList(boolean nwCall, final IDubEventListener listener) {
        Random typeGenerator = new Random();
        Request r;

        mPubSub = new PubSub() {

            @Override
            protected void handle(int action, int type, Response resp) {
                // 1001: network data ready
                if (action == C.ACTION_FETCHED) {
                    // Matching the tag ignores fetched events for other requests; unregistering
                    // before the callback makes the listener fire once.
                    if (type == AssocManager.mTracker) {
                        unregister(C.ACTION_FETCHED);
                        listener.handleResponse(action, resp);

                    }
                }
            }
        };
        // Random tag in the range 0 to Integer.MAX_VALUE - 1.
        mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
        r = new Request(url);

        r.setCacheFlag(Request.CACHE_REPLACE);
        // Registering before raising puts the handler in place before the fetch is requested.
        mPubSub.register(C.ACTION_FETCHED);
        // 1000: data requested
        mPubSub.raise(C.ACTION_FETCH, mTracker, r);

    }

    public void getSelection(boolean nwCall, boolean brand, final IDubEventListener listener) {


        Random typeGenerator = new Random();
        Request r;

        mPubSub = new PubSub() {

            @Override
            protected void handle(int action, int type, Response resp) {
                if (action == C.ACTION_FETCHED) {
                    if (type == AssocManager.mTracker) {
                        unregister(C.ACTION_FETCHED);
                        listener.handleResponse(action, resp);
                    }
                }
            }
        };
        String referredUrl = getPreferredConfigUrl();
        mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
        r = new Request(referredUrl);

        // nwCall takes precedence over brand; if both are false, the Request keeps its default
        // cache flag.
        if (nwCall) {
            r.setCacheFlag(Request.CACHE_REPLACE);
        } else if (brand) {
            r.setCacheFlag(Request.CACHE_ONLY);
        }
        mPubSub.register(C.ACTION_FETCHED);
        mPubSub.raise(C.ACTION_FETCH, mTracker, r);
    }

    public void getBrandSelection(String instituteUrl, boolean nwCall, boolean brand, final IDubEventListener listener) {


        Random typeGenerator = new Random();
        Request r;

        mPubSub = new PubSub() {

            @Override
            protected void handle(int action, int type, Response resp) {
                if (action == C.ACTION_FETCHED) {
                    if (type == AssocManager.mTracker) {
                        unregister(C.ACTION_FETCHED);
                        listener.handleResponse(action, resp);
                    }
                }
            }
        };
        String referredUrl = instituteUrl;
        mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
        r = new Request(referredUrl);

        r.setParserType(C.TYPE_STRING);

        if (nwCall) {
            r.setCacheFlag(Request.CACHE_REPLACE);
        } else if (brand) {
            r.setCacheFlag(Request.CACHE_ONLY);
        }
        mPubSub.register(C.ACTION_FETCHED);
        mPubSub.raise(C.ACTION_FETCH, mTracker, r);
    }
}
