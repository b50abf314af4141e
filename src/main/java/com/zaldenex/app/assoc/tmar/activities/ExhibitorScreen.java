/*
 * Shows the exhibitors of the event chosen earlier, either as a grouped list whose groups stay
 * expanded or, while a search is active, as a flat list of matches. onCreate wires views, footers
 * and listeners, then loadData asks EventsManager for exhibitors. Replies arrive through
 * exhibitorResponseListener, are posted to the UI thread, are stored by loadExhibitor and are
 * passed back into loadData for display. The datasetToBeDisplayed field decides which list,
 * adapter and dataset most steps work on, and setScreenEnvironment must run after it changes so
 * the matching list is shown and emptied. Show More and the refresh menu item fetch further or
 * fresh data through the same listener, and the footer shows whether more results remain.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.comparator.GroupComparator;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabGroupActivity;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Exhibitors;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Also acts as the click listener for the flat search-result list; clicks on the grouped list are
 * routed through the child click listener set in setExpandableList.
 */
public class ExhibitorScreen extends ActivityListScreen implements
		AdapterView.OnItemClickListener {
	/**
	 * Page size added to exhibitorPageOffset after each Show More reply, so starting from 1 the
	 * offset runs 1, 11, 21.
	 */
	final public static int NO_OF_EXHIBITORS = 10;
	/**
	 * Request code used when the details screen is opened through the parent tab group.
	 */
	private static final int VIEW_SELECT_DETAILS = 1;
	final public static String TAG = "EXHIBITOR SCREEN, ";
	private int exhibitorPageOffset = 1;
	private LayoutInflater layoutInflater;
	private LinearLayout loadingFooter;

	private SimpleListAdapter mFilteredListAdapter = null;
	private SimpleExpandableListAdapter mExpandableListAdapter = null;
	/**
	 * Master copy of the grouped exhibitors from the latest reply; loadData sorts it and copies it
	 * into expandableListDataset, which backs the grouped adapter.
	 */
	private List<DataGroup> exhibitorDataset;
	private List<DataGroup> expandableListDataset;
	/**
	 * Backs mFilteredListAdapter with DataItem search matches; it is emptied whenever the filtered
	 * view is set up or a search is reset.
	 */
	private Vector<Object> filteredDataset;
	private TextView showmoreFooter, dummyfooter;
	/**
	 * Set to REFRESH by the options menu and cleared by each exhibitor reply that reaches
	 * loadExhibitor or reports an error, so cancelSearch can tell that a refresh is still
	 * outstanding.
	 */
	private Action action = null;
	/**
	 * Becomes true on the first reply, even a null one, so loadData does not ask again when the
	 * server returned no exhibitors.
	 */
	private boolean isExhibitorLoaded = false;
	/**
	 * Set by the Show More footer so that loadData fetches the next bunch instead of redisplaying;
	 * loadExhibitor resets it when that reply arrives.
	 */
	private boolean isExhibitorShowMoreCalled = false;
	/**
	 * Total reported by the server in element 1 of the reply vector; it is compared with the
	 * number of shown children to decide whether the Show More footer appears.
	 */
	private int exhibitorTotalResults = 0;
	private String event_title = null;
	private String event_id = null;
	private EventsManager events_manager = null;
	private ThresholdEditText searchBox = null;
	/**
	 * Selects which list is visible and which branch loadData, setFooter and the search handlers
	 * take.
	 */
	private DataSet datasetToBeDisplayed;
	/**
	 * Created on the UI thread in onCreate; the listener callbacks post through it so their view
	 * updates run on that thread.
	 */
	private Handler handler = null;
	private ImageButton cancel_search_button = null;
	private ListView mListView = null;
	private ExpandableListView mExpandableListView = null;
	private TextView title = null;
	/**
	 * Search text waiting to be applied; loadFilteredDataset clears it, so the filter response
	 * listener only filters again while it is still set.
	 */
	private String searchCriteria = null;
	/**
	 * Layout resource IDs read from metaData; each stays 0 when its key is absent.
	 */
	private int groupListGroupID, groupListEntryID, filteredListEntryID;
	private Exhibitors.Item clickedExhibitor = null;
	private TextView emptyText = null;

	private enum DataSet {
		EXHIBITOR, FILTEREDEXHIBITOR
	}

	private enum ListFooter {
		showmore, loading, nothing
	}

	private enum Action {
		FILTER, SEARCH, REFRESH
	}

	@Override
	public void init() {

	}

	/**
	 * A tab based view in TMAR application.
	 *
	 * It represents Exhibitor view in TMAR Application.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			datasetToBeDisplayed = DataSet.EXHIBITOR;
			events_manager = EventsManager.getInstance();
			handler = new Handler();
			emptyText = (TextView) findViewById(android.R.id.empty);

			// Retrieve the selected event object from event screen.
			if (EventsManager.selectedEventsItem == null
					&& EventsScreen.selectedEventsItem != null)
				EventsManager.selectedEventsItem = EventsScreen.selectedEventsItem;
			// Without an event nothing can be loaded, so the screen closes before any field below
			// is set, and those fields stay null.
			if (EventsManager.selectedEventsItem == null) {
				finish();
				return;
			}

			event_title = EventsManager.selectedEventsItem.getSummary();
			event_id = EventsManager.selectedEventsItem.getUid();
			// set event UID to the events manager.
			events_manager.setEventUID(event_id);

			exhibitorDataset = new Vector<DataGroup>();
			expandableListDataset = new Vector<DataGroup>();
			filteredDataset = new Vector<Object>();
			LayoutInflater layoutInflater = getLayoutInflater();

			getResourcesFromMetadata();

			// All three footers are built here once; setFooter switches between them by removing
			// all of them and adding at most one back.
			loadingFooter = (LinearLayout) layoutInflater.inflate(
					R.layout.directory_listview_footer, null);
			loadingFooter.setOnClickListener(null);
			loadingFooter.findViewById(R.id.progressbar)
					.setVisibility(View.VISIBLE);
			((TextView) loadingFooter.findViewById(R.id.text))
					.setText("Loading ...");

			dummyfooter = (TextView) layoutInflater.inflate(
					R.layout.listview_header_footer, null);
			dummyfooter.setOnClickListener(null);
			dummyfooter.setText("");

			showmoreFooter = (TextView) layoutInflater.inflate(
					R.layout.listview_header_footer, null);
			showmoreFooter.setText("Show More");
			// Only grouped mode fetches more; setFooter does nothing in filtered mode, so a click
			// there has no visible effect.
			showmoreFooter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setFooter(ListFooter.loading);
					if (datasetToBeDisplayed == DataSet.EXHIBITOR) {
						isExhibitorShowMoreCalled = true;
						loadData();
					}
				}

			});

			mListView = getListView();

			mExpandableListView = (ExpandableListView) findViewById(R.id.expandableList);

			cancel_search_button = (ImageButton) findViewById(R.id.cancel_search_button);
			searchBox = (ThresholdEditText) findViewById(R.id.search_box);
			title = (TextView) findViewById(R.id.title);
			title.setText(event_title);

			//Set the adapters for different types of lists
			setExpandableList();
			mFilteredListAdapter = new SimpleListAdapter(this,
					filteredDataset, "", filteredListEntryID);
			mExpandableListAdapter = new SimpleExpandableListAdapter(this,
					expandableListDataset, groupListEntryID, groupListGroupID);

			// Binds the grouped adapter for the starting EXHIBITOR mode. It comes after
			// setExpandableList because ListView on older Android releases accepts footers only
			// before setAdapter.
			setScreenEnvironment();

			Button backButton = (Button) findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});

			cancel_search_button.setEnabled(false);
			cancel_search_button.setOnClickListener(new View.OnClickListener() {

				// Clears the text and the matches, then cancelSearch switches back to the grouped
				// list and shows the stored exhibitors again.
				public void onClick(View v) {
					resetSearch();
					showProgressBar(false);
					cancelSearch();
				}
			});
			Double delay = new Double(3000);
			searchBox.setThreshold(delay.intValue());
			searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {
				public void onThersholdTextChanged(Editable text) {
					cancel_search_button.setEnabled(true);
					String searchText = text.toString().trim();
					// Non-empty text switches to filtered mode. For example, typing "acme" sets
					// FILTEREDEXHIBITOR, setScreenEnvironment empties the flat list, the matches
					// from filterExhibitor fill filteredDataset, and loadData refreshes the
					// adapter with no footer.
					if (!AndroidUtils.isEmpty(searchText)) {
						showProgressBar(true);
						setScreenTrackerConCat(" Search");
						if (datasetToBeDisplayed == DataSet.EXHIBITOR
								|| datasetToBeDisplayed == DataSet.FILTEREDEXHIBITOR) {
							datasetToBeDisplayed = DataSet.FILTEREDEXHIBITOR;
							setScreenEnvironment();
							searchCriteria = searchText;
							loadFilteredDataset(events_manager
									.filterExhibitor(searchText));
						}
					}
					// If search text is not specified, then showing all the exhibitor list.
					else {
						// Text cleared to blank is treated the same as cancelling the search.
						cancel_search_button.setEnabled(false);
						cancelSearch();
					}
					// Runs on both paths, so the keyboard is hidden after each callback.
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}
			});

			mListView.setOnItemClickListener(this);
			searchBox.setFocusable(true);

			// If compulsory properties are present then load the data
			// else return blank screen.
			if (confirmForLoadCall()) {
				showProgressBar(true);
				loadData();
			} else {
				render();
				showProgressBar(false);
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}

	}

	/**
	 * This function is responsible for checking the compulsory parameters of header.
	 */
	private boolean confirmForLoadCall() {
		// Returns false if any of the three properties is missing, or if reading them throws.
		boolean retval = false;
		try {
			String pid = EventsManager.selectedEventsItem
					.getString("X-XBT-PID");
			String xbtParent = EventsManager.selectedEventsItem
					.getString("X-XBT-PARENT");
			String product = EventsManager.selectedEventsItem
					.getString("X-XBT-PRODUCT");

			if (pid != null && xbtParent != null && product != null) {
				retval = true;
			} else {
				retval = false;
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}
		return retval;
	}

	/**
	 * Asks for exhibitors again each time the tab resumes; the reply goes through the same
	 * listener as the first load.
	 */
	public void onTabResume() {
		Log.d(TAG, "ON TAB RESUME, GETTING EXHIBITORS");
		events_manager.getExhibitors(exhibitorResponseListener);
	}

	/**
	 * This is a response listener for showing the list of Exhibitors.
	 */
	private IDubEventListener exhibitorResponseListener = new IDubEventListener() {
		public void handleResponse(int action, final Object response) {
			handler.post(new Runnable() {
				public void run() {
					try {
						showProgressBar(false);
						// The reply's type selects the action: a String is an error message, a
						// Vector carries the data, a Boolean true means loading is under way, and
						// an Integer is a total count.
						if (response != null) {
							if (response instanceof String) {
								final String errorMsg = (String) response;
								// Clearing action ends any pending refresh, so a later
								// cancelSearch reloads again.
								ExhibitorScreen.this.action = null;
								emptyText.setText(errorMsg);
								Toast.makeText(getApplicationContext(),
										errorMsg, Toast.LENGTH_SHORT).show();
							} else if (response instanceof Vector<?>) {
								Log.d(TAG, "RESPONSE IN VECTOR");
								loadExhibitor((Vector<?>) response);
								ViewHighlightController
										.enableHighlightForList(
												mExpandableListView,
												R.id.roster_entry_border);
								ViewHighlightController
										.enableHighlightForList(
												mListView,
												R.id.roster_entry_border);
								
							} else if (response instanceof String) {
								Log.d(TAG, "RESPONSE IS IN STRING");
								loadExhibitor(null);

							} else if (response instanceof Boolean) {
								if (((Boolean) response).booleanValue()) {
									setFooter(ListFooter.loading);
								}
							} else if (response instanceof Integer) {
								// Example: a total of 25 with 10 children across all groups gives
								// Show More, while a total of 10 gives no footer.
								int childCount = 0;
								for (DataGroup group : expandableListDataset) {
									childCount += group.getItems().size();
								}
								if (((Integer) response).intValue() > childCount) {
									setFooter(ListFooter.showmore);
								} else {
									setFooter(ListFooter.nothing);
								}
							}
						} else {
							Log.d(TAG, "RESPONSE IS NULL");
							// A null reply is handled like an empty result: loadExhibitor marks
							// loading as done, and loadData then shows No Results Found.
							loadExhibitor(null);
						}
					} catch (Exception ex) {
						Log.e("ERROR", " ExhibitorScreen - Got exception - ");
						ex.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * This is a response listener for showing filtered list of Exhibitors.
	 */
	private IDubEventListener exhibitorFilterResponseListener = new IDubEventListener() {
		// Reloads the grouped data from a Vector reply, then applies searchCriteria again if it is
		// still pending and the filtered view is showing.
		public void handleResponse(int action, final Object response) {
			handler.post(new Runnable() {
				public void run() {
					try {
						showProgressBar(false);
						if (response instanceof Vector<?>) {
							loadExhibitor((Vector<?>) response);
						}
						if (searchCriteria != null
								&& datasetToBeDisplayed == DataSet.FILTEREDEXHIBITOR) {
							loadFilteredDataset(events_manager
									.filterExhibitor(searchCriteria));
						}

					} catch (Exception ex) {
						Log.e("ERROR", " ExhibitorScreen - Got exception - ");
						ex.printStackTrace();
					}
				}
			});
		}
	};


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This function is responsible for making navigation to the Exhibitor
	 * Details screen.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		itemClick(arg1);
		// Remove the focus from search box
		if (searchBox != null) {
			searchBox.clearFocus();
			// Request focus on cancel search button
			if (cancel_search_button != null) {
				cancel_search_button.requestFocus();
			}
		}
	}

	private void itemClick(View arg1) {
		try {
			// Each row carries its DataItem as the view tag; a view without one is ignored.
			DataItem selectedDataItem = (DataItem) arg1.getTag();
			if (selectedDataItem != null) {
				setScreenTrackerConCat(" Detail");
				Exhibitors.Item selectedExhibitor = (Exhibitors.Item) selectedDataItem
						.get();
				String boothNo = selectedExhibitor.getBoothNos();

				Intent exhibitorDetailsScreen = new Intent(getParent(),
						ExhibitorDetailsScreen.class);
				setTrackerKeyToIntent(exhibitorDetailsScreen,
						getTrackerKeyFromIntent());
				// Set the selected Exhibitor in events manager.
				events_manager.setSelectedExhibitor(selectedExhibitor);
				// The exhibitor itself is handed over through EventsManager, and only the booth
				// numbers go in the Intent. The parent must be a TMARTabGroupActivity, or the cast
				// throws and the exception is logged.
				exhibitorDetailsScreen.putExtra("boothNos", boothNo);
				((TMARTabGroupActivity) getParent()).startActivityForResult(
						exhibitorDetailsScreen, VIEW_SELECT_DETAILS);
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}
	}

	/**
	 * Called by the cancel button and by refresh; it leaves the display mode alone, so callers
	 * switch modes themselves.
	 */
	private void resetSearch() {
		// Clear the text from seach box
		searchBox.getText().clear();

		// Clear the data set and notify the adapter
		filteredDataset.clear();
		mFilteredListAdapter.notifyDataSetChanged();

		// Disable the cancel search button
		cancel_search_button.setEnabled(false);

	}

	private void showProgressBar(boolean isVisisble) {
		try {
			TMARTabActivity.showProgressBar(isVisisble);
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}

	}

	/**
	 * Set the view ,based on the dataset type which is to be displayed, that
	 * can be real dataset or filter dataset.
	 */
	private void setScreenEnvironment() {
		try {

			// Each mode shows its own list, hides the other, binds its adapter again and empties
			// its backing data, so callers must refill it afterwards through loadData or
			// loadFilteredDataset.
			if (datasetToBeDisplayed == DataSet.EXHIBITOR) {

				cancel_search_button.setVisibility(View.VISIBLE);
				searchBox.setVisibility(View.VISIBLE);
				mExpandableListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mExpandableListView.setAdapter(mExpandableListAdapter);
				expandableListDataset.clear();
				mExpandableListAdapter.notifyDataSetChanged();
			} else if (datasetToBeDisplayed == DataSet.FILTEREDEXHIBITOR) {
				cancel_search_button.setVisibility(View.VISIBLE);
				searchBox.setVisibility(View.VISIBLE);
				mExpandableListView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mListView.setAdapter(mFilteredListAdapter);
				filteredDataset.clear();
				mFilteredListAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}

	}

	/**
	 * This function is responsible for loading data based on the dataset type
	 */
	private void loadData() {
		try {
			if (datasetToBeDisplayed == DataSet.EXHIBITOR) {
				// The first grouped load sends a request. The reply reaches loadExhibitor, which
				// sets isExhibitorLoaded and calls loadData again, landing in the branch below.
				if (exhibitorDataset.size() == 0 && !isExhibitorLoaded) {
					events_manager.getExhibitors(exhibitorResponseListener);
				} else {
					// Display path: sort the groups, copy them, expand every group and count the
					// children.
					if (!isExhibitorShowMoreCalled) {
						Collections.sort(exhibitorDataset,
								new GroupComparator());
						expandableListDataset.clear();
						expandableListDataset.addAll(exhibitorDataset);
						Log.d(TAG, "DATA IN LIST : "
								+ expandableListDataset.size());
						mExpandableListAdapter.notifyDataSetChanged();
						int noOfGroups = mExpandableListAdapter.getGroupCount();
						mExpandableListView.setVisibility(View.VISIBLE);
						int childCount = 0;
						for (int i = 0; i < noOfGroups; i++) {
							mExpandableListView.expandGroup(i);
							childCount += mExpandableListAdapter
									.getChildrenCount(i);
						}
						// Example: 25 in total with 20 children shown gives Show More; 20 of 20
						// gives no footer.
						if (exhibitorTotalResults > childCount) {
							Log.d(TAG, "SETTING FOOTER SHOW AFTER GETTING RESULT");
							setFooter(ListFooter.showmore);
						}

						else {
							Log.d(TAG, "SETTING FOOTER NOTHING AFTER GETTING RESULT");
							setFooter(ListFooter.nothing);
						}
						
						// Sets the text of the list's empty view.
						if (expandableListDataset.isEmpty()) {
			        		  emptyText.setText("No Results Found.");
			          	}
						
						showProgressBar(false);

					} else {
						// Show More path; the reply again reaches loadExhibitor, which clears the
						// flag before calling back here.
						events_manager
								.getNextExhibitorsBunch(exhibitorResponseListener);
					}
				}
			} else if (datasetToBeDisplayed == DataSet.FILTEREDEXHIBITOR) {
				// The matches are already in filteredDataset, so only the adapter needs notifying.
				mFilteredListAdapter.notifyDataSetChanged();
				setFooter(ListFooter.nothing);
				showProgressBar(false);

			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}

	}

	/**
	 * This function is responsible for setting expandable list groups and
	 * handles the click in a group and recollapsing the group.
	 */
	private void setExpandableList() {
		try {
			//To remove the expandable list group indicator
			mExpandableListView.setGroupIndicator(null);
			mExpandableListView.addFooterView(dummyfooter);
			dummyfooter.setVisibility(View.GONE);
			mExpandableListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// Returning true consumes taps on a group, so groups do not toggle.
							return true;
						}
					});

			// To recollapse the group.
			mExpandableListView
					.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						public void onGroupCollapse(int groupPosition) {
							// Expands again any group that collapses, keeping all groups open.
							mExpandableListView.expandGroup(groupPosition);
						}
					});
			mExpandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							itemClick(v);
							// Remove the focus from search box
							if (searchBox != null) {
								searchBox.clearFocus();
								// Request focus on cancel search button
								if (cancel_search_button != null) {
									cancel_search_button.requestFocus();
								}
							}
							return true;
						}
					});
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}
	}

	/**
	 * This function is responsible for reading properties from the meta data
	 * file.
	 */
	private void getResourcesFromMetadata() {
		try {
			// A key that is absent leaves its ID at 0; a value that is not an Integer throws, is
			// logged, and leaves the keys after it unread.
			if (!metaData.isEmpty()) {
				if (metaData.containsKey("adapter-group-resId")) {
					Integer adapter_entry_resId = (Integer) metaData
							.get("adapter-group-resId");
					groupListGroupID = adapter_entry_resId.intValue();
				}

				if (metaData.containsKey("group-adapter-entry-resId")) {
					Integer title_resId = (Integer) metaData
							.get("group-adapter-entry-resId");
					groupListEntryID = title_resId.intValue();

				}
				if (metaData.containsKey("filtered-list-entry-resId")) {
					Integer msg_resId = (Integer) metaData
							.get("filtered-list-entry-resId");
					filteredListEntryID = msg_resId.intValue();
				}

			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadExhibitor(Vector data) {
		try {
			// Marks loading as done and ends any refresh before the new data replaces the old.
			isExhibitorLoaded = true;
			action = null;
			exhibitorDataset.clear();

			// A Show More reply moves the page offset on by one page, for example from 1 to 11,
			// and clears the flag so that loadData below displays the data instead of fetching
			// again.
			if (isExhibitorShowMoreCalled) {
				exhibitorPageOffset += NO_OF_EXHIBITORS;
				isExhibitorShowMoreCalled = false;
			} 

			Vector<Object> dataWithTotalResults = data;
			if (dataWithTotalResults != null) {

				// Element 1 holds the total as text, and blank means 0. A non-numeric value
				// throws, which leaves exhibitorDataset empty and skips loadData.
				String totalResults = (String) dataWithTotalResults.get(1);
				Log.d(TAG, "TOTAL RESULTS ARE : " + totalResults);
				if (AndroidUtils.isEmpty(totalResults)) {
					exhibitorTotalResults = 0;
				} else {
					exhibitorTotalResults = Integer.parseInt(totalResults
							.trim());
				}
				// Element 0 is the list of groups; it replaces the previous contents.
				exhibitorDataset.addAll((List<DataGroup>) dataWithTotalResults
						.get(0));
			}
		 // In filtered mode the new data is stored but not shown until the search is cancelled.
		 if (datasetToBeDisplayed == DataSet.EXHIBITOR) {
				Log.d(TAG, "LOADING DATA");
				loadData();
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	private void loadFilteredDataset(Vector data) {
		try {
			// Clears the pending criteria first so the filter response listener does not apply
			// them again.
			searchCriteria = null;
			filteredDataset.clear();
			if (data != null) {
				Vector<DataItem> requestedData = (Vector<DataItem>) data;
				filteredDataset.addAll(requestedData);
			}
			loadData();
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}
	}

	private void cancelSearch() {
		try {
			if (datasetToBeDisplayed == DataSet.FILTEREDEXHIBITOR) {
				datasetToBeDisplayed = DataSet.EXHIBITOR;
			}
			// Binding the adapter again empties expandableListDataset; loadData then refills it
			// from exhibitorDataset.
			setScreenEnvironment();
			if (confirmForLoadCall()) {
				// While a refresh is pending, cancelling a search does not reload. The
				// list is left to be refilled by the refresh response.
				if (action != Action.REFRESH) {
					loadData();
				}
			}

			else {
				showProgressBar(false);
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
			showProgressBar(false);
		}
	}
	/**
	 * This finction is responsible for See more results
	 */
	private void setFooter(ListFooter footer) {
		try {
			// Both text colours are reset on each call, and only the Show More footer is then set
			// to white.
			showmoreFooter.setTextColor(Color.BLACK);
			dummyfooter.setTextColor(Color.BLACK);
			// Filtered mode changes no footer. All three footers are removed first so that at most
			// one is attached, and the dummy footer is not added back here.
			if (datasetToBeDisplayed == DataSet.EXHIBITOR) {
				mExpandableListView.removeFooterView(showmoreFooter);
				mExpandableListView.removeFooterView(loadingFooter);
				mExpandableListView.removeFooterView(dummyfooter);
				if (footer == ListFooter.showmore) {
					mExpandableListView.setItemsCanFocus(true);
					showmoreFooter.setTextColor(Color.WHITE);
					mExpandableListView.addFooterView(showmoreFooter, null,
							true);
					ViewHighlightController
							.enableHighlightWithSquareBackgroundDrawable(showmoreFooter);

				} else if (footer == ListFooter.loading) {
					mExpandableListView.addFooterView(loadingFooter);
				} else if (footer == ListFooter.nothing) {
					// Do nothing here when footer will be nothing.
				}
			}
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//Remove the focus from  search box 
		if (searchBox != null)
			searchBox.clearFocus();
	}

	/**
	 * To render everything when no exhibitor is present.
	 */
	private void render() {
		// Reached from onCreate when the event lacks required properties; it leaves the list empty
		// with no footer.
		try {
			// Clear the data and notifies the adapter that the data set has changed.
			exhibitorDataset.clear();
			mExpandableListAdapter.notifyDataSetChanged();
			setFooter(ListFooter.nothing);
		} catch (Exception ex) {
			Log.e("ERROR", " ExhibitorScreen - Got exception - ");
			ex.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item starts a full refresh: the data and the search are cleared, the list is
		// hidden and a new fetch is requested. action stays REFRESH until the reply arrives.
		action = Action.REFRESH;
		exhibitorDataset.clear();
		expandableListDataset.clear();
		mExpandableListAdapter.notifyDataSetChanged();
		mExpandableListView.setVisibility(View.GONE);
		resetSearch();
		emptyText.setText("Refreshing...");
		showProgressBar(true);
		setFooter(ListFooter.nothing);
		events_manager.getExhibitors(exhibitorResponseListener, true);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);
		return true;
	}

}
