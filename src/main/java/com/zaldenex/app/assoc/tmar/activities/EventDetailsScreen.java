/*
 * Shows the details of the event held in the static EventsManager.selectedEventsItem and offers
 * add-to-cart, register-for-meeting, view-conference and save-to-calendar actions. onCreate first
 * copies the item's fields through getIntentData, then formats the dates, time range, location and
 * prices into the views and wires the button listeners. Registration status, cart counts and
 * add-to-cart results come back through handleResponse, which branches on the result type and
 * calls render to show or hide the purchase buttons. Dialogs are raised through showDialogTask and
 * built by onCreateDialog and onPrepareDialog. Leaving the screen clears the shared selection and
 * attendee state on EventsManager.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventDetailsScreen extends ActivityScreen implements AdapterView.OnItemClickListener
{
	/**
	 * Sent as the "navigate_from" extra when the register-for-meeting screen is started.
	 */
	static final String NAV_FROM = "event_detail";
	/**
	 * Request codes matched in onActivityResult: a register result with resultCode 100 re-checks
	 * registration, and a return from the cart refreshes the cart count.
	 */
	private static final int REGISTERFORMEETING_REQUEST = 0;
	private static final int VIEWSHOPPINGCART_REQUEST = 1;
	
	/**
	 * Dialog ids passed to showDialog through showDialogTask and matched in onCreateDialog and
	 * onPrepareDialog; they are numbered apart from the request codes above.
	 */
	private static final int add2CartResponseDialog = 1;
	private static final int add2CartResponseDialogErr = 2;
	private static final int networkFailureDialog = 3;
	
	private EventsManager eventManager= EventsManager.getInstance();
	private LoginManager loginManager =LoginManager.getInstance();
	private StoreManager storeManager =StoreManager.getInstance();	
	
	/**
	 * Stays "0" if getIntentData fails or finds no selected item, and is then sent as the event id
	 * to the managers.
	 */
	private String eventUID = "0";
	private String eventTitleString ="";
	/**
	 * True only when the item's X-ISCONFERENCE value is exactly "True"; it switches the screen
	 * between the conference layout (view details button) and the purchasable event layout (cart
	 * and register buttons).
	 */
	private boolean isconferenceBoolean=false;
	
	private Button viewConferenceDetails;
	/**
	 * Set only by render; it decides whether agendas are fetched and is forwarded to the
	 * conference tab screen.
	 */
	private boolean isUserRegisterForConference = false;
	private Contacts.Item profile;
	
	/**
	 * Epoch milliseconds; 0 means the date is missing, and render and the calendar listener both
	 * test for that.
	 */
	private long start_date_long =0L;
	private long end_date_long=0L;
	private Date eventStartDate;
	private Date eventEndDate;
	private String eventLocationString  ="";
	private String eventPriceString  ="";
	private String eventMemberPriceString  ="";
	private String eventDescription = "";
	/**
	 * Holds the item's time zone id until onCreate replaces it with the short display name.
	 */
	private String timezone = "";
	private String start_date_string = "";
	private String end_date_string = "";
	/**
	 * -1 when both dates are missing, 1 when only one is present, otherwise the result of
	 * Utils.getDifferenceInDays; onCreate picks the time text from this value.
	 */
	private int diff;
	private String numberOFCarts ="";
	private String session_track = "";
	/**
	 * Uses the device's default locale and time zone, so the shown date can differ from the
	 * event's own zone.
	 */
	private DateFormat dataformatyear = new SimpleDateFormat("MM/dd/yyyy");
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The cart views are kept in fields because handleResponse and onActivityResult change
		// them later.
		shopping_cart_wrapper = findViewById(R.id.shopping_cart_wrapper);
		numberOFCarts_wrapper = findViewById(R.id.numberOFCarts_wrapper);
		numberOFCartsView = (TextView) findViewById(R.id.numberOFCarts);		
		
		
		ImageView eventsIconView = (ImageView) findViewById(R.id.conf_event_photo);
		TextView eventTitle = (TextView) findViewById(R.id.event_title);
		
		TextView eventDateText =(TextView) findViewById(R.id.event_date_text);
		TextView eventTimeText =(TextView) findViewById(R.id.event_time_text);
		TextView eventLocationText =(TextView) findViewById(R.id.event_location_text);
		TextView eventPriceText =(TextView) findViewById(R.id.event_price_text);
		TextView eventMemberPriceText =(TextView) findViewById(R.id.event_memberprice_text);
		TextView eventDescriptionText =(TextView) findViewById(R.id.event_description_text);
		TextView dateLabelTextView =(TextView) findViewById(R.id.event_date_label);
		TextView timeLabelTextView =(TextView) findViewById(R.id.event_time_label);
		alreadyRegisterTextView = (TextView) findViewById(R.id.event_alreadyregistered);
		// Cleared so the add-to-cart button accepts its first tap.
		addingToCart = false;
		profile = (Contacts.Item) loginManager.getProfile();

		// show/hide shopping cart button and number of carts accordingly
		if (profile == null) {
			shopping_cart_wrapper.setVisibility(View.INVISIBLE);
			numberOFCarts_wrapper.setVisibility(View.GONE);
		} else {
			shopping_cart_wrapper.setVisibility(View.VISIBLE);
			numberOFCarts_wrapper.setVisibility(View.VISIBLE);
		}

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setText("Back");
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finishEventDetailScreen();
			}

		});
		
		// Tapping the cart count opens the cart web view through viewShoppingCart.
		numberOFCarts_wrapper.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setScreenTrackerConCat(" Detail View Shopping Cart");//for analytics
				viewShoppingCart();
			}

		});

		// Must run before the formatting below, since every event field used there is filled in
		// here.
		getIntentData();

		numberOFCartsView.setText(Text.escapeText(numberOFCarts));

		// Conference events never show cart controls, which overrides the profile-based visibility
		// set above.
		if (isconferenceBoolean) {
			shopping_cart_wrapper.setVisibility(View.INVISIBLE);
			numberOFCarts_wrapper.setVisibility(View.GONE);

		}
		
		Bitmap mbitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.evticonworkshop);
		if(isconferenceBoolean)
			mbitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.evticonmeeting);
		
		eventsIconView.setImageBitmap(mbitmap);
		
		diff =-1;
		  // With only a start or only an end, diff is 1 and the time row reads "All-day"; with
		  // both, the day difference decides.
		  if((eventStartDate!=null && eventEndDate==null )|| (eventEndDate !=null && eventStartDate==null)){
		   diff=1;
		  }
		  else if(eventStartDate!=null && eventEndDate !=null){
		   diff = Utils.getDifferenceInDays(eventEndDate.getTime(),eventStartDate.getTime());
		  }
		
		StringBuffer locationstring  = new StringBuffer();
		eventTitle.setText(eventTitleString);
		if (eventStartDate != null) {				
			// The daylight flag is taken at the event start, so the short name matches the season
			// of the event.
			TimeZone tz = TimeZone.getTimeZone(timezone);															
			timezone =tz.getDisplayName(tz.inDaylightTime(eventStartDate), TimeZone.SHORT);								
		}
		
		String timeStr ;
		// A diff below 1 (other than -1) shows "start - end" times, exactly 1 shows "All-day", and
		// anything above 1 shows no time row.
		if (diff == (-1)) 
		 timeStr ="";
		else if(diff==1){
		 timeStr="All-day";
		}
		else if (diff < 1 && eventStartDate != null && eventEndDate != null)
		 timeStr = AndroidUtils.getTime(this, eventStartDate) + " - "+ AndroidUtils.getTime(this, eventEndDate);
		else
		 timeStr ="";
		
		// Both "All-day" and a time range pass this check; an empty string hides the label and the
		// value.
		if(timeStr.length() > 1)
		{
			timeLabelTextView.setText("Time: ");
			eventTimeText.setText(timeStr);
		}else
		{
			timeLabelTextView.setVisibility(View.GONE);
			eventTimeText.setVisibility(View.GONE);
		}

		// A differing, non-empty end date gives "start-end" joined by a hyphen; a same-day event
		// or a missing end shows only the start date.
		if(!start_date_string.equals(end_date_string) && !AndroidUtils.isEmpty(end_date_string))
		{
			StringBuffer dateText = new StringBuffer();
			dateText.append(start_date_string).append("-").append(end_date_string);
			dateLabelTextView.setText("When: ");
			eventDateText.setText(dateText.toString());
		}else{

			StringBuffer dateText = new StringBuffer();
			dateText.append(start_date_string);
			dateLabelTextView.setText("When: ");
			eventDateText.setText(dateText.toString());
		}

		// With no location, both the value and its label are hidden.
		if(eventLocationString != null && !AndroidUtils.isEmpty(eventLocationString))
		{
			locationstring  .append(Text.escapeText(eventLocationString));
			eventLocationText.setText(locationstring);
		}else
		{
			eventLocationText.setVisibility(View.GONE);
			findViewById(R.id.location).setVisibility(View.GONE);
		}
		
		// Only a positive price is shown. For example, "1234.5" is formatted by dec to "1,234.50"
		// and shown as "$1,234.50"; an empty or zero price hides the row.
		if( (!U.isEmpty(eventPriceString)) && Float.parseFloat(eventPriceString) >  0.0f     )
		{
			eventPriceString=dec.format(Double.valueOf(eventPriceString.trim()));
			if(eventPriceString.lastIndexOf(".")<0){
				eventPriceString=eventPriceString + ".00" ;
			}
			eventPriceText.setText("$"+eventPriceString);
		}else
		{
			eventPriceText.setVisibility(View.GONE);
			findViewById(R.id.event_price).setVisibility(View.GONE);
		}
		
		// The member price follows the same rules as the price above.
		if( (!U.isEmpty(eventMemberPriceString)) && Float.parseFloat(eventMemberPriceString) >  0.0f     )
		{
			eventMemberPriceString=dec.format(Double.valueOf(eventMemberPriceString.trim()));
			if(eventMemberPriceString.lastIndexOf(".")<0){
				eventMemberPriceString=eventMemberPriceString + ".00" ;
			}
			eventMemberPriceText.setText("$"+eventMemberPriceString);
			}else
		{
			eventMemberPriceText.setVisibility(View.GONE);
			findViewById(R.id.event_memberprice).setVisibility(View.GONE);
		}
		
		if(eventDescription != null && !AndroidUtils.isEmpty(eventDescription))
		 eventDescriptionText.setText(eventDescription);
		else
		 eventDescriptionText.setVisibility(View.GONE);
		  
		viewConferenceDetails = (Button)findViewById(R.id.view_conference_details_wrapper);
		
		// The UID is set first so that the registration check below applies to this event.
		eventManager.setEventUID(eventUID);
		
		// For a logged-in user the result arrives later in handleResponse and goes to render;
		// guests get the conference button enabled right away.
		if (profile != null) 
			eventManager.isRegisterEvent(this);
		else
			viewConferenceDetails.setEnabled(true);
		
		addToCart =(Button) findViewById(R.id.add_to_cart_wrapper);
		registerForMeeting =(Button) findViewById(R.id.register_for_meeting_wrapper);
		
		if(isconferenceBoolean){

			viewConferenceDetails.setVisibility(View.VISIBLE);
			addToCart.setVisibility(View.GONE);
			registerForMeeting.setVisibility(View.GONE);

			viewConferenceDetails.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					//view conference details
					if(isUserRegisterForConference)
						EventsManager.getInstance().getAgendas(false,null);

					EventsManager.getInstance().getExhibitors(null,false);
					
					Intent navigationIntent = new Intent();
					setScreenTracker("Session List");
					setTrackerKeyToIntent(navigationIntent,"Session");
					// The target screen is reached by an action string built from
					// DubIntents.ACTION, with the event id, title, tracks and registration flag as
					// extras.
					navigationIntent.setAction(DubIntents.ACTION+".tabs.TMARTabRootVC");
					navigationIntent.putExtra("event_id",eventUID);
					navigationIntent.putExtra("event_title",eventTitleString);
					navigationIntent.putExtra("session_track", session_track);
					navigationIntent.putExtra("isUserRegisterForConference", isUserRegisterForConference);
					startActivity(navigationIntent);
					
				}

			});
		}else{
			
				viewConferenceDetails.setVisibility(View.GONE);
				
				addToCart.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						
						// addingToCart blocks repeat taps while a request is pending;
						// handleResponse clears it on an error, a null payload or any String
						// result.
						if(storeManager != null && !addingToCart)
						 {
							setScreenTracker("Event Detail Add To Shopping Cart");
					  		addingToCart = true;
							storeManager.setEventUID(eventUID);
							Log.e("EventDetailScreen ", "addToCart: getAdd2CartSpec ");
							  storeManager.getAdd2CartSpec(true,EventDetailsScreen.this);
						 }
					}

				});
				
				registerForMeeting.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {

						setScreenTracker("Event Detail Register For Meeting");
						String eventDetailsIntent = DubIntents.getDubIntent("RegisterForMeetingRootVC");

						// A "RegisterForMeetingRootVC" entry in metaData overrides the default
						// action; if the action ends up empty, the tap does nothing.
						if(!metaData.isEmpty())
			    		{
							if(metaData.containsKey("RegisterForMeetingRootVC"))
								eventDetailsIntent= (String) metaData.get("RegisterForMeetingRootVC"); 					
			    		}
						if (eventDetailsIntent != null && eventDetailsIntent.length() > 0)
						{
							Intent navigationIntent = new Intent();
							navigationIntent.putExtra("navigate_from",NAV_FROM);
							navigationIntent.setAction(eventDetailsIntent);
							setTrackerKeyToIntent(navigationIntent,"Event Detail");
							startActivityForResult(navigationIntent, REGISTERFORMEETING_REQUEST);
						}

					}

				});
		}		
		
		Button saveToCalender =(Button) findViewById(R.id.save_calender_wrapper);
		// A final copy of the computed time text lets the listener tell whether the event is
		// all-day.
		final String timeValue = timeStr; 
		saveToCalender.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_EDIT);
				
				setScreenTrackerConCat(" Add To Calendar");//for analytics
				// Asks a calendar app to edit a new event of this MIME type; the chooser lets the
				// user pick which app.
				intent.setType("vnd.android.cursor.item/event"); 
				if(eventTitleString != null && !AndroidUtils.isEmpty(eventTitleString))
				 intent.putExtra("title", eventTitleString);
				if(eventDescription != null && !AndroidUtils.isEmpty(eventDescription))
				 intent.putExtra("description", eventDescription);
				
				if(start_date_long > 0L)
				 intent.putExtra("beginTime", start_date_long);
				if(end_date_long > 0L)
				 intent.putExtra("endTime", end_date_long);
				
				if(eventLocationString != null && !AndroidUtils.isEmpty(eventLocationString))
				 intent.putExtra("eventLocation", Text.escapeText(eventLocationString));
				
				// allDay is set only for the "All-day" label. The begin and end times are epoch
				// milliseconds and are omitted when missing.
				if(timeValue.equals("All-day"))
				 intent.putExtra("allDay", true);
				intent.putExtra("eventStatus", 0);    
				startActivity(Intent.createChooser(intent, "Save To calendar..."));

			}

		});

	
	}

	@Override
	public void init() {

	}

	@Override
	public void handleResponse(Object resp) {
		try {
			if (resp instanceof Response) {
				Response response = ((Response) resp);
				// The toast shows fixed text, and render(false) shows the buttons as for an
				// unregistered user, so the purchase can be retried.
				if (response.isError() || response.getErrorText() != null) 
				{
					networkFailureMessage = response.getErrorText();
					networkFailureMessage = "Network not available.";
					addingToCart = false;
					Toast.makeText(getApplicationContext(), networkFailureMessage, Toast.LENGTH_SHORT).show();

					render(false);
				} 
				else {
						// A successful Response with no payload is treated the same as not
						// registered.
						if (response.getPayload() == null) 
						{
							render(false);
							addingToCart = false;
							Log.e("EventDetailScreen ", "handleResponse: getPayload() == null ");					
						}
				}
				
			} else if (resp instanceof JsonModel) {
				JsonModel jm = (JsonModel) resp;
				boolean isregisterdJSON = jm.getBoolean("isregisterdJSON");
				boolean shoppingcartsummaryJSON = jm.getBoolean("shoppingcartsummaryJSON");
				// When HasException is true, render is skipped and the buttons keep their current
				// state.
				if (isregisterdJSON) {
					boolean isUserRegistered = jm.getBoolean("UserRegistered");
					boolean hasException = jm.getBoolean("HasException");
					if (!hasException)
						render(isUserRegistered);

				} else if (shoppingcartsummaryJSON) {
					
					String totalItems = jm.getString("totalItems"); 
					// A missing count becomes empty text rather than "null".
					if(totalItems == null)
						totalItems ="";
					numberOFCarts = totalItems;
					
					numberOFCarts_wrapper.setVisibility(View.VISIBLE);
					numberOFCartsView.setText(" " + Text.escapeText(numberOFCarts));

				} else {
					Log.e("EventDetailScreen ", "handleResponse:instanceof Other " + resp);
				}
			} else if (resp instanceof String) {
				// addingToCart is cleared for any String result, even one that matches neither
				// message.
				String msg = (String) resp;
				addingToCart = false;
				add2CartResponseMessage = msg;
				
				// The outcome is chosen by exact English text; any other wording is only logged
				// and shows no dialog.
				if (msg.equals("The item has successfully been added to your shopping cart.")) {
					add2cartSucess = true;
					// showDialog runs in onPostExecute of the task, which executes on the UI
					// thread.
					new showDialogTask(add2CartResponseDialog).execute();
				} 
				else if (msg.equals("There was a problem trying to add this item to your shopping cart. Please try again later or contact support.")) {
					add2cartSucess = false;
					new showDialogTask(add2CartResponseDialogErr).execute();
				} 
				else {
					Log.e("EventDetailScreen ", "handleResponse: String Other  " + msg);
				}
			} else {
				Log.e("EventDetailScreen ", "handleResponse: END " + resp);
			}
		} catch (Exception e) 
		{
			Log.e("EventDetailScreen ", "handleResponse: got exception " + e.getMessage());
			e.getStackTrace();
		}
	}
	
	/**
	 * Only numberOFCarts comes from the intent; every other field is read from the static
	 * EventsManager.selectedEventsItem, and if that is null the defaults stay.
	 */
	private void getIntentData() {
		try {
			// Any exception here, such as missing extras, is
			// caught and ends the method. The remaining fields then keep their defaults, so
			// eventUID stays "0" and the screen renders mostly empty.
			numberOFCarts = getIntent().getExtras().getString("numberOFCarts");
			// A missing extra shows a count of "0".
			if(numberOFCarts == null)
				numberOFCarts ="0";
			if(EventsManager.selectedEventsItem !=null)
			{
				eventTitleString  = EventsManager.selectedEventsItem.getSummary();
				// Html.fromHtml strips markup, so the title shows as plain text.
				if(!U.isEmpty(eventTitleString))
					eventTitleString = Html.fromHtml(eventTitleString).toString();
				
				if("True".equals(EventsManager.selectedEventsItem.getString("X-ISCONFERENCE")))
					isconferenceBoolean = true;
				else
					isconferenceBoolean = false;
				
				eventUID =EventsManager.selectedEventsItem.getUid();
				start_date_long = EventsManager.selectedEventsItem.getStartDate();
				// Missing or negative timestamps are clamped to 0 and leave the Date objects
				// below null, so a missing date is left blank. render treats 0 as "not set".
				if(start_date_long < 1L)
					start_date_long =0L;
				else
				{
				eventStartDate = new Date(start_date_long);
				start_date_string = dataformatyear.format(eventStartDate) ;
				}
			    
			    end_date_long =EventsManager.selectedEventsItem.getEndDate();
			    if(end_date_long < 1L)
			    	end_date_long =0L;
			    else
			    {
			    eventEndDate = new Date(end_date_long);
		        end_date_string = dataformatyear.format(eventEndDate) ;
			    }
			    
			    eventLocationString = EventsManager.selectedEventsItem.getLocation();
			    eventPriceString = EventsManager.selectedEventsItem.getString("X-PRICE");
				eventMemberPriceString = EventsManager.selectedEventsItem.getString("MEMBER");
			    eventDescription= EventsManager.selectedEventsItem.getDescription();
			    if(!U.isEmpty(eventDescription))
			      eventDescription = Html.fromHtml(eventDescription).toString();
			    
					//Time zone intialization;
			    timezone= EventsManager.selectedEventsItem.getTimeZone();
			    // The conference tracks are passed on as the "session_track" extra; a missing
			    // value becomes empty.
			    if(EventsManager.selectedEventsItem.getString("X-CONFERENCE-TRACKS") != null){
			    	   session_track= EventsManager.selectedEventsItem.getString("X-CONFERENCE-TRACKS");}
			    else
			       session_track= "";
			}
		} catch (Exception e) {
			Log.e("ERROR"," EventDetailScreen : getIntentData - Got exception - ");
			e.printStackTrace();
		}

	}
	
	private void render(Boolean isRegistered)
	{
		viewConferenceDetails.setEnabled(true);
		if (!isconferenceBoolean) 
		{
			isUserRegisterForConference = false;
			if (isRegistered) {
				alreadyRegisterTextView.setVisibility(View.VISIBLE);
				addToCart.setVisibility(View.GONE);
				registerForMeeting.setVisibility(View.GONE);
			} else {
				alreadyRegisterTextView.setVisibility(View.GONE);

				addToCart.setVisibility(View.VISIBLE);
				// Register for meeting is offered only to a logged-in user with a stored card
				// number.
				if (profile != null && !AndroidUtils.isEmpty(profile.getCCNumber()))
					registerForMeeting.setVisibility(View.VISIBLE);
				else
					registerForMeeting.setVisibility(View.GONE);

			}
			
			long now  = System.currentTimeMillis();
			
			long endTime = 0L;				
			// The end date is preferred; the start date is used when the end is missing.
			if(end_date_long != 0L)
				endTime = end_date_long;
			else if(start_date_long != 0L)
				endTime = start_date_long;	
			
			if(now > endTime){
				//hide add to cart and register for meeting
				addToCart.setVisibility(View.GONE);
				registerForMeeting.setVisibility(View.GONE);
			}

		} else {
			// In conference mode only the registered label and the stored flag change; the view
			// details button is always shown.
			if (isRegistered) {
				alreadyRegisterTextView.setVisibility(View.VISIBLE);
				isUserRegisterForConference = true;
			} else {
				alreadyRegisterTextView.setVisibility(View.GONE);
				isUserRegisterForConference = false;
			}

			viewConferenceDetails.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	

	/**
	 * Result code 100 from the register screen triggers a new registration check, which updates
	 * the buttons through handleResponse. Returning from the cart refreshes the count for a
	 * logged-in user and hides the cart controls otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if(requestCode == REGISTERFORMEETING_REQUEST  && 100 == resultCode )
	    {
	    	// The manager is fetched again if the field is null.
	    	if(eventManager == null)
	    		eventManager= EventsManager.getInstance();
	    	
	    	if(eventManager != null)
	    	{
	    		eventManager.setEventUID(eventUID);
	    		eventManager.isRegisterEvent(this);
	    	}
	    }else if(VIEWSHOPPINGCART_REQUEST == requestCode )
	    {
	    		if(profile != null)
	    		{
					shopping_cart_wrapper.setVisibility(View.VISIBLE);
					numberOFCarts_wrapper.setVisibility(View.VISIBLE);
			    	storeManager.getShoppingCartSummary(true,this);
	    		}else
	    		{
					shopping_cart_wrapper.setVisibility(View.INVISIBLE);
					numberOFCarts_wrapper.setVisibility(View.GONE);
	    		}
	    }
	    
	}
	
	/**
	 * All three ids build the same dialog with an empty message; onPrepareDialog sets the text and
	 * button labels before each show.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog toBeReturned = null;
		if(add2CartResponseDialog == id) {
			toBeReturned = showSelectorDialog("");
		}
		else if(add2CartResponseDialogErr == id) {
			toBeReturned = showSelectorDialog("");
		}
		else if(networkFailureDialog == id) {
			toBeReturned = showSelectorDialog("");
		}
		return toBeReturned;
	}

	/**
	 * Only labels and visibility change here; the click actions set in showSelectorDialog stay, so
	 * "Ok" in the error and network dialogs also closes the screen.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		if(add2CartResponseDialog == id) {
			TextView messageteTextView =(TextView)dialog.findViewById(R.id.message);
			messageteTextView.setText(add2CartResponseMessage);
			
			Button buttonOk =(Button)dialog.findViewById(R.id.buttonOk);
			buttonOk.setVisibility(View.VISIBLE);
			buttonOk.setText("Back to Events");

			Button buttonCancel =(Button)dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setText("View Shopping Cart");

		}else if(add2CartResponseDialogErr == id) {
			TextView messageteTextView =(TextView)dialog.findViewById(R.id.message);
			messageteTextView.setText(add2CartResponseMessage);
			
			Button buttonOk =(Button)dialog.findViewById(R.id.buttonOk);
			buttonOk.setVisibility(View.VISIBLE);
			buttonOk.setText("Ok");

			Button buttonCancel =(Button)dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setVisibility(View.GONE);
			
			} else if(networkFailureDialog == id) {
				TextView messageteTextView =(TextView)dialog.findViewById(R.id.message);
				messageteTextView.setText(networkFailureMessage);
				
				Button buttonOk =(Button)dialog.findViewById(R.id.buttonOk);
				buttonOk.setVisibility(View.VISIBLE);
				buttonOk.setText("Ok");

				Button buttonCancel =(Button)dialog.findViewById(R.id.buttonCancel);
				buttonCancel.setVisibility(View.GONE);
				
			}
		
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds the shared dialog: the Ok button cancels it and leaves the screen through
	 * finishEventDetailScreen, and the Cancel button opens the cart and then cancels the dialog.
	 */
	private Dialog showSelectorDialog(String message)
	{
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);

		final Dialog alert = builder.createVertical();

		Button buttonOk =(Button)alert.findViewById(R.id.buttonOk);
		buttonOk.setText("Back to Events");
		buttonOk.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				alert.cancel();
				finishEventDetailScreen();
			}
		});

		Button buttonCancel =(Button)alert.findViewById(R.id.buttonCancel);
		buttonCancel.setText("View Shopping Cart");
		buttonCancel.setVisibility(View.VISIBLE);
		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				viewShoppingCart();
				alert.cancel();
			}
		});

		return alert;
	}

	 private String add2CartResponseMessage="";
	 private String networkFailureMessage="";
	 private TextView numberOFCartsView = null;
	 private Button addToCart;
	 private Button registerForMeeting;
	 /**
	  * US symbols keep comma grouping and a dot decimal on every device locale, and the pattern
	  * always gives two decimals, for example 5 becomes "5.00".
	  */
	 private DecimalFormat dec = new DecimalFormat("###,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
	 private boolean addingToCart = false;
	 /**
	  * Static and set by handleResponse to match the add-to-cart outcome.
	  */
	 static boolean add2cartSucess = false;
	 private View shopping_cart_wrapper;
	 private View numberOFCarts_wrapper;
	 private TextView alreadyRegisterTextView;

	
    /**
     * Does nothing in the background; it exists so that onPostExecute shows the dialog on the UI
     * thread, and any failure there is only logged.
     */
    private class showDialogTask extends AsyncTask<Object, Object, Object> 
	{
		private int mMsgId;
		
		public showDialogTask(int msgId) 
		{
			mMsgId = msgId;
		}

		@Override
		protected Object doInBackground(Object... params) 
		{
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{

			try 
			{
				EventDetailsScreen.this.showDialog(mMsgId);
				
			} catch (Exception e)
			{
				Log.e("Event Details,onPostExecute - Exception ", e.getMessage());
				e.printStackTrace();
			}
		}
	}

    /**
     * Opens the cart web view in this app's package, passing the cart URL and the stored user name
     * and password as extras. Nothing happens if the action string is empty, and the return lands
     * in onActivityResult with VIEWSHOPPINGCART_REQUEST.
     */
    private void viewShoppingCart()
	{
		String newsDetailsIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
		if (newsDetailsIntent != null && newsDetailsIntent.length() > 0)
		{
			Intent navigationIntent = new Intent();
			navigationIntent.setAction(newsDetailsIntent);
			navigationIntent.setPackage(getPackageName());
			navigationIntent.putExtra("url", storeManager.makeViewCartSpecUrl());
			navigationIntent.putExtra("buttonText", "Back");
			navigationIntent.putExtra("userID", loginManager.getCredentials().getUser());
			navigationIntent.putExtra("password", loginManager.getCredentials().getPassword());
			navigationIntent.putExtra("webViewHeader", "Shopping Cart");
			startActivityForResult(navigationIntent,VIEWSHOPPINGCART_REQUEST);
		}
	}
    
	/**
	 * The selection is cleared before finish so that later screens do not reuse this event.
	 */
	private void finishEventDetailScreen() {
		EventsManager.selectedEventsItem = null;
		finish();
	}
	
	/**
	 * Besides the selection, this resets the EventsManager attendee paging state: page index 1, no
	 * search string, no total and no cached attendees.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		EventsManager.selectedEventsItem = null;
		EventsManager.attendeesPageIndex = 1;
		EventsManager.attendeesSearchString = null;
		EventsManager.attendeesTotalResult = null;
		EventsManager.staticConferenceAttendees = null;
	}
}
