/*
 * Shows the user's relationships as a paged, always-expanded grouped list, with a search box that
 * swaps it for a flat filtered list. onCreate wires the views, reads layout ids and the page size
 * from metaData, and binds both adapters to vectors that later code changes in place. It then asks
 * MyCardManager for the first page. Replies arrive in handleResponse, which either shows an error
 * dialog or passes groups to renderRelationships. Show More requests later pages, and
 * isShowMoreCalled plus pageOffset decide whether a reply replaces or extends the list, while
 * setFooter switches the list footer between Show More, loading and nothing.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.ContactsSectionDataGroup;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;

import java.util.List;
import java.util.Vector;

public class RelationshipScreen extends ActivityExpandableListScreen {

	private ProgressBar progressBar;
	private ExpandableListView expandableListView;

	/**
	 * Layout resource ids for the adapters, read from metaData; each stays 0 when its key is
	 * absent.
	 */
	private int expandableEnrtyResId;
	private int expandableGroupResId;
	private SimpleExpandableListAdapter adapter;
	/**
	 * Backing list of the expandable adapter; it is only changed in place, so the adapter sees
	 * every change once notified.
	 */
	private List<DataGroup> relationshipGroups;

	/**
	 * True while a Show More request is outstanding; it is reset in renderRelationships on success
	 * and in handleResponse on an error string.
	 */
	private boolean isShowMoreCalled = false;
	private int pageSize;
	/**
	 * Offset of the last page shown, starting at 1; with pageSize 20 the first request uses 1,
	 * Show More asks for 21, and after that page renders pageOffset becomes 21, so the next
	 * request asks for 41.
	 */
	private int pageOffset = 1;
	/**
	 * Total number of relationships reported by the last reply, compared against the loaded item
	 * count to decide whether Show More appears.
	 */
	private int totalResults;
	private Vector<Object> filteredRelationships;
	private SimpleListAdapter filteredListAdapter;
	private ListView filteredList;
	private int filteredListEnrtyResId;
	private LinearLayout footerLayout;
	private ThresholdEditText searchBox;
	private ImageButton cancelSearchButton;
	private TextView footerText;

	private TextView emptyTextView;
	/**
	 * Footer states handled by setFooter.
	 */
	private enum ListFooter {
		showmore,
		loading,
		nothing
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater layoutInflater = getLayoutInflater();
		final MyCardManager myCardManager = MyCardManager.getInstance();

		relationshipGroups = new Vector<DataGroup>();
		filteredRelationships = new Vector<Object>();

		emptyTextView = (TextView) findViewById(R.id.empty);
		filteredList = (ListView) findViewById(R.id.filteredlist);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchBox = (ThresholdEditText) findViewById(R.id.search_box);
		cancelSearchButton = (ImageButton) findViewById(R.id.cancel_search_button);
		cancelSearchButton.setEnabled(false);

		// add click event on back button
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// groups always stay expanded
		expandableListView = getExpandableListView();
		// Returning true consumes the group click, so tapping a header never toggles it.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true; // do nothing
			}
		});
		// Any collapse is undone at once, which keeps every group open.
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				expandableListView.expandGroup(groupPosition);
			}
		});

		// Adding loading in footer and show more button
		footerLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.directory_listview_footer, null);
		footerLayout.setOnClickListener(null);
		footerLayout.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		((TextView) footerLayout.findViewById(R.id.text)).setText("Loading ...");
		footerText = (TextView) layoutInflater.inflate(
				R.layout.listview_header_footer, null);
		footerText.setText("Show More");
		footerText.setVisibility(View.GONE);
		// Requests the page after the current one; pageOffset itself only advances once that page
		// renders, so a failed request can be retried with the same offset.
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFooter(ListFooter.loading);
				isShowMoreCalled = true;
				myCardManager.getRelationships(pageSize, pageOffset + pageSize,
						true, RelationshipScreen.this);
			}
		});
		// Added hidden here; setFooter later removes and re-adds it as the list state changes.
		expandableListView.addFooterView(footerText);

		if (metaData != null) {

			if (metaData.containsKey("adapter-entry-resId")) {
				expandableEnrtyResId = (Integer) metaData
						.get("adapter-entry-resId");
			}

			if (metaData.containsKey("adapter-group-resId")) {
				expandableGroupResId = (Integer) metaData
						.get("adapter-group-resId");
			}

			if (metaData.containsKey("filtered-list-entry-resId")) {
				filteredListEnrtyResId = (Integer) metaData
						.get("filtered-list-entry-resId");
			}

			// get the page size to be passed
			if (metaData.containsKey("pagesize")) {
				String metaDataPageSize = (String) metaData.get("pagesize");
				// A "pagesize" value that is not a number makes Integer.valueOf throw and stops
				// onCreate; without the key pageSize stays 0.
				pageSize = Integer.valueOf(metaDataPageSize.trim());
			}

		}

		Double persecDelay = new Double(3000);

		// adding functionality to search box for filtering the contacts
		searchBox.setThreshold(persecDelay.intValue());
		// Non-empty text filters only after at least one group has loaded; otherwise the screen
		// goes back to the grouped list in the same steps as the cancel button. Either way the
		// soft keyboard is hidden, and any exception is only logged.
		searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {
			@Override
			public void onThersholdTextChanged(Editable text) {
				try {
					String searchText = text.toString().trim();
					if (!AndroidUtils.isEmpty(searchText)
							&& relationshipGroups.size() > 0) {
						cancelSearchButton.setEnabled(true);
						showProgressBar(true);
						// Filtering runs synchronously on the manager, so its result is rendered
						// straight away instead of arriving through handleResponse.
						Vector<Object> filteredObjets = myCardManager
								.filterRelationshipsByName(searchText);
						renderFilteredRelationships(filteredObjets);
					} else {
						cancelSearchButton.setEnabled(false);
						searchBox.getText().clear();
						filteredRelationships.clear();
						filteredListAdapter.notifyDataSetChanged();
						expandableListView.setVisibility(View.VISIBLE);
						filteredList.setVisibility(View.GONE);
						showEmptyText(false);
					}
					// Hide the keyboard
					InputMethodManager mgr = (InputMethodManager) RelationshipScreen.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				} catch (Exception e) {
					Log.e("ERROR",
							" RelationshipScreen : onThersholdTextChanged - Got exception - ");
					e.printStackTrace();
				}
			}
		});

		// Clears the search and shows the full grouped list again, leaving the loaded groups
		// untouched.
		cancelSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					cancelSearchButton.setEnabled(false);
					searchBox.getText().clear();
					filteredRelationships.clear();
					filteredListAdapter.notifyDataSetChanged();
					expandableListView.setVisibility(View.VISIBLE);
					filteredList.setVisibility(View.GONE);
					showEmptyText(false);
				} catch (Exception e) {
					Log.e("ERROR",
							" RelationshipScreen : setOnClickListener - Got exception - ");
					e.printStackTrace();
				}
			}
		});

		// Created after the metaData block so that filteredListEnrtyResId already holds its
		// configured value.
		filteredListAdapter = new SimpleListAdapter(this, filteredRelationships,
				"", filteredListEnrtyResId);
		filteredList.setAdapter(filteredListAdapter);

		expandableListView.setGroupIndicator(null);

		adapter = new SimpleExpandableListAdapter(this, relationshipGroups,
				expandableEnrtyResId, expandableGroupResId);

		getExpandableListView().setAdapter(adapter);
		showProgressBar(true);
		// The false flag and offset 1 request the first page; handleResponse receives the reply.
		myCardManager.getRelationships(pageSize, pageOffset, false, this);
	}

	@Override
	public void init() {

	}

	private void showProgressBar(boolean show) {
		if (show) {
			// INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A String reply is an error message and a Vector reply holds the groups at index 0 and the
	 * total count at index 1; any other type only hides the progress bar.
	 */
	@Override
	public void handleResponse(Object response) {
		showProgressBar(false);
		if (response instanceof String) {
			// The dialog is skipped while the activity is finishing, since there would be no
			// window left to show it in.
			if (!isFinishing())
				showAlertDialog((String) response);

			// After a failed Show More the button comes back so the user can retry; after a failed
			// first load no footer is shown.
			if (isShowMoreCalled) {
				isShowMoreCalled = false;
				setFooter(ListFooter.showmore);
			} else {
				setFooter(ListFooter.nothing);
			}
		} else if (response instanceof Vector<?>) {

			Vector<Object> responseObjects = ((Vector<Object>) response);

			List<DataGroup> relationships = ((List<DataGroup>) responseObjects
					.get(0));
			totalResults = ((Integer) responseObjects.get(1))
					.intValue();

			renderRelationships(relationships);
		}

	}

	/**
	 * @param relationships
	 *            these are the list of relatinships that needs to be render
	 */
	private void renderRelationships(List<DataGroup> relationships) {

		// A first-page reply replaces all groups, while a Show More reply keeps them and moves
		// pageOffset forward by one page.
		if (!isShowMoreCalled)
			relationshipGroups.clear();
		else {
			pageOffset = pageOffset + pageSize;
			isShowMoreCalled = false;
		}

		// merge the first new group into the last shown one when they share a title
		if (relationships.size() > 0 && relationshipGroups.size() > 0){
			// Pages can split a group, so when the last shown group is titled "B" and the new page
			// starts with "b", the new group's items are appended to the existing one and the new
			// group is dropped. Both lists must hold ContactsSectionDataGroup objects, or these
			// casts throw.
			ContactsSectionDataGroup entry = (ContactsSectionDataGroup)relationships.get(0); 
			String entryGroupLabel = entry.getString("title");
			List<DataItem> contacts = entry.getItems();
			
			if (relationshipGroups.size() > 0) {
				ContactsSectionDataGroup lastEntry = (ContactsSectionDataGroup) relationshipGroups.get(relationshipGroups.size() - 1);
				String lastGroupLabel = lastEntry.getString("title");
				if(lastGroupLabel.equalsIgnoreCase(entryGroupLabel)){
					List<DataItem> lastcontacts = lastEntry.getItems();
					for ( int index = 0; index<contacts.size(); index++ ){
						DataItem newEntry = contacts.get(index);
						lastcontacts.add(newEntry);
					}
					relationships.remove(0);
				}
			}
		}
		
		relationshipGroups.addAll(relationships);
		// The whole data set is invalidated because groups may have been merged as well as added.
		adapter.notifyDataSetInvalidated();
		getExpandableListView().invalidateViews();
		getExpandableListView().scrollBy(0, 0);

		// Counts items, not groups; with 45 in total, 40 loaded shows Show More, while 45 loaded
		// shows no footer.
		if (totalResults > getChildrenCount() && totalResults != 0) {
			setFooter(ListFooter.showmore);
		} else {
			setFooter(ListFooter.nothing);
		}

		// Groups added by this reply start collapsed, so every group is expanded again.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}

		ViewHighlightController.enableHighlightForList(
				getExpandableListView(), R.id.item_entry_border);
		if (relationshipGroups.size() <= 0) {
			showEmptyText(true);
		} else {
			showEmptyText(false);
		}

	}

	/**
	 * Copies the filter result into the vector the filtered adapter reads; a null or empty result
	 * leaves it empty and shows the empty text.
	 */
	private void renderFilteredRelationships(Vector<Object> filteredObjets) {
		showProgressBar(false);
		expandableListView.setVisibility(View.GONE);
		filteredList.setVisibility(View.VISIBLE);
		filteredRelationships.clear();
		if (filteredObjets != null && filteredObjets.size() > 0){
			filteredRelationships.addAll(filteredObjets);
		}
		filteredListAdapter.notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(filteredList, R.id.roster_entry_border);
		if (filteredRelationships.size() <= 0) {
			showEmptyText(true);
		} else {
			showEmptyText(false);
		}

	}

	/**
	 * Total number of items across all loaded groups.
	 */
	private int getChildrenCount() {
		int count = 0;
		for (int i = 0; i < relationshipGroups.size(); i++)
			count += ((List<DataItem>) ((DataGroup) relationshipGroups.get(i))
					.getItems()).size();

		return count;
	}

	private void showAlertDialog(String message) {
		Context tempContext;
		// When this activity is hosted inside a parent activity, the dialog is built on the
		// parent's context.
		if (getParent() != null) {
			tempContext = getParent();
		} else {
			tempContext = this;
		}

		final Context context = tempContext;
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
		builder.setMessage(message);
		final Dialog alert = builder.create();

		alert.show();

		// The OK button is found by resource name; if no such id exists, the button gets no close
		// handler.
		int layoutEntryresID = getResources().getIdentifier("buttonok", "id",
				getPackageName());
		if (layoutEntryresID > 0) {
			Button buttonok = (Button) alert.findViewById(layoutEntryresID);

			buttonok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.cancel();
				}
			});
		}
	}

	/**
	 * Both footers are removed first so at most one is attached; the nothing state leaves the list
	 * with no footer.
	 */
	private void setFooter(ListFooter footer) {
		footerText.setTextColor(Color.BLACK);
		expandableListView.removeFooterView(footerText);
		expandableListView.removeFooterView(footerLayout);

		if (footer == ListFooter.showmore) {
			footerText.setVisibility(View.VISIBLE);
			expandableListView.setItemsCanFocus(true);
			footerText.setTextColor(Color.WHITE);
			// Added as selectable so the Show More text can take focus and clicks.
			expandableListView.addFooterView(footerText, null, true);
			ViewHighlightController
					.enableHighlightWithSquareBackgroundDrawable(footerText);
		} else if (footer == ListFooter.loading) {
			expandableListView.addFooterView(footerLayout);
		}

	}

	private void showEmptyText(boolean isNotFound) {
		if (isNotFound) {
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			emptyTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		// Dropping focus on pause keeps the search box from holding focus when the screen is left.
		if ( searchBox != null && searchBox.hasFocus() ){
			searchBox.clearFocus();
		}
		super.onPause();
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	
}
