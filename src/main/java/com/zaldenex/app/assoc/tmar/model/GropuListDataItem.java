/*
 * List row for a Forums.Item that shows the list name and marks the selected list with a check
 * image. The selected key is static, so setSelectedListItemKey changes the choice for every row at
 * once, and each row applies it on its next render. get exposes the item's key and name so callers
 * can pick the row to select.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Forums;

public class GropuListDataItem extends DataItem
{

	/**
	 * Shared by all instances. Null or empty means nothing is selected.
	 */
	private static String selectedListItemKey = null;

	public GropuListDataItem(Object object)
	{
		super(object);
	}

	@Override
	public Object get(String key)
	{
		if (mItem instanceof Forums.Item)
		{
			Forums.Item list = (Forums.Item) mItem;

			// Keys match ignoring case. Any other key, or a non-Forums item, gives null.
			if (key.equalsIgnoreCase("ListKey"))
			{
				return list.getListKey();
			} else if (key.equalsIgnoreCase("ListName"))
			{
				return list.getListName();
			}
		}
		return null;
	}

	@Override
	public void render(View container)
	{
		if (mItem instanceof Forums.Item)
		{
			Forums.Item list = (Forums.Item) mItem;
			TextView groupName = (TextView) container.findViewById(R.id.text1);
			groupName.setText(list.getListName());

			ImageView selectImage = (ImageView) container.findViewById(R.id.selectImage);

			// With no selected key, the image visibility is left as the view already had it. The
			// key comparison ignores case.
			if (!AndroidUtils.isEmpty(selectedListItemKey))
			{
				if (selectedListItemKey.equalsIgnoreCase(list.getListKey()))
				{
					selectImage.setVisibility(View.VISIBLE);
				} else
				{
					selectImage.setVisibility(View.GONE);
				}
			}
		}
	}

	public String getSelectedListItemKey()
	{
		return selectedListItemKey;
	}

	public static void setSelectedListItemKey(String selectedListItemKey)
	{
		GropuListDataItem.selectedListItemKey = selectedListItemKey;
	}
}
