/*
 * Holds an id-tagged group of one current item object and a list of DataItem entries, along with
 * request event and stage numbers that both start at 0. Subclasses define get(key), and getString
 * builds on it.
 */
package com.zaldenex.app.assoc.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DataGroup {
	protected Object mItem; // current item
	protected List<DataItem> items; // Subordinate items
	protected int id;
	protected int eventId;
	protected int stage;
	
	public DataGroup (int id, Object item) {
		items = new ArrayList<DataItem>();
		eventId = 0;
		this.stage = 0;
		this.id = id;
        this.mItem = item;
	}
	
	public int getId() {
		return id;
	}
	
	public Object getItem () {
        return mItem;
    }
	
	public abstract Object get(String key);
	
	public List<DataItem> getItems() {
		return items;
	}
	
	/**
	 * Appends to the list rather than replacing mItem; duplicates are kept.
	 */
	public void setItem (DataItem item) {
		this.items.add(item);	
	}
	
	public void setRequestEvent(int eventId) {
		this.eventId = eventId;
	}
	
	public int getRequestEvent() {
		return this.eventId;
	}
	
	public int getStage() {
		return this.stage;
	}
	
	public void setStage(int stage) {
		this.stage = stage;
	}
	
    public String getString (String k) {
        String rc = null;
        Object o = get(k);
        // A null from get gives null; otherwise the result is the value's toString.
        if (o != null) rc = o.toString();
        return rc;
    }
}
