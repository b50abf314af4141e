/*
 * Group header backed by a Dictionary. get looks the key up there and returns null for any other
 * item type. The expandable flag, false by default, is only stored here for callers to read.
 */
package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.framework11.model.Dictionary;

public class NewsDataGroup extends DataGroup
{
	private boolean expandable = false;
	
	public NewsDataGroup(int id, Object item)
	{
		super(id, item);
	}

	@Override
	public Object get(String key)
	{
		Object value = null;

		if (mItem instanceof Dictionary)
		{
			Dictionary item = (Dictionary) mItem;
			value = item.getValue(key);
		}

		return value;
	}
	
	public void setExpandable(boolean expand)
	{
		this.expandable = expand;
	}

	public boolean isExpandable()
	{
		return expandable;
	}
	
}
