/*
 * Shows one store-filter choice and marks it when it matches the filter saved in preferences, read
 * through the StoreManager singleton on each render.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.model.DataItem;

public class StoreFilterDataItem extends DataItem
{
    private StoreManager storeManger;
	
    public StoreFilterDataItem(Object item)
    {
        super(item);
        storeManger = StoreManager.getInstance();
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
        
        ImageView selectImage = (ImageView)container.findViewById(R.id.selectImage);

        String selectedStoreFilter = storeManger.getSelectedStoreFilterFromPreferences();
        
		// A null or empty saved filter marks the "all" row; other rows are not changed by this
		// branch.
		if (( selectedStoreFilter == null && item.equalsIgnoreCase("all") ) || 
	  		( (selectedStoreFilter != null) && (selectedStoreFilter.equals("")) && item.equalsIgnoreCase("all")  ) )
		{
			selectImage.setVisibility(View.VISIBLE);
		}
        
		// A non-empty filter marks the row equal to it ignoring case and hides the mark on every
		// other row, including "all".
		if(!AndroidUtils.isEmpty(selectedStoreFilter))
		{
            if(selectedStoreFilter.equalsIgnoreCase(item))
            {
                 selectImage.setVisibility(View.VISIBLE);
            }
            else
            {
                selectImage.setVisibility(View.GONE);
            }            
		}
    }
}
