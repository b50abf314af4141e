/*
 * Schedule tab group. It starts ScheduleScreen as its first child under that id and forwards
 * session-select results to it. On resume it refreshes a SessionDetailsScreen child when one is
 * registered. A static flag, cleared on create, pause and destroy and set after each resume,
 * limits that refresh to once per resume after one of those events.
 */
package com.zaldenex.app.assoc.tmar.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldenex.app.assoc.tmar.activities.ScheduleScreen;
import com.zaldenex.app.assoc.tmar.activities.SessionDetailsScreen;

public class TabGroupSessionActivity extends TMARTabGroupActivity {
	
	public static boolean tabGroupSessionActivityClick=false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
	    super.onCreate(savedInstanceState);
	    tabGroupSessionActivityClick=false;
	    Intent i=new Intent(this,ScheduleScreen.class);
	    startChildActivity("ScheduleScreen", i);
	    setTrackerKeyToIntent(i,"Session");
	       
    }
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // A session-select result forwards its data to ScheduleScreen, which must already exist
        // under that id.
        if (requestCode == ScheduleScreen.TYPE_SELECT_SESSION) {     	
                Activity activity = getLocalActivityManager().getActivity("ScheduleScreen");
                ScheduleScreen scheduleScreen = (ScheduleScreen)activity;
                scheduleScreen.onActivityRender(data);
        }
    }


    @Override
    protected void onResume() {
    	super.onResume();
    	// Looks up a child registered as SessionDetailsScreen, which this class does not start
    	// itself. Without one, resume only sets the flag.
    	if(!tabGroupSessionActivityClick){
    		Activity activity = getLocalActivityManager().getActivity("SessionDetailsScreen");
            if (activity != null) {
                    SessionDetailsScreen ssdactivity = (SessionDetailsScreen) activity;
                    ssdactivity.onActivityResumeRender();
            }
    		
    	}
    	 
    	tabGroupSessionActivityClick=true;	
    }
    /**
     * Clearing the flag here lets the next resume refresh the details screen again.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	tabGroupSessionActivityClick=false;
    }
   

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		tabGroupSessionActivityClick=false;
	}
}
