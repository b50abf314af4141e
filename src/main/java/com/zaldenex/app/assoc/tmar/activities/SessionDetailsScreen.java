/*
 * Shows one session's details, taken from EventsManager's selected session, and lets a registered
 * user add it to or remove it from their agenda, save it to the device calendar, or open its
 * location on a map. onCreate wires the views and click handlers, then renderButton picks which
 * agenda button to show and render fills the title, date, time, location and description. Add and
 * delete each build a one-item agenda list with opType ADD or DELETE and pass it to EventsManager,
 * while handleResponse dismisses the progress dialog and reacts to the result. render stores the
 * parsed Date objects and timeStr that the calendar button reads later, and inReturn carries a
 * flag from that button into onResume.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.model.Agendas;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.framework11.util.ObjectArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class SessionDetailsScreen extends ActivityScreen {
	
	private final static String AGENDA_DELETE_CONFRIMATION_MESSAGE = "Sure you would like to remove this item from your Agenda.";
	private final static String CONNECTIVITY_MESSAGE = "No Network connectivity, please try later.";
	private final static String TAG = "SESSION DETAIL SCREEN, ";

	/**
	 * Holds the live instance from onCreate until onDestroy resets it to null.
	 */
	public static Activity sessionDetailsActivity = null;

	// ui elements
	private ActionBar bar = null;
	private TextView session_title = null;
	private TextView session_date = null;
	private TextView session_time = null;
	private WebView description_view = null;

	// ui elements
	private LinearLayout description_container = null;
	private LinearLayout date_container = null;
	private LinearLayout time_container = null;
	private LinearLayout location_container = null;
	private TextView txtLocation = null;
	private Button exhibitorviewmap;
	private Button addToMyAgendaButton = null;
	private Button deleteAgendaButton = null;
	private Button addToCalenderButton = null;

	/**
	 * Set in onCreate from EventsManager's selected session; the add, delete and calendar handlers
	 * and render all read from it.
	 */
	private Sessions.Item session = null;

	// variables for map
	private String boothImage = "";
	/**
	 * Filled by loadSessionMap; the map button reads index 0 as the x coordinate and index 1 as
	 * the y coordinate.
	 */
	private String boothCoord[] = null;

	// for calender button
	private Date startDateTime_obj = null;
	private Date endDateTime_obj = null;
	/**
	 * Either "All-day" or a start-to-end time range, set by render; the calendar button sends
	 * allDay only when it equals "All-day".
	 */
	private String timeStr = null;

	/**
	 * Set to true just before the calendar chooser opens, so the next onResume knows it is coming
	 * back from it; onResume then clears it.
	 */
	private boolean inReturn = false;
	/**
	 * Defaults for the progress dialog that handleResponse hides; metaData entries in onCreate can
	 * replace them.
	 */
	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;

	private String session_id = null;
	/**
	 * Agenda entry id found by renderButton; a value above 0 means the session is already in the
	 * agenda, and the delete request sends it as "id".
	 */
	private int agendaIdForSession = 0;
	
	private enum Action{	
		
		ADDING,
		DELETING
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			
				sessionDetailsActivity = this;
				// If the intent has no extras, data is null, the next line throws, and the outer
				// catch logs it, so nothing below runs.
				Bundle data = getIntent().getExtras();
				inReturn = false;
				session_id = data.getString("session_id");

				// Optional metaData keys override the two progress dialog resource ids; the values
				// are cast to Integer, so a value of another type throws into the outer catch.
				if (!metaData.isEmpty()) {
					if (metaData.containsKey("show-progress-dialog-title-resId")) {
						Integer title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
						default_show_progress_dialog_title_resId = title_resId;
					}
					if (metaData.containsKey("show-progress-dialog-msg-resId")) {
						Integer msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
						default_show_progress_dialog_msg_resId = msg_resId;
					}
				}
				
				// topbar, button
				bar = (ActionBar) findViewById(R.id.topbar);
				bar.setProgressBarVisible(false);
				Button backButton = (Button) bar.findViewById(R.id.backButton);
				backButton.setText(getString(R.string.back));
				backButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				
				// ui elements
				session_title = (TextView) findViewById(R.id.session_title);
				session_date = (TextView) findViewById(R.id.session_date);
				session_time = (TextView) findViewById(R.id.session_time);
				description_view = (WebView) findViewById(R.id.description);
				description_view.setBackgroundColor(0);
				txtLocation = (TextView) findViewById(R.id.location);
				addToMyAgendaButton = (Button) findViewById(R.id.addToMyAgendaButton);
				deleteAgendaButton=(Button) findViewById(R.id.deleteAgendaButton);
				addToCalenderButton = (Button) findViewById(R.id.addToCalenderButton);
				description_container = (LinearLayout) findViewById(R.id.description_container);
				date_container = (LinearLayout) findViewById(R.id.date_container);
				time_container = (LinearLayout) findViewById(R.id.time_container);
				location_container = (LinearLayout) findViewById(R.id.location_container);
				exhibitorviewmap = (Button) findViewById(R.id.exhibitor_viewmap);
				
				addToMyAgendaButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Both agenda handlers check connectivity first and show only a toast when
						// offline, so no request or progress dialog starts.
						if (Network.hasConnectivity()) {
							if(session != null){
								// The dialog stays up until handleResponse hides it.
								showProgressDialog(true, R.string.please_wait, R.string.adding, false);
								setScreenTrackerConCat(" Detail Add To Agenda");
								
								TimeZone tzCurrent = TimeZone.getDefault();
								Calendar c = Calendar.getInstance(tzCurrent);
								// Gets the current local UTC offset in milliseconds, daylight
								// saving included; era 1 is AD, and the last argument is the time
								// of day in milliseconds, e.g. 14:30:05.250 gives
								// ((14*60+30)*60+5)*1000+250 = 52205250.
								int offset = tzCurrent.getOffset(1, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.DAY_OF_WEEK),((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND));
								long startDate = ManagerUtils.getTimeInLong(session.getStartDateTime());
								long endDate = ManagerUtils.getTimeInLong(session.getEndDateTime()); 
										
								
								Log.d(TAG, "START DATE : " +startDate);
								Log.d(TAG, "END DATE : " +endDate);
								Agendas.Item new_agenda = new Agendas.Item(new Hashtable());
								new_agenda.set("description", session.getDescription());
								// Dates go out as "/Date(millis-offset)/", e.g. millis
								// 1700000000000 with a UTC+2 offset of 7200000 gives
								// "/Date(1700000000000-7200000)/".
								new_agenda.set("endDate", "/Date("+endDate+"-"+offset+")/");
								// A new entry has no agenda id yet, so 0 is sent; delete sends
								// agendaIdForSession instead.
								new_agenda.set("id", 0);
								new_agenda.set("location", session.getLocation());
								new_agenda.set("opType", "ADD");
								new_agenda.set("sessionId", session.getSessionId());
								Log.d(TAG, "SESSION ID IS : " +session.getSessionId());
								new_agenda.set("sessionPrice", session.getPrice());
								new_agenda.set("speakerName", "");
								new_agenda.set("startDate", "/Date("+startDate+"-"+offset+")/");
								new_agenda.set("title", session.getTitle());
								new_agenda.set("type", "MEETING");
								
								boolean hasException = false;
								String msg = null;
								// The request body wraps the single entry's data in an ObjectArray
								// under "AgendaList", with HasException false and a null Message.
								ObjectArray oa = new ObjectArray();
								oa.add(new_agenda.getData());
								
								Agendas.Item agendaBody = new Agendas.Item(new Hashtable());
								agendaBody.set("AgendaList", oa);
								agendaBody.set("HasException", hasException);
								agendaBody.set("Message", msg);
								// handleResponse is where this screen hides the progress dialog
								// and handles a Response error, a null or a String result.
								EventsManager.getInstance().addSessionToAgenda(SessionDetailsScreen.this, agendaBody);
							}
							
							
						} else {
							Toast.makeText(getApplicationContext(), CONNECTIVITY_MESSAGE, Toast.LENGTH_SHORT).show();
						}

					}
				});

				deleteAgendaButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (Network.hasConnectivity()) {	
							// Pressing delete only opens a confirmation dialog; the request is
							// built only when its OK button is pressed.
							CustomAlertDialog.Builder alertDialog = new CustomAlertDialog.Builder(SessionDetailsScreen.this);
							alertDialog.setMessage(AGENDA_DELETE_CONFRIMATION_MESSAGE);
							final Dialog dialog = alertDialog.create();
							dialog.show();
							Button btnOk = (Button) dialog.findViewById(R.id.buttonok);
							btnOk.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									if(session != null){
										// The confirmation is closed before the progress dialog
										// appears, so both are never on screen together.
										dialog.cancel();
										showProgressDialog(true, R.string.please_wait, R.string.deleting, false);
										setScreenTrackerConCat(" Detail Delete From Agenda");
										
										TimeZone tzCurrent = TimeZone.getDefault();
										Calendar c = Calendar.getInstance(tzCurrent);
										int offset = tzCurrent.getOffset(1, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.DAY_OF_WEEK),((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND));
										long startDate = ManagerUtils.getTimeInLong(session.getStartDateTime());
										long endDate = ManagerUtils.getTimeInLong(session.getEndDateTime()); 
												
										Agendas.Item new_agenda = new Agendas.Item(new Hashtable());
										new_agenda.set("description", session.getDescription());
										new_agenda.set("endDate", "/Date("+endDate+"-"+offset+")/");
										// Uses the id from the latest renderButton call; a stale
										// value would target a different agenda entry.
										new_agenda.set("id", agendaIdForSession);
										new_agenda.set("location", session.getLocation());
										new_agenda.set("opType", "DELETE");
										new_agenda.set("sessionId", session.getSessionId());
										new_agenda.set("sessionPrice", session.getPrice());
										new_agenda.set("speakerName", "");
										new_agenda.set("startDate", "/Date("+startDate+"-"+offset+")/");
										new_agenda.set("title", session.getTitle());
										new_agenda.set("type", "MEETING");
										
										boolean hasException = false;
										String msg = null;
										ObjectArray oa = new ObjectArray();
										oa.add(new_agenda.getData());
										
										Agendas.Item agendaBody = new Agendas.Item(new Hashtable());
										agendaBody.set("AgendaList", oa);
										agendaBody.set("HasException", hasException);
										agendaBody.set("Message", msg);
										EventsManager.getInstance().deleteSessionFromAgenda(SessionDetailsScreen.this, agendaBody);
									}
									
								}
							});
							
							
						    // The cancel button is set visible and given its label here, and
						    // closing the dialog sends nothing.
						    Button btnCancel = (Button) dialog.findViewById(R.id.buttoncancel);
						    btnCancel.setText(getString(R.string.cancel));
						    btnCancel.setVisibility(View.VISIBLE);
						    btnCancel.setOnClickListener(new OnClickListener() {					      
						      public void onClick(View v) {					
						        dialog.cancel();
						      }
						    });
							
						} else {
							Toast.makeText(getApplicationContext(), CONNECTIVITY_MESSAGE, Toast.LENGTH_SHORT).show();
						}

					}
				});

				addToCalenderButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setScreenTrackerConCat(" Add To Calendar");
						
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						// Reads the Date objects that render stores, so this handler depends on
						// render having parsed both dates.
						intent.putExtra("beginTime", startDateTime_obj.getTime());
						intent.putExtra("endTime", endDateTime_obj.getTime());
						// Title, description and location are each added only when non-empty,
						// trimmed and passed through Text.escapeText.
						if (!AndroidUtils.isEmpty(session.getTitle()))
							intent.putExtra("title", Text.escapeText(session.getTitle().trim()));
						if (!AndroidUtils.isEmpty(session.getDescription()))
							intent.putExtra("description", Text.escapeText(session.getDescription().trim()));
						if (!AndroidUtils.isEmpty(session.getLocation()))
							intent.putExtra("eventLocation", Text.escapeText(session.getLocation().trim()));
						if (timeStr.equals("All-day"))
							intent.putExtra("allDay", true);
						intent.putExtra("eventStatus", 0);
						// Set before the chooser starts so the onResume that follows the return
						// can act on it.
						inReturn = true;
						// The chooser lets the user pick a calendar app; request code 0 comes back
						// through onActivityResult, which hides the keyboard.
						startActivityForResult(Intent.createChooser(intent, "Save To calendar..."), 0);

					}
				});

				// An empty session_id skips both button setup and rendering; the session itself
				// comes from EventsManager's selected session, not a lookup by session_id.
				if (!AndroidUtils.isEmpty(session_id)) {
					renderButton();
					if(EventsManager.getInstance().getSelectedSession() != null){
						session = EventsManager.getInstance().getSelectedSession();
						render();
					}else{
						// Shown when EventsManager has no selected session, leaving the fields
						// empty.
						showAlertDialog("Not able to render session details.");
					}
				}
			
			
		} catch (Exception e) {
			Log.e("ERROR", " SessionDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	@Override
	public void init() {

	}
	
	/**
	 * Recomputes the agenda buttons only, for a refresh without the rest of onResume.
	 */
	public void onActivityResumeRender(){
		try{
			renderButton();
		}catch(Exception e){
			Log.e("ERROR", " SessionDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Hide the keyboard when coming back to this screen
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Uses the action bar's window token to hide any keyboard left open.
			inputMethodManager.hideSoftInputFromWindow(bar.getWindowToken(), 0);

			// After a return from the calendar chooser, when the input method is active but not
			// taking text, the soft keyboard is toggled with SHOW_IMPLICIT.
			if (inputMethodManager.isActive() && !inputMethodManager.isAcceptingText()) {
				if (inReturn) {
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
			}
			inReturn = false;
		} catch (Exception e) {
			Log.e("ERROR", " SessionDetailsScreen - onResume -  " + e);
		}

		// Runs on every resume so the agenda buttons reflect changes made elsewhere while this
		// screen was hidden.
		renderButton();
	}

	private void renderButton() {
		try {
			
			// Both buttons are hidden first, so an unregistered user sees neither and a registered
			// user sees exactly one.
			addToMyAgendaButton.setVisibility(View.GONE);
			deleteAgendaButton.setVisibility(View.GONE);
			
			if (TMARTabActivity.isUserRegisteredForEvent) {
				// The returned id is kept for the delete request; any value of 0 or below shows
				// the add button instead.
				agendaIdForSession = EventsManager.getInstance().checkSessionInAgenda(session_id);
				if (agendaIdForSession > 0) {
					Log.d(TAG, "SESSION EXISTS INTO AGENDA");
					deleteAgendaButton.setVisibility(View.VISIBLE);
					deleteAgendaButton.setEnabled(true);
				} else {
					Log.d(TAG, "SESSION DOESN'T EXIST INTO AGENDA");
					addToMyAgendaButton.setVisibility(View.VISIBLE);
					addToMyAgendaButton.setEnabled(true);
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", " SessionDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	@Override
	public void handleResponse(Object response) {
		// Dismisses the progress dialog opened by the add or delete handler before the result is
		// examined.
		showProgressDialog(false, default_show_progress_dialog_title_resId, default_show_progress_dialog_title_resId, false);

		try {
			// A Response is treated as an error and shown in an alert; null is only logged; a
			// String is shown as a toast and the screen closes; any other type is ignored.
			if (response instanceof Response) {
				Log.d("SESSION DETAILS SCREEN,", "PROBLEM OCCURED : "+((Response) response).getErrorText());
				showAlertDialog(((Response) response).getErrorText()); 
			} else if (response == null) {
				Log.d("SESSION DETAILS SCREEN,", "NO RESULTS");
			} else if(response instanceof String){
				Toast.makeText(getApplicationContext(), response.toString(), Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			Log.e("ERROR", " SessionDetailsScreen - Got exception - ");
			e.printStackTrace();

		}
	}

	private void render() {
		try {

			String title = session.getTitle();
			Log.d(TAG, "EVENT TITLE IS : "+title);
			String startDateTime = session.getStartDateTime();
			String endDateTime = session.getEndDateTime();
			String description = session.getDescription();
			String location = session.getLocation();
			
			// The location section, and the map lookup, are set up only for a non-empty location.
			if (!AndroidUtils.isEmpty(location)) {
				location_container.setVisibility(View.VISIBLE);
				txtLocation.setText(location.trim());
				loadSessionMap(location.trim());
				exhibitorviewmap.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						
						setScreenTrackerConCat(" View On Map");
						
						// The click relies on loadSessionMap having filled boothCoord; the button
						// is made visible only when coordinates and an image were both found.
						String coord_x = boothCoord[0];
						String coord_y = boothCoord[1];

						Bundle data = new Bundle();
						data.putString("image", boothImage);
						data.putString("coord_x", coord_x);
						data.putString("coord_y", coord_y);
						data.putString("buttonText", "Back");
						data.putString("webViewHeader", "Map");
						Intent intent_navigation = new Intent();
						// The target activity is chosen by the action string DubIntents builds
						// from this name, with image, coordinates and button text passed as
						// extras.
						intent_navigation.setAction(DubIntents.getDubIntent("CustomStaticWebViewRootVC"));
						intent_navigation.putExtras(data);
						startActivity(intent_navigation);

					}
				});
			}
			// Start and end strings must match a 12-hour pattern with an AM/PM marker; Locale.US
			// makes the marker parse in English, and a mismatch throws ParseException into the
			// catch, leaving the rest of the screen unrendered.
			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

			DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
			DateFormat time_formatter = new SimpleDateFormat("hh:mm a");

			Date parsed_start_date = formatter.parse(startDateTime);
			Date parsed_end_date = formatter.parse(endDateTime);
			long start_dateInLong = parsed_start_date.getTime();
			long end_dateInLong = parsed_end_date.getTime();

			// The date objects will be used when
			// the user clicks on the Add to Calendar Button
			startDateTime_obj = new Date(start_dateInLong);
			endDateTime_obj = new Date(end_dateInLong);

			String start_date = date_formatter.format(startDateTime_obj);
			String start_time = time_formatter.format(startDateTime_obj);
			date_formatter.format(endDateTime_obj);
			String end_time = time_formatter.format(endDateTime_obj);

			TimeZone tz = TimeZone.getTimeZone("");
			tz.getDisplayName(tz.inDaylightTime(startDateTime_obj), TimeZone.SHORT);

			int diff;
			// If either date is null, then difference = 1 (means all day
			// event).
			// If both the dates are not null, then use the difference method

			if ((startDateTime_obj != null && endDateTime_obj == null) || (endDateTime_obj != null && startDateTime_obj == null)) {
				diff = 1;
			} else {
				// Utils.getDifferenceInDays compares end and start in milliseconds; a result of
				// exactly 1 marks the session as all-day.
				diff = Utils.getDifferenceInDays(endDateTime_obj.getTime(), startDateTime_obj.getTime());
			}

			// If difference is 1, it means that it is an all day event
			// Else show the start and end times
			if (diff == 1) {
				timeStr = "All-day";
			} else {
				// Otherwise the label is the start and end times formatted by
				// AndroidUtils.getTime, joined by " - " and followed by a trailing space.
				timeStr = AndroidUtils.getTime(this, startDateTime_obj) + " - " + AndroidUtils.getTime(this, endDateTime_obj) + " ";
			}

			// The calendar button becomes visible only once both dates have parsed, since a parse
			// failure jumps past this line.
			addToCalenderButton.setVisibility(View.VISIBLE);

			if (!AndroidUtils.isEmpty(title))
				session_title.setText(title.trim());
			else
				session_title.setVisibility(View.GONE);
			if (!AndroidUtils.isEmpty(start_date)) {
				date_container.setVisibility(View.VISIBLE);
				session_date.setText(start_date);
			}
			// The time row appears only when both formatted times are non-empty.
			if (!AndroidUtils.isEmpty(start_time) && !AndroidUtils.isEmpty(end_time)) {
				time_container.setVisibility(View.VISIBLE);
				session_time.setText(start_time + " - " + end_time);
			}
			if (!AndroidUtils.isEmpty(description)) {
				description_container.setVisibility(View.VISIBLE);
				boolean isHTML = false;

				if (isHTML) {
					description_view.loadDataWithBaseURL("fake://notused", description.trim(), "text/html", "utf-8", null);
				} else {
					// html we create here

					Spannable sp = new SpannableString(description.trim());
					// Linkify turns URLs, email addresses, phone numbers and map addresses into
					// links before Html.toHtml converts the spans to HTML markup.
					Linkify.addLinks(sp, Linkify.ALL);
					String html = "<body>" + Html.toHtml(sp) + "</body>";
					// The HTML is wrapped in a body tag and loaded with a null base URL.
					description_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
			}
		} catch (Exception e) {
			Log.d("ERROR", " SessionDetailsScreen - Got exception - ");
			e.printStackTrace();

		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not point at a destroyed activity.
		sessionDetailsActivity = null;
	}

	protected void onPause() {
		// Hide the keyboard when leaving the screen
		removeKeypad();
		super.onPause();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hide the keyboard when coming back from another activity
		removeKeypad();
	}

	private void removeKeypad() {
		try {
			InputMethodManager mgr;
			mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Both null checks guard the call, since this can run before session_title is found in
			// onCreate.
			if (mgr != null && session_title != null)
				mgr.hideSoftInputFromWindow(session_title.getWindowToken(), 0);
		} catch (Exception e) {
			Log.e("ERROR", " SessionDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	/**
	 * Load the map for the selected Session
	 */
	private void loadSessionMap(String boothNos) {
		// Booth coordinates and image come from EventsManager only once its map data is loaded,
		// looked up by the location text.
		if (EventsManager.getInstance().isMapLoaded()) {
			boothCoord = EventsManager.getInstance().getBoothNCoord(boothNos);
			boothImage = EventsManager.getInstance().getBoothNImage(boothNos);
			if (!AndroidUtils.isEmpty(boothImage) && boothCoord != null) {
				exhibitorviewmap.setVisibility(View.VISIBLE);
			}
		} else {
			// When the map is not loaded yet, mapping data is requested instead, and this pass
			// leaves the map button unchanged.
			EventsManager.getInstance().getMappingData();
		}
	}

}
