/*
 * List row for a Hashtable entry whose "descr" value is shown as text. That value is compared,
 * ignoring case, with the static selectedSubject to show or hide the selection image.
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

public class LookupSubjectListDataItem extends DataItem
{
	
	/**
	 * Shared by all rows. Null or empty leaves every selection image as it was.
	 */
	public static String  selectedSubject =null;
	
	public LookupSubjectListDataItem(Object object)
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
		Hashtable htpref = (Hashtable) mItem;
		TextView text1 = (TextView) container.findViewById(R.id.text1);
		 ImageView selectImage =(ImageView)container.findViewById(R.id.selectImage);
		
		if (htpref != null)
		{
			String callTypedescr = (String) htpref.get("descr");
			
			// A null map or a missing descr writes nothing, so the row keeps whatever text and
			// image state the view already held.
			if (callTypedescr != null)
			{
				text1.setText(Text.escapeText(callTypedescr));
				if(!AndroidUtils.isEmpty(selectedSubject))
				{
					if(selectedSubject.equalsIgnoreCase(callTypedescr))
					{
						selectImage.setVisibility(View.VISIBLE);
					}else
					{
						selectImage.setVisibility(View.GONE);
					} 
				} 
			}

		}
	}

}
