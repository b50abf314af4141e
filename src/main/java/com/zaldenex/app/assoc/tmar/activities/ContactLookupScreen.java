/*
 * Shows a pick list chosen by the "lookuptype" intent extra from one of the shared vectors on
 * MyCardManager, then returns the tapped entry to the caller. onCreate picks the vector, builds
 * the adapter and registers this screen as click listener. onItemClick branches on the tapped
 * row's tag type, puts that entry's key into a result Intent with code 0 and finishes. Picking a
 * topic also clears the shared subject list, calls getSubjectForTopic with the topic key, and
 * tells the caller through "topicsubject" whether that list holds anything afterward.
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
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.tmar.model.AssignToListDataItem;
import com.zaldenex.app.assoc.tmar.model.CallTypeListDataItem;
import com.zaldenex.app.assoc.tmar.model.LookupSubjectListDataItem;
import com.zaldenex.app.assoc.tmar.model.TopicListDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.Hashtable;
import java.util.Vector;

public class ContactLookupScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {
	
	private SimpleListAdapter listAdapter = null;
	/**
	 * Holds the MyCardManager vector itself, not a copy, once a known lookup type matches.
	 */
	private Vector<Object> adapterObjects = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent data = getIntent();
		String title = data.getStringExtra("title");
		String lookuptype = data.getStringExtra("lookuptype");
		
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The empty view stays hidden even when no list is shown, so an unknown type or an empty
		// list leaves a blank screen.
		findViewById(android.R.id.empty).setVisibility(View.GONE);
		adapterObjects = new Vector<Object>();
		// Stays 0 when metaData lacks "adapter-entry-resId", and 0 is then passed to the adapter
		// as the row layout.
		int adapterEntryResId = 0;
		if (!this.metaData.isEmpty() && this.metaData.containsKey("adapter-entry-resId")) {
			final Integer integerValue = (Integer)this.metaData.get("adapter-entry-resId");
			adapterEntryResId = integerValue.intValue();
		}
		
		// A lookup type matching none of the four strings keeps the empty vector from above, so
		// the check below skips the adapter.
		if(lookuptype.equals("TOPICLIST")){
			adapterObjects = MyCardManager.topicList;
		}
		else if(lookuptype.equals("SUBJECTLIST")){
			adapterObjects = MyCardManager.subjectList;
		}
		else if(lookuptype.equals("ASSIGNTOLIST")){
			adapterObjects = MyCardManager.staffList;
		}
		else if(lookuptype.equals("CALLTYPELIST")){
			adapterObjects = MyCardManager.callTypeList;
		}
		// Adapter, click listener and highlighting are set up only for a non-empty list.
		if(adapterObjects != null &&  adapterObjects.size() > 0){
			this.listAdapter =  new SimpleListAdapter(this, adapterObjects, "", adapterEntryResId);
			getListView().setAdapter(listAdapter);
			getListView().setOnItemClickListener(this);
			render();
		}
	}

	@Override
	public void init() {
		
	}

	/**
	 * Refreshes the list, then turns on press highlighting keyed to the row border view.
	 */
	private void render() {
		((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,final long id) {
		// The row's tag carries the data item, and its class decides which key goes back to the
		// caller.
		if (view.getTag() instanceof TopicListDataItem) {
			TopicListDataItem topicDataItem = (TopicListDataItem) view.getTag();
			Hashtable htpref = (Hashtable) topicDataItem.get();
			String topicdescr = (String) htpref.get("descr");
			String topiccalltopic = (String) htpref.get("calltopic");
			// Stores the chosen description on the tapped item itself.
			topicDataItem.selectedTopic = topicdescr; 
			// The subject list is cleared before the lookup so the size check below sees only
			// subjects for this topic.
			if(null != MyCardManager.subjectList){
				MyCardManager.subjectList.clear();
			}
			MyCardManager.getInstance().getSubjectForTopic(topiccalltopic);
			Intent intentData = new Intent();
			intentData.putExtra("selectedcalltopic", topiccalltopic);
			// "topicsubject" is false when the subject list is null or empty after the lookup, and
			// true otherwise.
			if((null == MyCardManager.subjectList || MyCardManager.subjectList.size() == 0)){
				intentData.putExtra("topicsubject", false);
			}else if((null != MyCardManager.subjectList) && (MyCardManager.subjectList .size() > 0) ){
				intentData.putExtra("topicsubject", true);
			}
			setResult(0, intentData);
			finish();
		}
		else if (view.getTag() instanceof LookupSubjectListDataItem) {
			LookupSubjectListDataItem subjectDataItem = (LookupSubjectListDataItem) view.getTag();
			Hashtable htpref = (Hashtable) subjectDataItem.get();
			String subjectdescr = (String) htpref.get("descr");
			String callSubject = (String) htpref.get("callSubject");
			subjectDataItem.selectedSubject = subjectdescr; 
			Intent intentData = new Intent();
			intentData.putExtra("callSubject", callSubject);
			setResult(0, intentData);
			finish();
		}
		else if (view.getTag() instanceof AssignToListDataItem) {
			// Despite its name, this variable holds the staff entry, whose "staffId" is returned.
			AssignToListDataItem subjectDataItem = (AssignToListDataItem) view.getTag();
			Hashtable htpref = (Hashtable) subjectDataItem.get();
			String staffName = (String) htpref.get("staffName");
			String staffId = (String) htpref.get("staffId");
			subjectDataItem.selectedAssignTo = staffName; 
			Intent intentData = new Intent();
			intentData.putExtra("selectedassigntostaffId", staffId);
			setResult(0, intentData);
			finish();
		}
		else if (view.getTag() instanceof CallTypeListDataItem) {
			CallTypeListDataItem subjectDataItem = (CallTypeListDataItem) view.getTag();
			Hashtable htpref = (Hashtable) subjectDataItem.get();
			String selectedCallTypedescr = (String) htpref.get("descr");
			String selectedcalltype = (String) htpref.get("calltype");
			subjectDataItem.selectedCallType = selectedCallTypedescr; 
			Intent intentData = new Intent();
			intentData.putExtra("selectedcalltype", selectedcalltype);
			setResult(0, intentData);
			finish();
		}
	}

}
