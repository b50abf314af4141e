/*
 * Wraps one object and reads typed values through a subclass's get(key). Each typed getter returns
 * a fallback (-1, null or false) when the value is missing or of another type, and render does
 * nothing unless overridden.
 */
package com.zaldenex.app.assoc.model;

import android.view.View;

public abstract class DataItem {
    protected Object mItem;
    
    public DataItem (Object k) {
        mItem = k;
    }
    
    public abstract Object get(String key);
    
    public Object get () {
        return mItem;
    }
    
    public int getInt (String k) {
        int rc = -1;
        Object o = get(k);
        // Only an Integer counts, so a stored -1 looks the same as a missing key.
        if (o != null && o instanceof Integer) rc = ((Integer)o).intValue();
        return rc;
    }
    
    public long getLong (String k) {
        long rc = -1;
        Object o = get(k);
        // A Long is required exactly; an Integer value yields -1.
        if (o != null && o instanceof Long) rc = ((Long) o).longValue();
        return rc;
    }
    
    public String getString (String k) {
        String rc = null;
        Object o = get(k);
        if (o != null) rc = o.toString();
        return rc;
    }
    
    public boolean getBoolean (String k) {
    	boolean rc = false;
    	Object o = get(k);
    	if (o != null && o instanceof Boolean) rc = ((Boolean) o).booleanValue();
    	return rc;
    }

	public void render(View container) {
	}
   
}
