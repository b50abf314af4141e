/*
 * Builds the conference tab screen. onCreate reads a registration flag from the launching intent
 * and checks login state. It always adds Schedule and Exhibitors tabs, adds My Agenda only for
 * registered users, and adds Attendees for registered users or staff. A tab-change listener
 * updates the title, the add-to-agenda button, the progress bar and the screen tracker, then
 * recolors the tab labels. Static fields hold the progress bar, the add button and the Looper of
 * the creating thread, so that static showProgressBar can be called from elsewhere; each onCreate
 * overwrites them.
 */
package com.zaldenex.app.assoc.tmar.tabs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.TrackUtil;

public class TMARTabActivity extends TabActivity
{
	private static ProgressBar progressBar = null;
	private static Looper mLooper;
	/**
	 * Read in onCreate. It decides whether the My Agenda tab is added and counts toward showing
	 * Attendees.
	 */
	public static boolean isUserRegisteredForEvent = false; 
	private static ImageButton add_new_agenda=null;
    private EventsManager events_manager = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_tabs);	
		
		final LoginManager loginManager=LoginManager.getInstance();
		
    	boolean isStaff=false;
    	
    	mLooper = Looper.myLooper();
    	
    	final TextView title = (TextView) findViewById(R.id.title);
		// getExtras() must be non-null here, so the launching intent has to carry extras. The flag
		// itself defaults to false when absent.
		isUserRegisteredForEvent = this.getIntent().getExtras().getBoolean("isUserRegisterForConference",false);
	       
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				TMARTabActivity.this.finish();
			}
		});
         progressBar = (ProgressBar)findViewById(R.id.progressBar);
         
         add_new_agenda=(ImageButton)findViewById(R.id.add_new_agenda);
         add_new_agenda.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				try{
				// Among the tabs added here, only TabGroupMyAgendaActivity has a local class name
				// containing MyAgendaActivity, and this name check guards the cast below.
				Activity childActivity =getCurrentActivity();
			  	if(childActivity.getLocalClassName().contains("MyAgendaActivity"))
				{
			  		TabGroupMyAgendaActivity myTabAgendaScreen=(TabGroupMyAgendaActivity)childActivity;
				if(myTabAgendaScreen!=null)
				{
				 myTabAgendaScreen.AddtoAgenda();
				}
				}
			}
			
			catch(Exception e)
			{
				// Any exception, including one from a null current activity, is logged and the
				// click is otherwise ignored.
				Log.e("ERROR", "Got following exception in TMARTabActivity");
			}
		}
		});
         
         events_manager =  EventsManager.getInstance();
         
		title.setText("Sessions");
		

		// Staff status is read only with valid credentials. Otherwise isStaff stays false, and the
		// Attendees tab depends on registration alone.
		if(loginManager.isValidCredentials())
		{
			loginManager.isMember();
	    	isStaff=loginManager.isStaff();	
		}
		
		 final TabHost tabHost = getTabHost(); 
    	  
		
	        // Tab for Schedule
	        Intent navigationIntentSchedule = new Intent().setClass(this, TabGroupSessionActivity.class);
	        
	        Drawable scheduleSelector = getResources().getDrawable(R.drawable.custom_tab_schedule);
	               
	        // The tab ids schedule, myAgenda, exhibitor and attendees are the strings the change
	        // listener matches on, so renaming one needs the same change there.
	        TabSpec tabSpecSchedule = tabHost
	            .newTabSpec("schedule")
	            // setting title in the tab
	            .setIndicator("Schedule", scheduleSelector)
	            // setting up the intent
	            .setContent(navigationIntentSchedule);
	        // adding the tab to tabhost
	        tabHost.addTab(tabSpecSchedule);
	        // Tab order follows insertion: Schedule, then My Agenda if registered, then
	        // Exhibitors, then Attendees. Example: a staff user who is not registered gets
	        // Schedule, Exhibitors, Attendees.
	        if(isUserRegisteredForEvent)
	        {
	            Intent navigationIntentMyAgenda1 = new Intent().setClass(this, TabGroupMyAgendaActivity.class);
	            
	            Drawable myAgendaSelector = getResources().getDrawable(R.drawable.custom_tab_myagenda);
		        // Tab for agenda
		        TabSpec tabSpecMyAgenda = tabHost
		            .newTabSpec("myAgenda")
		            // setting title in the tab
		            .setIndicator("My Agenda", myAgendaSelector)
		            // setting up the intent
		            .setContent(navigationIntentMyAgenda1);
		        // adding the tab to tabhost
		        tabHost.addTab(tabSpecMyAgenda);
		
	        }
	        	
	        
	        
	        Intent navigationIntentExhibitor = new Intent().setClass(this, TabGroupExhibitorActivity.class);
	        Drawable exhibitorSelector = getResources().getDrawable(R.drawable.custom_tab_exhibitor);
	        // Tab for exhibitor
	        TabSpec tabSpecExhibitor = tabHost
	            .newTabSpec("exhibitor")
	            // setting title in the tab
	            .setIndicator("Exhibitors", exhibitorSelector)
	            // setting up the intent
	            .setContent(navigationIntentExhibitor);
	        // adding the tab to tabhost
	        tabHost.addTab(tabSpecExhibitor);
		
		

			
				if(isUserRegisteredForEvent || isStaff)
				{
			        // Tab for attendees
					
			        Intent navigationIntentExhibitor1 = new Intent().setClass(this, TabGroupAttendeesActivity.class); 
			
			        Drawable attendeesSelector = getResources().getDrawable(R.drawable.custom_tab_attendees);
			        
			        TabSpec tabSpecAttendees = tabHost
			            .newTabSpec("attendees")
			            // setting title in the tab
			            .setIndicator("Attendees", attendeesSelector)
			            // setting up the intent
			            .setContent(navigationIntentExhibitor1);
			        // adding the tab to tabhost
			        tabHost.addTab(tabSpecAttendees);
				}
	       
	     tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String tabId) {
					
					 // Hides the keyboard, then hides the add button and progress bar so that
					 // every tab starts from the same state. Only myAgenda shows the button again.
					 InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				       imm.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);
					add_new_agenda.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					if("myAgenda".equals(tabId)){
					    add_new_agenda.setVisibility(View.VISIBLE);
					    progressBar.setVisibility(View.GONE);
						title.setText("My Agenda");
						TMARTabGroupActivity.setScreenTracker(TrackUtil.Agenda+" List");
					}else if("exhibitor".equals(tabId)){
					    title.setText("Exhibitors");
					    TMARTabGroupActivity.setScreenTracker("Exhibitor List");
					}else if("schedule".equals(tabId)){
						title.setText("Sessions");
						TMARTabGroupActivity.setScreenTracker("Session List");
					}else if("attendees".equals(tabId)){
					    title.setText("Attendees");
					    TMARTabGroupActivity.setScreenTracker("Attendee List");
					}
					// Recolors after every switch so that the newly selected label turns black and
					// the rest white.
					setTextColor(tabHost);	
					
				}
	       });

        // Schedule is always index 0. The explicit setTextColor below colors the labels for this
        // first tab; the listener handles later switches.
        tabHost.setCurrentTab(0);

       setTextColor(tabHost);	

       
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{			
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Clears the EventsManager conference data once this screen is torn down.
		events_manager.resetConferenceObjects();
	}
	
	/**
	 * Callable from any thread: the visibility change is posted to mLooper, so the view is touched
	 * on the thread that ran onCreate. onCreate must have run first, and a null progressBar makes
	 * the posted task do nothing.
	 */
	public static void showProgressBar(final boolean isVisisble)
	{
		Runnable r = new Runnable() {
		     
		     public void run() { 
		    	 
		    	 	if(progressBar !=null){
		    	 		if(isVisisble)
		    	 			progressBar.setVisibility(View.VISIBLE);
		    	 		else
		    	 			progressBar.setVisibility(View.GONE);
		    	 	}
		    	
		    	 	
		    	} 
		};
		new Handler(mLooper).post(r);
	}
	
	private static void setTextColor(TabHost tabhost)
	{
		   // Paints every label white and then the current one black. The order matters because
		   // the current tab is also in the loop.
		   for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
 	       { 
 	             TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Title
 	             tv.setTextColor(Color.parseColor("#ffffff"));
 	             
 	       }
		        //Make current tab text color black
 	        TextView tv = (TextView) tabhost.getCurrentTabView().findViewById(android.R.id.title); //for Tab Title 
 	        tv.setTextColor(Color.parseColor("#000000"));
	}
}
