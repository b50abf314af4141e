/*
 * Lets the user add or edit a contact-tracking entry or a follow-up, then submits it through the
 * shared MyCardManager. onCreate reads the "AddEditScreenType" extra and either prefills fields
 * and labels from the manager's selected record or sets defaults for a new one. Topic, subject,
 * assignee and call type are picked on a lookup screen started for a result; onActivityResult
 * stores the chosen id in a field and shows its description in a label. The done handler checks
 * the labels, builds a JsonModel from the id fields, the record fields and the profile, and hands
 * it to the manager; handleResponse then restores the UI or finishes. Static selections on the
 * list item classes are set here and cleared in onDestroy.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.tmar.model.AssignToListDataItem;
import com.zaldenex.app.assoc.tmar.model.CallTypeListDataItem;
import com.zaldenex.app.assoc.tmar.model.LookupSubjectListDataItem;
import com.zaldenex.app.assoc.tmar.model.TopicListDataItem;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class AddEditContactTrackingScreen extends ActivityScreen{
	
	private TextView selectTopicLabel;
	private TextView selectSubjectLabel;
	private TextView assignToLabel;
	private TextView selectCallTypeLabel;
	private ProgressBar myProgressBar;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * lookup returned.
	 */
	private static final int TOPICREQUESTCODE = 1; 
	private static final int SUBJECTREQESTCODE = 2; 
	private static final int ASSIGNTOREQESTCODE = 3; 
	private static final int CALLTYPEREQUESTCODE=4;

	/**
	 * Description length right after prefill; the threshold listener enables done only when the
	 * current length differs from it.
	 */
	private int orgDescTextLen;
	
	/**
	 * Sent as the "lookuptype" extra so the one lookup screen knows which list to show.
	 */
	static final String topicList = "TOPICLIST";
	static final String subjectList = "SUBJECTLIST";
	static final String assignToList = "ASSIGNTOLIST";
	static final String callTypeList = "CALLTYPELIST";
	
	private RelativeLayout selectTopic = null;
	private RelativeLayout selectSubject = null;
	private RelativeLayout assignTo = null;
	private RelativeLayout selectCallType = null;
	private Button doneButton = null;
	private TextView titleView = null;
	
	/**
	 * Ids of the current choices; these are what get submitted, while the labels hold the matching
	 * display text.
	 */
	private String selectedStaffId;
	private String selectedTopicId;
	private String selectedSubjectId;
	private String selectedCallTypeId;
	
	private MyCardManager mycard_manager = null; 
	private Profile.Item profile;
	
	/**
	 * Set to true in handleResponse after a successful save; this class never resets it.
	 */
	static boolean editContactTrackRender=false;

	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final int alertDialog = 1;

	/**
	 * Set before each showDialog call so onPrepareDialog can copy it into the reused dialog.
	 */
	private String alertMessage = "";
	/**
	 * Record fields carried unchanged from the loaded record, or set to add-mode defaults, and
	 * sent back on submit.
	 */
	private String parentActivityId = "";
	private String  activityId = "";
	private String  activityDate = "";
	private String  resolvedDate = "";
	private String  personContacted = "";
	private String privateFlag = "";
	private String resolvedFlag = "";
	
	/**
	 * Parses the stored activityDate string back into a Date at submit time, using a 12-hour clock
	 * with an AM/PM marker.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myProgressBar = (ProgressBar) this.findViewById(R.id.progressbar_default);
		// Hidden until a submit starts; it is shown in place of the done button while the request
		// runs.
		myProgressBar.setVisibility(View.GONE);
		mycard_manager = MyCardManager.getInstance();
		// Supplies the customer and organization ids put into the submit payload.
		profile = ProfileScreen.getContactProfile();
		titleView = (TextView) findViewById(R.id.title);
		selectTopicLabel = (TextView)findViewById(R.id.selectTopicLabel);
		selectSubjectLabel = (TextView)findViewById(R.id.selectSubjectLabel);
		assignToLabel = (TextView)findViewById(R.id.assignToLabel);
		selectCallTypeLabel = (TextView)findViewById(R.id.selectCallTypeLabel);
		doneButton = (Button)findViewById(R.id.done);
		selectSubject = (RelativeLayout)findViewById(R.id.selectSubject);
		ViewHighlightController.enableHighlight(selectSubject);
		selectTopic = (RelativeLayout)findViewById(R.id.selectTopic);
		ViewHighlightController.enableHighlight(selectTopic);
		selectTopic.requestFocus();
		assignTo = (RelativeLayout)findViewById(R.id.assignTo);
		ViewHighlightController.enableHighlight(assignTo);
		selectCallType = (RelativeLayout)findViewById(R.id.selectCallType);
		ViewHighlightController.enableHighlight(selectCallType);
		final ThresholdEditText description = (ThresholdEditText) findViewById(R.id.description);
		// Example: a prefilled description of 20 characters plus one typed character gives 21,
		// which differs from 20, so done is enabled. A change that keeps the length the same does
		// not enable it here; onKeyUp covers key presses.
		description.setOnThresholdTextChanged(new ThresholdTextChanged(){
			@Override
			public void onThersholdTextChanged(Editable text) {
				String decText = description.getText().toString();
				int descTextLen = decText.length();
				if( descTextLen != orgDescTextLen   ){
					if( !doneButton.isEnabled() ){
						doneButton.setEnabled(true);
					}
				}	
			}			
		});	
		// "contacttrack" and "followup" select the record type; in each, whether the manager holds
		// a selected record decides edit or add.
		final String addEditScreenType = getIntent().getStringExtra("AddEditScreenType");
		
		if( addEditScreenType.equals("contacttrack")){
			//Edit Contact Tracking screen
			if(mycard_manager.getSelectedTrackedContact() != null){
				titleView.setText("Edit Contact Track");	
				// Tracked-contact fields sit in a nested Hashtable under "contactDetail".
				Hashtable contactDetails = (Hashtable)mycard_manager.getSelectedTrackedContact().get("contactDetail");
				selectedTopicId = (String)contactDetails.get("topic");
				selectedSubjectId = (String)contactDetails.get("subject");
				selectedCallTypeId = (String)contactDetails.get("callTypeCode");
				selectedStaffId = (String)contactDetails.get("staffUserId");
				// The stored ids are turned into display text for the labels; the ids stay in the
				// fields for submit.
				String topic = mycard_manager.lookUpTopic(selectedTopicId);
				String subject = mycard_manager.lookUpSubjectKeyForTopic(selectedTopicId, selectedSubjectId);
				String callTypeCode = mycard_manager.lookUpCallType(selectedCallTypeId);
				String staffUserId = mycard_manager.lookUpStaffList((String)contactDetails.get("staffUserId"));
				String descriptionString = (String)contactDetails.get("activityText");
				activityId = (String)contactDetails.get("activityId");
				parentActivityId = (String)contactDetails.get("parentActivityId");
				activityDate = (String)contactDetails.get("activityDate");
				resolvedDate  = (String)contactDetails.get("resolvedDate");
				personContacted  = (String)contactDetails.get("personContacted");
				privateFlag = (String)contactDetails.get("privateFlag");
				resolvedFlag = (String)contactDetails.get("resolvedFlag");
				selectTopicLabel.setText(topic);
				// Publishes the current choices to the list item classes; onDestroy sets them back
				// to null.
				TopicListDataItem.selectedTopic=topic;
				AssignToListDataItem.selectedAssignTo=staffUserId;
				CallTypeListDataItem.selectedCallType=callTypeCode;
				
				// Three cases for the subject row. If the topic has a non-empty subject list, the
				// subjects are loaded and the label is shown when the text was found, or else the
				// id is cleared. Otherwise, a known subject text is still shown. With neither, the
				// id is cleared and the row is hidden.
				Vector<Object> tempSubject = mycard_manager.getEditSectionSubjectForTopic((String)contactDetails.get("topic"));
				if((tempSubject!=null) && (tempSubject.size() > 0) ) {
					// The returned value is not used here.
					mycard_manager.getSubjectForTopic((String)contactDetails.get("topic"));
					if(!AndroidUtils.isEmpty((String)subject)){
					selectSubjectLabel.setText(subject);
					LookupSubjectListDataItem.selectedSubject=subject;	
					}else
						selectedSubjectId = "";
					
				}else if(!AndroidUtils.isEmpty((String)subject)){
					selectSubjectLabel.setText(subject);
					mycard_manager.getSubjectForTopic((String)contactDetails.get("topic"));
					LookupSubjectListDataItem.selectedSubject=subject;	
				}
				else{
					selectedSubjectId = "";
					selectSubject.setVisibility(View.GONE);
				}
					
				assignToLabel.setText(staffUserId);
				selectCallTypeLabel.setText(callTypeCode);
				description.setText(descriptionString);	
				
			}
			else{
				// Add mode: ids of "0", flags "N" and empty dates, so submit fills both dates with
				// the current time.
				titleView.setText("Add Contact Track");
				parentActivityId = "0";
				activityId = "0";
				activityDate = "";
				resolvedDate  = "";
				personContacted = "";
				privateFlag = "N";
				resolvedFlag = "N";
			}
		}else if( addEditScreenType.equals("followup") ){
			// Same prefill as the contact-track edit branch, but the record comes straight from
			// getSelectedFollowup.
			Hashtable followupDetail = mycard_manager.getSelectedFollowup();
			if(followupDetail != null){
				titleView.setText("Edit Follow-up");
				selectedTopicId = (String)followupDetail.get("topic");
				selectedSubjectId = (String)followupDetail.get("subject");
				selectedCallTypeId = (String)followupDetail.get("callTypeCode");
				selectedStaffId = (String)followupDetail.get("staffUserId");
				String topic = mycard_manager.lookUpTopic(selectedTopicId);
				String subject = mycard_manager.lookUpSubjectKeyForTopic(selectedTopicId, selectedSubjectId);
				String callTypeCode = mycard_manager.lookUpCallType(selectedCallTypeId);
				String staffUserId = mycard_manager.lookUpStaffList((String)followupDetail.get("staffUserId"));
				String descriptionString = (String)followupDetail.get("activityText");
				activityId = (String)followupDetail.get("activityId");
				parentActivityId = (String)followupDetail.get("parentActivityId");
				activityDate = (String)followupDetail.get("activityDate");
				resolvedDate  = (String)followupDetail.get("resolvedDate");
				personContacted  = (String)followupDetail.get("personContacted");
				privateFlag = (String)followupDetail.get("privateFlag");
				resolvedFlag = (String)followupDetail.get("resolvedFlag");
				selectTopicLabel.setText(topic);
				TopicListDataItem.selectedTopic=topic;
				AssignToListDataItem.selectedAssignTo=staffUserId;
				CallTypeListDataItem.selectedCallType=callTypeCode;
				
				Vector<Object> tempSubject = mycard_manager.getEditSectionSubjectForTopic((String)followupDetail.get("topic"));
				if((tempSubject!=null) && (tempSubject.size() > 0) ) {
					mycard_manager.getSubjectForTopic((String)followupDetail.get("topic"));
					
					
					if(!AndroidUtils.isEmpty((String)subject)){
					selectSubjectLabel.setText(subject);
					LookupSubjectListDataItem.selectedSubject=subject;	
					}else
						selectedSubjectId = "";
					
				}else if(!AndroidUtils.isEmpty((String)subject)){
					selectSubjectLabel.setText(subject);
					mycard_manager.getSubjectForTopic((String)followupDetail.get("topic"));
					LookupSubjectListDataItem.selectedSubject=subject;	
				}
				else{
					selectedSubjectId = "";
					selectSubject.setVisibility(View.GONE);
				}
				
				
				assignToLabel.setText(staffUserId);
				selectCallTypeLabel.setText(callTypeCode);
				description.setText(descriptionString);
			}
			else{
				titleView.setText("Add Follow-up");
				// A new follow-up takes its parentActivityId from the selected tracked contact, so
				// this path needs that contact to be set.
				parentActivityId = (String)((Hashtable)mycard_manager.getSelectedTrackedContact().get("contactDetail")).get("parentActivityId");
				activityId = "0";
				activityDate = "";
				resolvedDate  = "";
				personContacted = "";
				privateFlag = "N";
				resolvedFlag = "N";
			}
			
		}
		
		// Taken after every prefill, so the baseline includes any loaded description.
		String orgDecText = description.getText().toString();
		orgDescTextLen = orgDecText.length();
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {                                    
                finish();
                
            }	 
        });
		// Disabled after all prefill, so setText calls above that fire the listener leave done
		// off; only later edits or lookup choices enable it.
		doneButton.setEnabled(false);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation reads the displayed labels, while the payload uses the id fields.
				String selectedcalltype = selectCallTypeLabel.getText().toString();
				String selectedassigntostaffId = assignToLabel.getText().toString();
				// The result of lookUpSubject is discarded here.
				if(selectSubjectLabel != null){
					if(!AndroidUtils.isEmpty(selectSubjectLabel.getText().toString()))
					mycard_manager.lookUpSubject(selectSubjectLabel.getText().toString());
				}
				// Checks run in order (topic, staff, call type, description); the first empty one
				// shows the alert and nothing is sent.
				if(AndroidUtils.isEmpty(selectTopicLabel.getText().toString())){
					alertMessage = "Topic is empty";
					showDialog(alertDialog);
				}else if(AndroidUtils.isEmpty(selectedassigntostaffId)){
					alertMessage = "Staff field is missing";
					showDialog(alertDialog);
				}else if(AndroidUtils.isEmpty(selectedcalltype)){
					alertMessage = "Call Type field is missing";
					showDialog(alertDialog);
				}else if(AndroidUtils.isEmpty(description.getText().toString())){
					alertMessage = "Activity description field is missing";
					showDialog(alertDialog);
				}
				else{
					// Hiding done stops a second submit while the request runs; handleResponse
					// shows it again on an error.
					doneButton.setVisibility(View.GONE);
	      			myProgressBar.setVisibility(View.VISIBLE);
					Hashtable<String, Object> hs = new Hashtable<String, Object>();
		
					hs.put("activityId", activityId);
					hs.put("activityText", description.getText().toString());
					hs.put("masterCustomerId",profile.getMasterCustomerId());
		
					hs.put("subCustomerId", profile.getSubCustomerId());
					hs.put("callTypeCode",selectedCallTypeId );
					hs.put("keyCode", "");
		
					hs.put("listCode", "");
					hs.put("marketCode", "");
					hs.put("orgId",profile.getOrganizationId());
					hs.put("orgUnitId", profile.getOrganizationUnitId());
					hs.put("parentActivityId",parentActivityId );
					hs.put("personContacted", personContacted);
					hs.put("privateFlag", privateFlag );
					hs.put("resolvedFlag",resolvedFlag );

					// resolvedDate goes into the map only when present; an empty one is set to the
					// current time below.
					if(!AndroidUtils.isEmpty(resolvedDate))
						hs.put("resolvedDate", resolvedDate);
		
					hs.put("staffUserId", selectedStaffId);
		
					hs.put("subject", selectedSubjectId);
					hs.put("topic", selectedTopicId);
		
					
					JsonModel js = new JsonModel(hs);
		
					Date d = new Date();
					// An empty activityDate (add mode) becomes now. Otherwise it is parsed with
					// dateFormat, and if parsing throws, no activityDate is set on the model.
					if(AndroidUtils.isEmpty(activityDate)){
						js.set("activityDate", d);
					} else {
						try {
							DateFormat df = dateFormat;
							Date date = df.parse(activityDate);
							js.set("activityDate", date);
						} catch (Exception pe){

						}
					}
					// Both defaults share the same Date d, so a new record gets identical activity
					// and resolved times.
					if(AndroidUtils.isEmpty(resolvedDate))
						js.set("resolvedDate", d );
		
					// This screen is passed along with the model.
					mycard_manager.getAddEditContactTracking(true, js, AddEditContactTrackingScreen.this);
				}				
			}
		});
		
		
		// Every lookup row starts the same lookup action; a "ContactLookupRootVC" entry in
		// metaData overrides the default from DubIntents. Only the title, the lookuptype extra and
		// the request code differ.
		selectTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent navigationIntent = new Intent();
				String viewIntent=DubIntents.getDubIntent("ContactLookupRootVC");
				if(!metaData.isEmpty()) {
					if(metaData.containsKey("ContactLookupRootVC")) {
						viewIntent =(String)metaData.get("ContactLookupRootVC");
					}
				}
				navigationIntent.putExtra("title", "Select Topic");
				navigationIntent.putExtra("lookuptype", topicList);
				navigationIntent.setAction(viewIntent);
				startActivityForResult(navigationIntent,TOPICREQUESTCODE);
				
			}
		});
		// The subject row is clickable only when a topic label is already showing.
		if(selectTopicLabel.getText().equals("")){
			selectSubject.setEnabled(false);
		}else{
			selectSubject.setEnabled(true);
		}
		selectSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent navigationIntent = new Intent();
				String viewIntent=DubIntents.getDubIntent("ContactLookupRootVC");
				if(!metaData.isEmpty()) {
					if(metaData.containsKey("ContactLookupRootVC")) {
						viewIntent =(String)metaData.get("ContactLookupRootVC");
					}
				}
				navigationIntent.putExtra("title", "Select Subject");
				navigationIntent.putExtra("lookuptype", subjectList);
				navigationIntent.setAction(viewIntent);
				startActivityForResult(navigationIntent,SUBJECTREQESTCODE);
			}
		});  
		assignTo.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent navigationIntent = new Intent();
				String viewIntent=DubIntents.getDubIntent("ContactLookupRootVC");
				if(!metaData.isEmpty()) {
					if(metaData.containsKey("ContactLookupRootVC")) {
						viewIntent =(String)metaData.get("ContactLookupRootVC");
					}
				}
				navigationIntent.putExtra("title", "Select Assignee");
				navigationIntent.putExtra("lookuptype", assignToList);
				navigationIntent.setAction(viewIntent);
				startActivityForResult(navigationIntent,ASSIGNTOREQESTCODE);
				
			}
		});
		selectCallType.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent navigationIntent = new Intent();
				String viewIntent=DubIntents.getDubIntent("ContactLookupRootVC");
				if(!metaData.isEmpty()) {
					if(metaData.containsKey("ContactLookupRootVC")) {
						viewIntent =(String)metaData.get("ContactLookupRootVC");
					}
				}
				navigationIntent.putExtra("title", "Select Call Type");
				navigationIntent.putExtra("lookuptype", callTypeList);
				navigationIntent.setAction(viewIntent);
				startActivityForResult(navigationIntent,CALLTYPEREQUESTCODE);
				
			}
		});
	}


	@Override
	public void init() {

	}

	/**
	 * A Response with no error flag, no error text and no payload only hides the progress bar. Any
	 * other Response also shows done again so the user can retry. A JsonModel counts as a
	 * successful save: the static flag is set and the screen finishes with "addeditsucessfully"
	 * set to true.
	 */
	public void handleResponse(Object resp) {
		if (resp instanceof Response) {
			Response response = (Response) resp;
			if (!response.isError() && response.getErrorText() == null && response.getPayload()== null) {
				myProgressBar.setVisibility(View.GONE);
			} else {
				myProgressBar.setVisibility(View.GONE);
				doneButton.setVisibility(View.VISIBLE);
			}
		} else if (resp instanceof JsonModel) {
			myProgressBar.setVisibility(View.GONE);
			editContactTrackRender=true;
			Intent i = new Intent();
			i.putExtra("addeditsucessfully", true);
			// The result code is RESULT_CANCELED, so the caller tells a save apart by the extra.
			setResult(RESULT_CANCELED, i);
			finish();
		}
	}
	/**
	 * Null data, for example when the lookup was left without a choice, leaves every field and
	 * label unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  
		  
		  if(requestCode == TOPICREQUESTCODE){
			  if(data != null){		         
		        	selectedTopicId = data.getStringExtra("selectedcalltopic");
		        	String selectedtopicdescr = mycard_manager.lookUpTopic(selectedTopicId);
		        	selectTopicLabel.setText(selectedtopicdescr);
		        	
		        	// Done is enabled only when the chosen topic id maps to a non-empty
		        	// description.
		        	if(!AndroidUtils.isEmpty((String)selectedtopicdescr)){
		        		doneButton.setEnabled(true);
		        	}
		        	// "topicsubject" true means the topic has subjects: the row is shown and any
		        	// earlier subject is reset, because it belonged to the old topic. False hides
		        	// the row and clears the subject id.
		        	boolean topicsubject=data.getBooleanExtra("topicsubject", false);
		        	if(topicsubject){
		        		
		        		selectSubject.setVisibility(View.VISIBLE);
		        		selectSubject.setEnabled(true);
		        		selectTopicLabel.setText(selectedtopicdescr);
		        		LookupSubjectListDataItem.selectedSubject="";
		        		selectedSubjectId="";
		        		selectSubjectLabel.setText("");
		        	}else {
		        		selectedSubjectId = "";
		        		 selectSubject.setVisibility(View.GONE);
		        	}
			  }
		  }else if(requestCode == SUBJECTREQESTCODE){
			  if(data != null){
				  // The subject id is read from the "callSubject" extra and shown through
				  // lookUpSubject.
				  selectedSubjectId = data.getStringExtra("callSubject");
				  String selectedsubjectdescr = mycard_manager.lookUpSubject(selectedSubjectId);
				  selectSubjectLabel.setText(selectedsubjectdescr);
				  doneButton.setEnabled(true);
			 }
		 }else if(requestCode == ASSIGNTOREQESTCODE){
			 if(data != null){
				 // Assignee and call type follow the same pattern: store the id, then show its
				 // description.
				 selectedStaffId = data.getStringExtra("selectedassigntostaffId");
				 String selectedassigntostaffName = mycard_manager.lookUpStaffList(selectedStaffId);
				 assignToLabel.setText(selectedassigntostaffName);
				 doneButton.setEnabled(true);
			 }				
		 }else if(requestCode == CALLTYPEREQUESTCODE){
			 if(data != null){
				 selectedCallTypeId = data.getStringExtra("selectedcalltype");
				 String selectedCallTypedescr = mycard_manager.lookUpCallType(selectedCallTypeId);
				 selectCallTypeLabel.setText(selectedCallTypedescr);
				 doneButton.setEnabled(true);
			 }
		 }
	}
	
	/**
	 * Built once by the activity dialog mechanism with an empty message; onPrepareDialog fills in
	 * the text each time it is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog toBeReturned = null;
		if (alertDialog == id) {
			toBeReturned = showScreenAlertDialog("");
		}
		return toBeReturned;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		if (alertDialog == id) {
			// Copies alertMessage in before every showing, so a reused dialog shows the latest
			// message.
			TextView messageteTextView = (TextView) dialog.findViewById(R.id.message);
			messageteTextView.setText(alertMessage);
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * The OK button only cancels the dialog; the screen stays open for corrections.
	 */
	private Dialog showScreenAlertDialog(String message) {
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);		
		final Dialog alert = builder.create();
		Button buttonok = (Button) alert.findViewById(R.id.buttonok);
		buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.cancel();
			}
		});
		return alert;
	}
	
	/**
	 * Clears the static selections so the next opening of a lookup list does not show this
	 * screen's choices.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TopicListDataItem.selectedTopic=null;

		AssignToListDataItem.selectedAssignTo=null;

		CallTypeListDataItem.selectedCallType=null;

		LookupSubjectListDataItem.selectedSubject=null;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 
		 // Any letter or digit key release enables done, including edits that keep the description
		 // length the same.
		 if( (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) ){
			 doneButton.setEnabled(true);
		 }
		 return super.onKeyUp(keyCode, event);
	}

}
