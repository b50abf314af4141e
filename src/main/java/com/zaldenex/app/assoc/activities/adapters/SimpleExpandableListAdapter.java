/*
 * Adapts a list of DataGroup objects, each holding DataItem children, to an expandable list view,
 * using default package layouts when no layout ids are given. Each child row stores its DataItem
 * as the view's tag and lets the item render itself, while group rows show the group's "title"
 * string. The host can highlight a touched row with inverseColorView, remember it with
 * setLastFinger and later restore it with resetLastFinger. Both of those read the comma-separated
 * field ids and colors set by setInverseContentEntry, so that method must be called first.
 */
package com.zaldenex.app.assoc.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.List;

public class SimpleExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<DataGroup> dataGroups;
	private Context mContext;
	private int layoutGroupresID;
	private int layoutEntryresID;
	/**
	 * The last highlighted row view and its tag, which resetLastFinger restores.
	 */
	private View lastFinger=null;
	private Object lastTag=null;
	/**
	 * Comma-separated view id names and color strings used by the highlight methods.
	 */
	private String defaultFields=null;
	private String defaultColors=null;
	private boolean activateInverseContent=false;

	
	
	public SimpleExpandableListAdapter(Context context, 
			List<DataGroup> objectGroups,
			int layoutEntryresID,
			int layoutGroupresID) {

		if ((context == null) || (objectGroups == null)) {
			throw new IllegalArgumentException(
					"invalid arguments for EventsExpandableListAdapter");
		}

		this.mContext = context;
		this.dataGroups = objectGroups;

		this.inflater = LayoutInflater.from(context);
		this.layoutEntryresID = layoutEntryresID;
		this.layoutGroupresID = layoutGroupresID;
		
		// Ids below 1 mean "use the default": explist_item_entry for children and
		// explist_group_entry for groups.
		if(layoutEntryresID<1) {
			this.layoutEntryresID = context.getResources().getIdentifier("explist_item_entry", "layout", context.getPackageName());
		}
		
		if(this.layoutGroupresID < 1) {
			this.layoutGroupresID = context.getResources().getIdentifier("explist_group_entry", "layout", context.getPackageName());
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		Object item = null;
		
		// Out-of-range positions and null groups or item lists give null instead of throwing.
		if(groupPosition < dataGroups.size() && dataGroups.get(groupPosition)!=null && dataGroups.get(groupPosition).getItems()!=null) {
			if(childPosition < dataGroups.get(groupPosition).getItems().size()) {
				item = dataGroups.get(groupPosition).getItems().get(childPosition);
			}
		}
		
		return item;
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so an id can point to a different
	 * row after the data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
				
		
		if(convertView == null) {
			convertView = inflater.inflate(layoutEntryresID, null);
		}
		
		// Rows are rendered only when the package defines item_entry_border; otherwise the
		// inflated or recycled view is returned unchanged.
		int layoutEntryBorderresID = mContext.getResources().getIdentifier("item_entry_border", "id", mContext.getPackageName());
		if(layoutEntryBorderresID>0) {
			View borderView = convertView.findViewById(layoutEntryBorderresID);
			
			DataItem item = (DataItem) getChild(groupPosition, childPosition);
			int noOfElements = dataGroups.get(groupPosition).getItems().size();
			
			if(item != null) {
				// The tag lets the row's DataItem be read back from the view, which is the tag
				// form the highlight methods cast to DataItem.
				convertView.setTag(item);
				item.render(convertView);
				
				if(borderView!=null) {
					// The highlight style depends on the child's index within its own group's item
					// count.
					ViewHighlightController.enableHighlightForList(borderView, childPosition, noOfElements);
				}
			}
			
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		int count = 0;
		if(dataGroups.get(groupPosition)!=null && dataGroups.get(groupPosition).getItems()!=null) {
			count = dataGroups.get(groupPosition).getItems().size();
		}
		
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return (groupPosition < dataGroups.size())?dataGroups.get(groupPosition):null;
	}

	@Override
	public int getGroupCount() {
		return dataGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		if(convertView == null) {
			convertView = inflater.inflate(layoutGroupresID, null);
		}
		
		DataGroup eventGroup = (DataGroup)getGroup(groupPosition);
		
		if(eventGroup != null) {
		
			// The title is written only when the package defines rowText1.
			int layoutTextresID = mContext.getResources().getIdentifier("rowText1", "id", mContext.getPackageName());
			if(layoutTextresID>0) {
				TextView textView = (TextView)convertView.findViewById(layoutTextresID);
				String title = eventGroup.getString("title");
				textView.setText(title);
			}
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;	
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setInverseContentEntry(boolean activateInverseContent, String defaultFields, String defaultColors) {
		try {
			this.activateInverseContent = activateInverseContent;
			this.defaultFields = defaultFields;
			this.defaultColors = defaultColors;
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in inverseColorView");
			e.printStackTrace();
		}
		
	}
	
	public void setLastFinger(View lastFinger, Object tag) {
		this.lastFinger = lastFinger;
		this.lastTag = tag;
	}
	
	/**
	 * Restores the remembered row: the first field gets the first color, and each later field gets
	 * the second color, or the first again when only one is given. Example: fields
	 * "title,time,icon" with colors "#000000,#777777" paint title black and time gray, while an
	 * image view found under icon gets its normal icon back. A color that parseColor rejects ends
	 * the loop through the outer catch.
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
					
					int idresID = mContext.getResources().getIdentifier(nextField, "id", mContext.getPackageName());
					if(idresID>0) {
						View currentItem = this.lastFinger.findViewById(idresID);
						
						if(currentItem instanceof TextView) {
							TextView currentTextElement = (TextView)currentItem;
							currentTextElement.setTextColor(Color.parseColor(fieldColor));
						} else if(currentItem instanceof ImageView) {
							ImageView currentImageElement = (ImageView)currentItem;
							try {
								if(this.lastTag!=null){
									
									DataItem item = (DataItem) this.lastTag;
									int iconResourceOnId = mContext.getResources().getIdentifier("evticonworkshop", "drawable", mContext.getPackageName());
									
									// Only the exact string "True" selects the meeting icon; any
									// other value, including null, keeps the workshop icon.
									if("True".equals(item.getString("X-ISCONFERENCE"))) {
										iconResourceOnId = mContext.getResources().getIdentifier("evticonmeeting", "drawable", mContext.getPackageName());
									}
									currentImageElement.setImageResource(iconResourceOnId);
								}
								
							} catch(Exception ee) {
								Log.e("ERROR", "Got following exception in inverseColorView");
								ee.printStackTrace();
							}
							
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
	 * Highlighted counterpart of resetLastFinger: every listed text view turns white, and image
	 * views get the "_on" icon variant chosen from the tag's DataItem. A null tag leaves image
	 * views unchanged.
	 */
	public void inverseColorView(View borderView, Object tag) {
		try {
			if(borderView!=null) {
				
				// If defaultFields is null, split throws; the catch below logs it and the row is
				// left as it was.
				String[] fields = defaultFields.split(",");
				
				for(int i=0; i<fields.length; i++) {
					String nextField = fields[i];
					
					int idresID = mContext.getResources().getIdentifier(nextField, "id", mContext.getPackageName());
					if(idresID>0) {
						View currentItem = borderView.findViewById(idresID);
						
						if(currentItem instanceof TextView) {
							TextView currentTextElement = (TextView)currentItem;
							currentTextElement.setTextColor(Color.WHITE);
						} else if(currentItem instanceof ImageView) {
							ImageView currentImageElement = (ImageView)currentItem;
							if(tag!=null){
								try {
									DataItem item = (DataItem) tag;
									int iconResourceOnId = mContext.getResources().getIdentifier("evticonworkshop_on", "drawable", mContext.getPackageName());
									if("True".equals(item.getString("X-ISCONFERENCE"))) {
										iconResourceOnId = mContext.getResources().getIdentifier("evticonmeeting_on", "drawable", mContext.getPackageName());
									}
									
									currentImageElement.setImageResource(iconResourceOnId);
									
									
								} catch(Exception ee) {
									Log.e("ERROR", "Got following exception in inverseColorView");
									ee.printStackTrace();
								}
							}
							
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
