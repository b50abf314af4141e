/*
 * Shows a subsystem choice by its description and marks the selected subsystem. The selection is a
 * static key shared by every row; while it is empty, the default subsystem from MyCardManager is
 * marked instead.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Subsystems;

public class SubSystemListDataItem extends DataItem
{
	private static String selectedListItemKey = null;
	private MyCardManager myCardManager;

	public SubSystemListDataItem(Object item)
	{
		super(item);
		myCardManager = MyCardManager.getInstance();
	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View container)
	{
		Subsystems.Item item = (Subsystems.Item) mItem;
		String description = item.getDescription();
		
		TextView text1 = (TextView) container.findViewById(R.id.text1);
		// An empty description leaves the text view unchanged.
		if (!AndroidUtils.isEmpty(description))
		{
			text1.setText(Text.escapeText(description));
		}
		ImageView selectImage = (ImageView) container.findViewById(R.id.selectImage);

        // Comparisons ignore case and need a non-null subsystem code, since equalsIgnoreCase is
        // called on it.
        if ( !AndroidUtils.isEmpty(selectedListItemKey) && 
        		item.getSubsystem().equalsIgnoreCase(selectedListItemKey) )
        {
                selectImage.setVisibility(View.VISIBLE);
        } 
        else if ( AndroidUtils.isEmpty(selectedListItemKey) && 
        		item.getSubsystem().equalsIgnoreCase(myCardManager.getDefaultSubSystem()))
        {
            selectImage.setVisibility(View.VISIBLE);
        }            
        else
        {
            selectImage.setVisibility(View.GONE);
        }
	}

	/**
	 * Static, so a value set here applies to every row until changed; null or empty falls back to
	 * the default subsystem.
	 */
	public static String getSelectedListItemKey()
	{
		return selectedListItemKey;
	}

	public static void setSelectedListItemKey(String selectedsubSystemFilter)
	{
		selectedListItemKey = selectedsubSystemFilter;
	}
}
