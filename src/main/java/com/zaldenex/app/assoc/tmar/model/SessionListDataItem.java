/*
 * Shows one session filter choice and marks it according to a filter stored per event. The static
 * table maps an event summary to its chosen filter; render looks up the filter of the currently
 * selected event and compares it with this row's text.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.model.DataItem;

import java.util.Hashtable;

public class SessionListDataItem extends DataItem
{
	/**
	 * Hashtable rejects null keys and values, so event titles must be non-null and a null filter
	 * cannot be stored.
	 */
	public static Hashtable<String, String> selectedListItemKey=new Hashtable<String, String>();

	public SessionListDataItem(Object item)
	{
		super(item);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View container)
	{
		String item = (String) mItem;

		TextView text1 = (TextView) container.findViewById(R.id.text1);
		text1.setText(Text.escapeText(item));

		ImageView selectImage = (ImageView) container.findViewById(R.id.selectImage);

		String selectedListItemKey = getSelectedListItemKey(EventsManager.selectedEventsItem.getSummary());
		if (selectedListItemKey!=null){
			selectedListItemKey = selectedListItemKey.toLowerCase();
		}

		// With no stored filter only the "all" row is marked; with an empty stored filter the mark
		// is shown on every row.
		if (( selectedListItemKey == null && item.equalsIgnoreCase("all") )
				|| (selectedListItemKey != null) && (selectedListItemKey.equals("")))
		{
			selectImage.setVisibility(View.VISIBLE);
		}

		// A non-empty filter shows the mark only on the row whose text matches it ignoring case,
		// e.g. filter "Keynote" marks row "keynote".
		if (!AndroidUtils.isEmpty(selectedListItemKey))
		{
			if (selectedListItemKey.equalsIgnoreCase(item))
			{
				selectImage.setVisibility(View.VISIBLE);
			}
			else
			{
				selectImage.setVisibility(View.GONE);
			}
		}

	}

	public static String getSelectedListItemKey(String eventTitle)
	{
		String sessionFilter = selectedListItemKey.get(eventTitle);
		return sessionFilter;
	}

	public static void setSelectedListItemKey(String eventTitle, String selectedSessionFilter)
	{
		selectedListItemKey.put(eventTitle, selectedSessionFilter);
	}

}
