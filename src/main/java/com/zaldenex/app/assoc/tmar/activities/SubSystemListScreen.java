/*
 * Lists the subsystems already held by MyCardManager and returns the one tapped to the caller.
 * onCreate copies getSubSystemList into the inherited objects list without making any request, so
 * the list stays empty when that value is null or empty. A tap stores the subsystem key in
 * SubSystemListDataItem, sets result code 101 with the key under selected_subSystem, and finishes
 * the screen.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.tmar.model.SubSystemListDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Subsystems;

import java.util.Vector;

public class SubSystemListScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	private ListView			mListView		= null;
	private SimpleListAdapter	mListAdapter	= null;
	/**
	 * Default row layout; the metaData key adapter-entry-resId replaces it.
	 */
	private int 		adapter_entry_resId = R.layout.session_list_entry;
	private ProgressBar progressBar = null;
	private MyCardManager myCard_manager = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		View back_btn = findViewById(R.id.backButton);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		if (!metaData.isEmpty()) {
			// resId to use for list item entry layouts
			if (metaData.containsKey("adapter-entry-resId")) {
				adapter_entry_resId = (Integer) metaData.get("adapter-entry-resId");
			}
		}
		
		mListView = getListView();
		mListAdapter = new SimpleListAdapter(this, objects, "", adapter_entry_resId);
		mListView.setAdapter(mListAdapter);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		myCard_manager = MyCardManager.getInstance();
		Vector<Object> subSystemList = myCard_manager.getSubSystemList();
		// Both branches hide the progress bar and refresh the adapter, because the data is already
		// in memory and nothing is loading.
		if(subSystemList != null && subSystemList.size() > 0) {
			objects.clear();
			objects.addAll(subSystemList);
			showProgressBar(false);
			render();
			
		} else {
			objects.clear();
			showProgressBar(false);
			render();
		}
		
		getListView().setOnItemClickListener(this);
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
		
	}
	
	/* 
	 * Intentionally empty.
	 * @see com.zaldenex.app.assoc.activities.ActivityListScreen#init()
	 */
	@Override
	public void init() {
	}
	
	private void render() {
		mListAdapter.notifyDataSetChanged();
	}
	
	private void showProgressBar(final boolean isVisisble) {

		if(isVisisble){
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Rows whose tag is not a SubSystemListDataItem are ignored.
		if (view.getTag() instanceof SubSystemListDataItem) {

			SubSystemListDataItem item = (SubSystemListDataItem) view.getTag();
			
			String selectedSubSystem = ((Subsystems.Item)item.get()).getSubsystem();
			// The key is stored in a static field on SubSystemListDataItem and read back from
			// there for the extra.
			SubSystemListDataItem.setSelectedListItemKey(selectedSubSystem);
			
			Intent i = new Intent();
			i.putExtra("selected_subSystem", SubSystemListDataItem.getSelectedListItemKey());
			// The caller must check for result code 101, not RESULT_OK, to receive the selection.
			setResult(101, i);
			
			finish();
		}
	}
}
