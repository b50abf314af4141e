/*
 * List group whose get returns the wrapped item when it is a String, whatever key is asked.
 */
package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.app.assoc.model.DataGroup;

public class EventsDataGroup extends DataGroup
{
	public EventsDataGroup(int id, Object item)
	{
		super(id, item);
	}
	public Object get(String key)
	{
		return (mItem instanceof String) ? mItem : null;
	}
}
