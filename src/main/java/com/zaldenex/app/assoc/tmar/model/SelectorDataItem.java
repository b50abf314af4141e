/*
 * Wraps a Dictionary-backed entry for a selection list and shows its name, preferring "fullName"
 * and falling back to "displayName".
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Dictionary;

public class SelectorDataItem extends DataItem
{

	public SelectorDataItem(Object item)
	{
		super(item);
	}

	@Override
	public Object get(String key)
	{
		// An item that is not a Dictionary yields null for every key.
		Object result = null;
		if (mItem instanceof Dictionary)
		{
			Dictionary dictionary = (Dictionary) mItem;
			result = dictionary.getValue(key);
		}
		return result;
	}

	@Override
	public void render(View container)
	{
		if (container != null)
		{
			String objectDisplayName = getString("fullName");

			// An empty fullName counts as missing, so "displayName" is tried.
			if (objectDisplayName == null || objectDisplayName.equals(""))
			{
				objectDisplayName = getString("displayName");
			}
			TextView text1 = (TextView) container.findViewById(R.id.text1);
			if (text1 != null)
			{
				if (!AndroidUtils.isEmpty(objectDisplayName))
				{
					text1.setText(objectDisplayName);
				}
				else
				{
					// With no usable name the text is cleared and the container's tag is dropped.
					text1.setText("");
					container.setTag(null);
				}
			}
		}

	}

}
