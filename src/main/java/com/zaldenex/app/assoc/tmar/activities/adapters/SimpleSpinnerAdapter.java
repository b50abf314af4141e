/*
 * Backs a spinner with a Vector of DataItem objects, optionally followed by one blank trailing row
 * that maps to a null item. The closed view shows the item's wrapped Addresses.Item as one
 * ellipsized line, while drop-down rows let each DataItem render itself. Both views bind content
 * only when the package defines an id resource named "roster_entry_border". Callers can whiten the
 * named text fields of a row with inverseColorView, record that row with setLastFinger, and later
 * restore its colors with resetLastFinger, using the field and color lists given to
 * setInverseContentEntry.
 */
package com.zaldenex.app.assoc.tmar.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Addresses;

import java.util.Vector;

public class SimpleSpinnerAdapter extends BaseAdapter {

	private Context context = null;
	private Vector<Object> adapterObjects = null;
	private boolean activateEmptyEntry = false;
	/**
	 * Row view whose text colors resetLastFinger restores; set only through setLastFinger.
	 */
	private View lastFinger = null;

	/**
	 * Comma-separated id resource names of the TextViews to recolor, such as "text1,text2".
	 */
	private String defaultFields = null;
	/**
	 * Comma-separated color strings in a form Color.parseColor accepts; only the first two entries
	 * are ever read.
	 */
	private String defaultColors = null;
	private boolean activateInverseContent = false;
	private  int layoutEntryresID;
	
	public SimpleSpinnerAdapter(Context context,
			Vector<Object> adapterObjects, String searchTextByName,
			 int layoutEntryresID) {
		//NOTE: the searchTextByName is not used for filtering yet.
		super();
		// Both are required because getCount and the view methods dereference them without checks.
		if (context == null || adapterObjects == null) {
			throw new IllegalArgumentException(
					"invalid arguments for simpleSelectionSelectorAdapter");
		}

		this.context = context;
		this.adapterObjects = adapterObjects;
		this.layoutEntryresID = layoutEntryresID;
		lastFinger = null;
		
		// Any id below 1 falls back to the "simple_list_entry" layout, resolved by name at
		// runtime.
		if (layoutEntryresID < 1) {
			this.layoutEntryresID = context.getResources().getIdentifier(
					"simple_list_entry", "layout", context.getPackageName());
		}

		if (searchTextByName == null
				|| (searchTextByName != null && searchTextByName.trim().length() == 0)) {

			this.adapterObjects = adapterObjects;

		}
	}

