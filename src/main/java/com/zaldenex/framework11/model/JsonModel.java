package com.zaldenex.framework11.model;

import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Model backed by a {@link Hashtable} holding parsed JSON data.
 */
public class JsonModel implements IModel {
	/** The hashtable representing the JSON data. */
	private Hashtable mData;
	
	/**
	 * The top-level JSON must be an object, because the reader's result is cast to Hashtable. Null
	 * json gives an empty model.
	 */
	public JsonModel(String json) {
		this(init(json));
	}
	
	/**
	 * Copy constructor, will not make a copy.  If null is passed in as the argument, we'll create a blank
	 * hashtable.
	 * @param model
	 */
	public JsonModel(JsonModel model) {
		mData = (model == null) ? new Hashtable() : model.getData();
	}
	
	/**
	 * If null is passed in as the argument, we'll create a blank hashtable.
	 */
	public JsonModel(Hashtable ht) {
		mData = (ht == null) ? new Hashtable() : ht;
	}
	
	public String toJson() {
		JsonWriter writer = new JsonWriter();
		return writer.write(getData());
	}
	
	/**
	 * @return If the underlying data is empty.
	 */
	public boolean isEmpty() {
		return (mData.size() == 0);
	}
	
	/**
	 * If you pass a null {@link String} value in, the key will be removed.
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {
		// A null key is ignored silently. This holds for every set overload.
		if(key != null) {
			if(value == null) {
				mData.remove(key);
			} else {
				mData.put(key, value);
			}
		}
	}
	
	/**
	 * If you pass a null {@link JsonModel} value in, the key will be removed.
	 * @param key
	 * @param value
	 */
	public void set(String key, JsonModel value) {
		if(key != null) {
			if(value == null) {
				mData.remove(key);
			} else {
				// Stores the other model's table itself, not a copy, so later changes made through
				// either model are seen by both.
				mData.put(key, value.getData());
			}
		}
	}
	
	/**
	 * If you pass a null {@link Hashtable} value in, the key will be removed.
	 * @param key
	 * @param value
	 */
	public void set(String key, Hashtable value) {
		if(key != null) {
			if(value == null) {
				mData.remove(key);
			} else {
				mData.put(key, value);
			}
		}
	}
	
	/**
	 * If you pass a null {@link ObjectArray} value in, the key will be removed.
	 */
	public void set(String key, ObjectArray value) {
		if(key != null) {
			if(value == null) {
				mData.remove(key);
			} else {
				mData.put(key, value);
			}
		}
	}
	
	/**
	 * If you pass a null {@link JsonModel} array in, the key will be removed.
	 */
	public void set(String key, JsonModel[] value) {
		if(key != null) {
			if(value == null) {
				mData.remove(key);
			} else {
				// Appends to any array already under key instead of replacing it. An empty array
				// leaves the key untouched, and null elements are skipped.
				for (int i = 0; i < value.length; i++) {
					addToArray(key, value[i]);
				}
			}
		}
	}
	
	/**
	 * If key is null, we do not set any value.
	 */
	public void set(String key, boolean val) {
		if(key != null) {
			// Stored as "true" or "false". getBoolean reads it back by the leading "t".
			mData.put(key, new Boolean(val).toString());
		}
	}
	
	/**
	 * If key is null, we do not set any value.
	 */
	public void set(String key, int val) {
		// Stored as decimal text, which getInt parses back.
		if(key != null) {
			mData.put(key, Integer.toString(val));
		}
	}
	
	/**
	 * If key is null, we do not set any value.
	 */
	public void set(String key, long val) {
		if(key != null) {
			mData.put(key, Long.toString(val));
		}
	}
	
	/**
	 * Translate the date into the DUB date format of /Date(2309239230923)/.
	 * If the key or date is null, we do not set any value.
	 */
	public void set(String key, Date date) {
		if(key != null && date != null) {
			// Example: a getTime of 1300000000000 is stored as "/Date(1300000000000)/", which
			// getDate parses back.
			mData.put(key, "/Date(" + Long.toString(date.getTime()) + ")/");
		}
	}
	
