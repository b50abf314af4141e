/*
 * Displays one contact-tracking record fetched by activity id, and launches the add/edit screen
 * for that record or for a new follow-up. onCreate binds the views, reads the menu and navigation
 * actions from metaData, and, when an "activityId" extra is present, shows the spinner and calls
 * getContactDetails with this screen as the callback. handleResponse then shows an alert for a
 * String or renders a ContactTracking. Rendering turns codes into display text through
 * MyCardManager lookups, writes the record text into a WebView and inflates one tappable row per
 * follow-up. onActivityResult refetches after a reported save, or re-renders from the manager's
 * selected contact when AddEditContactTrackingScreen.editContactTrackRender is set.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.ContactTracking;
import com.zaldenex.framework11.util.ObjectArray;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class ContactTrackingDetailScreen extends ActivityScreen {

	private String activityId = null;
	private ContactTracking contactToBeDisplayed;
	private MyCardManager myCardManager = MyCardManager.getInstance();
	/**
	 * Intent action for follow-up row taps, read from the "FollowupDetailScreenRootVC" metaData
	 * entry.
	 */
	private String followupDetailAction;
	/**
	 * Stays 0 unless metaData supplies "menu-resId".
	 */
	private int menuResId;
	/**
	 * Parsing and then formatting with this same pattern rewrites a parsable date with zero-padded
	 * two-digit month and day.
	 */
	private DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
	
	/**
	 * Used for both the edit and the follow-up launches; onActivityResult does not tell them
	 * apart.
	 */
	public static final int EDITCONTACTTRACKINGREQUESTCODE = 1; // Request code if called to edit a contact tracking rec   
	
	private WebView contactTitleWebView;
	private TextView contactedTextView;
	private TextView callTypeTextView;
	private TextView topicTextView;
	private TextView subjectTextView;
	private TextView ownertTextView;
	
	private TextView followupTitleTextView;
	private LinearLayout followupContainer;
	private ProgressBar progressBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clears the shared flag so a value left from an earlier edit cannot trigger the re-render
		// branch in onActivityResult.
		AddEditContactTrackingScreen.editContactTrackRender = false;
			
		this.contactedTextView = (TextView) findViewById(R.id.contactedValue);
		this.subjectTextView = (TextView) findViewById(R.id.subjectValue);
		this.topicTextView = (TextView) findViewById(R.id.topicValue);
		this.ownertTextView = (TextView) findViewById(R.id.ownerValue);
		this.callTypeTextView = (TextView) findViewById(R.id.callTypeWithDate);
		contactTitleWebView = (WebView) findViewById(R.id.contactText);
		// Colour 0 makes the WebView transparent over the layout background.
		contactTitleWebView.setBackgroundColor(0);
		followupContainer = (LinearLayout) findViewById(R.id.followupContainer);
		
		followupTitleTextView = (TextView) findViewById(R.id.followupTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(this.metaData != null){
			if (this.metaData.containsKey("menu-resId")) {
				final Integer integerValue = (Integer)this.metaData.get("menu-resId");
				this.menuResId = integerValue.intValue();
			}
			
			if(this.metaData.containsKey("FollowupDetailScreenRootVC")){
				followupDetailAction = (String)this.metaData.get("FollowupDetailScreenRootVC");
			}
			
		}
		
		Intent receivedIntent = getIntent();
		if(receivedIntent != null){
			// activityId is set only for a non-empty extra; without one nothing is fetched and the
			// screen stays blank.
			if(!AndroidUtils.isEmpty(receivedIntent.getStringExtra("activityId"))){
				activityId = receivedIntent.getStringExtra("activityId");
			}
		}
		
		if(!AndroidUtils.isEmpty(activityId)){
			showProgress(true);
			// The first argument is false here and true on the refetch after a save; the result
			// arrives in handleResponse.
			this.myCardManager.getContactDetails(false,activityId, this);
		}
		
	}

	@Override
	public void init() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(menuResId, menu);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void handleResponse(final Object response) {
		// The spinner is hidden for either outcome: a String is shown as an error alert, a
		// ContactTracking is rendered.
		showProgress(false);
		if (response instanceof String) {
			// Skips the dialog once the activity is finishing, when it could no longer be shown.
			if(!isFinishing()){
				showAlertDialog((String)response);
			}
		}else if(response instanceof ContactTracking){
			contactToBeDisplayed = (ContactTracking)response;
			renderContactDetails();
		}
		
	}
	
	private void renderContactDetails(){
		
		if(null != contactToBeDisplayed){
			// Nothing is rendered when the record has no "contactDetail" table.
			Hashtable contactDetails = (Hashtable) contactToBeDisplayed.get("contactDetail");
			if(contactDetails != null){

				String callType = myCardManager.lookUpCallType((String) contactDetails.get("callTypeCode"));
				String contactDate = (String)contactDetails.get("activityDate");
				// The label starts as the call type text, and the date is added below only when
				// present, e.g. "Visit" plus a date gives "Visit - " followed by the reformatted
				// date, while an empty call type gives just the date.
				String callTypeWithDate = "" + callType;
				if(!AndroidUtils.isEmpty(contactDate)){
					try {
						contactDate = date_formatter.format(date_formatter.parse(contactDate));
					} catch (ParseException e) {
						// On a parse failure the raw date string is kept and still appended.
						Log.d("ContactTrackingDetailScreen renderContactDetails" , "Illegal Date Format");
					}
					if(!AndroidUtils.isEmpty(callType)){
						callTypeWithDate += " - " + contactDate;
					}
					else{
						callTypeWithDate += contactDate;
					}
				}
				
				String contactText = (String)contactDetails.get("activityText");
				String topic = myCardManager.lookUpTopic((String) contactDetails.get("topic"));
				
				// The subject lookup needs both the topic code and the subject code.
				String subject =  myCardManager.lookUpSubjectKeyForTopic((String)contactDetails.get("topic"),(String)contactDetails.get("subject"));
				
				String contacted = (String)contactDetails.get("personContacted");
				String owner = myCardManager.lookUpStaffList((String) contactDetails.get("staffUserId"));
				
				if (!AndroidUtils.isEmpty(callTypeWithDate)) {
					this.callTypeTextView.setText(callTypeWithDate.trim());
				}
				
				String html = null;
				if(!AndroidUtils.isEmpty(contactText)){
					// Linkify turns URLs, e-mail addresses and phone numbers into spans, which
					// Html.toHtml emits as anchors, so they are clickable in the WebView.
					final Spannable sp = new SpannableString(contactText.trim());
					Linkify.addLinks(sp, Linkify.ALL); 
					html = "<body>" + Html.toHtml(sp) + "</body>";
					contactTitleWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}else{
					// Loads an empty body so text from an earlier render is replaced.
					html = blankHtml();
					contactTitleWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
				
				// Empty values leave a view unchanged, which is why every re-render path calls
				// resetScreen first.
				if(!AndroidUtils.isEmpty(topic)){
					this.topicTextView.setText(topic);
				}
				if(!AndroidUtils.isEmpty(subject)){
					this.subjectTextView.setText(subject);
				}
				if(!AndroidUtils.isEmpty(contacted)){
					this.contactedTextView.setText(contacted);
				}
				if(!AndroidUtils.isEmpty(owner)){
					this.ownertTextView.setText(owner);
				}
				renderFollowups((ObjectArray)contactToBeDisplayed.get("followup"));
			}
		}
		
	}

	/**
	 * Appends rows without removing existing ones; resetScreen removes them before any re-render.
	 * A null or empty list hides the section.
	 */
	private void renderFollowups(ObjectArray followupList){
		if(followupList != null && followupList.length() > 0){
			followupContainer.setVisibility(View.VISIBLE);
			followupTitleTextView.setVisibility(View.VISIBLE);
			LayoutInflater layoutInflater = getLayoutInflater();
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 1 px bottom margin leaves a visible gap between rows.
			layoutParams.setMargins(0, 0, 0, 1);
			
			for (int followupIndex = 0; followupIndex < followupList.length(); followupIndex++) {
				Hashtable followupDetail = (Hashtable) followupList.get(followupIndex);
				String title = myCardManager.lookUpTopic((String)followupDetail.get("topic"));
				RelativeLayout followupWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.single_text_with_arrow_entry, null);
				// The tag holds the follow-up's own table, which the click handler passes to
				// setSelectedFollowup.
				followupWrapper.setTag(followupDetail);
				((TextView)followupWrapper.findViewById(R.id.entryTitle)).setText(title); 
				followupWrapper.setLayoutParams(layoutParams);
				ViewHighlightController.enableHighlightWithCompletedSquareBackgroundDrawable(followupWrapper);
				followupContainer.addView(followupWrapper);
				
				followupWrapper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setScreenTrackerConCat(" Add Follow up Record");
						myCardManager.setSelectedFollowup((Hashtable)v.getTag());
						// The detail screen is reached through the action read from metaData and
						// uses the shared request code.
						Intent followupDetailScreenIntent = new Intent(followupDetailAction);
						startActivityForResult(followupDetailScreenIntent, EDITCONTACTTRACKINGREQUESTCODE);
					}
				});	
			}
		}else{
			followupContainer.setVisibility(View.GONE);
			followupTitleTextView.setVisibility(View.GONE);
		}
	}
	
	private void showProgress(boolean show){
		if(show){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the spinner's space in the layout.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Both items open the same add/edit screen, chosen from metaData or the DubIntents
		// default, and differ only in the "AddEditScreenType" extra.
		switch (item.getItemId()) {
			case R.id.editTrackingItem:
				if (this.myCardManager != null) {
					final Intent navigationIntent = new Intent();
					String viewIntent = DubIntents.getDubIntent("AddEditContactTrackingRootVC");
					setScreenTrackerConCat(" Edit Contact Tracking");
					if (!this.metaData.isEmpty() && this.metaData.containsKey("AddEditContactTrackingRootVC")) {
						viewIntent = (String)this.metaData.get("AddEditContactTrackingRootVC");
					}
					navigationIntent.setAction(viewIntent);
					navigationIntent.putExtra("AddEditScreenType", "contacttrack");
					startActivityForResult(navigationIntent, EDITCONTACTTRACKINGREQUESTCODE);
				} 
			break;
			case R.id.addFollowupItem:
				if (this.myCardManager != null) {
					final Intent navigationIntent = new Intent();
					String viewIntent = DubIntents.getDubIntent("AddEditContactTrackingRootVC");
					setScreenTrackerConCat(" Add Follow up Record");
					if (!this.metaData.isEmpty() && this.metaData.containsKey("AddEditContactTrackingRootVC")) {
						viewIntent = (String)this.metaData.get("AddEditContactTrackingRootVC");
					}
					navigationIntent.setAction(viewIntent);
					navigationIntent.putExtra("AddEditScreenType", "followup");
					startActivityForResult(navigationIntent, EDITCONTACTTRACKINGREQUESTCODE);
				} 
			break;
			default:
			break;
		}
		// The superclass gets every selection, including the two handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(null != data){
			// A true "addeditsucessfully" extra clears the views and refetches the record, with
			// forced set to true.
			boolean editSucceeded = data.getBooleanExtra("addeditsucessfully", false);
			if (editSucceeded) {
				showProgress(true);
				resetScreen();
				this.myCardManager.getContactDetails(true,activityId, this);
			}
		} else if (AddEditContactTrackingScreen.editContactTrackRender) {
			// The flag is cleared first so this re-render happens once per edit.
			AddEditContactTrackingScreen.editContactTrackRender = false;
			resetScreen();
			contactToBeDisplayed = this.myCardManager.getSelectedTrackedContact();
			renderContactDetails();
		}
	}
	
	/**
	 * Empties every field, the WebView and the follow-up rows so a following render starts from a
	 * clean layout.
	 */
	private void resetScreen(){
		this.contactedTextView.setText("");
		this.subjectTextView.setText("");
		this.topicTextView.setText("");
		this.ownertTextView.setText("");
		this.callTypeTextView.setText("");
		String html = blankHtml();
		contactTitleWebView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);
		followupContainer.removeAllViews();
		followupContainer.setVisibility(View.GONE);
		followupTitleTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Runs an empty span through the same Linkify and toHtml path as real text, giving a body with
	 * no content.
	 */
	private String blankHtml(){
		final Spannable sp = new SpannableString("");
		Linkify.addLinks(sp, Linkify.ALL); 
		return "<body>" + Html.toHtml(sp) + "</body>";
	}
	
	@Override
	protected void onDestroy() {
		// Clears the manager's selected contact, which onActivityResult reads for re-rendering.
		this.myCardManager.resetSelectedTrackedContact();
		super.onDestroy();
	}

}
