/*
 * Lists the store filter values held in StoreScreen.storeFilter and saves the tapped one through
 * StoreManager before closing. onCreate sets the title and back button, takes an optional row
 * layout id from metaData, wraps each non-null string in a StoreFilterDataItem and binds them to a
 * SimpleListAdapter. Back and selection both finish with RESULT_CANCELED, so the result code does
 * not tell them apart; the choice is kept only in StoreManager.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.tmar.model.StoreFilterDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class StoreFiltersScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	private SimpleListAdapter	listAdapter		= null;
	private Vector<Object>	 	adapterObjects 	= null;

	/**
	 * All setup is done in onCreate, so nothing is left for init.
	 */
	@Override
	public void init() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("Product Class");
    	findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
    	findViewById(android.R.id.empty).setVisibility(View.GONE);
    	adapterObjects = new Vector<Object>();
		int adapterEntryResId = 0;
		
		// The row layout id must be stored as an Integer; without the key it stays 0.
		if (!metaData.isEmpty() && metaData.containsKey("adapter-entry-resId")) {
			Integer resIdValue = (Integer) metaData.get("adapter-entry-resId");
			adapterEntryResId = resIdValue.intValue();
		}
		// This replaces the empty vector created above.
		adapterObjects = getTrackVector(StoreScreen.storeFilter);
		
		listAdapter = new SimpleListAdapter(this, adapterObjects, "", adapterEntryResId);
		getListView().setAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
		render();
	}
    
	/**
	 * A null source gives an empty list, and null entries are skipped, so rows may be fewer than
	 * source entries.
	 */
	private Vector<Object> getTrackVector(Vector<String> storeFilter){
		Vector<Object> messageTrack = null;
		messageTrack = new Vector<Object>();
		if(storeFilter != null){
			StoreFilterDataItem mSessionListDataItem;
			for(int i = 0; i < storeFilter.size(); i++){
				if(storeFilter.get(i) != null){
					mSessionListDataItem = new StoreFilterDataItem(storeFilter.get(i));
					messageTrack.add(mSessionListDataItem);
				}
			}
		}
		return messageTrack;
	}
	
	private void render() {
		((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		// Row highlighting is turned on after the adapter refresh.
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows tagged with a StoreFilterDataItem react; other taps are ignored.
		if (view.getTag() instanceof StoreFilterDataItem) {
			setScreenTracker("Product List");
			StoreFilterDataItem mSessionListDataItem = (StoreFilterDataItem) view.getTag();
			// The item's value is cast to String, matching the strings it was built from.
			StoreManager.setSelectedStoreFilterPreferences((String) mSessionListDataItem.get());
			((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
			Intent intent = new Intent();
			this.setResult(RESULT_CANCELED, intent);
			finish();
		}
	}
	
}