	public Object get(Object key) {
		Object res = null;
		
		if(key != null) {
			res = mData.get(key);
		}
		
		return res;
	}
	
	public Hashtable getData() {
		return mData;
	}
	
	/**
	 * A missing, non-numeric or out-of-int-range value returns 0, so 0 cannot be told apart from
	 * absent.
	 */
	public int getInt(String key) {
		int res = 0;
		
		String strVal = getString(key);
		if(strVal != null) {
			try {
				res = Integer.parseInt(strVal);
			} catch (NumberFormatException nfe) {
				// Not a number, keep 0.
			}
		}
		
		return res;
	}
	
	/**
	 * Same rule as getInt, over the long range.
	 */
	public long getLong(String key) {
		long res = 0;
		
		String strVal = getString(key);
		if(strVal != null) {
			try {
				res = Long.parseLong(strVal);
			} catch (NumberFormatException nfe) {
				// Not a number, keep 0.
			}
		}
		
		return res;
	}
	
	/**
	 * @return True iff the value starts with a "t". 
	 */
	public boolean getBoolean(String key) {
		boolean res = false;
		
		// The stored value must be a String. set(key, boolean) always writes one.
		String val = (mData == null) ? null : (String) mData.get(key);
		if(val != null && val.startsWith("t")) {
			res = true;
		}
		
		return res;
	}
	
	@Override
	public String toString() {
		return toJson();
	}
	
	/**
	 * The inner date value, given "Date(2309239230923)".
	 * @return The date in UTC, or 0.
	 */
	public long getDate(String key) {
		return getDate(key, false);
	}
	
	/**
	 * The inner date value, given "Date(2309239230923)".
	 * @param ignoreOffset If true do NOT acknowledge timezone offset, else do.
	 * @return The date in UTC, or 0.
	 */
	public long getDate(String key, boolean ignoreOffset) {
		long date = 0;
		
		String val = (String) get(key);
		if(val != null) {
			// Expects "/Date(ms)/", optionally with a sign and an hhmm offset after the digits
			// inside the parentheses.
			int start = val.indexOf("/Date(");
			if(start >= 0) {
				start += 6;
				int end = val.indexOf(')', start);
				if(end > start) {
					String dateVal = val.substring(start, end);
					long offsetDate = 0;
					int multiplier = 1;
					
					// A sign counts as an offset only after the first character, so a leading
					// minus stays part of a negative millisecond value.
					if(dateVal.lastIndexOf('-') > 0 || dateVal.indexOf('+') > 0) {
						if(dateVal.lastIndexOf('-') > 0) {
							multiplier = -1;
						}
						
						if(multiplier < 0) {
							end = dateVal.lastIndexOf('-');
						} else {
							end = dateVal.indexOf('+');
						}
						if (!ignoreOffset) {
							try {
								// Offset is given as hhmm; only whole hours are used.
								offsetDate = 
									Long.parseLong(dateVal.substring(end + 1, dateVal.length())) / 100;
								// Example: "/Date(1300000000000-0500)/" gives 500 / 100 = 5 hours,
								// then 5 * 3600000 * -1 = -18000000, so the result is
								// 1299982000000.
								offsetDate = (offsetDate * 60 * 60 * 1000) * multiplier;
							}
							catch (NumberFormatException nfe) {
								// Bad offset, ignore it.
							}
						}
						// The offset is cut off even when ignoreOffset is true, so only the digits
						// reach parseLong.
						dateVal = dateVal.substring(0, end);
					}
					
					date = (Long.parseLong(dateVal) + offsetDate);
				}
			}
		}
		
		return date;
	}
	
	public String getString(Object key) {
		Object value = get(key);
		// Non-string values, such as nested tables or arrays, come back as their toString text
		// rather than null.
		if (value != null && !(value instanceof String)) {
			value = value.toString();
		}
		return (String) value;
	}
	
