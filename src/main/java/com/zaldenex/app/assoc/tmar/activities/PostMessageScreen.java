/*
 * Composes and sends a discussion message, either as a new post to a group or as a reply. onCreate
 * reads the subject, recipient and message key from the intent. A missing messageKey makes this a
 * new post with a group-picker arrow; otherwise it is a reply whose subject is editable or fixed.
 * It then opens a progress dialog and requests the group list. The picker's result updates the
 * recipient through onActivityResult. sendMessage validates the input, builds a Messages.Item and
 * sends it through DiscussionManager, whose listener posts the outcome handling through mHandler;
 * both success and a closed error dialog end the screen with RESULT_FIRST_USER.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DiscussionManager;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.model.Response;

import java.util.Vector;

public class PostMessageScreen extends ActivityScreen{
	private TextView groupName = null;
	private TextView subjectGroup=null;
	private RelativeLayout groupContainer = null;
	private EditText bodyEditText = null;
	private EditText subjectEditText = null;
	private String recipientName = null;
	private String recipientKey = null;
	private String messageKey = null;
	/**
	 * Defaults to true when the extra is missing. False hides the group row and makes a reply go
	 * to the sender.
	 */
	private boolean isRecipientGroup = true;
	private boolean subjectEditTextEnable=true;
	private String subject=null;
	private int dialogTitleId=0;
	private int dialoMessageId=0;
	private int postMessageDialogResourceId=0;
	/**
	 * Created along with the activity, so it is bound to the looper of the thread that constructs
	 * the activity, which for Android activities is the main thread.
	 */
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bodyEditText = (EditText) this.findViewById(R.id.body);
		subjectEditText = (EditText) this.findViewById(R.id.subject);
		groupContainer = (RelativeLayout) this.findViewById(R.id.groupContainer);
		subjectGroup=(TextView) this.findViewById(R.id.subjectGroup);
		groupName = (TextView) this.findViewById(R.id.groupName);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage();				
			}
		});

		Intent messageData = getIntent();
		if(messageData !=null) {
			subject =  messageData.getStringExtra("subject");
			// Adds a "RE:" prefix unless one is already there in any letter case: "Budget" becomes
			// "RE:Budget", while "re: Budget" is kept as is.
			if(subject!=null && !subject.toUpperCase().startsWith("RE:")){
				subject = "RE:"+subject;
			}
			isRecipientGroup = messageData.getBooleanExtra("isRecipientGroup", true);
			recipientName = messageData.getStringExtra("recipientName");
			recipientKey = messageData.getStringExtra("recipientKey");
			messageKey = messageData.getStringExtra("messageKey");
			// The "subjectText" extra decides whether a reply's subject is editable or shown as
			// fixed text.
			subjectEditTextEnable=messageData.getBooleanExtra("subjectText", true);

		}

		if(!AndroidUtils.isEmpty(recipientName)) {
			groupName.setText(recipientName);
		}
		if(!isRecipientGroup) {
			groupContainer.setVisibility(View.GONE);
		}



		String navAction = "";

		if(!metaData.isEmpty()){
			// Metadata supplies the intent action for the group picker; otherwise the action stays
			// an empty string.
			if(metaData.containsKey("GroupListRootVC"))
				navAction = (String) metaData.get("GroupListRootVC");
		}
		// A final copy is needed because the anonymous listener cannot capture navAction, which is
		// reassigned above.
		final String tempNavAction = navAction;
		final ImageView arrowImage = (ImageView) findViewById(R.id.arrow_circle_right);
		// if it is a reply then no action to group arrow otherwise arrow is active
		if(AndroidUtils.isEmpty(messageKey)) {
			arrowImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("selectedGroupKey", recipientKey);
					intent.setAction(tempNavAction);
					// Request code 0 is the value onActivityResult checks for.
					PostMessageScreen.this.startActivityForResult(intent, 0);

				}
			});
		}
		else {
			// A reply keeps the recipient it was opened with, so the picker arrow is removed.
			arrowImage.setVisibility(View.GONE);

			//if subject text is enabled, the reply subject is prefilled in the editable field

			if(subjectEditTextEnable){
				subjectGroup.setVisibility(View.GONE);	

				subjectEditText.setText(subject);
			}
			else{
				//otherwise the reply subject is only displayed as text

				subjectGroup.setText(subject);	
				subjectEditText.setVisibility(View.GONE);	

			}


		}

		if(!metaData.isEmpty()){
			if(metaData.containsKey("show-progress-dialog-title-resId")){
				dialogTitleId=(Integer) metaData.get("show-progress-dialog-title-resId");
			}
			if(metaData.containsKey("show-progress-dialog-msg-resId")){
				dialoMessageId=(Integer) metaData.get("show-progress-dialog-msg-resId");

			}
			if(metaData.containsKey("postmessage-progress-dialog-msg-resId")){
				postMessageDialogResourceId=(Integer) metaData.get("postmessage-progress-dialog-msg-resId");

			}
		}


		// handleResponse dismisses this dialog for a null or Vector response.
		showProgressDialog(true, dialogTitleId, dialoMessageId,false);
		DiscussionManager.getInstance().getGroupList(getPlistInfo(), this);
	}

	@Override
	public void init()
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0) {
			// Any returned Intent replaces the name and key, whatever the resultCode. A null
			// Intent leaves the previous recipient in place.
			if(data != null) {
				recipientName = data.getStringExtra("ListName");
				groupName.setText(recipientName);
				recipientKey = data.getStringExtra("ListKey");
			}
		}
	}
	@Override
	public void handleResponse(Object response)
	{
		if(response==null){
			showProgressDialog(false,0,0,false);
			// On a null response, the empty view is shown only if the layout contains one.
			if(findViewById(android.R.id.empty)!=null)
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

		}
		else if(response instanceof String){
			String s = (String)response;
		} else if(response instanceof byte[]){
			byte[] byteArray = (byte[])response;
			String xmlstring= new String(byteArray);



		} else if(response instanceof Vector){
			// A Vector response only closes the progress dialog.
			showProgressDialog(false,0,0,false);

		}


	}
	private void sendMessage()
	{
		// When the subject field is hidden, the "RE:" subject taken from the intent is sent
		// unchanged.
		if(subjectEditTextEnable)
			subject = subjectEditText.getText().toString();
		String body = bodyEditText.getText().toString();
		// A subject and a recipient key are required; an empty body is allowed.
		if(!AndroidUtils.isEmpty(subject) && !AndroidUtils.isEmpty(recipientKey)) {
			DiscussionManager.MessageRecipient recipient;
			Messages.Item message = new Messages.Item();
			message.setListKey(recipientKey);
			message.setSubject(subject);
			message.setBody(body);
			// A reply with isRecipientGroup true goes to replyToList and one with it false goes to
			// replyToSender. No messageKey means postMessageToList.
			if(!AndroidUtils.isEmpty(messageKey)) {
				message.setMessageKey(messageKey);
				if(isRecipientGroup) {
					recipient = DiscussionManager.MessageRecipient.replyToList;
				}
				else {
					recipient = DiscussionManager.MessageRecipient.replyToSender;
				}

			}
			else{
				recipient=DiscussionManager.MessageRecipient.postMessageToList;
			}

			// The message resource comes from metadata and stays 0 when metadata does not provide
			// it.
			showProgressDialog(true, dialogTitleId, postMessageDialogResourceId, false);
			DiscussionManager.getInstance().sendMesssage(message, getPlistInfo(), recipient, new IDubEventListener() {

				public void handleResponse(int action, Object resp) {

					final Response response=(Response)resp;
					// The progress dialog is closed before the result is inspected, whatever the
					// outcome.
					showProgressDialog(false,0,0, false);		

					final Runnable uiThread = new Runnable()  {

						public void run() {
							// Success needs no error flag, no error text and a non-null payload. A
							// response without an error but with no payload still shows the
							// generic failure text.
							if (!response.isError() && response.getErrorText() == null) {
								
								if (response.getPayload() == null) {
									
									showAlertErrorDialog("We are unable to send your message at this time. Please try again later.");
								} else {


									// RESULT_FIRST_USER is returned to the caller here, and also
									// after the error dialog's OK button is pressed.
									setResult(RESULT_FIRST_USER) ;
									finish();



								}
							}

							else{
								// Any error code other than C.ERROR_OK shows the generic text;
								// otherwise the response's own error text is shown.
								if(response.getErrorCode() != C.ERROR_OK){
									showAlertErrorDialog("We are unable to send your message at this time. Please try again later.");
								
								}
								else{
									showAlertErrorDialog(response.getErrorText());
								}
							}



						}
					};

					// The alert dialogs, setResult and finish inside the Runnable all run on
					// mHandler's looper thread.
					mHandler.post(uiThread);



				}
			});
		} else {
			// The recipient is checked first, so with both values missing only "Please select a
			// group" is shown.
			if(AndroidUtils.isEmpty(recipientKey)) {
				this.showAlertDialog("Please select a group");
			}
			else if(AndroidUtils.isEmpty(subject)) {
				this.showAlertDialog("Please enter the subject");
			}
		}
	}


	/**
	 * Display an alert dialog with custom close button that also closes this screen
	 * 
	 * @param message
	 */
	private void showAlertErrorDialog(String message) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		final Dialog alert = builder.create();
		//the dialog must be shown before its button can be looked up
		alert.show();

		// The OK button closes both the dialog and this screen, so any send failure also ends the
		// screen.
		Button buttonok=(Button)alert.findViewById(R.id.buttonok);
		buttonok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alert.dismiss();
				setResult(RESULT_FIRST_USER) ;
				finish();
			}
		});
	}
}
