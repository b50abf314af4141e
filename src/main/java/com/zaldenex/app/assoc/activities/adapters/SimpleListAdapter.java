/*
 * Adapts a Vector of DataItem objects to a list view, with an optional blank row appended after
 * the items. Each real row stores its DataItem as the view's tag and lets the item render itself.
 * Highlight styling uses the row's position out of getCount(), so the blank row is counted too.
 * inverseColorView and resetLastFinger recolor the text views of a touched row, using the field
 * ids and colors from setInverseContentEntry.
 */
package com.zaldenex.app.assoc.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class SimpleListAdapter extends BaseAdapter {
	
	private Context context=null;
	private Vector<Object> adapterObjects = null;
	private int layoutEntryresID;
	/**
	 * When true, one extra blank row is shown after the items.
	 */
	private boolean activateEmptyEntry=false;
	private View lastFinger=null;
	private String defaultFields=null;
	private String defaultColors=null;
	private boolean activateInverseContent=false;
		
	public SimpleListAdapter(Context context, 
			Vector<Object> adapterObjects, 
			String searchTextByName,
			int layoutEntryresID) {
		if ((context == null) || (adapterObjects == null)) {
			throw new IllegalArgumentException("invalid arguments for simpleSelectionSelectorAdapter");
		}
		
		this.context = context;
		this.adapterObjects = adapterObjects;
		this.layoutEntryresID = layoutEntryresID;
		this.lastFinger=null;
		
		// An id below 1 selects the package's simple_list_entry layout.
		if(layoutEntryresID<1) {
			this.layoutEntryresID = context.getResources().getIdentifier("simple_list_entry", "layout", context.getPackageName());
		}
		
		if(searchTextByName == null || (searchTextByName != null && searchTextByName.trim().length()==0)) {
			this.adapterObjects = adapterObjects; 
		}
		

	}

	@Override
	public int getCount() {
		// Example: three items with the empty entry turned on give four rows.
		return adapterObjects.size() + (activateEmptyEntry ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The blank row sits past the last item, so it has no item and null is returned.
		return (position < adapterObjects.size())?adapterObjects.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View container = null;
		
		if(convertView == null) {
			
			LayoutInflater vi = LayoutInflater.from(context);
			container = vi.inflate(layoutEntryresID, null);
			
		} else {
			container = convertView;
		}
		
		// Rows are filled only when roster_entry_border exists in the package.
		int layoutEntryBorderresID = context.getResources().getIdentifier("roster_entry_border", "id", context.getPackageName());
		
		if(layoutEntryBorderresID>0) {
			
			View borderView = container.findViewById(layoutEntryBorderresID);
			
			if(borderView != null) {
				ViewHighlightController.enableHighlightForList(borderView, position, getCount());
			}

			if(position < adapterObjects.size()) {
				
				// Every element is cast to DataItem, so the Vector must hold only DataItems.
				DataItem dataItem = (DataItem)adapterObjects.get(position);
				container.setTag(dataItem);
				dataItem.render(container);

			} else {
				
				if(this.activateEmptyEntry) {
					
					int layoutTextresID = context.getResources().getIdentifier("text1", "id", context.getPackageName());
					if(layoutTextresID>0) {
						TextView text1 = (TextView)container.findViewById(layoutTextresID);
						if(text1!=null) {
							// Clearing the text and tag stops a recycled view from keeping a
							// former item.
							text1.setText("");
							container.setTag(null);
						}
					}
				}

			}
		}
		
		return container;
	}
	
	public void setEmptyEntry(boolean b) {
		this.activateEmptyEntry = b;
	}
	
	public void setInverseContentEntry(boolean activateInverseContent, String defaultFields, String defaultColors) {
		try {
			this.activateInverseContent = activateInverseContent;
			this.defaultFields = defaultFields;
			this.defaultColors = defaultColors;
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in setInverseContentEntry");
			e.printStackTrace();
		}
		
	}
	
	public void setLastFinger(View lastFinger) {
		this.lastFinger = lastFinger;
	}
	
	/**
	 * Restores the remembered row's text colors: the first field gets the first color, and later
	 * fields get the second color when one is given. A view under a listed id that is not a
	 * TextView fails the cast, and the catch ends the loop.
	 */
	public void resetLastFinger() {
		try {
			if(this.lastFinger != null) {
				String[] fields = defaultFields.split(",");
				String[] fieldColors = defaultColors.split(",");;
				
				for(int i=0; i<fields.length; i++) {
					String nextField = fields[i];
					String fieldColor = fieldColors[0];
					if(i> 0 && fieldColors.length>1) {
						fieldColor = fieldColors[1];
					}
					
					int idresID = context.getResources().getIdentifier(nextField, "id", context.getPackageName());
					if(idresID>0) {
						TextView currentTextElement = (TextView) ((View)this.lastFinger).findViewById(idresID);
						if(currentTextElement != null) {
							currentTextElement.setTextColor(Color.parseColor(fieldColor));
						}
					}
				}
			}
			
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in inverseColorView");
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns every listed text view in the row white; resetLastFinger undoes this.
	 */
	public void inverseColorView(View borderView) {
		try {
			if(borderView!=null) {
				
				String[] fields = defaultFields.split(",");
				
				for(int i=0; i<fields.length; i++) {
					String nextField = fields[i];
					
					int idresID = context.getResources().getIdentifier(nextField, "id", context.getPackageName());
					if(idresID>0) {
						TextView currentTextElement = (TextView) ((View)borderView).findViewById(idresID);
						if(currentTextElement != null) {
							currentTextElement.setTextColor(Color.WHITE);
						}
					}
				}
			}
			
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in inverseColorView");
			e.printStackTrace();
		}
	}

}
