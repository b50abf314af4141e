/*
 * Shows a relationship row: the name on the first line and, on the second, the relationship code
 * followed by " / " and the type when a type is present.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Relationships;

public class RelationshipDataItem extends DataItem
{

	public RelationshipDataItem(Object item)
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
		Relationships.Item item = (Relationships.Item) mItem;
		TextView titleTextView = (TextView) container.findViewById(R.id.text1);
		TextView relationshipTypeTextView = (TextView) container.findViewById(R.id.text2);

		String relationshipTypeAndCode = "";
		// With code "P" and type "Parent" the text is "P / Parent"; with an empty type it is just
		// "P".
		if (!AndroidUtils.isEmpty(item.getRelationshipType()))
		{
			relationshipTypeAndCode += item.getRelationshipCode() + " / " + item.getRelationshipType();
		}
		else
		{
			relationshipTypeAndCode += item.getRelationshipCode();
		}

		titleTextView.setText(item.getName());
		relationshipTypeTextView.setText(relationshipTypeAndCode);

	}

}
