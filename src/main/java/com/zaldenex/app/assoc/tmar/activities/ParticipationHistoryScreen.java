/*
 * Shows a member's participation history: member-since date, chapter, memberships, current
 * committees and past committees. onCreate sets the title and back button, opens a progress dialog
 * and asks MyCardManager for the history, passing this screen as the listener. The result comes
 * back through handleResponse. A Participation payload whose HasException value is "false" goes to
 * render, which fills the two header fields and then either builds the three lists or shows the
 * empty message. Each list builder clears its container, hides its section label and shows the
 * label again only once it adds an entry.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.manager.comparator.MembershipComparator;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Committees;
import com.zaldenex.framework11.model.Memberships;
import com.zaldenex.framework11.model.Participation;
import com.zaldenex.framework11.model.PastCommittees;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class displays the participation history of the member
 * 
 */
public class ParticipationHistoryScreen extends ActivityScreen {


	/**
	 * Default back button text, used whenever backButtonName is null or empty.
	 */
	private static String STRING_BACK_BUTTON_NAME ="Profile";

	private String backButtonName;
	/**
	 * Shared by render to parse and re-print the member-since date. It uses the device's default
	 * time zone, unlike the per-entry UTC formatters used for committee dates.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * To init screen related member variables and/or to init window related configurations
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		

		Button buttonBack=(Button)findViewById(R.id.backButton);
		TextView title = (TextView) findViewById(R.id.actiontitle);

		// Default title, kept when the intent carries no extras.
		String titleScreen="Participation History";

		// this gets passed as request msg from Intent
		Bundle data = getIntent().getExtras();
		if (data != null) {
			titleScreen =  getIntent().getExtras().getString("title");

		}
		if(U.isEmpty(titleScreen)) {
			titleScreen="Participation History";
		}

		if (backButtonName == null || backButtonName.length() < 1) {
			backButtonName = STRING_BACK_BUTTON_NAME;
		}
		buttonBack.setText(backButtonName);



		// Guards setText so that a null or empty title leaves the layout's own title text in
		// place.
		if(titleScreen!=null && titleScreen.length()>0){
			title.setText(titleScreen);

		}

		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity returns to the screen that started it.
				finish();

			}
		});
		// Show progress Dialog while we get the participation history from server
		int defaultDialogTitleResId = R.string.please_wait;
		int defaultDialogMsgResId = R.string.loading;

		// Screen metadata may override the progress dialog's title and message resource IDs. The
		// stored values must be Integers, or these casts throw ClassCastException.
		if (metaData.containsKey("show-progress-dialog-title-resId")) {
			defaultDialogTitleResId = (Integer) metaData.get("show-progress-dialog-title-resId");
		}
		if (metaData.containsKey("show-progress-dialog-msg-resId")) {
			defaultDialogMsgResId = (Integer) metaData.get("show-progress-dialog-msg-resId");
		}
		// The dialog stays up until handleResponse dismisses it. It does so for a null result and
		// for every Response, whether it is an error, empty or successful.
		showProgressDialog(true,defaultDialogTitleResId,defaultDialogMsgResId, false);

		// get the participation history from server
		MyCardManager.getInstance().getParticipationHistory(false, this);
	}


	/**
	 * To init listeners and other event related stuff
	 */
	@Override
	public void init() {
	}


	/**
	 * To Handle all server responses received during this activity lifetime
	 */
	@Override
	public void handleResponse(Object resp) {
		if(resp instanceof Response) {
			Response response = (Response) resp;

			// An error only closes the dialog: no message is shown and the screen stays empty.
			if(response.isError() || response.getErrorText() != null) {
				showProgressDialog(false, 0, 0, false);
				return;


			} else {

				if (response.getPayload() == null) {
					// no data received from server
					showProgressDialog(false, 0, 0, false);
				} else {

					showProgressDialog(false, 0, 0, false);
					// received data from server

					Participation contactParticipation = Participation.cast(response.getPayload());
					if (contactParticipation != null) {
						String hasException = contactParticipation.getString("HasException");

						// Only the text "false", in any letter case, renders the data. A null or
						// any other HasException value, such as "true", takes the error branch.
						if ("false".equalsIgnoreCase(hasException)) {
							render(contactParticipation);

						} else {
							// the server reported an exception
							String errorDialogMsg = getString(R.string.updating_profile_error);
							// Metadata may replace the default error text with its own string.
							if (metaData.containsKey("profile-update-error-msg")) {
								errorDialogMsg = (String) metaData.get("profile-update-error-msg");
							}

							showAlertDialog(errorDialogMsg);
						}


					}
				}
			}
		} else if(resp == null) {
			showProgressDialog(false, 0, 0, false);
		}
	}

