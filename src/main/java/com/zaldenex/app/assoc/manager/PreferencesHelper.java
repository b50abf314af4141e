/*
 * Thin wrapper around the "MMPreferences" shared preferences file, opened on the first getInstance
 * call with the framework's application context. Getters return fixed fallbacks for empty keys,
 * and every write commits synchronously. putBoolean with false and putInt with -1 remove the key
 * instead of storing the value, so later reads fall back to their defaults.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.framework11.android.Util;

public class PreferencesHelper
{
    private static PreferencesHelper mThis;
    /**
     * Set only by the constructor and shared by every accessor.
     */
    private static SharedPreferences mDatabase = null;
    private static final String MM_PREFERENCES = "MMPreferences";

    private PreferencesHelper()
    {
        mDatabase = Util.APP_CONTEXT.getSharedPreferences(MM_PREFERENCES,
                                                          Context.MODE_PRIVATE);
    }

    /**
     * Util.APP_CONTEXT must already be set when this is first called, since the constructor opens
     * the file through it.
     */
    public static PreferencesHelper getInstance()
    {
        if (mThis == null)
        {
            mThis = new PreferencesHelper();
        }
        return mThis;
    }


    public synchronized String getString(String k)
    {
        String rc = null;
        if (!AndroidUtils.isEmpty(k))
        {
            rc = mDatabase.getString(k, null);
        }
        return rc;
    }

    /**
     * Returns -1 for an empty key and 0 for a missing one. Because putInt(k, -1) deletes k,
     * reading it back gives 0, not -1.
     */
    public synchronized int getInt(String k)
    {
        int rc = -1;
        if (!AndroidUtils.isEmpty(k))
        {
            rc = mDatabase.getInt(k, 0);
        }
        return rc;
    }
    
    /**
     * Since storing false deletes the key, a missing key and false read the same.
     */
    public synchronized boolean getBoolean(String k)
    {
        boolean rc = false;
        if (!AndroidUtils.isEmpty(k))
        {
            rc = mDatabase.getBoolean(k, false);
        }
        return rc;
    }

    /**
     * Unlike the other methods, this passes empty keys straight to the preferences.
     */
    public synchronized boolean contains(String k)
    {

        return mDatabase.contains(k);
    }

    public synchronized void putString(String k, String v)
    {
        if (!AndroidUtils.isEmpty(k))
        {            
            SharedPreferences.Editor editor = mDatabase.edit();
            editor.putString(k, v);
            editor.commit();
        }
    }
    
    /**
     * Only true is ever stored; false removes the key.
     */
    public synchronized void putBoolean(String k, boolean v)
    {
        if (!AndroidUtils.isEmpty(k))
        {
        	if(v == true){
        		SharedPreferences.Editor editor = mDatabase.edit();
        		editor.putBoolean(k, v);
        		editor.commit();
        	}else{
        		this.delete(k);
        	}
        }
    }

    public synchronized void putInt(String k, int v)
    {
        if (!AndroidUtils.isEmpty(k))
        {            
        	if(v == -1){
        		this.delete(k);
        	}else{
        		SharedPreferences.Editor editor = mDatabase.edit();
        		editor.putInt(k, v);
            	editor.commit();
        	}
        }
    }

    /**
     * Calling contains while holding this lock works because Java monitors are reentrant.
     */
    public synchronized void delete(String k)
    {
        if (!AndroidUtils.isEmpty(k))
        {
            if (contains(k))
            {
                SharedPreferences.Editor editor = mDatabase.edit();
                editor.remove(k);
                editor.commit();
            }
        }
    }
    /**
     * Removes every key in the file, including Keys.APP_VERSION.
     */
    public synchronized void deleteAll()
    {
        	SharedPreferences.Editor editor = mDatabase.edit();
            editor.clear();
            editor.commit();
    }

    /**
     * Key names shared by callers of this helper.
     */
    public static final class Keys
    {
        public static final String APP_VERSION = "App_Version";

    }
}
