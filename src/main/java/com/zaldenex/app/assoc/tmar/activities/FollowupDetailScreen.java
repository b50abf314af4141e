/*
 * Shows the follow-up currently selected in the shared MyCardManager singleton and refreshes it
 * after an edit. onCreate binds the views and renders at once, and each render records the
 * follow-up's own activity id and its parent's id in fields. The edit button opens the add/edit
 * screen under EDITFOLLOWUPREQUESTCODE. When the result is flagged as successful, onActivityResult
 * asks the manager to fetch contact details again by the parent id. handleResponse then picks the
 * follow-up whose id matches the stored one out of a ContactTracking reply and renders again.
 * onDestroy clears the shared selection.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.framework11.model.ContactTracking;
import com.zaldenex.framework11.util.ObjectArray;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class FollowupDetailScreen extends ActivityScreen {
	
	private WebView contactTitleWebView =null;
	private TextView callTypeTextView= null;
	private TextView topicTextView= null;
	private TextView subjectTextView= null; 
	private TextView contactedTextView= null;
	private TextView ownertTextView= null;
	
	MyCardManager myCardManager = MyCardManager.getInstance();
	
	/**
	 * Both ids are filled by renderFollowupDetail. parentActivityId keys the refetch after an
	 * edit, and followupactivityId picks this follow-up back out of the fetched list, so both stay
	 * empty if nothing was selected on entry.
	 */
	private String parentActivityId = "";
	private String followupactivityId = "";
	
	/**
	 * One pattern both parses and re-formats activity dates, which normalises them: one-digit
	 * months and days come back zero-padded, and text after the year is dropped because
	 * parse(String) need not consume the whole string.
	 */
	private DateFormat  date_formatter = new SimpleDateFormat("MM/dd/yyyy");
	public static final int EDITFOLLOWUPREQUESTCODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contactedTextView = (TextView)findViewById(R.id.contactedValue);
		subjectTextView = (TextView)findViewById(R.id.subjectValue);
		topicTextView = (TextView)findViewById(R.id.topicValue);
		ownertTextView = (TextView)findViewById(R.id.ownerValue);
		callTypeTextView = (TextView)findViewById(R.id.callTypeWithDate);
		contactTitleWebView = (WebView)findViewById(R.id.contactText);
		// A fully transparent colour (alpha 0) lets the layout background show behind the web
		// content.
		contactTitleWebView.setBackgroundColor(0x00000000);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Add/Edit Contact Tracking
				Intent navigationIntent = new Intent();
				// The action defaults to the app's mapped intent for this key, and a screen
				// metadata entry with the same key replaces it.
				String viewIntent = DubIntents.getDubIntent("AddEditContactTrackingRootVC");
				if (!metaData.isEmpty() && metaData.containsKey("AddEditContactTrackingRootVC")) {
					viewIntent = (String)metaData.get("AddEditContactTrackingRootVC");
				}
				navigationIntent.setAction(viewIntent);
				// The extra tells the shared add/edit screen to work on a follow-up, and the
				// request code routes its result to onActivityResult.
				navigationIntent.putExtra("AddEditScreenType", "followup");
				startActivityForResult(navigationIntent, EDITFOLLOWUPREQUESTCODE);
				
			}
			
		});
		renderFollowupDetail();
	}
	
	@Override
	public void init() {
	}

	@Override
	public void handleResponse(Object response) {
		
		if (response instanceof String) {
			
			// A String reply changes nothing on screen: it returns here when the activity is
			// finishing and otherwise falls through without rendering.
			if (isFinishing()) 
					return;
			
		} else if (response instanceof ContactTracking) {
			ContactTracking ct = (ContactTracking) response;	
		
			//Contact details successfully fetched, so pick the matching followup
			ObjectArray followupList= (ObjectArray)ct.get("followup");
			
			// Every entry is checked, so if several share the id the last one wins; if none
			// matches, the earlier selection stays in the manager and is shown again unchanged.
			for(int i=0;i<followupList.length();i++){
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> followupDetail = (Hashtable<String, Object>)followupList.get(i);
				
				String tempfollowupactivityId = (String)followupDetail.get("activityId");
				
				
				//After the add/or edit, the controller will fetch all the records and get ContactDetails function 
				//save all the followups in myCardManager, we need to check for the followup activity id and set it in
				//myCardManager to render the follow up page
				
				if(tempfollowupactivityId.equals(followupactivityId)){
					myCardManager.setSelectedFollowup(followupDetail);
					
				}
				
			}
			renderFollowupDetail();
		}
	
	}
	
	private void renderFollowupDetail(){
		
		
		// Nothing is drawn when the manager has no selected follow-up, leaving the views as
		// inflated.
		Hashtable<String, Object> followupDetail = myCardManager.getSelectedFollowup();
		
		if(followupDetail!= null){
			String callType = myCardManager.lookUpCallType((String)followupDetail.get("callTypeCode"));
			String contactDate = (String) followupDetail.get("activityDate");
			
			
			String callTypeWithDate = ""+callType;
			
			if(!AndroidUtils.isEmpty(contactDate)) {
				
				//Format the date
				try{
				   // On a parse failure the raw string is kept and still shown.
				   contactDate =date_formatter.format( date_formatter.parse(contactDate));
				}catch(ParseException e){
					Log.d("ContactTrackingDetailScreen renderContactDetails","Illegal Date Format");
				}
				// The " - " separator is added only when there is call-type text, so a blank call
				// type leaves just the date.
				if(!AndroidUtils.isEmpty(callType)){
					callTypeWithDate += " - "+contactDate;
				}else{
					callTypeWithDate +=contactDate;
				}
			}
			
			String contactText = (String)followupDetail.get("activityText");
			parentActivityId = (String)followupDetail.get("parentActivityId");
			
			followupactivityId= (String)followupDetail.get("activityId");
			
			String topic = myCardManager.lookUpTopic((String)followupDetail.get("topic"));
			String subject = myCardManager.lookUpSubjectKeyForTopic((String)followupDetail.get("topic"), (String)followupDetail.get("subject"));
			String contacted = (String) followupDetail.get("personContacted");
			String owner = myCardManager.lookUpStaffList((String) followupDetail.get("staffUserId"));
			
			// Each field falls back to an empty string, so values from an earlier render are
			// overwritten when a refreshed follow-up lacks them.
			if(!AndroidUtils.isEmpty(callTypeWithDate)) {
				callTypeTextView.setText(callTypeWithDate);
			}else{
				callTypeTextView.setText("");
			}
			// Linkify.ALL marks web addresses, emails, phone numbers and map addresses as links
			// before Html.toHtml turns the trimmed span into HTML, so they stay clickable inside
			// the WebView.
			if(!AndroidUtils.isEmpty(contactText)) {
				
				Spannable sp;
				sp = new SpannableString(contactText.trim());
				Linkify.addLinks(sp, Linkify.ALL);
				
				String  s = "";
				s="<body>"+Html.toHtml(sp)+"</body>";
				
				contactTitleWebView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
			}else{
				String  s = blankHtml();
				contactTitleWebView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
			}
			
			if(!AndroidUtils.isEmpty(topic)) {
				topicTextView.setText(topic);
			}
			else{
				topicTextView.setText("");
				}
			if(!AndroidUtils.isEmpty(subject)){
				subjectTextView.setText(subject);
			}
			else{
				subjectTextView.setText("");
				
				}
			if(!AndroidUtils.isEmpty(contacted)) {
				contactedTextView.setText(contacted);
			}
			else{
				contactedTextView.setText("");
				
			}
			if(!AndroidUtils.isEmpty(owner)) {
				ownertTextView.setText(owner);
			}
			else{
				ownertTextView.setText("");
				
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No refetch happens unless the returned intent carries addeditsucessfully=true; the
		// request code is not checked.
		if(data != null){
			boolean bool = data.getBooleanExtra("addeditsucessfully",false);
			if(bool ==true){
		// Refetches by the parent id recorded during the last render, passing this screen as the
		// receiver.
		myCardManager.getContactDetails(true, parentActivityId, this);
			}
		}
	}
	
	private String blankHtml(){
		// If the contactText is blank pass a blank html to 
		// avoid white space
		
		Spannable sp;
		sp = new SpannableString("");
		String s = "";
		Linkify.addLinks(sp, Linkify.ALL);
		
		s="<body>"+Html.toHtml(sp)+"</body>";
		return s;
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the singleton's selection stops a later screen from rendering this follow-up.
		myCardManager.setSelectedFollowup(null);
		super.onDestroy();
		
	}
}