	private void render(Participation contactParticipation) {


		TextView membersinceView = (TextView)findViewById(R.id.membersince);
		TextView membersincelabelView = (TextView)findViewById(R.id.membersincelabel);

		TextView assocChapterView = (TextView)findViewById(R.id.assocchapter);
		TextView assocChapterLabelView = (TextView)findViewById(R.id.assocchapterlabel);

		String membersince  = contactParticipation.getMemberSinceDate();

		String assocChapter  = contactParticipation.getString("memberAssocChapter");
		if(membersince  != null) {
			// Searching from index 1 keeps only the part before the first space, so "03/15/2010
			// 12:00:00 AM" becomes "03/15/2010". A string with no space is kept whole.
			int sIndex = membersince.indexOf(" ", 1); 
			if(sIndex > -1) {
				membersince = membersince.substring(0,sIndex);
			}

			try  {
				// Parsing and then formatting again gives a two-digit month and day, so "3/5/2010"
				// becomes "03/05/2010". If parsing fails, the trimmed text is shown as it is.
				Date tempmembersince = dateFormat.parse(membersince);
				membersince = dateFormat.format(tempmembersince);
			} catch (Exception e) {
				Log.d("ParticipationHistoryScreen render", "illegal date format");
			}
			membersinceView.setText(membersince);

		}
		else {

			// Without a date, both the label and the value are removed from the layout, so no
			// empty row remains.
			membersincelabelView.setVisibility(View.GONE);
			membersinceView.setVisibility(View.GONE);
		}

		if(assocChapter  != null) 
		{

			assocChapterView.setText(assocChapter);
		} else {
			// The chapter row is removed the same way when the chapter is null; an empty string is
			// still shown.
			assocChapterLabelView.setVisibility(View.GONE);
			assocChapterView.setVisibility(View.GONE);
		}

		final LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);


		Memberships membership= contactParticipation.getMembershipList();
		Committees committee= contactParticipation.getCommitteeList();
		PastCommittees pastCommittee= contactParticipation.getPastCommitteeList();

