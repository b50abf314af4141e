/*
 * Shows a paged list of contact tracking entries for the profile returned by
 * ProfileScreen.getContactProfile(), requested ten at a time through MyCardManager. Requests go
 * out from loadData or refreshList with this screen as listener, and the manager's answers arrive
 * in handleResponse. handleResponse fills the shared vector behind the adapter and picks one of
 * three list footers. The flag isContactTrackShowMoreCalled links these steps: the Show More
 * footer sets it, loadData reads it to choose the page offset, and handleResponse advances the
 * offset and clears it. Adding an entry, or returning from a screen started for result, can
 * trigger refreshList, which restarts from the first page.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.tmar.model.ContactTrackingDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.ContactTracking;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Taps on list rows open the detail screen; footer taps are handled by the footers' own listeners.
 */
public class ContactTrackingScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	
	/* [Object Variables] */
	private MyCardManager mycard_manager = null;
	/**
	 * Footer with a progress bar, shown while a further page is loading.
	 */
	private LinearLayout loadingFooter;
	/**
	 * Placeholder footer attached before the adapter is set, so the list can take footers later;
	 * the first setFooter call removes it.
	 */
	private TextView dummyfooter;
	/**
	 * Clickable footer, shown while the server total exceeds the rows in the adapter.
	 */
	private TextView showmoreFooter;
	
	/**
	 * Progress dialog strings; metadata entries read in onCreate can replace these defaults.
	 */
	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;
	
	/* [Object Variables] */
	private SimpleListAdapter mListAdapter = null;
	/**
	 * Backing store handed to the adapter in onCreate; it is cleared and refilled in place and
	 * never reassigned, so the adapter keeps seeing the same vector.
	 */
	private Vector<Object> contactTrackingObjects = null;
	
	private Profile.Item profile;
	/**
	 * Paging starts at offset 1 and moves in steps of NO_CONTACT_TRACKS: 1, 11, 21 and so on.
	 */
	private final int INTIALOFFSET = 1; 
	private int contactTrackPageOffset = INTIALOFFSET;
	
	private final int NO_CONTACT_TRACKS = 10;
	private int listEntryResID;
	
	private String contactDetailAction;
	private final static int ADDCONTACTTRACKINGREQUESTCODE = 1;
	/**
	 * Both request codes are 1, so results from the detail screen arrive in the same
	 * onActivityResult case as those from the add screen.
	 */
	private final static int DETAILCONTACTTRACKINGREQUESTCODE = 1;
	
	private enum ListFooter {
		showmore,
		loading,
		nothing
	}

	
	/* OnCreate Called whenever Activity Instance Created */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		
		// The empty view starts hidden and is shown only when a response reports no data or an
		// error.
		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		
		mycard_manager = MyCardManager.getInstance();
		mycard_manager.getContactLookup(false, this);
		
		contactTrackingObjects = new Vector<Object>();
		profile = ProfileScreen.getContactProfile();
		listEntryResID = R.layout.list_item_entry;
		
		// Each metadata value is cast directly, so an entry of the wrong type throws
		// ClassCastException here.
		if (!metaData.isEmpty()) {
			if (metaData.containsKey("adapter-entry-resId")) {
				final Integer adapter_entry_resId = (Integer) metaData.get("adapter-entry-resId");
				listEntryResID = adapter_entry_resId;
			}
			
			if (metaData.containsKey("show-progress-dialog-title-resId")) {
				final Integer title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
				default_show_progress_dialog_title_resId = title_resId;
			}
			
			if (metaData.containsKey("show-progress-dialog-msg-resId")) {
				final Integer msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
				default_show_progress_dialog_msg_resId = msg_resId;
			}
			
			// The detail screen action has no default; onItemClick uses this value as the intent
			// action.
			if (metaData.containsKey("ContactTrackingDetailScreenRootVC")) {
				final String action = (String) metaData.get("ContactTrackingDetailScreenRootVC");
				contactDetailAction = action;
			}
		}
		
		/* create a footer for the listview */
		{
			final LayoutInflater layoutInflater = this.getLayoutInflater();
			this.loadingFooter = (LinearLayout) layoutInflater.inflate(R.layout.directory_listview_footer, null);
			// A null listener still marks the view clickable, so taps on the loading footer are
			// absorbed rather than passed to onItemClick.
			this.loadingFooter.setOnClickListener(null);
			this.loadingFooter.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			((TextView) this.loadingFooter.findViewById(R.id.text)).setText("Loading ...");
			
			this.dummyfooter = ((TextView) layoutInflater.inflate(R.layout.listview_header_footer, null));
			this.dummyfooter.setOnClickListener(null);
			this.dummyfooter.setText("Loading ...");
			
			this.showmoreFooter = (TextView) layoutInflater.inflate(R.layout.listview_header_footer, null);
			this.showmoreFooter.setText("Show More");
			this.showmoreFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Swaps in the loading footer and sets the flag before loadData, which reads
					// the flag to request the next page instead of restarting.
					ContactTrackingScreen.this.setFooter(ListFooter.loading);
					isContactTrackShowMoreCalled = true;
					loadData();
				}
			});
		}
		
		
		/* [Call Next Screen On clicking AddContact Tracking button ] */
		findViewById(R.id.add_contact_tracking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				setScreenTrackerConCat(" Add Contact Tracking");
				final Intent navigationIntent = new Intent();
				// The metadata entry, when present, replaces the default action from DubIntents.
				String viewIntent = DubIntents.getDubIntent("AddEditContactTrackingRootVC");
				if (!metaData.isEmpty()) {
					if (metaData.containsKey("AddEditContactTrackingRootVC")) {
						final String action = (String) metaData.get("AddEditContactTrackingRootVC");
						viewIntent = action;
					}
				}

				navigationIntent.setAction(viewIntent);
				navigationIntent.putExtra("AddEditScreenType","contacttrack");

				startActivityForResult(navigationIntent, ADDCONTACTTRACKINGREQUESTCODE);
			}
		});
		
		
		/* Set up list */
		mListView = getListView();
		// A footer is attached before setAdapter because older platform versions accept
		// addFooterView only before the adapter is set; the later footer swaps rely on this.
		mListView.addFooterView(dummyfooter);
		mListAdapter = new SimpleListAdapter(this, contactTrackingObjects, "", listEntryResID);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		
		
		/* Invoking method for getting contact tracking Data */
		showProgressDialog(true, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);
		loadData();
	}

	@Override
	public void init() {
		
	}

	
	/* [Loading Data while Clicking on Show More ] */
	private boolean isContactTrackShowMoreCalled = false;
	/**
	 * Builds the request from the profile ids. With the flag set, it asks for the page after
	 * contactTrackPageOffset without changing the offset, because handleResponse advances it only
	 * when the page arrives; for example, offset 11 sends pageOffset 21. Without the flag, the
	 * list is cleared and the current offset is requested.
	 */
	private void loadData() {
		/* Request contact tracking data from server */
		final Map<String, String> values = new HashMap<String, String>();
		values.put("personSubCustomerId", profile.getSubCustomerId());
		values.put("personMasterCustomerId", profile.getMasterCustomerId());
		values.put("personId",profile.getId());
		
		if (isContactTrackShowMoreCalled) {
			values.put("pageOffset", (contactTrackPageOffset + NO_CONTACT_TRACKS) + "");
			values.put("pageSize", NO_CONTACT_TRACKS+"");
			
		} else {
			resetSearch();
			values.put("pageSize", NO_CONTACT_TRACKS+"");
			values.put("pageOffset", contactTrackPageOffset + "");
			
		}

		/* [ Dispatch Response Received by MyCardManager ] */
		mycard_manager.getContactTracking(false, values, this,isContactTrackShowMoreCalled);

	}

	
	
	/**
	 * Empties the shared vector and notifies the adapter at once, so the list never shows rows
	 * that are no longer in it; the empty view stays hidden until a response decides.
	 */
	private void resetSearch() {
		contactTrackingObjects.clear();
		mListAdapter.notifyDataSetChanged();
		emptyView.setVisibility(View.GONE);
	}
	
	/* [Seting Footer ShowMore,loading according to respective scenario ] */
	private void setFooter(final ListFooter footer) {

		this.showmoreFooter.setTextColor(Color.BLACK);
		this.dummyfooter.setTextColor(Color.BLACK);

		// All three footers are removed first, so at most one is attached afterwards; removing a
		// footer that is not attached does nothing.
		this.mListView.removeFooterView(this.showmoreFooter);
		this.mListView.removeFooterView(this.loadingFooter);
		this.mListView.removeFooterView(this.dummyfooter);

		if (footer == ListFooter.showmore) {
			this.mListView.setItemsCanFocus(true);
			this.showmoreFooter.setTextColor(Color.WHITE);
			this.mListView.addFooterView(this.showmoreFooter, null, true);
			ViewHighlightController.enableHighlightWithSquareBackgroundDrawable(this.showmoreFooter);

		} else if (footer == ListFooter.loading) {
			this.mListView.addFooterView(this.loadingFooter);
		} else if (footer == ListFooter.nothing) {
		}
	}
		
	/*
	 * Response handler implementation what ever listeners provides the response
	 * will get dispatched to this implementation
	 */
	@Override
	public void handleResponse(final Object resp) {
		// Responses come in three forms: a Response object on failure or empty payload, a Vector
		// carrying a page, or null.
		if (resp instanceof Response) {
			final Response response = (Response) resp;
			if (response.isError() || response.getErrorText() != null) {
				// A failed Show More request restores the Show More footer and clears the flag, so
				// the next tap asks for the same page again.
				if (isContactTrackShowMoreCalled) {
					isContactTrackShowMoreCalled = false;
					setFooter(ListFooter.showmore);
				}
				
				
				emptyView.setVisibility(View.VISIBLE);
				showProgressDialog(false, 0, 0);

			} else {
				final Object payload = response.getPayload();

				// A Response with a non-null payload falls through and leaves the screen and the
				// dialog unchanged.
				if (payload == null) {
					
					showProgressDialog(false, 0, 0);
					emptyView.setVisibility(View.VISIBLE);
				} 
			}
		} else if (resp instanceof Vector) {
			
			
			// The list is replaced by element 0 of this vector, not appended to.
			contactTrackingObjects.clear();
			if (isContactTrackShowMoreCalled) {
				// The offset moves forward only once a show-more page has arrived, which matches
				// the offset loadData sent.
				contactTrackPageOffset = contactTrackPageOffset + NO_CONTACT_TRACKS;
				// This flag is cleared when a page or an error response arrives; null responses leave
				// it set.
				isContactTrackShowMoreCalled = false;

			} 
			
			// Element 0 is the row vector and element 1 is the total count as a string.
			final Vector<Object> dataWithTotalResults = (Vector<Object>) resp;
			final Vector<Object> results = (Vector<Object>) dataWithTotalResults.get(0);
			contactTrackingObjects.addAll(results);
			
			if (contactTrackingObjects.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			
			/* Getting TotalResults from Received Response */
			final String totalResults = (String) dataWithTotalResults.get(1);
			// An empty total counts as 0; any other value must be numeric after trimming, or
			// parseInt throws NumberFormatException.
			if (AndroidUtils.isEmpty(totalResults)) {
				ContactTrackTotalResults = 0;
			} else {
				ContactTrackTotalResults = Integer.parseInt(totalResults .trim());
			}

			/* Dispatching to method to display on screen */
			render();
			setFooter(ListFooter.showmore);

			/* Calling setFooter method ShowMore Or NoResults */
			if ( ContactTrackTotalResults > mListAdapter.getCount()) {
				setFooter(ListFooter.showmore);
			} else {
				setFooter(ListFooter.nothing);
			}
		} else if (resp == null) {
			/* Hiding progress and showing empty view if Response is Null */
			showProgressDialog(false, 0, 0);
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case ADDCONTACTTRACKINGREQUESTCODE:
			// The add screen reports success through the addeditsucessfully extra; when there is
			// no result intent, the static flag on AddEditContactTrackingScreen decides whether to
			// reload.
			if (data != null) {
				final boolean bool = data.getBooleanExtra("addeditsucessfully",false);
				if (bool) {
					
					refreshList();
				}
			} else {
				if (AddEditContactTrackingScreen.editContactTrackRender) {
					refreshList();
				}
			}
			break;

		
		default:
			break;
		}
		
	}
	
	private int ContactTrackTotalResults = 0;
	private ListView mListView = null;
	private View emptyView = null;

	/**
	 * Hides the progress dialog, redraws the rows from the shared vector and reapplies the row
	 * highlight.
	 */
	private void render() {
		showProgressDialog(false, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);
		mListAdapter.notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}

	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
	
		// Rows carry their data item as the view tag; a view whose tag is null is ignored.
		final ContactTrackingDataItem dataItem = (ContactTrackingDataItem) view.getTag();
		if (dataItem != null) {
			
			final ContactTracking.Item contact = (ContactTracking.Item) dataItem.get();
			
			final Intent contactDetailIntent   = new Intent(contactDetailAction.trim());
			setScreenTrackerConCat(" Contact Tracking Detail");
			// Passes this screen's tracker key on to the detail screen.
			setTrackerKeyToIntent(contactDetailIntent, getTrackerKeyFromIntent());
			
			contactDetailIntent.putExtra("activityId", contact.getActivityId());
			startActivityForResult(contactDetailIntent, DETAILCONTACTTRACKINGREQUESTCODE);

		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		int menuResId = R.menu.common_menu;
		if (metaData.containsKey("home-menu-resId")) {
			final Integer integerValue = (Integer) metaData.get("home-menu-resId");
			menuResId = integerValue;
		}

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);

		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// Refresh runs only once onCreate has set the manager.
			if (mycard_manager != null) {
				refreshList();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/* [ Refreshing Data when clicked on Refresh Menu ] */
	private void refreshList() {
		showProgressDialog(true, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);
		// Resetting the offset before clearing the list makes the request fetch the first page
		// again.
		contactTrackPageOffset = INTIALOFFSET;
		resetSearch();
		
		/* Request contact tracking data from server */
		final Map<String, String> values = new HashMap<String, String>();
		values.put("personSubCustomerId", profile.getSubCustomerId());
		values.put("personMasterCustomerId", profile.getMasterCustomerId());
		values.put("personId",profile.getId());
		values.put("pageSize", NO_CONTACT_TRACKS+"");
		values.put("pageOffset", contactTrackPageOffset + "");
		// Unlike loadData, this passes true as the first argument and sends the current show-more
		// flag unchanged.
		mycard_manager.getContactTracking(true, values, this, isContactTrackShowMoreCalled);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the manager's contact tracking state and the static edit flag, so a later
		// instance of this screen does not refresh because of an edit made during this one.
		mycard_manager.resetContactTracking();
		AddEditContactTrackingScreen.editContactTrackRender = false;
	}
}
