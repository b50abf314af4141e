/*
 * Lists the groups held by DiscussionManager, highlights the selected one and hands the chosen
 * group's key and name back to the caller. The selection lives in a static key on
 * GropuListDataItem, which an incoming selectedGroupKey extra can preset. Tapping a row updates
 * that key and finishes with the choice as the result.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DiscussionManager;
import com.zaldenex.app.assoc.tmar.model.GropuListDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class GroupListScreen extends ActivityListScreen implements
		AdapterView.OnItemClickListener {
	private Vector<Object> adapterObjects = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String selectedGroupKey = getIntent().getStringExtra("selectedGroupKey");
		// An empty or missing extra leaves the key already stored in the static field, so the
		// earlier selection stays highlighted.
		if(!AndroidUtils.isEmpty(selectedGroupKey)){
			GropuListDataItem.setSelectedListItemKey(selectedGroupKey);
		}	
		
		//Set Up the Top Bar Cancel button
		Button backButton = (Button) findViewById(R.id.cancelButton);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				
		findViewById(android.R.id.empty).setVisibility(View.GONE);
				
		int item_entry_layout_id = 0;
		
		adapterObjects = new Vector <Object> ();
		// The row layout id stays 0 unless the screen metadata supplies adapter-entry-resId.
		if (!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId")) {
			item_entry_layout_id = (Integer)metaData.get("adapter-entry-resId");
		}
		adapterObjects = DiscussionManager.getInstance().getGroupList();
				
		// A null group list becomes an empty vector, so the adapter always has a list to read.
		if(adapterObjects==null){
			adapterObjects = new Vector <Object> ();
		}
		SimpleListAdapter listAdapter = new SimpleListAdapter(this, adapterObjects, "", item_entry_layout_id);
		getListView().setAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
		
		render();
	}
	
	@Override
	public void init() {
	}
	
	private void render() {
		((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
	Object selectedObject = view.getTag();
		
		// Rows whose tag is not a GropuListDataItem are ignored and the screen stays open.
		if (selectedObject instanceof Object && selectedObject instanceof GropuListDataItem) {
			GropuListDataItem mGropuListDataItem = (GropuListDataItem)view.getTag();
			GropuListDataItem.setSelectedListItemKey(mGropuListDataItem.getString("ListKey"));
			((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
			
			Intent intentData = new Intent();
			intentData.putExtra("ListKey", mGropuListDataItem.getString("ListKey"));
			intentData.putExtra("ListName", mGropuListDataItem.getString("ListName"));
			// Result code 0 is the value of Activity.RESULT_CANCELED, so the caller must read the
			// ListKey and ListName extras rather than test for RESULT_OK.
			setResult(0, intentData);
			finish();
			}
			

	}

}
