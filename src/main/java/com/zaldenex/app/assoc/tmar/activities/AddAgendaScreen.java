/*
 * Android screen for entering a personal agenda item (title, location, description, start and end
 * date and time) for the current event. init builds the form and its listeners; picking a start
 * date or time also copies it onto the end fields. Done checks connectivity, runs validate, builds
 * one agenda item and appends it to the list stored in preferences for the event's slot 1. It then
 * passes the screen to EventsManager.addNewAgenda. handleResponse hides the progress dialog and
 * closes the screen only when it gets a String.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Agendas;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class AddAgendaScreen extends ActivityScreen {

	private Button backButton = null;
	private ThresholdEditText agenda_title = null;
	private Button agenda_startDate = null;
	private Button agenda_endDate = null;
	private Button agenda_startTime = null;
	private Button agenda_endTime = null;
	private ThresholdEditText agenda_location = null;
	private ThresholdEditText agenda_description = null;

	/**
	 * The chosen start and end moments. Both start at the current time in init, the picker
	 * callbacks change them in place, and Done reads their epoch milliseconds.
	 */
	private Calendar startDateAndTime = null;
	private Calendar endDateAndTime = null;
	
	private long start_Date_and_Time;
	private long end_Date_and_Time;
	
	/**
	 * Parent activity when this screen is hosted inside another one, otherwise the screen itself;
	 * the date and time dialogs are built with it.
	 */
	Context context = null;
	private Button btnDone = null;

	private EventsManager events_manager = null;
	private ProgressBar progress_bar = null;
	
	/**
	 * Used only by parseDate: 12-hour clock with seconds and an AM/PM marker, in the default
	 * locale and time zone.
	 */
	private DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	/**
	 * date_formatter and time_formatter write the button labels; the time label is 12-hour with
	 * AM/PM.
	 */
	private DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
	private DateFormat time_formatter = new SimpleDateFormat("hh:mm a");
	
	public static final String TAG ="ADD AGENDA SCREEN, ";
	private Handler handler=null;
	
	@Override
	public void init() {
		
		context = (getParent() != null) ? getParent() : this;
		events_manager = EventsManager.getInstance();
		handler = new Handler();

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setText("Back");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closekeyboard();
                finish();
			}
		});
		
		progress_bar =(ProgressBar)findViewById(R.id.progressBar);
		progress_bar.setVisibility(View.GONE);
		
		agenda_title = (ThresholdEditText) findViewById(R.id.agenda_title);
		// Each of the three text fields enables Done on a threshold text change; the callback
		// reads the btnDone field when it runs, not when it is registered.
		agenda_title.setOnThresholdTextChanged(new ThresholdTextChanged() {
			
			@Override
			public void onThersholdTextChanged(Editable s) {
				if(!btnDone.isEnabled()){
					btnDone.setEnabled(true);
				}
			}
		});
		
		agenda_startDate = (Button) findViewById(R.id.startDate);
		agenda_endDate = (Button) findViewById(R.id.endDate);
		
		agenda_startTime = (Button) findViewById(R.id.startTime);
		agenda_endTime = (Button) findViewById(R.id.endTime);
		
		btnDone = (Button) findViewById(R.id.done);
		
		agenda_location = (ThresholdEditText) findViewById(R.id.location);
		agenda_location.setOnThresholdTextChanged(new ThresholdTextChanged() {
			
			@Override
			public void onThersholdTextChanged(Editable s) {
				if(!btnDone.isEnabled()){
					btnDone.setEnabled(true);
				}
			}
		});
		
		agenda_description = (ThresholdEditText) findViewById(R.id.description);
		agenda_description.setOnThresholdTextChanged(new ThresholdTextChanged() {
			
			@Override
			public void onThersholdTextChanged(Editable s) {
				if(!btnDone.isEnabled()){
					btnDone.setEnabled(true);
				}
			}
		});
		
		// Both calendars are created at the same instant, so at first end equals start and the
		// end-before-start check in validate passes.
		startDateAndTime = Calendar.getInstance();
		endDateAndTime = Calendar.getInstance();
		
		agenda_startDate.setText(date_formatter.format(startDateAndTime.getTime()));
		agenda_endDate.setText(date_formatter.format(endDateAndTime.getTime()));
		agenda_startTime.setText(time_formatter.format(startDateAndTime.getTime()));
		agenda_endTime.setText(time_formatter.format(endDateAndTime.getTime()));
		
		agenda_startDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						
						// A start date is written to both calendars, so the end moves to the same
						// day but keeps its own time of day; with start 10:00 and end 09:00 on
						// that day, validate then rejects the pair.
						startDateAndTime.set(Calendar.YEAR, year);
						startDateAndTime.set(Calendar.MONTH, month);
						startDateAndTime.set(Calendar.DAY_OF_MONTH, day);
						
						endDateAndTime.set(Calendar.YEAR, year);
						endDateAndTime.set(Calendar.MONTH, month);
						endDateAndTime.set(Calendar.DAY_OF_MONTH, day);
				        
				        agenda_startDate.setText(date_formatter.format(startDateAndTime.getTime()));
				        agenda_endDate.setText(date_formatter.format(endDateAndTime.getTime()));
				        
					}

					
				};
				
				// DatePickerDialog and Calendar.MONTH both count months from 0, so the values pass
				// straight through in both directions.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, startDateAndTime.get(Calendar.YEAR), startDateAndTime.get(Calendar.MONTH), startDateAndTime.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		
		agenda_endDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						
						// Only the end changes here; an end day earlier than the start day is left
						// for validate to catch.
						endDateAndTime.set(Calendar.YEAR, year);
						endDateAndTime.set(Calendar.MONTH, month);
						endDateAndTime.set(Calendar.DAY_OF_MONTH, day);
				        
				        agenda_endDate.setText(date_formatter.format(endDateAndTime.getTime()));
					}
				};
				
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, endDateAndTime.get(Calendar.YEAR), endDateAndTime.get(Calendar.MONTH), endDateAndTime.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		
		agenda_startTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				TimePickerDialog.OnTimeSetListener time_setter_Listener = new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// Only hour and minute are set; seconds and milliseconds keep the values
						// from when the calendar was created, and those go into the sent
						// milliseconds.
						startDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						startDateAndTime.set(Calendar.MINUTE, minute);
						
						endDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						endDateAndTime.set(Calendar.MINUTE, minute);
				        
				        agenda_startTime.setText(time_formatter.format(startDateAndTime.getTime()));
				        agenda_endTime.setText(time_formatter.format(endDateAndTime.getTime()));
						
					}
				};
				
				// The dialog runs in 24-hour mode (last argument true), while the button labels
				// show 12-hour time with AM/PM.
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, time_setter_Listener, startDateAndTime.get(Calendar.HOUR_OF_DAY), startDateAndTime.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
		
		agenda_endTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				TimePickerDialog.OnTimeSetListener time_setter_Listener = new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// Changes only the end time, unlike the start time picker which also
						// overwrites the end.
						endDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						endDateAndTime.set(Calendar.MINUTE, minute);
				        
				        agenda_endTime.setText(time_formatter.format(endDateAndTime.getTime()));
						
					}
				};
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, time_setter_Listener, endDateAndTime.get(Calendar.HOUR_OF_DAY), endDateAndTime.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Without connectivity, a toast is shown and nothing is validated or stored.
				if(Network.hasConnectivity()){
					if(validate()){
						
						// Stays visible until handleResponse hides it with its first call.
						showProgressDialog(true, R.string.please_wait, R.string.adding, false);
						
						TimeZone tzCurrent = TimeZone.getDefault();
						Calendar c = Calendar.getInstance(tzCurrent);
						// Gets the zone's total offset in ms (raw plus daylight saving) for the
						// current moment, using era 1 (AD) and the time of day in ms. It is worked
						// out for now, not for the chosen dates. For UTC+2 it is 7200000, giving
						// the text /Date(<millis>-7200000)/ below.
						int offset = tzCurrent.getOffset(1, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND));
						
						// The new item carries id 0, opType ADD, sessionId "0", price 0, an empty
						// speaker name and type PERSONAL, together with the three form texts and
						// both encoded dates.
						Agendas.Item new_agenda = new Agendas.Item(new Hashtable<String,Object>());
						new_agenda.set("description", agenda_description.getText().toString());
						
						new_agenda.set("endDate", "/Date("+endDateAndTime.getTimeInMillis()+"-"+offset+")/");
						new_agenda.set("id", 0);
						new_agenda.set("location", agenda_location.getText().toString());
						new_agenda.set("opType", "ADD");
						new_agenda.set("sessionId", "0");
						new_agenda.set("sessionPrice", 0);
						new_agenda.set("speakerName", "");
						new_agenda.set("startDate", "/Date("+startDateAndTime.getTimeInMillis()+"-"+offset+")/");
						new_agenda.set("title", agenda_title.getText().toString());
						new_agenda.set("type", "PERSONAL");
						
						boolean hasException = false;
						String msg = null;
						
						// agendaBody wraps a one-item AgendaList with HasException false and a
						// null Message; this is what gets stored when there is nothing usable to
						// merge with.
						ObjectArray oa = new ObjectArray();
						oa.add(new_agenda.getData());
						
						Agendas.Item agendaBody = new Agendas.Item(new Hashtable<String, Object>());
						agendaBody.set("AgendaList", oa);
						agendaBody.set("HasException", hasException);
						agendaBody.set("Message", msg);
						
						// Merge the new agenda into the locally stored list of added agendas
						if(U.isEmpty(events_manager.getAgendaFromPreferences(events_manager.getEventUID(), 1))){
							Util.d("ADD AGENDA SCREEN, ADDING NEW AGENDA INTO PREFERENCES");
							events_manager.storeAgendaInPreferences(events_manager.getEventUID(), agendaBody.toJson(), 1);
						} else {
							JsonModel json = new JsonModel(events_manager.getAgendaFromPreferences(events_manager.getEventUID(), 1));
							Util.d("ADD AGENDA SCREEN, NEWLY ADDED AGENDA  JSON FROM PREFERENCES : "+json.toJson());
							
							// If the stored JSON does not cast to Agendas or has no children, it
							// is overwritten with the one-item body, so any other stored content
							// is discarded.
							Agendas obj = Agendas.cast(json);
							
							if(obj != null && obj.getChildren().length > 0)
							{
								Agendas.Item[] storedAgendas = obj.getChildren();
								ObjectArray agendasToAdd = new ObjectArray();
								int totalData = storedAgendas.length;
								Util.d("ADD AGENDA SCREEN, ADDED AGENDAS INTO PREFERENCES : "+totalData);
								
								// The stored items are copied in their order and the new one goes
								// last; there is no check for duplicates, so pressing Done twice
								// stores the item twice.
								for (int i = 0; i < totalData; i++) {
									agendasToAdd.add(storedAgendas[i]);
								}
								
								agendasToAdd.add(new_agenda);
								
								Util.d("ADD AGENDA SCREEN, NEWLY ADDED AGENDAS SENDING TO SERVER : "+agendasToAdd.length());
								// The rebuilt map holds only AgendaList and HasException; unlike
								// agendaBody it has no Message key.
								Hashtable ht = new Hashtable();
								ht.put("AgendaList", agendasToAdd);
								ht.put("HasException", hasException);
								JsonModel modelObj = new JsonModel(ht);
								Util.d("ADD AGENDA SCREEN, NEW AGENDA JSON : "+modelObj.toJson());
								events_manager.storeAgendaInPreferences(events_manager.getEventUID(), modelObj.toJson(), 1);
							} else {
								Util.d("ADD AGENDA SCREEN, NO NEWLY ADDED AGENDA IN PREFERENCES.");
								events_manager.storeAgendaInPreferences(events_manager.getEventUID(), agendaBody.toJson(), 1);
							}
							
						}
						
						// Called only after the preferences write, so addNewAgenda can read the
						// merged list; this screen is passed as the receiver.
						events_manager.addNewAgenda(AddAgendaScreen.this);
					}
				} else {
					Toast.makeText(getApplicationContext(), "No network connectivity, please try later.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The checks run in order (title, location, description, then end versus start), and only the
	 * first failure shows an alert. End equal to start passes, because only a negative compare
	 * fails.
	 */
	public boolean validate(){
		boolean validated = true;
		String title = agenda_title.getText().toString();
		String location = agenda_location.getText().toString();
		String description = agenda_description.getText().toString();
		if(AndroidUtils.isEmpty(title)){
			showAlertDialog("Please Enter the Title.");
			validated = false;
		}
		else if(AndroidUtils.isEmpty(location)){
			showAlertDialog("Please Enter the Location.");
			validated = false;
		}else if(AndroidUtils.isEmpty(description)){
			showAlertDialog("Please Enter the Description.");
			validated = false;
		} else if(Long.valueOf(endDateAndTime.getTime().getTime()).compareTo(Long.valueOf(startDateAndTime.getTime().getTime()))<0){
			showAlertDialog("End Date is less than Start Date.");
			validated = false;
		}
		return validated;
	}
	
	/**
	 * Parses text in the "MM/dd/yyyy hh:mm:ss a" pattern, for example "03/10/2024 02:30:00 PM"; on
	 * a parse failure it logs and returns null.
	 */
	public Date parseDate(String date){
		Date parsed_date = null;
		try {
			parsed_date = formatter.parse(date);
		} catch (ParseException e) {
			Log.d("ADD AGENDA", "PROBLEM OCCURED WHILE PARSEING DATE");
		}
		return parsed_date;
	}
	
	@Override
	public void handleResponse(Object response) {

		// The dialog is hidden first, so every outcome, including an unmatched response type,
		// clears it.
		showProgressDialog(false, 0, 0, false);
				    		
		if(response == null) {
			Toast.makeText(getApplicationContext(), "Problem occured while performing operation.", Toast.LENGTH_SHORT).show();
		} else if(response instanceof String) {
			Toast.makeText(getApplicationContext(),response.toString(), Toast.LENGTH_SHORT).show();
			setResult(0);
			finish();
		} else if(response instanceof Response) {
			Toast.makeText(getApplicationContext(), "Problem occured while performing operation : "+((Response)response).getErrorText(), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Shows or hides the inline progress bar, which init sets to GONE.
	 */
	private void showProgressBar(boolean bshow) {
	    if (bshow) {
		progress_bar.setVisibility(View.VISIBLE);
	    } else {
		progress_bar.setVisibility(View.GONE);
	    }
	}
	
	private void closekeyboard() {
	    try {
	    	InputMethodManager mgr = null;
	    	// Uses the back button's window token to hide the soft keyboard; any exception is
	    	// logged and swallowed, so closing the screen goes ahead.
	    	mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	if(mgr != null)
	    	{
	    		mgr.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
	    	}
	    } catch (Exception ex) {
		Log.e("ERROR", " AddAgendaScreen : closekeyboard - Got exception - ");
		ex.printStackTrace();
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // Hides the keyboard before the default back handling, the same order as the on-screen
	    // Back button.
	    closekeyboard();
	    super.onBackPressed();
	}
}
