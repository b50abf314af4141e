package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.util.List;
import java.util.Vector;

/**
 * The events module: events grouped by month, the months still to come expanded. A tap opens the
 * event's details; refresh in the menu fetches the list again.
 */
public class EventsScreen extends ActivityExpandableListScreen {

	/**
	 * The event last opened from this list. It outlives the details screen, which clears
	 * EventsManager.selectedEventsItem, so the conference tabs can fall back to it.
	 */
	public static Events.Item selectedEventsItem = null;

	private List<DataGroup> eventGroups = new Vector<DataGroup>();
	/** Items in the shopping cart, handed to the details screen. */
	private String numberOFCarts = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = (ActionBar) findViewById(R.id.topbar);
		String screenName = getScreenName();
		if (!U.isEmpty(screenName)) {
			actionBar.setTitle(screenName);
		}
		init();
	}

	@Override
	public void init() {
		int layoutEntryresID = 0;
		int layoutGroupresID = 0;
		if (metaData.containsKey("adapter-entry-resId")) {
			layoutEntryresID = (Integer) metaData.get("adapter-entry-resId");
		}
		if (metaData.containsKey("adapter-group-resId")) {
			layoutGroupresID = (Integer) metaData.get("adapter-group-resId");
		}
		getExpandableListView().setAdapter(new SimpleExpandableListAdapter(this, eventGroups,
				layoutEntryresID, layoutGroupresID));
		loadEvents(false);
		// The cart count is only known for a signed-in member.
		if (LoginManager.getInstance().getProfile() != null) {
			StoreManager.getInstance().getShoppingCartSummary(true, this);
		}
	}

	private void loadEvents(boolean forceUpdate) {
		eventGroups.clear();
		render();
		startSpinner();
		((TextView) getExpandableListView().getEmptyView()).setText(getString(R.string.loading_events));
		EventsManager.getInstance().getEventsGroups(forceUpdate, this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleResponse(Object resp) {
		if (resp instanceof JsonModel && ((JsonModel) resp).getBoolean("shoppingcartsummaryJSON")) {
			String totalItems = ((JsonModel) resp).getString("totalItems");
			numberOFCarts = totalItems == null ? "0" : totalItems;
			return;
		}
		stopSpinner();
		TextView emptyView = (TextView) getExpandableListView().getEmptyView();
		emptyView.setText(getString(R.string.error_no_events_found));
		if (resp instanceof Vector) {
			Vector<Boolean> expand = new Vector<Boolean>();
			eventGroups.clear();
			eventGroups.addAll(EventsManager.getInstance().getEventsBySection((Vector<Events.Item>) resp, expand));
			render();
			for (int i = 0; i < expand.size(); i++) {
				if (expand.get(i)) {
					getExpandableListView().expandGroup(i);
				}
			}
		} else if (resp instanceof Response && ((Response) resp).getErrorText() != null) {
			emptyView.setText(((Response) resp).getErrorText());
		}
	}

	private void render() {
		((SimpleExpandableListAdapter) getExpandableListView().getExpandableListAdapter())
				.notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		super.onChildClick(parent, v, groupPosition, childPosition, id);
		String detailsAction = DubIntents.getDubIntent("EventDetailsRootVC");
		if (metaData.containsKey("EventDetailsRootVC")) {
			detailsAction = (String) metaData.get("EventDetailsRootVC");
		}
		if (U.isEmpty(detailsAction) || !(v.getTag() instanceof DataItem)) {
			return true;
		}
		selectedEventsItem = (Events.Item) ((DataItem) v.getTag()).get();
		EventsManager.selectedEventsItem = selectedEventsItem;

		Intent intent = new Intent(detailsAction);
		intent.setPackage(getPackageName());
		intent.putExtra("numberOFCarts", numberOFCarts);
		setScreenTrackerConCat(" Detail");
		setTrackerKeyToIntent(intent, getTrackerKeyFromIntent());
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.events_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			loadEvents(true);
		}
		return super.onOptionsItemSelected(item);
	}
}
