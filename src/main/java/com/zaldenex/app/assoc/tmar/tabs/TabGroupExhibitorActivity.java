/*
 * Exhibitors tab group. It starts ExhibitorScreen as its child and forwards a resume to it, gated
 * by a static flag.
 */
package com.zaldenex.app.assoc.tmar.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldenex.app.assoc.tmar.activities.ExhibitorScreen;

public class TabGroupExhibitorActivity extends TMARTabGroupActivity {
	
	public static boolean tabGroupExhibitorActivityClick=false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
	    super.onCreate(savedInstanceState);
	    tabGroupExhibitorActivityClick=false;
	    
	   Intent i=new Intent(this,ExhibitorScreen.class);
	   startChildActivity("ExhibitorScreen", i);
	   setTrackerKeyToIntent(i,"Exhibitor");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The flag is cleared in onCreate and set after each resume, and nothing here clears it
    	// again. So onTabResume runs on the first resume after creation, and later only if other
    	// code resets the flag.
    	if(!tabGroupExhibitorActivityClick){
    		 Activity s=getLocalActivityManager().getActivity("ExhibitorScreen");
   	         if(s!=null){
   	        	 
   	        	 ExhibitorScreen exhibitor = (ExhibitorScreen)s;
   	        	 exhibitor.onTabResume();
   	        }
    	}
    	
    	  
    	tabGroupExhibitorActivityClick=true;
    }
}