	/**
	 * Because the underlying {@link Hashtable} is private, we give this searching function to
	 * enable one to search keys and find values.
	 * @param startsWith Key "startsWith" arg.
	 * @return Null becomes a new {@link Hashtable} if a matching key is found for the first time.
	 */
	public Hashtable searchKey(String startsWith) {
		// Returns null, not an empty table, when no key matches. Keys must be Strings. The values
		// are shared, not copied.
		Hashtable res = null;
		
		Hashtable data = getData();
		Enumeration keys = data.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if(key.startsWith(startsWith)) {
				if(res == null) {
					res = new Hashtable();
				}
				
				res.put(key, data.get(key));
			}
		}
		
		return res;
	}
	
	/**
	 * This is a no-op if the json is null.
	 * @param key
	 * @param json
	 */
	public void addToArray(String key, JsonModel json) {
		if(json != null) {
			addToArray(key, json.getData());
		}
	}
	
	/**
	 * This is a no-op if the key or value is null.  All objects in the array MUST be one type,
	 * either a {@link String} or {@link Hashtable}.
	 * @param key
	 * @param value {@link String} or {@link Hashtable}.
	 */
	public void addToArray(String key, Object value) {
		if(key != null && value != null) {
			// Any non-array value already under key is replaced by a new one-element array.
			ObjectArray array = getObjectArray(key);
			if(array == null) {
				array = new ObjectArray();
			}
			
			array.add(value);
			
			//---- Put into the hashtable (set).
			set(key, array);
		}
	}
	
	/**
	 * Given an expected array of {@link String} values at the given key, {@link String} values are
	 * returned.
	 * @param key
	 * @return The array, or null if not found.
	 */
	public String[] getStringArray(String key) {
		String[] res = null;
		
		Object[] array = getArray(key);
		if(array != null) {
			res = new String[array.length];
			for (int i = 0; i < res.length; i++) {
				// Each element goes through toString, so table elements become their text form.
				res[i] = new String(array[i].toString());
			}
		}
		
		return res;
	}
	
	@Override
	public JsonModel clone() {
		// Rebuilds the model from serialized JSON, so unlike the copy constructor the result never
		// reuses this model's table.
		return new JsonModel(new String(toJson()));
	}
	
	/**
	 * The objects array of {@link Hashtable} or {@link String} objects as given by "key".
	 * See {@link ObjectArray#array()}.
	 * @param key
	 * @return Can be null.
	 */
	public Object[] getArray(String key) {
		Object[] res = null;
		
		ObjectArray objArray = getObjectArray(key);
		if(objArray != null) {
			res = objArray.array();
		}
		
		return res;
	}
	
	/**
	 * Searches mData for a {@link Hashtable} object return for the given key, null on failure.
	 * @param key
	 * @return The {@link Hashtable} or null on failure.
	 */
	protected Hashtable getHashtable(String key) {
		Hashtable res = null;
		
		Object obj = (mData == null) ? null : mData.get(key);
		// Any other type stored under key is treated as absent.
		if(obj != null && obj instanceof Hashtable) {
			res = (Hashtable) obj;
		}
		
		return res;
	}
	
	/**
	 * Searches mData for a {@link ObjectArray} object return for the given key, null on failure.
	 * @param key
	 * @return The array or null on failure.
	 */
	protected ObjectArray getObjectArray(String key) {
		ObjectArray res = null;
		
		if(key != null) {
			Object obj = (mData == null) ? null : mData.get(key);
			if(obj != null && obj instanceof ObjectArray) {
				res = (ObjectArray) obj;
			}
		}
		
		return res;
	}
	
	private static Hashtable init(String json) {
		Hashtable res = null;
		
		if(json != null) {
			JsonReader reader = new JsonReader();
			res = (Hashtable) reader.read(json);
		}
		
		return res;
	}
}
