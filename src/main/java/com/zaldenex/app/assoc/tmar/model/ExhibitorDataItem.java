/*
 * List row that wraps an Exhibitors.Item. render runs the base rendering, then puts the escaped
 * item name into text1. get answers null for every key, and render's cast fails if the wrapped
 * object is another type.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Exhibitors;

public class ExhibitorDataItem extends DataItem
{

	public ExhibitorDataItem(Object object)
	{
		super(object);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View container)
	{
		super.render(container);

		Exhibitors.Item item = (Exhibitors.Item) mItem;

		TextView text1 = (TextView) container.findViewById(R.id.text1);
		text1.setText(Text.escapeText(item.getName()));
	}

}
