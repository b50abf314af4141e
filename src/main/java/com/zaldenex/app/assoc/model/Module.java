/*
 * Reads string and boolean settings from either a framework Dictionary or plain Hashtables, with
 * named child modules. A Dictionary-backed module reads through the Dictionary and keeps a
 * flattened key/value copy. A Hashtable-backed module reads from its own copy, takes "version" as
 * its key and splits "children" into per-child tables. getHashMap writes either form back into a
 * Hashtable with the "version" and "children" layout that the Hashtable constructor reads.
 */
package com.zaldenex.app.assoc.model;

import android.util.Log;

import com.zaldenex.framework11.model.Dictionary;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Module {
    /**
     * When set, this source takes precedence over hDictionary in the single-key accessors.
     */
    private Dictionary mDictionary = null;
    /**
     * Flat key-to-value table that getValue(String) reads when no Dictionary is set.
     */
    private Hashtable hDictionary = null;
    private String mTitle;
    private String mKey;
    
    /**
     * Child modules by name, filled by setChild or lazily by getModules.
     */
    private Map<String, Module> mChildren = new Hashtable<String, Module>();
    /**
     * Child tables by name. While this map is non-empty, the parent-aware getString reads these
     * tables instead of the Dictionary.
     */
    private Map<String, Hashtable> hChildren = new Hashtable<String, Hashtable>();
    
    /**
     * Constructor - from a dictionary
     * @param mDictionary
     */
    public Module (Dictionary mDictionary) {
    	this.mDictionary = mDictionary;
    	// Stays null if the Dictionary reports no keys.
    	hDictionary = getDHashMap();
    }
    
    /**
     * Constructor - Complete module
     * @param hDictionary
     */
    public Module (Hashtable hDictionary) {
    	// The copy keeps every entry, including "version" and "children", so both reappear in
    	// getHashMap's output.
    	this.hDictionary = new Hashtable(hDictionary); 
    	String kk = null;
		// The value is cast to String, so a "version" of any other type throws ClassCastException.
		if (hDictionary.containsKey("version")) {
			kk = (String)hDictionary.get("version");
			mKey = kk;
		}
    	// "children" must map to a Hashtable of child name to Hashtable; null child tables are
    	// skipped.
    	if (hDictionary.containsKey("children")) {
    		Hashtable cChildren = (Hashtable)hDictionary.get("children");
    		Set set = cChildren.entrySet();
    		Iterator it = set.iterator();
    		
    		while (it.hasNext()) {
    			Map.Entry me = (Map.Entry)it.next();
    			kk = (String)me.getKey();
    			Hashtable node = (Hashtable)me.getValue();
    			if (node != null) {
    				hChildren.put(kk, node);
    			}
    		}
    	}    	
    }

    /**
     * Replaces the source and flattens it again. Existing hChildren stay, so the parent-aware
     * getString keeps reading them instead of the new Dictionary's children.
     */
    public void setModule (Dictionary mDictionary) {
    	this.mDictionary = mDictionary;
    	hDictionary = getDHashMap();
    }

    // Accessors
    public String getString (String key, String defaultValue) {
    	String val = null;
    	if (mDictionary != null)
    		val = mDictionary.getValue(key);
    	else val = getValue (key);
        // An empty string counts as missing, so "" yields defaultValue just as null does.
        if (val == null || val.length() < 1) val = defaultValue;
        return val;
    }
    
    public boolean getBoolean (String key, boolean defaultValue) {
    	boolean rc = false;
    	String val = null;
    	
    	if (mDictionary != null)
    		val = mDictionary.getValue(key);
    	else val = getValue (key);
    	
    	if (val == null || val.length() < 1)
    		rc = defaultValue;
    	else {
    		// Only "true" in any case gives true: "TRUE" gives true, while "yes" or "1" give false
    		// rather than the default.
    		if (val.equalsIgnoreCase("true"))
    			rc = true;
    		else rc = false;
    	}
    	
    	return rc;
    }
    
    /**
     * getValue
     * @param key
     * @return
     */
    private String getValue (String key) {
    	// Matches keys case-insensitively by scanning every entry. If two keys differ only by
    	// case, whichever the Hashtable iterates first wins.
    	String rc = null;
    	Set set = hDictionary.entrySet();
    	Iterator it = set.iterator();
    	while (it.hasNext()) {
    		Map.Entry me = (Map.Entry) it.next();
    		String curr = (String)me.getKey();
    		if (curr.equalsIgnoreCase(key)) {
    			// Values are assumed to be Strings; any other type makes this cast throw.
    			rc = (String)me.getValue();
    			break;
    		}
    		
    	}
    	return rc;
    }
    
    /**
     * getValue
     * @param key
     * @param parent
     * @return
     */
    private String getValue (String key, String parent) {
    	String rc = null;
    	Module mmodule = null;
    	
    	// Child modules are rebuilt from hChildren on every call rather than taken from mChildren.
    	Map<String, Module> mmodules = getHModules();
    	  	
    	if (!mmodules.isEmpty() && mmodules.containsKey(parent)) {
    		mmodule = mmodules.get(parent);
    		// The child answers from its own table, passing null as the default, so an empty child
    		// value comes back as null.
    		if (mmodule != null)
    			rc = mmodule.getString(key, null);
    	}
    	return rc;
    }
        
    /**
     * getHModules
     * @return the child modules built from the stored hashtables
     */
    private Map<String, Module> getHModules() {
    	// Unlike getModules, nothing is cached; each call creates new Module objects.
    	Map<String, Module> mmChildren = new Hashtable<String, Module>();
    	
    	Set<Map.Entry<String, Hashtable>> set = hChildren.entrySet();
    	Iterator<Map.Entry<String, Hashtable>> it = set.iterator();
    	while (it.hasNext()) {
    		Map.Entry<String, Hashtable> cCurr = it.next();
    		String kk = cCurr.getKey();
    		Hashtable node = cCurr.getValue();
    		if (node != null) {
    			Module cNode = new Module(node);
    			mmChildren.put(kk, cNode);
    		}
    		
    	}
    	return mmChildren;
    }
    // Accessors
    public void setKey (String key) {
    	mKey = key;
    }
    
    public String getKey () {
    	return mKey;
    }
    
    public void setTitle (String title) {
    	mTitle = title;
    }
    
    public String getTitle () {
    	return mTitle;
    }
    
    public void setChild (String key, Module c) {
    	mChildren.put(key, c);
    	// A Dictionary-backed child contributes a fresh snapshot of its Dictionary. A
    	// Hashtable-backed child, whose getDHashMap returns null, contributes its stored table.
    	Hashtable hChild = c.getDHashMap();
    	if (hChild != null)
    		setChild(key, hChild);
    	else
    		setChild(key, c.hDictionary);
    }
    
    public void setChild (String key, Hashtable hChild) {
    	hChildren.put(key, hChild);
    }
    
    public Map<String, Module> getModules() {
       	// Children are built from hChildren only while mChildren is empty. Once any child exists,
       	// later hChildren entries never become modules here.
       	if (mChildren.isEmpty()) {
        	Set<Map.Entry<String, Hashtable>> set = hChildren.entrySet();
        	Iterator<Map.Entry<String, Hashtable>> it = set.iterator();
        	while (it.hasNext()) {
        		Map.Entry<String, Hashtable> cCurr = it.next();
        		String kk = cCurr.getKey();
        		Hashtable node = cCurr.getValue();
        		if (node != null) {
        			Module cNode = new Module(node);
        			mChildren.put(kk, cNode);
        		}
        		
        	}
        	
        }   	
    	return mChildren;
    }
    
    /**
     * getString
     * @param key
     * @param parent
     * @param defaultValue
     * @return
     */
    public String getString (String key, String parent, String defaultValue) {
    	String val = null;
    	
    	// Any stored child table means the Dictionary's children are not consulted.
    	if (!hChildren.isEmpty()) {
    		try {
    			val = getValue (key, parent);
    		} catch (Exception e) {
    			Log.e("ERROR", "Got following exception in Module - getString");
    			e.printStackTrace();
    		}
    	} else {
    		// With neither source available, val stays null and defaultValue is returned.
    		if (mDictionary != null) {
    	    	try {
    	    		// Query the source
    	    		Dictionary dChild = mDictionary.getChild(parent);
    	    		if (dChild != null)
    	    			val = dChild.getValue(key);
    	    	} catch (Exception e) {
    	    		Log.e("ERROR", "Got following exception in Module - getString");
    				e.printStackTrace();
    	    	}
    	    		
    		}
    	}
        // Caught exceptions, missing parents and empty values all end in defaultValue.
        if (val == null || val.length() < 1) val = defaultValue;
        return val;
    }
    
    /**
     * getDHashMap
     * @return
     */
    private Hashtable getDHashMap() {
    	Hashtable rc = null;
    	if (mDictionary != null) {
    		String[] keys = mDictionary.keys();
    		if (keys != null) {
    			rc = new Hashtable();
    			for (int i=0; i<keys.length; i++) {
    				String s = mDictionary.getValue(keys[i]);
    				// Null values are skipped because Hashtable rejects them with a
    				// NullPointerException.
    				if (s != null) {
    					rc.put(keys[i], mDictionary.getValue(keys[i]));
    				}
    			}
    		}
    	}
    	return rc;
    }
    
    /**
     * extract hashTable from Object
     * @return Hashtable
     */
    public Hashtable getHashMap () {
    	Hashtable rc = null;
    	if (mDictionary != null) {
    		String[] keys = mDictionary.keys();
    		if (keys != null) {
    			rc = new Hashtable();
    			for (int i=0; i<keys.length; i++) {
    				String s = mDictionary.getValue(keys[i]);
    				if (s != null) {
    					rc.put(keys[i], mDictionary.getValue(keys[i]));
    				}
    			}
    		}
    	}
    	
    	// Without a Dictionary, the result is a copy of hDictionary, so an original "children"
    	// table survives unless it is replaced below.
    	if (rc == null) rc = (hDictionary != null) ? new Hashtable(hDictionary) : new Hashtable();
    	// Written after the flat entries, so mKey overrides any "version" already present.
    	if (this.mKey != null) rc.put("version", this.mKey); 
 
    	// Children are exported only from mChildren; a table in hChildren with no matching module
    	// is left out.
    	if (!mChildren.isEmpty()) {
    		Hashtable hhChildren = new Hashtable();
            for (Map.Entry<String, Module> entry: mChildren.entrySet()) {
            	Module mEntry = entry.getValue();
            	String mKey = entry.getKey();
            	
                Hashtable hChild = mEntry.getDHashMap();
                if (hChild != null) {
                	// Children with a null or empty name are dropped on this path.
                	if (mKey != null && mKey.length() > 0) hhChildren.put(mKey, hChild);
                } else {
                	// Fall back to the stored child hashtable
                	if (!hChildren.isEmpty() && hChildren.containsKey(mKey)) {
                		// Reached for Hashtable-backed children, whose getDHashMap returns null.
                		Hashtable hhChild = hChildren.get(mKey);
                		if (hhChild != null)
                			hhChildren.put(mKey, hhChild);
                	}
                }
            }  
            // Replaces any "children" entry carried over in the copied table.
            rc.put("children", hhChildren);
    	}
    	return rc;
    }
    
}
