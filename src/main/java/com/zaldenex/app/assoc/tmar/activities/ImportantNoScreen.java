/*
 * Shows a list of important numbers as always-expanded groups, with a delayed search box that
 * swaps in a flat filtered list. onCreate reads layout and menu resource IDs from metaData, binds
 * listData to the expandable adapter and objects to the filtered adapter, then asks
 * ImportantNoManager to load data with this screen as the callback. handleResponse copies the
 * groups into listData on the main thread, sorts each group and calls render. Search results come
 * from the manager's search call and are appended to objects after resetSearch empties it;
 * clearing the text or pressing cancel brings back the grouped list. Tapping an entry stores its
 * directory item on the manager and starts the configured detail action, and onResume clears that
 * selection again.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ImportantNoManager;
import com.zaldenex.app.assoc.manager.comparator.ImportantNoComparator;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.tmar.model.ImportantNoDataItem;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.util.U;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ImportantNoScreen extends ActivityExpandableListScreen {
	private TextView emptyTextView = null;
	private ImageButton cancelSearchButton = null;
	private ListView listView = null;

	private ExpandableListView expandablelistView = null;

	/**
	 * The same list object is handed to the expandable adapter, so handleResponse and refresh
	 * change its contents in place rather than replacing it.
	 */
	private List<DataGroup> listData;
	private ThresholdEditText searchBox;

	/**
	 * Action used to open the detail screen; while it stays empty, taps on entries do nothing.
	 */
	private String importantNoDetailScreenAction;
/**
 * Zero means no options menu is inflated.
 */
