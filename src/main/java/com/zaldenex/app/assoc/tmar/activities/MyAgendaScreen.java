/*
 * Lists the agendas of the selected event, which comes from EventsManager or, failing that, from
 * EventsScreen; with neither present the screen closes. The inherited objects list is cleared and
 * refilled from events_manager.getAgendas() on create, on resume, from tabOnResume and from
 * renderOnActivityResult, and render then notifies the adapter. Tapping a row stores it as the
 * selected agenda and opens AgendaDetailsScreen through the parent TMARTabGroupActivity. Any
 * options item empties the list and hands this screen to events_manager.getAgendas(true, this),
 * and handleResponse takes a Vector of items or a Response as an error. The static
 * myAgendaActivity points at the live instance until onDestroy.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabGroupActivity;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Response;

import java.util.Vector;

public class MyAgendaScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and reset to null in onDestroy, so it is null whenever no instance exists.
	 */
	public static Activity myAgendaActivity = null;

	private EventsManager events_manager = null;
	private SimpleListAdapter mListAdapter = null;
	private TextView title = null;

	public static final int VIEW_SELECT_DETAILS = 1;
	/**
	 * Shares the value 1 with VIEW_SELECT_DETAILS, so the request code alone cannot tell the two
	 * launches apart.
	 */
	private static final int ADD_NEW_AGENDA = 1;

	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try

		{

			// Set before the null-event check, so it is assigned even when the screen finishes
			// right away; onDestroy clears it.
			myAgendaActivity = this;

			Button backButton = (Button) findViewById(R.id.backButton);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			title = (TextView) findViewById(R.id.title);
			events_manager = EventsManager.getInstance();

			// Falls back to the item chosen on EventsScreen. If both are null, the screen closes.
			if ((EventsManager.selectedEventsItem == null) && EventsScreen.selectedEventsItem != null) {
				EventsManager.selectedEventsItem = EventsScreen.selectedEventsItem;

			}
			if (EventsManager.selectedEventsItem == null) {
				finish();
				return;
			}

			title.setText(EventsManager.selectedEventsItem.getSummary());

			int listEntryResID = R.layout.list_item_entry;

			// Layout and dialog resources keep their defaults unless metaData carries the matching
			// key.
			if (!metaData.isEmpty()) {

				if (metaData.containsKey("adapter-entry-resId")) {
					listEntryResID = (Integer) metaData.get("adapter-entry-resId");
				}

				if (metaData.containsKey("show-progress-dialog-title-resId")) {
					default_show_progress_dialog_title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
				}
				if (metaData.containsKey("show-progress-dialog-msg-resId")) {
					default_show_progress_dialog_msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
				}
			}

			// objects is the list every later refresh clears and refills before render notifies
			// this adapter.
			mListAdapter = new SimpleListAdapter(this, objects, "", listEntryResID);
			getListView().setAdapter(mListAdapter);
			getListView().setOnItemClickListener(this);

			// The empty-view text depends on whether cached agendas exist when the screen opens.
			if (!(events_manager.getAgendas() == null) && !events_manager.getAgendas().isEmpty()) {
				((TextView) getListView().getEmptyView()).setText("Loading...");
				objects.addAll(events_manager.getAgendas());

			} else {
				((TextView) getListView().getEmptyView()).setText("No Results Found.");
			}

			render();

		} catch (Exception e) {
			Log.d("ERROR", " MyAgendaScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	@Override
	public void init() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume follows onCreate, so the list filled in onCreate is cleared and refilled right
		// away.
		myAgendaOnResume();
	}

	public void myAgendaOnResume() {
		try {
			objects.clear();

			if (!(events_manager.getAgendas() == null) && !events_manager.getAgendas().isEmpty()) {
				objects.addAll(events_manager.getAgendas());
			}

			render();

		} catch (Exception e) {

			Log.d("MyAgendaScreen, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	public void tabOnResume() {
		myAgendaOnResume();

	}

	private void render() {

		// The empty text is only set when the list is empty; otherwise the earlier text stays.
		if (objects.isEmpty()) {
			((TextView) getListView().getEmptyView()).setText("No Results Found.");
		}
		mListAdapter.notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			setScreenTrackerConCat(" Detail");
			// The item comes from the row view's tag, not from objects by position.
			DataItem item = (DataItem) view.getTag();
			events_manager.setSelectedAgenda(item);

			// Built on the parent context and started by the TMARTabGroupActivity parent, so the
			// details open inside the tab group; a parent of another type throws and is caught
			// below.
			Intent navigationIntent = new Intent(getParent(), AgendaDetailsScreen.class);
			setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());
			navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			navigationIntent.putExtra("index", position);

			((TMARTabGroupActivity) getParent()).startActivityForResult(navigationIntent, VIEW_SELECT_DETAILS);
		} catch (Exception e) {
			Log.d("ERROR", " MyAgendaScreen - Got exception - ");
			e.printStackTrace();
		}

	}

	public void renderOnActivityResult() {
		try {
			objects.clear();

			if (!(events_manager.getAgendas() == null) && !events_manager.getAgendas().isEmpty()) {
				objects.addAll(events_manager.getAgendas());
			}

			render();

		} catch (Exception e) {
			Log.d("ERROR", " MyAgendaScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myAgendaActivity = null;
	}

	public void AddtoAgenda() {
		try {
			setScreenTracker("Add To Agenda");

			// Started through the tab-group parent like the detail screen, with request code
			// ADD_NEW_AGENDA.
			Intent navigationIntent = new Intent(getParent(), AddAgendaScreen.class);
			((TMARTabGroupActivity) getParent()).startActivityForResult(navigationIntent, ADD_NEW_AGENDA);
		} catch (Exception e) {
			Log.d("ERROR", " MyAgendaScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void handleResponse(Object response) {
		// The list is emptied first, so every reply replaces the current rows.
		objects.clear();
		if (response != null) {

			if (response instanceof Vector<?>)
				objects.addAll((Vector<? extends DataItem>) response);
			else if (response instanceof Response) {
				// render runs before the error text is set, so the "No Results Found." that render
				// writes for an empty list is overwritten with the error message.
				render();
				((TextView) getListView().getEmptyView()).setText("Unable to perform the operation.");
				return;
			}

		} else {
			((TextView) getListView().getEmptyView()).setText("No Results Found.");
		}

		render();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every options item triggers a refresh; the list is emptied and the adapter notified
		// before the request so old rows are gone while it runs.
		resetData();
		((TextView) getListView().getEmptyView()).setText("Refreshing...");
		events_manager.getAgendas(true, this);
		return true;
	}

	private void resetData() {
		objects.clear();
		mListAdapter.notifyDataSetChanged();
	}
}