	@Override
	public int getCount() {
		// With three objects and the empty entry on, the count is 4, and position 3 is the blank
		// row.
		return adapterObjects.size() + (activateEmptyEntry ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The blank trailing row has no backing object, so it yields null.
		return position < adapterObjects.size() ? adapterObjects.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View container;
		
		if (convertView == null)
			container = LayoutInflater.from(context).inflate(layoutEntryresID,
					/* parent */null);
		else
			container = convertView;
        
		
		int layoutEntryBorderresID = context.getResources().getIdentifier(
				"roster_entry_border", "id",
				context.getPackageName());

		// When the border id is absent from the package, the row is returned without any text or
		// tag being set.
		if (layoutEntryBorderresID > 0) {
			View borderView = container.findViewById(layoutEntryBorderresID);

			if (borderView != null) {
				// The full count, blank row included, is passed so the highlight logic sees the
				// true last position.
				ViewHighlightController.enableHighlightForList(borderView,
							position, getCount());
			}

			if (position < adapterObjects.size()) {

				
				// Every element must be a DataItem whose get() returns an Addresses.Item, or these
				// casts throw.
				DataItem dataItem = (DataItem)adapterObjects.get(position);
				
				container.setTag(dataItem);

				TextView text1 = (TextView) container.findViewById(R.id.text1);
				Addresses.Item item = (Addresses.Item) dataItem.get();
				text1.setText(item.getFormatted());
				text1.setSingleLine(true);
				text1.setEllipsize(TextUtils.TruncateAt.END);
				text1.setPadding(10, 0, 10, 0);

			} else if (activateEmptyEntry) {

				int layoutTextresID = context.getResources().getIdentifier(
						"text1", "id", context.getPackageName());

				if (layoutTextresID > 0) {
					TextView text1 = (TextView) container
							.findViewById(layoutTextresID);

					if (text1 != null) {
						// It is the latest entry. Hence create an empty entry.
						text1.setText("");
						// A null tag marks the blank row, so code reading the tag can tell it from
						// a real item.
						container.setTag(null);

					}
				}

			}
		}
		return container;
	}
	
	   @Override
	    public View getDropDownView(int position, View convertView,
	            ViewGroup parent) {

		   
	        View container;
	        if (convertView == null)
	            container = LayoutInflater.from(context).inflate(this.layoutEntryresID,
	                    /* parent */ null);
	        else
	            container = convertView;
	        
	        
	        int layoutEntryBorderresID = context.getResources().getIdentifier(
					"roster_entry_border", "id",
					context.getPackageName());

			if (layoutEntryBorderresID > 0) {
				View borderView = container.findViewById(layoutEntryBorderresID);

				if (borderView != null) {
					ViewHighlightController.enableHighlightForList(borderView,
								position, getCount());
				}

				if (position < adapterObjects.size()) {

					DataItem dataItem = (DataItem)adapterObjects.get(position);
					
					container.setTag(dataItem);

					// Unlike getView, the drop-down row is filled by the item's own render method
					// rather than by the formatted address.
					dataItem.render(container);
					

				} else if (activateEmptyEntry) {

					int layoutTextresID = context.getResources().getIdentifier(
							"text1", "id", context.getPackageName());

					if (layoutTextresID > 0) {
						TextView text1 = (TextView) container
								.findViewById(layoutTextresID);

						if (text1 != null) {
							// It is the latest entry. Hence create an empty
							// entry.
							text1.setText("");
							container.setTag(null);

						}
					}

				}
			}
	        
	        return container;
	   }

	   public void setEmptyEntry(boolean activateEmptyEntry)
	    {
	        this.activateEmptyEntry = activateEmptyEntry;
	    }
	    
	   public void setInverseContentEntry(boolean activateInverseContent,
				String defaultFields, String defaultColors) {
			try {
				this.activateInverseContent = activateInverseContent;
				this.defaultFields = defaultFields;
				this.defaultColors = defaultColors;
			} catch (Exception e) {
				Log.e("ERROR", "Got following exception in setInverseContentEntry");
				e.printStackTrace();
			}
		}
	    
    public void setLastFinger(View lastFinger)
    {
    	this.lastFinger = lastFinger;
    }

    
    
    /**
     * Requires setInverseContentEntry to have supplied non-null lists; any exception, including a
     * bad color string, is logged and the remaining fields are left unchanged.
     */
    public void resetLastFinger() {

		try {
			
			if(lastFinger != null)
			{
				String[] fields = defaultFields.split(",");
				String[] fieldColors = defaultColors.split(",");
	
				for (int i = 0; i < fields.length; i++) {
					String nextField = fields[i];
					// The first field takes the first color, and every later field takes the
					// second color when one exists. For example, "text1,text2,text3" with
					// "#000000,#888888" gives black, grey, grey.
					String fieldColor = fieldColors[0];
	
					if (i > 0 && fieldColors.length > 1)
						fieldColor = fieldColors[1];
	
					int idresID = context.getResources().getIdentifier(nextField,
							"id", context.getPackageName());
	
					// Names that do not resolve to an id resource in the package are skipped.
					if (idresID > 0) {
	
						TextView currentTextElement = (TextView) lastFinger
								.findViewById(idresID);
	
						if (currentTextElement != null) {
	
							currentTextElement.setTextColor(Color
									.parseColor(fieldColor));
	
						}
					}
				}
			}
			
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in inverseColorView");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sets every listed field in the given view to white, with no per-field colors;
	 * resetLastFinger reverses this for the recorded view.
	 */
	public void inverseColorView(View borderView) {

		try {
			if (borderView != null) {
	
				// Set color for the custom fields
				String[] fields = defaultFields.split(",");
	
				for (int i = 0; i < fields.length; i++) {
	
					String nextField = fields[i];
	
					int idresID = context.getResources().getIdentifier(nextField,
							"id", context.getPackageName());
	
					if (idresID > 0) {
	
						TextView currentTextElement = (TextView) borderView
								.findViewById(idresID);
	
						if (currentTextElement != null) {
	
							currentTextElement.setTextColor(Color.WHITE);
	
						}
					}
				}
	
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in inverseColorView");
			e.printStackTrace();
		}
	}
		
	   
}