private int menuResourceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dictionary impDictionary = getPlistInfo();
		// With no configuration none of the views, adapters or listeners below are set up, and no
		// data is requested.
		if (impDictionary != null) {
			String screenName = getScreenName();

			ImportantNoManager manager = ImportantNoManager.getInstance();

			/* Search box */
			this.searchBox = (ThresholdEditText) this
					.findViewById(R.id.search_box);

			this.cancelSearchButton = (ImageButton) this
					.findViewById(R.id.cancel_search_button);
			// Cancel stays disabled until the search callback sees non-empty text.
			this.cancelSearchButton.setEnabled(false);

			this.findViewById(R.id.topbar).setVisibility(View.GONE);
			this.emptyTextView = (TextView) this
					.findViewById(android.R.id.empty);
			this.actionBar = (ActionBar) this.findViewById(R.id.topbar1);
			this.actionBar.setVisibility(View.VISIBLE);

			if (!U.isEmpty(screenName)) {
				this.actionBar.setTitle(screenName);
			} else {
				this.actionBar.setTitle("Important #'s");
			}
			this.emptyTextView.setText("Loading...");
			this.listView = (ListView) this
					.findViewById(R.id.list);
			this.actionBar.getBackButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImportantNoScreen.this.finish();
						}
					});
			this.stopSpinner();
			// Each ID stays 0 when its metaData key is absent.
			int layoutEntryresID = 0;
			int layoutGroupresID = 0;
			int filteredContactsListResID = 0;
			if (!this.metaData.isEmpty()) {
				if (metaData.containsKey("adapter-group-resId")) {
					Integer integerValue = (Integer) metaData
							.get("adapter-group-resId");
					layoutGroupresID = integerValue;
				}
				if (metaData.containsKey("adapter-entry-resId")) {
					Integer integerValue = (Integer) metaData
							.get("adapter-entry-resId");
					layoutEntryresID = integerValue;
				}
				if (metaData.containsKey("menu-resId")) {
					Integer integerValue = (Integer) metaData
							.get("menu-resId");
					menuResourceId = integerValue;
				}

				if (metaData.containsKey("filtered-list-entry-resId")) {
					Integer integerValue = (Integer) metaData
							.get("filtered-list-entry-resId");
					filteredContactsListResID = integerValue;
				}
				if (metaData.containsKey("ImportantNoDetailsRootVC")) {
					this.importantNoDetailScreenAction = (String) metaData
							.get("ImportantNoDetailsRootVC");
				}
			}
			// objects is the inherited list backing the filtered adapter; searches fill and clear
			// it in place.
			objects = new Vector<Object>();
			this.listData = new Vector<DataGroup>();

			SimpleListAdapter filteredListAdapter = new SimpleListAdapter(this,
					objects, "", filteredContactsListResID);
			this.listView.setAdapter(filteredListAdapter);

			this.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ImportantNoDataItem dataItem = (ImportantNoDataItem) view
									.getTag();
							showImportantNoDetails(dataItem);
						}
					});
			SimpleExpandableListAdapter mAdapter = new SimpleExpandableListAdapter(
					this, listData, layoutEntryresID, layoutGroupresID);
			this.expandablelistView = getExpandableListView();
			this.expandablelistView.setAdapter(mAdapter);
			expandablelistView.setGroupIndicator(null);

			expandablelistView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// Returning true consumes the group tap, so a tap never collapses a
							// group.
							return true;
						}
					});
			expandablelistView
					.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						public void onGroupCollapse(int groupPosition) {
							// Any collapse that still happens is undone at once, which keeps every
							// group open.
							expandablelistView.expandGroup(groupPosition);

						}
					});
			expandablelistView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// The entry comes from the row view's tag; a null tag is ignored by
							// showImportantNoDetails.
							ImportantNoDataItem dataItem = (ImportantNoDataItem) v
									.getTag();
							showImportantNoDetails(dataItem);

							return true;
						}
					});

			// Search box
			this.cancelSearchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImportantNoScreen.this.searchBox.getText().clear();
					searchBox.clearFocus();
					ImportantNoScreen.this.expandablelistView
							.setVisibility(View.VISIBLE);
					ImportantNoScreen.this.findViewById(R.id.list)
							.setVisibility(View.GONE);
					ImportantNoScreen.this.cancelSearchButton.setEnabled(false);
				}
			});
			// The 1000 is passed to setThreshold as the int 1000.
			Double delay = 1000d;

			this.searchBox.setThreshold(delay.intValue());
			this.searchBox
					.setOnThresholdTextChanged(new ThresholdTextChanged() {
						@Override
						public void onThersholdTextChanged(Editable s) {
							// Text is trimmed and lowercased before matching, so "  Fire "
							// searches for "fire".
							String searchText = s.toString().trim()
									.toLowerCase();
							if (!AndroidUtils.isEmpty(searchText)) {
								setScreenTrackerConCat(" Search");
								ImportantNoScreen.this.cancelSearchButton
										.setEnabled(true);
								ImportantNoScreen.this.expandablelistView
										.setVisibility(View.GONE);
								// renderFilteredContacts only appends, so the previous results
								// must be removed first.
								ImportantNoScreen.this.resetSearch();

								hideKeyboard();
								ImportantNoScreen.this.emptyTextView
										.setText("Searching...");
								ImportantNoScreen.this
										.renderFilteredContacts(searchText);

							} else {
								ImportantNoScreen.this.cancelSearchButton
										.setEnabled(false);
								ImportantNoScreen.this.render();
								ImportantNoScreen.this.expandablelistView
										.setVisibility(View.VISIBLE);
								ImportantNoScreen.this.findViewById(R.id.list)
										.setVisibility(View.GONE);

							}
							// Dropping focus also fires the focus listener below, which hides the
							// keyboard.
							if (ImportantNoScreen.this.searchBox.hasFocus()) {
								ImportantNoScreen.this.searchBox.clearFocus();
							}
						}
					});

			searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						hideKeyboard();
					}
				}
			});
			// Initial load passes false, while the refresh menu item passes true; the spinner is
			// stopped in handleResponse.
			manager.getImportantNos(false, impDictionary, this);
			this.startSpinner();
		}
		

	}

	@Override
	public void init() {
		
	}

	@Override
	public void handleResponse(final int action, final Object response) {
		final ImportantNoScreen newVar = this;

		// The UI changes below are posted to the main looper, so this callback may be invoked from
		// any thread.
		Handler mHandler = new Handler(newVar.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				newVar.stopSpinner();

				if (response != null) {
					// A String response is shown as the empty-view message, and render still
					// refreshes whatever listData holds.
					if (response instanceof String) {
						emptyTextView.setText((String) response);
						render();

					} else if (response instanceof List<?>) {
						listData.clear();
						// The response is taken to be a list of DataGroup; copying into listData
						// keeps the adapter's reference valid.
						listData.addAll(((List<DataGroup>) response));
						for (DataGroup group : listData) {
							Collections.sort(group.getItems(),
									new ImportantNoComparator());
						}

						render();
					}
				} else {
					// On a null response the old data is kept and only the message changes.
					emptyTextView.setText("No results found.");
				}
			}
		});
	}

	private void render() {
		ExpandableListView view = getExpandableListView();
		SimpleExpandableListAdapter adapter = (SimpleExpandableListAdapter) view
				.getExpandableListAdapter();
		adapter.notifyDataSetChanged();
		int noOfGroups = adapter.getGroupCount();
		// After the data changes, every group is expanded again so all entries stay visible.
		for (int i = 0; i < noOfGroups; i++) {
			view.expandGroup(i);
		}
		

		/* Highlight each list item when in use */
		ViewHighlightController.enableHighlightForExpandableList(getExpandableListView(), R.id.roster_entry_border);
	}

	private void renderFilteredContacts(String searchString) {
		
		Vector<Object> filteredData = ImportantNoManager.getInstance()
				.getSearchedImportantNumber(searchString.toLowerCase());
		// Results are appended to objects, so callers clear it with resetSearch beforehand.
		objects.addAll(filteredData);
		((SimpleListAdapter) listView.getAdapter()).notifyDataSetChanged();

		// With no matches only the message is set; the list is made visible only when there are
		// results.
		if (objects.isEmpty()) {
			emptyTextView.setText("No results found.");
		} else {

			listView.setVisibility(View.VISIBLE);
		}
		
		/* Highlight each list item when in use */
		ViewHighlightController.enableHighlightForList(listView, R.id.roster_entry_border);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.menuResourceId != 0) {
			getMenuInflater().inflate( this.menuResourceId, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void resetSearch() {
		objects.clear();
		((SimpleListAdapter) listView.getAdapter()).notifyDataSetChanged();
		emptyTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.refresh) {
			emptyTextView.setText("Refreshing...");
			if (searchBox.hasFocus()) {
				searchBox.clearFocus();
			}
			// Running the cancel handler clears the search text and switches back to the grouped
			// list before reloading.
			cancelSearchButton.performClick();
			// Groups are cleared and the adapter notified so the old entries disappear while the
			// refresh request runs.
			listData.clear();
			this.startSpinner();
			((SimpleExpandableListAdapter) this.getExpandableListView()
					.getExpandableListAdapter()).notifyDataSetChanged();

			ImportantNoManager.getInstance().getImportantNos(true,
					getPlistInfo(), this);

		}
		return super.onOptionsItemSelected(item);

	}

	private void showImportantNoDetails(ImportantNoDataItem dataItem) {
		if (!AndroidUtils.isEmpty(this.importantNoDetailScreenAction)
				&& dataItem != null) {
			// The selected directory is stored statically for the detail screen; onResume sets it
			// back to null when this screen returns.
			ImportantNoManager.setSelectedDirectory(dataItem
					.getDirectoryItem());
			Intent intent = new Intent();
			setScreenTrackerConCat(" Detail");
			setTrackerKeyToIntent(intent, getTrackerKeyFromIntent());
			intent.putExtra("backButtonText", this.getScreenName());
			intent.setAction(this.importantNoDetailScreenAction);
			this.startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImportantNoManager.setSelectedDirectory(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (searchBox != null) {
			if (searchBox.hasFocus()) {
				searchBox.clearFocus();
			}

		}
	}

	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) this
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// The search box's window token is used because it is the field that opens the keyboard.
		mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}
}
