/*
 * Shows a list of session tracks, headed by an "ALL" entry and built from the comma-separated
 * "session_track" extra, and hands the chosen track back to the calling screen. init wires the
 * back button, records any "selectedTrack" extra as the selected key for the current event, builds
 * the entries with getTrackVector and binds them to a SimpleListAdapter, then render refreshes the
 * list and enables highlighting. A click stores the entry's key in SessionListDataItem under the
 * event summary and in EventsManager, then finishes with that key as the "selectedTrack" result.
 * EventsManager.selectedEventsItem is dereferenced, so it must be set before this screen opens.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.tmar.model.SessionListDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Screen showing the list of session tracks to choose from.
 * 
 */
public class SessionListScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	/** The adapter for the list. */
	private SimpleListAdapter listAdapter = null;
	
	/** The adapter objects. */
	private Vector<Object> adapterObjects = null;
	
	@Override
	public void init()
	{
		// Setup the back button.
		final Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Obtain parameters that have been passed as "extras" by caller activity.
		final Intent data = getIntent();
		String selectedSessionTrackKey = data.getStringExtra("session_track");
		String selectedTrack = data.getStringExtra("selectedTrack");
		if (!AndroidUtils.isEmpty(selectedTrack)){
			// The key is stored under the current event's summary, so each event keeps its own
			// selected track.
			SessionListDataItem.setSelectedListItemKey(EventsManager.selectedEventsItem.getSummary(), selectedTrack);
		}
		// Prepare the view for the list and empty list message.
		
		findViewById(android.R.id.empty).setVisibility(View.GONE);
		adapterObjects = new Vector<Object>();
		
		// Stays 0 unless the metadata supplies a row layout resource id for the adapter.
		int adapterEntryResId = 0;
		
		if ((metaData.isEmpty() == false) && metaData.containsKey("adapter-entry-resId")) {
				adapterEntryResId = (Integer)metaData.get("adapter-entry-resId");
		}
		
		adapterObjects = getTrackVector(selectedSessionTrackKey);

		// Init the data adapter.
		listAdapter = new SimpleListAdapter(this, adapterObjects, "" , adapterEntryResId);
		getListView().setAdapter(listAdapter);
		getListView().setOnItemClickListener(this);

		render();		
	}

	public Vector<Object> getTrackVector(String track) {
		
		Vector<Object> tracks = new Vector<Object>();
		List<String> cleantracks = new ArrayList<String>();
		
		
		// "ALL" is always the first row, even when track is null or holds no usable names.
		tracks.add(new SessionListDataItem("ALL"));
		
		if (track != null) {
			String[] tempTrack = track.split(",");
			if (tempTrack != null) {
				for (int i=0; i < tempTrack.length; i++) {
					// Empty pieces and repeats are dropped while first-seen order is kept; for
					// example, "A,,B,A" splits to [A, "", B, A], giving rows ALL, A, B. Pieces are
					// not trimmed, so " B" and "B" stay distinct.
					if (tempTrack[i] != null && !tempTrack[i].equals("") && ( !cleantracks.contains(tempTrack[i]))) {
						cleantracks.add(tempTrack[i]);
					}
				}
				for (String item : cleantracks) {
					tracks.add(new SessionListDataItem(item));
				}
			}
		}
		
		return tracks;

	}
	
	
	/**
	 * Render this view.
	 */
	private void render() {
		((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();

		// Check for highlighted 'checked' data entry view and enable it for all list entries.
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose tag is not a SessionListDataItem are ignored and the screen stays open.
		if (view.getTag() instanceof SessionListDataItem)
		{
			setScreenTrackerConCat(" List");
			
			SessionListDataItem mSessionListDataItem = (SessionListDataItem)view.getTag();
			
			// Remember the selected entry and update the list view.
			SessionListDataItem.setSelectedListItemKey(EventsManager.selectedEventsItem.getSummary(), (String)mSessionListDataItem.get());
			EventsManager.getInstance().setSelectedTrack((String)mSessionListDataItem.get());
			((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
			
			final Intent intentData = new Intent();
			// Reads back the key just stored, so the caller gets the same value that was saved for
			// this event.
			intentData.putExtra("selectedTrack", SessionListDataItem.getSelectedListItemKey(EventsManager.selectedEventsItem.getSummary()));
			setResult(0, intentData);
			
			finish();			
		}		
	}
}
