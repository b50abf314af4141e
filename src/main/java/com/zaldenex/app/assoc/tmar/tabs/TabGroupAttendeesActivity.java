/*
 * Tab group for Attendees. It starts AttendeesScreen as its first child under that id. When a
 * ProfileDetails child is current, that child builds and prepares the options menu.
 */
package com.zaldenex.app.assoc.tmar.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.zaldenex.app.assoc.tmar.activities.AttendeesScreen;
import com.zaldenex.app.assoc.tmar.activities.ProfileDetails;

public class TabGroupAttendeesActivity extends TMARTabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
	    super.onCreate(savedInstanceState);
	    
	    startChildActivity("AttendeesScreen", new Intent(this, AttendeesScreen.class));
	    Intent i=new Intent(this,AttendeesScreen.class);
		setTrackerKeyToIntent(i,"Attendee");	    
    }
	
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
    	// Delegates only when the current child is a ProfileDetails; any other child gets the
    	// default menu.
    	if(getCurrentActivity() instanceof ProfileDetails)
		{
			return getCurrentActivity().onCreateOptionsMenu(menu);
		}		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		if(getCurrentActivity() instanceof ProfileDetails)
		{
			return getCurrentActivity().onPrepareOptionsMenu(menu);
		}		
		return super.onCreateOptionsMenu(menu);
    }
}
