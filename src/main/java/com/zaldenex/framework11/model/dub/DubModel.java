/*
 * Base for typed JSON models whose payload holds a DTOCollection array of entries, each a
 * Hashtable carrying a DTOType label and a DTOJson string. The lookups getChildren, size and
 * getChildAt scan that array in the same order and keep only entries whose DTOType equals the
 * requested type, so their counts and positions agree. Subclasses report their own type label
 * through getDTOType.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class DubModel extends JsonModel {
	
	public DubModel(JsonModel model) {
		super(model);
	}
	
	public DubModel(Hashtable data) {
		super(data);
	}
	
	public DubModel(String json) {
		super(json);
	}
	
	public String getDTOType() {
		return null;			// should be overridden by subclasses
	}
	
	/**
	 * Parses each matching entry's DTOJson into a new JsonModel and never returns null, only an
	 * empty array when the data, the collection or any match is missing. Example: entries typed A,
	 * B, A asked for A fill tmp to count 2, which is then trimmed to a 2-element array. dtoType
	 * must be non-null and every entry a Hashtable.
	 */
	public JsonModel[] getChildren(String dtoType) {
		JsonModel[] children = new JsonModel[0];
		Hashtable data = getData();
		if (data != null && data.containsKey(DTOCOLLECTION)) {
			Object[] arry = getArray(DTOCOLLECTION);
			if (arry != null) {
				JsonModel[] tmp = new JsonModel[arry.length];
				int count = 0;
				for (int i = 0; i < arry.length; i++) {
					Hashtable child = (Hashtable)arry[i];
					if (dtoType.equals((String)child.get(DTOTYPE))) {
						tmp[count++] = new JsonModel((String)child.get(DTOJSON));
					}
				}
				children = new JsonModel[count];
				System.arraycopy(tmp, 0, children, 0, count);
				tmp = null;
			}
		}
		return children;
	}
	
	/**
	 * Counts the same entries getChildren would return, without parsing their DTOJson.
	 */
	int size(String dtoType) {
		int len = 0;
		Hashtable data = getData();
		if (data != null && data.containsKey(DTOCOLLECTION)) {
			Object[] arry = getArray(DTOCOLLECTION);
			if (arry != null) {
				for (int i = 0; i < arry.length; i++) {
					Hashtable child = (Hashtable)arry[i];
					if (dtoType.equals((String)child.get(DTOTYPE))) {
						len++;
					}
				}
			}
		}
		return len;
	}
	
	/**
	 * setNumber is a zero-based index among matching entries only, so for types A, B, A, index 1
	 * of A is the third entry. An index that is out of range or negative gives null.
	 */
	JsonModel getChildAt(int setNumber, String dtoType) {
		JsonModel child = null;
		Hashtable data = getData();
		if (data != null && data.containsKey(DTOCOLLECTION)) {
			Object[] arry = getArray(DTOCOLLECTION);
			if (arry != null) {
				int count = 0;
				for (int i = 0; i < arry.length; i++) {
					Hashtable tmp = (Hashtable)arry[i];
					if (dtoType.equals((String)tmp.get(DTOTYPE))) {
						if (count == setNumber) {
							child = new JsonModel((String)tmp.get(DTOJSON));
							break;
						}
						count++;
					}
				}
			}
		}
		return child;
	}
	
	public static String DTOCOLLECTION = "DTOCollection";
	public static String DTOJSON = "DTOJson";
	public static String DTOTYPE = "DTOType";
	public static String DTOPROPERTYNAME = "DTOPropertyName";
	
	public static String IM_SKYPE = "IM - Skype";
	public static String IM_YAHOO = "IM - Yahoo";
	public static String IM_AOL = "IM - AIM";
	public static String IM_GOOGLE_TALK = "IM - Google Talk";
	public static String IM_MSN = "IM - MSN Messenger";
	public static String IM_ICQ = "IM - ICQ";
	public static String IM_ICHAT = "IM - iChat";
	public static String IM_BB_MESSENGER = "IM - BB Messenger";
	public static String IM_JABBER = "IM - Jabber";
	public static String IM_QQ = "IM - QQ";
	public static String IM_OTHER = "IM - Other";

}