		// if no info is available then show the empty message
		if((membership!=null && membership.getChildren().length>0) || (committee!=null && committee.getChildren().length>0) || 
				(pastCommittee!=null && pastCommittee.getChildren().length>0) )  {
			
			setMemberships(contactParticipation,layoutInflater);

			setCurrentCommitee(contactParticipation,layoutInflater);

			setPastCommitee(contactParticipation,layoutInflater);
		} else {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Display all memberships of the member
	 * @param contactParticipation
	 * @param layoutInflater
	 */
	private void setMemberships(Participation contactParticipation,LayoutInflater layoutInflater) {
		LinearLayout membershipContainer = (LinearLayout)findViewById(R.id.membershipContainer);
		// Clearing first means a repeated render replaces the entries instead of appending
		// duplicates.
		membershipContainer.removeAllViews();
		TextView label = (TextView)findViewById(R.id.membershiptitle);
		label.setText("Membership(s)");
		// The label stays hidden for a null or empty list; the loop makes it visible on the first
		// entry.
		label.setVisibility(View.GONE);

		if(contactParticipation.getMembershipList() != null) {
			Memberships membership= contactParticipation.getMembershipList();
			Memberships.Item []memberships = membership.getChildren();
			int noOfMemberships = memberships.length;
			// The array is copied into a List so that Collections.sort can order it with
			// MembershipComparator. Rows are then built in that sorted order, not in the server's
			// order.
			List<Memberships.Item> list= new Vector<Memberships.Item>();
			
			//need to sort the membership
			for(int index=0;index<noOfMemberships;index++) {
				list.add(memberships[index]);
			}
			Collections.sort(list, new MembershipComparator());


			for(int index=0;index<noOfMemberships;index++)
			{
				Memberships.Item value = list.get(index);
				label.setVisibility(View.VISIBLE);				
				// The casts below rely on the layout's first three children being the section
				// TextView, the name TextView and the ImageView, in that order. Reordering that
				// layout breaks them.
				RelativeLayout membershipEntryWrapper = (RelativeLayout) layoutInflater.inflate(R.layout.profile_label_description_rounded_corner,null);
				TextView sectionLabel = (TextView) membershipEntryWrapper.getChildAt(0);
				sectionLabel.setText("");
				sectionLabel.setVisibility(View.GONE);

				// Passes the entry's position and the total count, for example 2 and 3 for the
				// last of three entries.
				ViewHighlightController.enableHighlight(membershipEntryWrapper, index, noOfMemberships);	
				TextView nameView = (TextView)membershipEntryWrapper.getChildAt(1);
				String membershipData=value.getMembership();


				nameView.setText( membershipData);
				membershipContainer.addView(membershipEntryWrapper);

				// Separators go only between entries, so three memberships give three rows and two
				// separators.
				if(index<(noOfMemberships-1)) {
					membershipContainer.addView(layoutInflater.inflate(R.layout.transparent_separator, null));
				}

				ImageView imageView = (ImageView)membershipEntryWrapper.getChildAt(2);
				// INVISIBLE hides the image but, unlike GONE, still reserves its space in the row.
				imageView.setVisibility(View.INVISIBLE);
				membershipContainer.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Display all current committees for a organization
	 * @param contactParticipation
	 * @param layoutInflater
	 */
	private void setCurrentCommitee(Participation contactParticipation,LayoutInflater layoutInflater) {
		// Builds one row per current committee in the order the server sent them; unlike
		// memberships, they are not sorted.
		LinearLayout commiteeContainer = (LinearLayout)findViewById(R.id.ccommiteeContainer);
		commiteeContainer.removeAllViews();
		TextView label = (TextView)findViewById(R.id.currentcommtitle);
		label.setText("Current Commitee(s)");
		label.setVisibility(View.GONE);

		if(contactParticipation.getCommitteeList() != null) 
		{
			Committees committee= contactParticipation.getCommitteeList();
			Committees.Item []committees = committee.getChildren();
			int noOfCommittees = committees.length;
			for(int index=0;index<noOfCommittees;index++)
			{
				Committees.Item value = committees[index];
				label.setVisibility(View.VISIBLE);
				// Each row uses text1 for the name, text2 for position and voting status, and
				// text3 for the date range.
				LinearLayout committeeEntryWrapper = (LinearLayout) layoutInflater.inflate(R.layout.participation_history_dataitems,null);		
				ViewHighlightController.enableHighlight(committeeEntryWrapper, index, noOfCommittees);	

				TextView nameView = (TextView)committeeEntryWrapper.findViewById(R.id.text1);
				TextView extraCommiteeDataView = (TextView)committeeEntryWrapper.findViewById(R.id.text2);

				String committeeName = value.getName();
				String commiteePosition=value.getPosition();
				String commiteevoting=value.getVotingStatus();

				// A start date of zero or less counts as missing. In that case no date line is set
				// at all, even if an end date exists.
				long startDate_InLong = value.getDate("startDate",true);
				if(startDate_InLong > 0) 
				{
					DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
					// Formatting in UTC fixes the calendar day. For example, 1262304000000 ms
					// prints as 01/01/2010, whereas formatting in a zone west of UTC would print
					// 12/31/2009.
					date_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

					long endDate_InLong = value.getDate("endDate",true);
					Date startDate_obj = new Date(startDate_InLong);

					String start_date= date_formatter.format(startDate_obj);	
					String commiteeDate=start_date;

					if(endDate_InLong>0){
						Date endDate_obj = new Date(endDate_InLong);
						String end_date= date_formatter.format(endDate_obj);						

						// Gives, for example, "01/01/2010 - 12/31/2011". Without a positive end
						// date, only the start date is shown.
						commiteeDate=commiteeDate+" - " + end_date;						
					}			

					// text3 is changed only here, so rows without a positive start date keep the
					// visibility the layout gives it.
					TextView dateCommiteeDataView = (TextView)committeeEntryWrapper.findViewById(R.id.text3);
					dateCommiteeDataView.setText(commiteeDate);						
					dateCommiteeDataView.setVisibility(View.VISIBLE);
				}				
				

				String commiteeData=committeeName;
				String extraCommiteeData=null;

				// Values of one character or fewer are ignored, so a position of "X" does not
				// appear.
				if(commiteePosition!=null && commiteePosition.length()>1){
					extraCommiteeData=commiteePosition;
				}

				// Position and voting status join as, for example, "Chair / Voting". If only one
				// of them qualifies, it is shown alone.
				if(commiteevoting!=null && commiteevoting.length()>1){
					if(extraCommiteeData==null){
						extraCommiteeData=commiteevoting;
					}
					else{
						//spaces are important here
						extraCommiteeData=extraCommiteeData + " / "+commiteevoting;
					}

				}

				//other data is available
				if(extraCommiteeData!=null){

					extraCommiteeDataView.setText(extraCommiteeData);		

				}
				else{

					// With neither value present, text2 is removed, so the row shows only the name
					// and any dates.
					extraCommiteeDataView.setVisibility(View.GONE);
				}	

				nameView.setText(commiteeData);	

				commiteeContainer.addView(committeeEntryWrapper);

				if(index<(noOfCommittees-1)) {
					commiteeContainer.addView(layoutInflater.inflate(R.layout.transparent_separator, null));
				}

				commiteeContainer.setVisibility(View.VISIBLE);


			}
		}
	}


	/**
	 * Display all past committees for a organization
	 * @param contactParticipation
	 * @param layoutInflater
	 */
	private void setPastCommitee(Participation contactParticipation,LayoutInflater layoutInflater) {

		// Mirrors setCurrentCommitee step for step, producing the same row format, but reads the
		// past committee list and fills the pcommitee container and label.
		LinearLayout commiteeContainer = (LinearLayout)findViewById(R.id.pcommiteeContainer);
		commiteeContainer.removeAllViews();
		TextView label = (TextView)findViewById(R.id.pcommiteetitle);
		label.setText("Past Commitee(s)");
		// As with the other lists, the label reappears only when the loop adds a row.
		label.setVisibility(View.GONE);

		if(contactParticipation.getPastCommitteeList() != null) {
			PastCommittees committee= contactParticipation.getPastCommitteeList();
			PastCommittees.Item []committees = committee.getChildren();
			int noOfCommittees = committees.length;


			for(int index=0;index<noOfCommittees;index++)
			{
				PastCommittees.Item value = committees[index];

				label.setVisibility(View.VISIBLE);
				LinearLayout committeeEntryWrapper = (LinearLayout) layoutInflater.inflate(R.layout.participation_history_dataitems,null);		
				ViewHighlightController.enableHighlight(committeeEntryWrapper, index, noOfCommittees);	

				TextView nameView = (TextView)committeeEntryWrapper.findViewById(R.id.text1);
				TextView extraCommiteeDataView = (TextView)committeeEntryWrapper.findViewById(R.id.text2);

				String committeeName = value.getName();
				String commiteePosition=value.getPosition();
				String commiteevoting=value.getVotingStatus();

				long startDate_InLong = value.getDate("startDate",true);
				// Same rule as current committees: without a positive start date there is no date
				// line, and dates print in UTC.
				if(startDate_InLong > 0) 
				{
					DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
					date_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

					long endDate_InLong = value.getDate("endDate",true);
					Date startDate_obj = new Date(startDate_InLong);

					String start_date= date_formatter.format(startDate_obj);	
					String commiteeDate=start_date;

					if(endDate_InLong>0){
						Date endDate_obj = new Date(endDate_InLong);
						String end_date= date_formatter.format(endDate_obj);						

						commiteeDate=commiteeDate+" - " + end_date;						
					}			

					TextView dateCommiteeDataView = (TextView)committeeEntryWrapper.findViewById(R.id.text3);
					dateCommiteeDataView.setText(commiteeDate);						
					dateCommiteeDataView.setVisibility(View.VISIBLE);
				}				
				

				String commiteeData=committeeName;
				String extraCommiteeData=null;

				if(commiteePosition!=null && commiteePosition.length()>1){
					extraCommiteeData=commiteePosition;
				}

				// Joined the same way as for current committees, for example "Member /
				// Non-voting".
				if(commiteevoting!=null && commiteevoting.length()>1){
					if(extraCommiteeData==null){
						extraCommiteeData=commiteevoting;
					}
					else{
						//spaces are important here
						extraCommiteeData=extraCommiteeData + " / "+commiteevoting;
					}

				}

				//other data is available
				if(extraCommiteeData!=null){

					extraCommiteeDataView.setText(extraCommiteeData);		

				}
				else{

					extraCommiteeDataView.setVisibility(View.GONE);
				}	

				nameView.setText(commiteeData);	

				commiteeContainer.addView(committeeEntryWrapper);

				if(index<(noOfCommittees-1)) {
					// Separators again go only between rows, never after the last one.
					commiteeContainer.addView(layoutInflater.inflate(R.layout.transparent_separator, null));
				}

				commiteeContainer.setVisibility(View.VISIBLE);


			}
		}

	}

}
