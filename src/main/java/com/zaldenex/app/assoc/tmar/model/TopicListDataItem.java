/*
 * Shows a topic taken from the "descr" value of a Hashtable entry and marks it when it matches the
 * shared static selectedTopic, ignoring case.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;

import java.util.Hashtable;

public class TopicListDataItem extends DataItem
{
	public static String selectedTopic = null;

	public TopicListDataItem(Object item)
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
		// A null entry or a missing "descr" leaves both the text and the mark untouched.
		Hashtable htpref = (Hashtable) mItem;
		TextView text1 = (TextView) container.findViewById(R.id.text1);
		ImageView selectImage = (ImageView) container.findViewById(R.id.selectImage);

		if (htpref != null)
		{
			String topicdescr = (String) htpref.get("descr");
			if (topicdescr != null)
			{
				text1.setText(Text.escapeText(topicdescr));

				// With no topic selected, the mark is hidden.
				if (!AndroidUtils.isEmpty(selectedTopic))
				{
					// E.g. selectedTopic "Finance" marks the row "finance".
					if (selectedTopic.equalsIgnoreCase(topicdescr))
					{
						selectImage.setVisibility(View.VISIBLE);
					}
					else
					{
						selectImage.setVisibility(View.GONE);
					}
				}
				else
				{
					selectImage.setVisibility(View.GONE);
				}
			}
		}
	}

}
