/*
 * Shows an event's sessions as sections in an expandable list, filtered by a track and searchable
 * by text. onCreate resolves the current event and track, builds three footers, wires the search
 * box, track bar, back and cancel buttons, and makes the first request to EventsManager. Replies
 * come back through handleResponse as one of four types: a Vector of sessions with a total, a
 * String message, a Boolean loading flag, or an Integer total. Each reply updates filteredEvents,
 * the list the adapter was built over. The action field lets the search callback tell a user
 * search apart from a filter or refresh, so clearing the box does not start a second load.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.comparator.GroupComparator;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.SessionListDataItem;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabGroupActivity;
import com.zaldenex.app.assoc.tmar.tabs.TabGroupSessionActivity;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.framework11.util.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ScheduleScreen extends ActivityExpandableListScreen {

	/**
	 * Request code for the track picker, which the schedule bar opens through the parent tab
	 * group.
	 */
	public static final int TYPE_SELECT_SESSION = 0;
	/**
	 * Request code used when a child row opens the session details screen.
	 */
	private static final int VIEW_SELECT_SESSION_DETAILS = 1;
	/**
	 * Search box whose callback fires only after the threshold set in onCreate.
	 */
	private ThresholdEditText searchBox = null;

	/**
	 * Footer that requests another page. setFooter removes all three footers before it attaches
	 * one, so at most one of them shows at a time.
	 */
	private TextView showmoreFooter;

	private LinearLayout loadingFooter;

	/**
	 * Blank footer that swallows clicks. onCreate attaches it before setAdapter, because older
	 * Android list views take footers only if one is added before the adapter.
	 */
	private TextView dummyfooter;

	
	private ImageButton cancel_search_button = null;
	private View scheduleBar = null;

	private SimpleExpandableListAdapter mExpandableListAdapter = null;

	/**
	 * Sections shown now. The adapter was built over this same list, so the code clears and
	 * refills it in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<DataGroup> filteredEvents;

	private TextView lbl_category = null;// TMAR

	/**
	 * Raw track list from the event's X-CONFERENCE-TRACKS field, passed on to the track picker. It
	 * is the empty string when the field is absent.
	 */
	private String session_track = null;

	/**
	 * Chosen track. "ALL", in any case, is sent as a null track to getSessions and
	 * searchForSession; getMoreSessions gets the value as it stands.
	 */
	private String selectedTrack = "ALL";// TMAR

	private ExpandableListView mExpandableListView = null;

	private enum Action {
		FILTER, SEARCH, REFRESH
	}

	/**
	 * Holds the current action performed on this activity.
	 */
	private Action action = null;

	/**
	 * Footer for setFooter to attach. NOTHING only removes the current one.
	 */
	private enum ListFooter {
		SHOWMORE, LOADING, NOTHING
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		
		try{

		session_track = "";

		// Falls back to the event chosen on EventsScreen when the manager holds none. With no
		// event at all, the screen finishes at once.
		if (EventsManager.selectedEventsItem == null
				&& EventsScreen.selectedEventsItem != null)
			EventsManager.selectedEventsItem = EventsScreen.selectedEventsItem;

		if (EventsManager.selectedEventsItem == null) {
			finish();
			return;
		}

		// TMAR
		if (EventsManager.selectedEventsItem != null
				&& EventsManager.selectedEventsItem
						.getString("X-CONFERENCE-TRACKS") != null)
			session_track = EventsManager.selectedEventsItem
					.getString("X-CONFERENCE-TRACKS");

		// Track order of choice: first the key stored for this event's summary, then the manager's
		// selected track, then "ALL".
		if (SessionListDataItem.getSelectedListItemKey((EventsManager.selectedEventsItem
				.getSummary())) == null) {
			if(!U.isEmpty(EventsManager.getInstance().getSelectedTrack())){
				selectedTrack = EventsManager.getInstance().getSelectedTrack();
			}else{
				selectedTrack = "ALL";
			}
		} else {
			selectedTrack = SessionListDataItem
					.getSelectedListItemKey((EventsManager.selectedEventsItem
							.getSummary()));
		}

		LayoutInflater layoutInflater = getLayoutInflater();
		loadingFooter = (LinearLayout) layoutInflater.inflate(
				R.layout.directory_listview_footer, null);
		// A null listener still marks a View clickable, so taps on the loading row are consumed
		// and do not reach the list.
		loadingFooter.setOnClickListener(null);
		loadingFooter.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		((TextView) loadingFooter.findViewById(R.id.text)).setText("Loading ...");
		
		
		dummyfooter = (TextView) layoutInflater.inflate(
				R.layout.listview_header_footer, null);
		dummyfooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swallows clicks on the placeholder footer
				
			}
		});
		
		dummyfooter.setText("");
			
			
		
		showmoreFooter = (TextView) layoutInflater.inflate(
				R.layout.listview_header_footer, null);
		showmoreFooter.setText("Show More");
		showmoreFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the loading row before it asks for the next page. handleResponse replaces
				// the footer once data arrives.
				setFooter(ListFooter.LOADING);
				EventsManager.getInstance().getMoreSessions(ScheduleScreen.this,selectedTrack);
				
			}
		});

		mExpandableListView = getExpandableListView();
		mExpandableListView.addFooterView(dummyfooter);
		cancel_search_button = (ImageButton) findViewById(R.id.cancel_search_button);
		scheduleBar = (RelativeLayout) this.findViewById(R.id.bar);
		searchBox = (ThresholdEditText) this.findViewById(R.id.search_box);
		// The int value 2000 is the delay handed to the search box; the widget decides its unit.
		Double delay=new Double(2000);
		searchBox.setThreshold(delay.intValue());
		searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {
			@Override
			public void onThersholdTextChanged(Editable text) {
				// Text is trimmed, so input of only whitespace counts as empty and takes the else
				// branch.
				String filterText = text.toString().trim();

				if (!AndroidUtils.isEmpty(filterText)) {
					setScreenTrackerConCat(" Search");
					action = Action.SEARCH;
					// Empties the list and shows "Searching..." as the empty text until results
					// arrive. The footer is dropped and the track bar hidden while the search
					// runs.
					filteredEvents.clear();
					mExpandableListAdapter.notifyDataSetChanged();
					((TextView) getExpandableListView().getEmptyView())
							.setText("Searching...");
					showProgressBar(true);
					hideKeyboard();
					setFooter(ListFooter.NOTHING);
					scheduleBar.setVisibility(View.GONE);
					cancel_search_button.setEnabled(true);
					
					setScreenTrackerConCat(" Search");
					
					// If U.isEmpty holds for selectedTrack, neither branch runs and no search is
					// sent.
					if (!U.isEmpty(selectedTrack)
							&& !selectedTrack.equalsIgnoreCase("ALL")) {
						EventsManager.getInstance().searchForSession(filterText,
								ScheduleScreen.this, selectedTrack);
					} else if (!U.isEmpty(selectedTrack)
							&& selectedTrack.equalsIgnoreCase("ALL")) {
						EventsManager.getInstance().searchForSession(filterText,
								ScheduleScreen.this, null);
					}
					
				} else {
					// Empty text means the search was cancelled or the box was reset. The track
					// bar comes back.
					cancel_search_button.setEnabled(false);
					scheduleBar.setVisibility(View.VISIBLE);

					// The first time the view is render if there is not filter
					// apply then just showes the list.
					if (action == null || action == Action.FILTER) {
					} else if (action == Action.REFRESH) {
						// A refresh is already reloading the list
					} else {

						if (!U.isEmpty(selectedTrack)
								&& !selectedTrack.equalsIgnoreCase("ALL")) {
							// Only the specific-track branch clears the list first. With "ALL",
							// the old rows stay until the response replaces them.
							filteredEvents.clear();
							mExpandableListAdapter.notifyDataSetChanged();
							EventsManager.getInstance().getSessions(false,
									ScheduleScreen.this, selectedTrack);
						} else if (!U.isEmpty(selectedTrack)
								&& selectedTrack.equalsIgnoreCase("ALL")) {
							EventsManager.getInstance().getSessions(false,
									ScheduleScreen.this, null);
						}
					}
				}
			}

		});
		// **************
		// Track Section - TMAR- Start
		lbl_category = (TextView) this.findViewById(R.id.label_category);
		lbl_category.setText("Categories : " + selectedTrack);
		// **************
		// Track Section - TMAR- END
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(EventsManager.selectedEventsItem.getSummary());

		int entryResID = 0;
		int groupResID = 0;

		// Row and group layout IDs and default fields and colours come from the inherited
		// metaData. The IDs stay 0 when a key is absent.
		if (!metaData.isEmpty()) {
			if (metaData.containsKey("adapter-entry-resId")) {
				entryResID = (Integer) metaData.get("adapter-entry-resId");
			}
			if (metaData.containsKey("adapter-group-resId")) {
				groupResID = (Integer) metaData.get("adapter-group-resId");
			}
			if (metaData.containsKey("adapter-entry-fields")) {
				defaultFields = (String) metaData.get("adapter-entry-fields");
			}
			if (metaData.containsKey("adapter-entry-colors")) {
				defaultColor = (String) metaData.get("adapter-entry-colors");
			}
		}

		// The first rows are built from the inherited objects, with no expand list (null), so the
		// list has content before the first response.
		filteredEvents = new ArrayList<DataGroup>();
		filteredEvents.addAll(EventsManager.getInstance().getScheduleBySection(
				objects, null));
		mExpandableListAdapter = new SimpleExpandableListAdapter(
				getApplicationContext(), filteredEvents, entryResID, groupResID);
		mExpandableListView.setAdapter(mExpandableListAdapter);
		((TextView) mExpandableListView.getEmptyView()).setText("Loading...");

		Button backButton = (Button) findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleScreen.this.finish();
			}
		});

		// Opens the track picker with the raw track list and the current choice. onActivityRender
		// reads a selectedTrack extra from the intent it receives.
		scheduleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {

				setScreenTrackerConCat(" Tracks");
				Intent intent = new Intent();

				intent.setAction(DubIntents
						.getDubIntent("SessionListRootVC"));

				setTrackerKeyToIntent(intent, getTrackerKeyFromIntent());

				intent.putExtra("session_track", session_track);
				intent.putExtra("selectedTrack", selectedTrack);

				((TabGroupSessionActivity) getParent()).startActivityForResult(
						intent, TYPE_SELECT_SESSION);
			}
		});

		
		// Stays disabled until a search runs. A click only clears the box; the search callback's
		// empty-text branch then restores the list.
		cancel_search_button.setEnabled(false);
		cancel_search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressBar(true);
				searchBox.getText().clear();
			}
		});

		// First load for the resolved track.
		if (!selectedTrack.equalsIgnoreCase("ALL")) {
			EventsManager.getInstance().getSessions(false, this, selectedTrack);
		} else {
			EventsManager.getInstance().getSessions(false, this, null);
		}

		}catch(Exception e){
			Log.e("ERROR", " ScheduleScreen : init - Got exception - ");
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		return;
	}

	/**
	 * Expands the groups flagged in expandGroup and selects the first of them.
	 * 
	 * @param expandGroup
	 */
	private void setExpanded(Vector expandGroup) {

		// expandGroup must hold one Boolean per group, at least getGroupCount entries. For example
		// [false, true, true] expands groups 1 and 2 and selects group 1, the first one flagged.
		int noOfGroups = mExpandableListAdapter.getGroupCount();
		int selected = -1;
		for (int i = 0; i < noOfGroups; i++) {
			if (((Boolean) expandGroup.get(i))) {
				if (selected == -1) {
					selected = i;
				}
				mExpandableListView.expandGroup(i);
			}
		}
		if (selected != -1) {
			mExpandableListView.setSelectedGroup(selected);
		}

	}

	private void setFooter(ListFooter footer) {

		try {
		// Every footer's text goes back to black first. Only show-more is then turned white, with
		// highlighting and item focus switched on.
		showmoreFooter.setTextColor(0xFF000000);
		dummyfooter.setTextColor(0xFF000000); 
		mExpandableListView.removeFooterView(showmoreFooter);
		mExpandableListView.removeFooterView(loadingFooter);
		mExpandableListView.removeFooterView(dummyfooter);
		if (footer == ListFooter.SHOWMORE) {
			mExpandableListView.setItemsCanFocus(true);
			showmoreFooter.setTextColor(0xFFFFFFFF);

			mExpandableListView.addFooterView(showmoreFooter, null, true);
			ViewHighlightController.enableHighlightWithSquareBackgroundDrawable(showmoreFooter);
		} else if (footer == ListFooter.LOADING) {
			mExpandableListView.addFooterView(loadingFooter);
		} else if (footer == ListFooter.NOTHING) {

		}
		}catch(Exception e){
			Log.e("ERROR", " ScheduleScreen : init - Got exception - ");
			e.printStackTrace();
		}
	}

	private void showProgressBar(boolean isVisisble) {
		try {
			TMARTabActivity.showProgressBar(isVisisble);
		} catch (Exception e) {
			Log.e("ERROR", " ScheduleScreen : init - Got exception - ");
			e.printStackTrace();
		}
	}

	private void resetSearch() {
		searchBox.getText().clear();
		objects.clear();
		filteredEvents.clear();
		mExpandableListAdapter.notifyDataSetChanged();
		cancel_search_button.setEnabled(false);
	}

	/**
	 * The row's tag holds a DataItem that wraps a Sessions.Item. The session is stored in the
	 * manager and its id is sent in the intent, and the parent tab group starts the details
	 * screen.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		DataItem item = (DataItem) v.getTag();
		Sessions.Item session = (Sessions.Item) item.get();
		EventsManager.getInstance().setSelectedSession(session);

		Intent navigationIntent = new Intent(this.getParent(),
				SessionDetailsScreen.class);
		navigationIntent.putExtra("session_id", session.getSessionId());


		setScreenTrackerConCat(" Detail");
		setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());

		TMARTabGroupActivity parentActivity = (TMARTabGroupActivity) this
		.getParent();
		parentActivity.startActivityForResult(
				navigationIntent, VIEW_SELECT_SESSION_DETAILS);
		// ***********************
		// Clear the Search Assistance popup
		if (searchBox != null) {
			// Focus moves off the search box to the cancel button so the search helper popup
			// closes.
			searchBox.clearFocus();
			if (cancel_search_button != null)
				cancel_search_button.requestFocus();
		}

		return true;// itemClicked should be eaten
	}

	public void onActivityRender(Intent intent) {

		try{
		// A null intent only re-reads the track stored for this event. The label and the list stay
		// as they are.
		if (intent == null) {
			if ((SessionListDataItem
					.getSelectedListItemKey((EventsManager.selectedEventsItem
							.getSummary()))) != null) {
				selectedTrack = SessionListDataItem
						.getSelectedListItemKey((EventsManager.selectedEventsItem
								.getSummary()));
			}
		} else {

			showProgressBar(true);
			// FILTER is set before resetScreen clears the box, so the search callback does not
			// start a second reload.
			action = Action.FILTER;
			resetScreen();
			scheduleBar.setVisibility(View.VISIBLE);
			selectedTrack = intent.getStringExtra("selectedTrack");

			lbl_category.setText("Categories : " + selectedTrack);

			((TextView) getExpandableListView().getEmptyView())
					.setText("Loading...");

			// TMAR - Track
			if (!selectedTrack.equalsIgnoreCase("ALL")) {
				EventsManager.getInstance().getSessions(false, this,
						selectedTrack);
			} else {
				// Paging is reset only when switching to "ALL", before the unfiltered request.
				EventsManager.getInstance().resetPagingIndexingForSessions();
				EventsManager.getInstance().getSessions(false, this, null);
			}
		}
		}catch(Exception e){
			Log.e("ERROR", " ScheduleScreen : init - Got exception - ");
			e.printStackTrace();
		}

	}

	@Override
	public void handleResponse(Object object) {

		try{
		showProgressBar(false);
		// The Vector holds the sessions Vector at index 0 and the total as a string at index 1.
		// For example "  25 " gives 25 and an empty string gives 0; text that is not a number
		// throws, and the catch below logs it.
		if (object instanceof Vector) {
			filteredEvents.clear();
			Vector dataWithTotalResults = (Vector) object;
			Vector s = (Vector) dataWithTotalResults.get(0);
			String totalResultsString = (String) dataWithTotalResults.get(1);
			int totalResults = 0;
			if (AndroidUtils.isEmpty(totalResultsString)) {
				totalResults = 0;
			} else {
				totalResults = Integer.parseInt(totalResultsString.trim());
			}
			// getScheduleBySection fills this list with a flag for each section, and setExpanded
			// reads it after render.
			Vector expandGroup = new Vector();
			filteredEvents.addAll(EventsManager.getInstance()
					.getScheduleBySection(s, expandGroup));
			render(filteredEvents, totalResults);
			setExpanded(expandGroup);
		} else if (object instanceof String) { // Failure or nothing found.

			String errorMsg = (String) object;
			((TextView) getExpandableListView().getEmptyView())
					.setText(errorMsg);
			Toast.makeText(getApplicationContext(), errorMsg,
					Toast.LENGTH_SHORT).show();
		} else if (object instanceof Boolean) { // Success on service call. Show
												// loader message
			if ((Boolean) object) {
				setFooter(ListFooter.LOADING);
			}
		} else if (object instanceof Integer) { // number of results received.
												// Set show more
			int resultsShown = 0;

			// Counts the rows now shown. With groups of 10, 5 and 5 that is 20, so a total of 35
			// brings back Show More and a total of 20 removes the footer.
			for (DataGroup dataGroup : filteredEvents) {
				resultsShown += dataGroup.getItems().size();
			}
			if ((Integer) object > resultsShown) {
				setFooter(ListFooter.SHOWMORE);
				
			} else {
				setFooter(ListFooter.NOTHING);
			}
			return;
		}
		
		}catch(Exception e){
			Log.e("ERROR", " ScheduleScreen : init - Got exception - ");
			e.printStackTrace();
		}

	}

	/**
	 * Render the list with the calendar events.
	 * 
	 * @param dataset
	 * @param totalResullts
	 */
	private void render(List<DataGroup> dataset, int totalResullts) {
		showProgressBar(false);
		int resultsShown = 0;

		for (DataGroup dataGroup : dataset) {
			resultsShown += dataGroup.getItems().size();
		}
		// Show More appears only while the server total is above the rows held. A total of 0
		// always gives no footer.
		if (totalResullts > resultsShown) {
			setFooter(ListFooter.SHOWMORE);
		} else {
			setFooter(ListFooter.NOTHING);
		}

		// Sorts in place. render only receives filteredEvents, so the adapter shows the sorted
		// order after the notify below.
		Collections.sort(dataset, new GroupComparator());

		// The refresh hid the track bar; it returns here and the action is cleared once results
		// arrive.
		if (action == Action.REFRESH) {
			scheduleBar.setVisibility(View.VISIBLE);
			action = null;
		}
		// The empty text reads "No results found." only when nothing came back.
		if (filteredEvents.isEmpty())
			((TextView) getExpandableListView().getEmptyView())
					.setText("No results found.");

		mExpandableListAdapter.notifyDataSetChanged();
		
		ViewHighlightController.enableHighlightForList(getExpandableListView(), R.id.roster_entry_border);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Drops focus so the search box does not keep it while the screen is paused.
		if (searchBox != null) {
			searchBox.clearFocus();
		}
	}

	/**
	 * Hide the keyboard. Use when the user start typing text on the search box
	 */
	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, because the keyboard belongs to that box.
		mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	private void resetScreen() {
		// Unlike resetSearch, this keeps objects and leaves the cancel button's state alone.
		searchBox.getText().clear();
		filteredEvents.clear();
		mExpandableListAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		((TextView) getExpandableListView().getEmptyView())
				.setText("Refreshing...");
		// Any menu item starts a refresh. This is the only call that passes true as the first
		// argument to getSessions.
		resetScreen();
		action = Action.REFRESH;
		scheduleBar.setVisibility(View.GONE);
		if (!selectedTrack.equalsIgnoreCase("ALL")) {
			EventsManager.getInstance().getSessions(true, this, selectedTrack);
		} else {
			EventsManager.getInstance().getSessions(true, this, null);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);
		return true;
	}
}
