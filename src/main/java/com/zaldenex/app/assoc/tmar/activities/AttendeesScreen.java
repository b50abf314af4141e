/*
 * Searches the attendees of the event picked on an earlier screen and shows them, page by page, in
 * an expandable list whose groups always stay open. Text typed into the threshold search box
 * starts a fetch through EventsManager.getAttendees. The reply reaches attendeeResponseListener,
 * which posts to the UI thread through handler and stores the result in static EventsManager
 * fields. loadAttendee then parses the reply, and loadData copies the groups into the adapter's
 * list and sets the header and footer. The Show More footer sets isAttendeeShowMoreCalled, so the
 * next request asks for offset plus PAGE_SIZE; loadAttendee only moves the offset forward once
 * that reply arrives. Because handler is created in onCreate, the listener may only run after
 * onCreate.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.tmar.model.AttendeeDataItem;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabGroupActivity;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Uses metaData and setScreenTracker from ActivityListScreen, since neither is declared here, and
 * handles taps on plain list rows through onItemClick.
 */
public class AttendeesScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	/**
	 * Added to the list once and hidden in setExpandableList; setFooter later removes it along
	 * with the other footers.
	 */
	private TextView dummyfooter;
	private LinearLayout loadingFooter;
	private TextView showmoreFooter;
	/**
	 * Created in onCreate, so every Runnable posted by the listener runs on the thread that
	 * created the activity's views.
	 */
	private Handler handler;
	//response handler
	private IDubEventListener attendeeResponseListener;

	

	/**
	 * The adapter gets this exact list in onCreate, so it is only changed in place (clear/addAll)
	 * and each change is followed by notifyDataSetChanged.
	 */
	private List<DataGroup>  expandableListDataset ;
	/**
	 * Holds the groups parsed from the latest reply. loadData requests data from the server when
	 * this list is empty and displays it when it is not.
	 */
	private List<DataGroup>  attendeeDatset;
	private String event_title;
	private String event_id;
	
	//value used for paging
	public static final int PAGE_SIZE = 10;//show 10 entry at a time
	/**
	 * One-based offset of the page currently shown; each completed Show More moves it forward by
	 * PAGE_SIZE, e.g. 1 → 11 → 21.
	 */
	private int attandeePageOffset =1;
	/**
	 * Total count reported by the server; loadData compares it with the number of children shown
	 * to decide whether Show More appears.
	 */
	private int attendeeTotalResults =0;
	/**
	 * Set by a Show More click and cleared when that reply is handled; while true, the request
	 * offset is shifted and loadAttendee advances attandeePageOffset.
	 */
	private boolean isAttendeeShowMoreCalled;
	
	//Adapter and other views element for expandable lsit
	private SimpleExpandableListAdapter mExpandableListAdapter;
	private ExpandableListView mExpandableListView;
	
	private LayoutInflater layoutInflater;
	/**
	 * Both layout ids come from metadata in getResourcesFromMetadata and stay 0 if their keys are
	 * missing.
	 */
	private int groupListGroupID;
	private int groupListEntryID;
	private TextView headerText;
	private EventsManager events_manager;
	private ThresholdEditText searchBox; 
	/**
	 * Each value picks one fixed message in setHeader.
	 */
	private enum HeaderText {NoResults,Found_Results,Searching, NoSearchPerformed,Error};
	private enum ListFooter {showmore,loading,nothing};
	
	private ImageButton cancel_search_button;
	
	//Selection result code
    private static final int VIEW_SELECT_DETAILS = 1;
    
	//param used for populating listValues
	private boolean isListSet;
	/**
	 * Builds the listener before onCreate runs; its Runnable needs handler, which is only assigned
	 * in onCreate.
	 */
	public AttendeesScreen(){
		attandeePageOffset =1;
		attendeeTotalResults =0;
		isAttendeeShowMoreCalled = false;
		mExpandableListAdapter = null;
		mExpandableListView = null;
		event_title = null;
		event_id = null;
		events_manager = null;
		searchBox = null;  
		handler = null;
		cancel_search_button = null;

		//client response handler
		attendeeResponseListener = new IDubEventListener() {
			
			@Override
			public void handleResponse(final int action, final Object response) {
				
				// View changes are posted instead of being run directly, so the reply can arrive
				// on any thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							showProgressBar(false);
							// A Vector reply holds the list of DataGroup at index 0 and the total
							// count as a String at index 1. It is cached statically so populate
							// can replay it later.
							if(response instanceof Vector<?>)//response from server
							{
								
								EventsManager.attendeesTotalResult = (Vector) response;
								loadAttendee((Vector) response);
								
								// Row highlighting is set up again after each successful load.
								ViewHighlightController.enableHighlightForList(mExpandableListView,R.id.roster_entry_border);
								
							}else if(response == null){
								
								// A null reply clears the dataset and resets attendeeTotalResults
								// to 0.
								attendeeTotalResults = 0;
								// With the total already 0 and no data, loadAttendee leaves the
								// staging list empty, empties the list and shows "Found 0
								// results".
								loadAttendee(null);	
								
							}else if(response instanceof Response){//some other condition in server response
								
								// A Response object means the server reported a problem. The rows
								// stay as they are, and a pending Show More gets its footer back
								// without moving the offset, so it can be retried.
								setHeader(HeaderText.Error);
								if(isAttendeeShowMoreCalled)
								{
									isAttendeeShowMoreCalled = false;
									setFooter(ListFooter.showmore);
								}
							}
						}catch(Exception e){
							Log.e("Attendess, - Exception ",e.getMessage());
							e.printStackTrace();
						}
					}
				});
				
			}
		};
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try
		{//initialize data

			events_manager = EventsManager.getInstance();
			handler = new Handler();
			
			// Falls back to the selection made on EventsScreen. If both are null, the screen
			// closes.
			if(EventsManager.selectedEventsItem == null && EventsScreen.selectedEventsItem != null)
			{
				EventsManager.selectedEventsItem = EventsScreen.selectedEventsItem;
			}
			if (EventsManager.selectedEventsItem == null) {
				finish();
				return;
			}
			event_title = EventsManager.selectedEventsItem.getSummary();
			event_id = EventsManager.selectedEventsItem.getUid();
			// The event id is handed to the manager before any fetch is made for it.
			events_manager.setEventUID(event_id);
			
			attendeeDatset = new Vector<DataGroup>();
			expandableListDataset = new Vector<DataGroup>();
			layoutInflater = getLayoutInflater();
			// Must run before the adapter is built, because the adapter takes groupListEntryID and
			// groupListGroupID.
			getResourcesFromMetadata();
			

			//loading footer
			loadingFooter = (LinearLayout) layoutInflater.inflate(R.layout.directory_listview_footer,null);
			// On Android, setting even a null click listener makes the view clickable, so taps on
			// this footer are absorbed and do nothing.
			loadingFooter.setOnClickListener(null);
			loadingFooter.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			((TextView) loadingFooter.findViewById(R.id.text)).setText("Loading ...");

			dummyfooter = (TextView) layoutInflater.inflate(R.layout.listview_header_footer,null);
			dummyfooter.setOnClickListener(null);
			dummyfooter.setText("Loading ...");

			//set footer
			showmoreFooter = (TextView) layoutInflater.inflate(R.layout.listview_header_footer,null);
			showmoreFooter.setText("Show More");
			// Shows the loading footer, then calls loadData. The staging list still holds the page
			// on screen, so loadData takes its fetch-more branch, e.g. offset 1 requests 11.
			showmoreFooter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setFooter(ListFooter.loading);
					isAttendeeShowMoreCalled = true;
					loadData();
				}
			});
			
			mExpandableListView = (ExpandableListView) findViewById(R.id.expandableList);
			
			headerText = (TextView) layoutInflater.inflate(R.layout.listview_header_footer,null);
        	headerText.setOnClickListener(null);
			
			setHeader(HeaderText.NoSearchPerformed);
			// The header is added before setScreenEnvironment calls setAdapter, as list views
			// require on older Android versions.
			mExpandableListView.addHeaderView(headerText);
			
			cancel_search_button = (ImageButton)findViewById(R.id.cancel_search_button);
			searchBox = (ThresholdEditText)findViewById(R.id.search_box);
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(event_title);

			//expandable list view
			setExpandableList();

			//create Adapter

			mExpandableListAdapter = new SimpleExpandableListAdapter(this, expandableListDataset,groupListEntryID, groupListGroupID);

			//set screen environment
			setScreenEnvironment();

			Button backButton = (Button)findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			cancel_search_button.setEnabled(false);
			// set on click listener for cancel search button
			cancel_search_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the stored search string keeps populate from restoring this search
					// when the screen is created again.
					EventsManager.attendeesSearchString = null;
					resetSearch();
					cancelSearch();
					setHeader(HeaderText.NoResults);
				}
			});

			//set threshold
			Double delay = new Double(3000);
			searchBox.setThreshold(delay.intValue());

			// set on search box changed
			searchBox.setOnThresholdTextChanged(new ThresholdTextChanged()
			{

				@Override
				public void onThersholdTextChanged(Editable text) 
				{
					// The trimmed text is saved statically first, so it is kept even when no fetch
					// follows.
					String searchText = text.toString().trim();

					EventsManager.attendeesSearchString = searchText;

					if(!AndroidUtils.isEmpty(searchText))
					{
						cancel_search_button.setEnabled(true);

						//reset page oofset
						if(!isListSet)
						{
							// A new search starts at the first page and empties the staging list,
							// so loadData goes to the server rather than showing the old groups.
							attandeePageOffset = 1;
							showProgressBar(true);
							attendeeDatset.clear();
							setHeader(HeaderText.Searching);
							loadData();
						}else {
							isListSet = false;
						}

						// Hides the soft keyboard once a search has been started.
						InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);    

					} else {
						// Empty or blank text resets paging, turns off the cancel button and
						// empties the list.
						attandeePageOffset = 1;
						cancel_search_button.setEnabled(false);
						//cancel search
						cancelSearch();
						setHeader(HeaderText.NoResults);
					}
				}
			});

			searchBox.setFocusable(true);

			/*
			 * check if the screen is populated with search results , then don't 
			 * execute fresh search
			 */ 

			populate();


		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}


	}//end onCreate

	/**
	 * Left empty on purpose; this screen sets itself up in onCreate.
	 */
	@Override
	public void init() {
		
	}
	


	/**
	 * Replays the last search when a saved search string exists. It restores the page offset from
	 * attendeesPageIndex and passes the cached reply straight to the listener, so the normal
	 * response path redraws the list. A null cached reply takes the listener's null branch.
	 */
	private void populate()
	{
		//populate list again if a search string was saved
		if(!AndroidUtils.isEmpty(EventsManager.attendeesSearchString))
		{
			isListSet = true;
			searchBox.setText(EventsManager.attendeesSearchString);
			cancel_search_button.setEnabled(true);
			attandeePageOffset = EventsManager.attendeesPageIndex;
			events_manager.setAttendees();
			attendeeResponseListener.handleResponse(VIEW_SELECT_DETAILS, EventsManager.attendeesTotalResult);
		}
	}
	
	/**
	 * set the header text
	 * @param text
	 */
	private void setHeader(HeaderText text){
		// Found_Results reads attendeeTotalResults at call time, so the total must be set first,
		// e.g. 25 gives "Found 25 results".
		System.out.println("setheader "+text.toString());
		headerText.setTextColor(Color.BLACK);
		if(text == HeaderText.NoResults)
		{
			headerText.setText("No Results");
		}else if(text == HeaderText.Found_Results){
			headerText.setText("Found "+attendeeTotalResults+" results");
		}else if (text == HeaderText.Searching){
			headerText.setText("Searching ...");
		}else if (text == HeaderText.NoSearchPerformed){
			headerText.setText("No Search Performed");
		}else if (text == HeaderText.Error){
			headerText.setText("Unable to process the request, may be the network is not available.");
		}
	}

	/*
		(non-Javadoc)
		* @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
		*/    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Row views carry an AttendeeDataItem as their tag; views without one are ignored, and
		// nothing is opened while offline.
		if(Network.hasConnectivity())
		{
			try
			{
				AttendeeDataItem entry = (AttendeeDataItem) view.getTag();
				if(entry != null)
				{
					//navigate to attendee details
					navigateToAttendeeDetails(entry);
					//user has selected item so clear the focus.
					if(searchBox != null)
					{
						// Focus moves from the search box to the cancel button, so the search box
						// no longer holds focus after a row is picked.
						searchBox.clearFocus();
						//request focus on other buttons
						if(cancel_search_button != null)
						{
							cancel_search_button.requestFocus();
						}							

					}
				}
			}catch(Exception e){
				Log.e("Attendess, - Exception ",e.getMessage());
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "Sorry, network is not available, please try later.", Toast.LENGTH_SHORT).show();
		}

	}

	//reset search box
	private void resetSearch() {
		try
		{
			searchBox.getText().clear();
			cancel_search_button.setEnabled(false);
		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}
	}

	private void showProgressBar(boolean isVisisble) {
		try
		{
			// The progress bar belongs to the tab activity and is switched through its static
			// method.
			TMARTabActivity.showProgressBar(isVisisble);
		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}

	}

	// set screen initial environment 
	private void setScreenEnvironment() {
		try
		{
			cancel_search_button.setVisibility(View.VISIBLE);
			searchBox.setVisibility(View.VISIBLE);
			mExpandableListView.setVisibility(View.VISIBLE);

			// The adapter is attached after the header was added; the dataset is then emptied so
			// the list starts blank.
			mExpandableListView.setAdapter(mExpandableListAdapter);
			expandableListDataset.clear();
			mExpandableListAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}
	}

	// load data
	private void loadData() {
		// Runs in two modes. With no staging data it sends a request; otherwise it either shows
		// the staged groups or, during Show More, asks for the next page.
		try {
			//now ready to load data
			if(attendeeDatset.size() == 0)
			{

				// The reply comes back through the listener to loadAttendee, which fills
				// attendeeDatset and calls this method again to display it.
				events_manager.getAttendees(event_id, attandeePageOffset, isAttendeeShowMoreCalled , attendeeResponseListener, searchBox.getText().toString());
				setScreenTracker("Attendee Search");
			}else {


				// Replaces the displayed groups with the staged ones, opens every group and counts
				// children across all groups. For example, a total of 25 with 10 children shown
				// adds Show More, while 10 of 10 shows no footer.
				if (isAttendeeShowMoreCalled == false) {
					expandableListDataset.clear();
					expandableListDataset.addAll(attendeeDatset);
					mExpandableListAdapter.notifyDataSetChanged();

					// expand all Groups
					int noOfGroups = mExpandableListAdapter.getGroupCount();
					int childCount = 0;
					for (int i = 0; i < noOfGroups; i++) {
						mExpandableListView.expandGroup(i);
						childCount += mExpandableListAdapter.getChildrenCount(i);
					}

					if (attendeeTotalResults > childCount) {
						setFooter(ListFooter.showmore);
					} else {
						setFooter(ListFooter.nothing);
					}
					setHeader(HeaderText.Found_Results);
					showProgressBar(false);

				} else {
					// fetch more data
					events_manager.getAttendees(event_id, attandeePageOffset + PAGE_SIZE, isAttendeeShowMoreCalled,
							attendeeResponseListener, searchBox.getText().toString());
				}
			}
		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}
	}
	


	private void setExpandableList() {
		try
		{
			mExpandableListView.setGroupIndicator(null);
			// Adds the hidden placeholder footer before any real footer is shown.
			mExpandableListView.addFooterView(dummyfooter);
			dummyfooter.setVisibility(View.GONE);

			//consume group click
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning true consumes group clicks, so a tap on a group header never
					// toggles it.
					return true;
				}
			});

			//disable group collapse   
			mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

				// Any collapse is undone at once, so every group stays expanded.
				@Override
				public void onGroupCollapse(int groupPosition) {
					//expand group whenever it collapse 
					mExpandableListView.expandGroup(groupPosition);
				}
			});

			
			// Opens details for the child's AttendeeDataItem tag when the network is available;
			// otherwise shows a toast.
			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View view,
						int groupPosition, int childPosition, long id) {
					if(Network.hasConnectivity())
					{
						AttendeeDataItem entry = (AttendeeDataItem) view.getTag();
						navigateToAttendeeDetails(entry);
						//user has selected item so clear the focus.
						if(searchBox != null)
						{
							searchBox.clearFocus();
							//request focus on other buttons
							if(cancel_search_button != null)
							{
								cancel_search_button.requestFocus();
							}							

						}
					}else{
						Toast.makeText(AttendeesScreen.this, "Sorry, network is not available, please try later.", Toast.LENGTH_SHORT).show();
					}
					// The click is always consumed, whether or not navigation happened.
					return true;
				}
			});

		}catch (Exception e) {
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}               

	}

	/**
	 * get resources Id from Metadata and set them to the adapter layout fields
	 */
	private void getResourcesFromMetadata()
	{
		try
		{
			// metaData entries are cast to Integer; a missing key leaves its id at 0, and a wrong
			// type throws, which is caught and logged.
			if(!metaData.isEmpty())
			{
				//adapter resId for group
				if(metaData.containsKey("adapter-group-resId"))
				{
					Integer adapter_entry_resId = (Integer) metaData.get(
							"adapter-group-resId");
					groupListGroupID = adapter_entry_resId;
				}
				//adapter resId for group entry
				if(metaData.containsKey("group-adapter-entry-resId"))
				{
					Integer title_resId = (Integer) metaData.get(
							"group-adapter-entry-resId");
					groupListEntryID = title_resId;
				}
			}

		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Load attendee on parse of received data
	 * @param attendeeData
	 */
	private void loadAttendee(Vector attendeeData)
	{
		
		try{
			// The order matters: clear the staging list, advance the offset if Show More is
			// pending, save the page index statically, then parse.
			attendeeDatset.clear();
			if(isAttendeeShowMoreCalled == true)
			{
				attandeePageOffset = attandeePageOffset+ PAGE_SIZE;
				isAttendeeShowMoreCalled = false;
			}
			EventsManager.attendeesPageIndex = attandeePageOffset;
		    if(attendeeData != null)
		    {
		    	final Vector<Object> dataWithTotalResults = ((Vector<Object>)attendeeData); 
		    	// A blank count becomes 0; " 25 " becomes 25; non-numeric text throws
		    	// NumberFormatException, which the catch below logs.
		    	String totalResults = (String)dataWithTotalResults.get(1);
		    	if(AndroidUtils.isEmpty(totalResults))
		    	{
		    		attendeeTotalResults = 0;
		    	}else {
		    		attendeeTotalResults = Integer.parseInt(totalResults.trim());
		    	}
		    	attendeeDatset.addAll((List<DataGroup>)dataWithTotalResults.get(0));
		    }   
		    // A total of zero empties the list and shows "Found 0 results"; any other total goes
		    // on to loadData to display the staged groups.
		    if(attendeeTotalResults == 0)
		    {
		    	cancelSearch();
		    	setHeader(HeaderText.Found_Results);
		    }else {
		    	loadData();
		    }

		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * Empties the displayed list and removes all footers but leaves the header alone; callers set
	 * it themselves.
	 */
	private void cancelSearch(){
		try{
			expandableListDataset.clear();
			mExpandableListAdapter.notifyDataSetChanged();
			setFooter(ListFooter.nothing);
		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}
		
	}
	

	/**
	 * set the List footer text depending on the type 
	 * 2 types loading and show more
	 * @param footer
	 */
	private void setFooter(ListFooter footer)
	{
		try{
		showmoreFooter.setTextColor(Color.BLACK);
		dummyfooter.setTextColor(Color.BLACK);
		// All three footers are removed first, so at most one is shown after this call; removing a
		// footer that is not attached has no effect.
		mExpandableListView.removeFooterView(showmoreFooter);
		mExpandableListView.removeFooterView(loadingFooter);
		mExpandableListView.removeFooterView(dummyfooter);

		if(footer == ListFooter.showmore)
		{
			
			// Lets the Show More footer take focus; it is added as a selectable item.
			mExpandableListView.setItemsCanFocus(true);
			showmoreFooter.setTextColor(Color.WHITE);
			mExpandableListView.addFooterView(showmoreFooter,null,true);
			//highlight cable
			ViewHighlightController.enableHighlightWithSquareBackgroundDrawable(showmoreFooter);
		}else if(footer == ListFooter.loading)
		{
			mExpandableListView.addFooterView(loadingFooter);
		}else if (footer == ListFooter.nothing)
		{
			//do noting 
		}
		}catch(Exception e){
			Log.e("Attendess, - Exception ",e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * navigate to attendee details page
	 * @param entry
	 */
	private void navigateToAttendeeDetails(AttendeeDataItem entry)
	{
         // Builds the detail URL from the "DirectoryModule" definition and opens ProfileDetails
         // through the parent tab group. Nothing happens when there is no config, no module or a
         // missing customer id.
         Dictionary directoryModule = null;
 		
 		Dictionary config = ApplicationContextManager.getInstance().getConfig();
 		if(config != null)
 		{
 			 directoryModule = Modules.getModuleDef("DirectoryModule");
 		}
 		if(directoryModule != null)
 		{
             try
             {
     			
			    // The parent activity is used both as the Intent's context and to start the detail
			    // screen, so this screen must run inside a TMARTabGroupActivity.
			    Intent navigationIntent = new Intent(getParent(), ProfileDetails.class);
			    
			    setScreenTracker("Attendee Detail");
			    setTrackerKeyToIntent(navigationIntent, "Attendee");
			    
     			TMARTabGroupActivity parentActivity = (TMARTabGroupActivity)this.getParent();
     		    
                String cType = entry.getString("type");
                String title = "Attendee Detail";
                // A type of "c", in any case, changes the title to Company Detail; any other type
                // keeps Attendee Detail.
                if(cType != null && cType.length()>0)
                {
                	if(cType.equalsIgnoreCase("c"))
                	{
                		title = "Company Detail";
                	}

                }
     		    navigationIntent.putExtra("back_button_name", "Back");
                navigationIntent.setAction(DubIntents.DirectoryDetailsRootVC);
	            
	            String search_url =  directoryModule.getValue("contactDetailRequest");

     		    // The type is prefixed with "@" and defaults to "C" when missing or empty, giving
     		    // "@C".
     		    String contactType = "@";
     		    String type = (String)entry.get("type");
     		    if(type == null || type.length()<1)
     		    {
     		    	type = "C";
     		    }
     		   contactType+= type;
     		   String mcid = entry.getString("masterCustomerId");
     	 	   String scid = entry.getString("subCustomerId");
     		   // Both customer ids are required; if either is missing, no navigation happens.
     		   if(mcid != null && scid!= null)
     		   {
         		    // The key joins sub id, master id and contact type, e.g.
         		    // "scid=S&mcid=M&type=@C", and is passed to populateEndPointUrl as an extra.
         		    String primaryKey= "scid="+scid+"&mcid="+mcid+"&type="+contactType;
        	        Map<String,String> extras = new HashMap<String,String>();
        	        extras.put("primaryKey", primaryKey);
            		LoginManager loginMgr = LoginManager.getInstance();
    		        String url = loginMgr.populateEndPointUrl(search_url,extras);
              
		            navigationIntent.putExtra("url", url);
		            navigationIntent.putExtra("title",title);
		            navigationIntent.putExtra("callingActivitiy", "AttendeesScreen"); 
		            // Started with VIEW_SELECT_DETAILS; onActivityResult here only passes the
		            // result on to the superclass.
		            parentActivity.startActivityForResult(navigationIntent, VIEW_SELECT_DETAILS);
		            
     		   } 
    	    }catch(Exception e){
    	    	Log.e("Attendess, - Exception ",e.getMessage());
    	    	e.printStackTrace();
    	    }
     	   
 		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(searchBox != null)
		{
			// Clears focus from the search box when the screen is paused.
			searchBox.clearFocus();
		}
	}

}//end [class]:
