/*
 * List row wrapping a Directory.Item. render runs the base rendering and shows the escaped
 * formatted name in text1. get returns null for any key, and getDirectoryItem hands back the
 * wrapped item cast to Directory.Item.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Directory;

public class ImportantNoDataItem extends DataItem {

	public ImportantNoDataItem(Object object) {
		super(object);
	}

	@Override
	public Object get(String key) {
		
		return null;
	}

	@Override
	public void render(View container)
	{
		super.render(container);

		Directory.Item item = (Directory.Item) mItem;

		TextView text1 = (TextView) container.findViewById(R.id.text1);
		text1.setText(Text.escapeText(item.getFormattedName()));
	}
	
	public Directory.Item getDirectoryItem(){

		return  (Directory.Item)mItem;
	}

}
