/*
 * Base activity that builds its screen from manifest meta-data and an XML config resource, then
 * hands control to the subclass through init(). onCreate reads the activity's meta-data bundle,
 * parses the referenced XML into the metaData map, and takes the layout and screen name from that
 * map. It then sets the content view and only afterwards calls init(), so subclasses can look up
 * views there. Responses passed to handleResponse(int, Object) are reposted to the looper captured
 * in onCreate. Module lookups and screen-tracking keys come from the launching intent's
 * "moduleKey" and "trackerKey" extras.
 */
package com.zaldenex.app.assoc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.CustomProgressDialog;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.framework11.util.U;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityScreen extends Activity implements IDubEventListener {

	/**
	 * XML resource id read from the "configDataInfo" meta-data entry; it is 0 when that entry is
	 * absent, and populateConfigData parses it.
	 */
	protected int activityResId;
	protected String activityName = null;
	/**
	 * Holds Integer resource ids from integer elements and Strings from string elements; a later
	 * element with the same key replaces the earlier one.
	 */
	protected Map<String, Object> metaData = new HashMap<String, Object>();
	/**
	 * Meta-data of this activity's manifest entry, or null when the entry declares none.
	 */
	protected Bundle bundle;
	
	/**
	 * The single progress dialog currently shown by showDialogProgress, or null when none is up.
	 */
	protected Dialog progressDialog;
	protected String trackingLabel=null;
	/**
	 * Looper of the thread that ran onCreate; handleResponse posts its work onto it.
	 */
	protected Looper mLooper;

	public abstract void init();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mLooper = Looper.myLooper();
		Context context = ApplicationContextManager.getInstance().getApplicationContext();
		
		// The default layout is the package's "base" layout, resolved against the application
		// context's package name; it is 0 if no such resource exists.
		int layoutResId = getResources().getIdentifier("base", "layout", context.getPackageName());
		
		try {
			// Without GET_META_DATA the metaData field of the returned info would not be filled.
			ActivityInfo ai = this.getPackageManager().getActivityInfo(this.getComponentName(), 
					PackageManager.GET_META_DATA);
			this.bundle = ai.metaData;
			
		    
		    // With no meta-data there is no config id, so metaData stays empty and the defaults
		    // stand.
		    if(this.bundle!=null) {
				activityResId = this.bundle.getInt("configDataInfo", 0);
		    	populateConfigData();
		    }
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();			
		}
		
		
		try{
			if(!metaData.isEmpty()) {
	    		if(metaData.containsKey("layout-resId")) {
	    			// The cast assumes the entry came from an integer element; a String here
	    			// throws ClassCastException, which is caught below and leaves the base layout
	    			// in place.
	    			Integer integerValue = (Integer)metaData.get("layout-resId");
	    			layoutResId = integerValue.intValue();
	    		}
	    		if(metaData.containsKey("screen-name")) {
	    			String name = (String)metaData.get("screen-name");
	    			// A name of one character or fewer is ignored, so activityName keeps its null
	    			// default.
	    			if(name != null && name.length() > 1) {
	    				activityName = name;
	    			}
	    		}
	    		
		    }
			
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();			
		}
        
        // This must come before init() so that subclasses can find the layout's views.
        setContentView(layoutResId);
        
        // do initialize
        init();
        
	}
	
	/**
	 * Parses the XML resource activityResId into metaData. Only attribute positions matter: the
	 * first attribute's value becomes the key, and the second is read as a resource reference.
	 * Example: an integer element whose attributes are "layout-resId" and a layout reference
	 * stores that layout id. A string element keyed "screen-name" with no reference stores its
	 * body text instead.
	 */
	protected void populateConfigData() {
		
		Resources res = getResources();
	    XmlResourceParser xpp = res.getXml(activityResId);
	    
	    
		try {
	    	
	    	// Steps past the start-document event before the loop starts reading event types.
	    	xpp.next();
	    	
	    	int eventType = xpp.getEventType();
		    while (eventType != XmlResourceParser.END_DOCUMENT) {
		        if(eventType == XmlResourceParser.START_TAG) {
		        	String tag = xpp.getName();
		        	if("integer".equalsIgnoreCase(tag)) {
		        		
		        		String attValue = xpp.getAttributeValue(0);
		        		
		        		// Yields 0 when the second attribute is missing or is not a resource
		        		// reference.
		        		int resId = xpp.getAttributeResourceValue(1, 0);
		        		
			        	metaData.put(attValue, new Integer(resId));
			        	
		        	} else if("string".equalsIgnoreCase(tag)) {
		        		
		        		String attValue = xpp.getAttributeValue(0);
		        		
		        		int resId = xpp.getAttributeResourceValue(1, 0);
		        		
		        		String value;
		        		// A referenced string takes precedence; otherwise the element body is
		        		// read, which also moves the parser to the end tag.
		        		if(resId>0) {
		        			value = getString(resId);
		        		} else {
		        			value = xpp.nextText();
		        		}
		        		
			        	metaData.put(attValue, value);
		        	}
		        }
		        eventType = xpp.next();
		    }
	    	
	    } catch(Exception e){
	    	// Any parse error stops reading, but keys stored before it stay in metaData.
	    	Log.e("ERROR", "Got following exception in populateConfigData");
	    	e.printStackTrace();
	    } finally {
	    	// The parser is released on every path, including after an error.
	    	xpp.close();
	    }
	}
	
	
	/**
	 * May be called from any thread. The action code is dropped, and the response is delivered to
	 * handleResponse(Object) on the looper captured in onCreate.
	 */
	@Override
	public void handleResponse(final int action, final Object response) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				handleResponse(response);

			}
		};
		Handler h = new Handler(mLooper);
		h.post(r);
	}
	
	/**
	 * Empty hook for subclasses; it runs on the thread that ran onCreate.
	 */
	public void handleResponse(Object response) {
		
	}

	/**
	 * The background step does nothing; the task exists so that onPostExecute runs on the UI
	 * thread, where the dialog is shown or dismissed.
	 */
	private class showProgressDialogTask extends AsyncTask<Object, Object, Object> {

		private boolean mShow;
		private int mTitleRef;
		private int mMessageRef;
		private boolean mIsCancelable;
		
		public showProgressDialogTask(boolean show, int titleRef, int messageRef, boolean isCancelable) {
			mShow = show;
			mTitleRef = titleRef;
			mMessageRef = messageRef;
			mIsCancelable = isCancelable;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showDialogProgress(mShow, mTitleRef, mMessageRef, mIsCancelable);
		}
		
	}
	
	/**
	 * Queues the dialog change through the task above instead of touching the dialog directly;
	 * showDialogProgress holds the show and dismiss rules.
	 */
	public void showProgressDialog(boolean show, int titleRef, int messageRef, boolean isCancelable) {
		try {
			new showProgressDialogTask(show, titleRef, messageRef, isCancelable).execute();
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in showProgressDialog");
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a CustomAlertDialog with the message, built on the parent activity when this one is
	 * embedded in another. The dialog is shown before its "buttonok" view is looked up, and that
	 * button only cancels the dialog. If the package has no such id, no listener is attached. Any
	 * exception, such as the button view being absent from the dialog, is logged and the method
	 * returns.
	 */
	public void showAlertDialog(String message) {
		try {
			Context tempContext = this;
			if(this.getParent()!=null) {
				tempContext = this.getParent();
			}
			
			final Context context = tempContext;
			
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
	        builder.setMessage(message);
	       
	        final Dialog alert = builder.create();
	        alert.show();
	        
	        int layoutEntryresID = getResources().getIdentifier("buttonok", "id", getPackageName());
	        if(layoutEntryresID>0) {
	        	
	        	Button buttonok = (Button) alert.findViewById(layoutEntryresID);
	        	buttonok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.cancel();
					}
				});
	        }
	        
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in showAlertDialog");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Works like showAlertDialog, adding a detail text toggled by the "checkdetails" checkbox:
	 * checked makes "messagedetails" visible, unchecked sets it GONE. The checkbox is made visible
	 * only when both ids exist and the details view is found in the dialog.
	 */
	public void showAlertDetailDialog(String message, String messageDetail) {
		try {
			Context tempContext = this;
			if(this.getParent()!=null) {
				tempContext = this.getParent();
			}

			final Context context = tempContext;
			
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
	        builder.setMessage(message);
	        builder.setMessageDetail(messageDetail);
	        final Dialog alert = builder.create();
	        
	        alert.show();
	        
	        int layoutEntryresID = getResources().getIdentifier("buttonok", "id", getPackageName());
	        if(layoutEntryresID>0) {
	        	
	        	Button buttonok = (Button) alert.findViewById(layoutEntryresID);
	        	buttonok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.cancel();
					}
				});
	        }
	        
	        int checkDetailsResID = getResources().getIdentifier("checkdetails", "id", context.getPackageName());
	    	if(checkDetailsResID>0) {
	    		
	    		CheckBox checkDetails = (CheckBox) alert.findViewById(checkDetailsResID);
	    		
	    		int msgDetailsResID = getResources().getIdentifier("messagedetails", "id", context.getPackageName());
	    		if(msgDetailsResID>0) {
	    			
	    			final TextView msgDetails = (TextView) alert.findViewById(msgDetailsResID);
	    			
	    			if(msgDetails!=null) {
	    				checkDetails.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

	    					@Override
	    					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    						if(isChecked) {
	    							msgDetails.setVisibility(View.VISIBLE);
	    						} else {
	    							msgDetails.setVisibility(View.GONE);
	    						}
	    						
	    					}
	    		        });
	    				
	    				checkDetails.setVisibility(View.VISIBLE);
	    			}
	    			
	    		}
	    		
	    	}
	    	
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in showAlertDetailDialog");
			e.printStackTrace();
		}
		
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    	// i don't need anything on orientation change this
    	// is for handling config changes
    	
        super.onConfigurationChanged(newConfig);
        
        
    }
	
	
	
	/**
	 * If applications returns true, the system will not enter the search dialog. 
	 * Otherwise, it will continue with the default functionality. In the default implementation 
	 * for phones, the system will enter the dialog. 
	 * So all applications which do not want a search dialog will need to implement this in their own way
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	// this is searchkeypress from phone need to analyze 
	// this is becoz if user long presses search key then 
	// he will get keyword shortcut menu defined in phone ex googlesearch, websearch etc.
	// so if user pressed it then i need show menu. Right now i don't want it.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// following event is for search key on mobile
		if (keyCode == KeyEvent.KEYCODE_SEARCH && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) 
		{
			// getFlags and 128 is for longpress 
			// let the view not to pop the keyword menu
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	

 	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// on back do some actions here if u want
	}
	
	/**
	 * Returns the module definition for the intent's "moduleKey" extra, or null when that extra is
	 * missing or empty.
	 */
	public Dictionary getPlistInfo() {
		String moduleKey = getIntent().getStringExtra("moduleKey");
		return U.isEmpty(moduleKey)?null:getPlistInfo(moduleKey);
	}
	
	private Dictionary getPlistInfo(String moduleKey) {
		Dictionary dict = null;
		// The definition is looked up only once the application config is loaded; otherwise null
		// is returned.
		Dictionary config = ApplicationContextManager.getInstance().getConfig();
		if(config != null)
			dict = Modules.getModuleDef(moduleKey);
		
		return dict;
	}
	
	/**
	 * Returns the title of the module named by the intent's "moduleKey", or null when no module
	 * matches.
	 */
	public String getScreenName() {
		String moduleKey = getIntent().getStringExtra("moduleKey");
		Module module = Modules.getModule(moduleKey);
		return (module != null)?module.getTitle():null;
	}

	/**
	 * Need to override this and do proper initialization
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	public void doModuleCleanUp() {
		
	}
	
	/**
	 * Shows a new dialog only when show is true and none is already up; every other call dismisses
	 * the current dialog, if any, and clears the field. So a second show=true call while a dialog
	 * is visible dismisses it rather than stacking a second one.
	 */
	protected void showDialogProgress(boolean show, int titleRef, int messageRef, boolean isCancelable) {
		try {
			if(show && progressDialog == null) {
				CustomProgressDialog.Builder progressBuilder = new CustomProgressDialog.Builder(this);
				progressBuilder.setTitle(titleRef);
				progressBuilder.setMessage(messageRef);
				progressDialog = progressBuilder.create();
				progressDialog.setCancelable(isCancelable);
				progressDialog.show();
			} else {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
			
		} catch(Exception e) {
			Log.e("ERROR", "Got following exception in showDialogProgress");
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the key with the Track singleton; null or empty keys are skipped.
	 */
	public void setScreenTracker(String trackingKey) {
		if(!U.isEmpty(trackingKey)) {
			Track.getInstance().add(trackingKey);
		}
	}
	
	/**
	 * Returns the tracker string of the module named by the intent's "moduleKey", or null.
	 */
	public String getTrackerByModuleKey() {
		String moduleKey = getIntent().getStringExtra("moduleKey");
		Module module = Modules.getModule(moduleKey);
		return (module != null)?module.getTracker():null;
	}
	
	/**
	 * Turns an empty "trackerKey" extra into null, so callers only need to test for null.
	 */
	public String getTrackerKeyFromIntent() {
		String trackerKey = getIntent().getStringExtra("trackerKey");
		return U.isEmpty(trackerKey)?null:trackerKey;
	}
	
	/**
	 * Passes a tracking key on to the next screen's intent. Empty keys are not written, so that
	 * screen reads null.
	 */
	public void setTrackerKeyToIntent(Intent intent, String trackerString) {
		if(!U.isEmpty(trackerString)) {
			intent.putExtra("trackerKey", trackerString);
		}
	}
	
	/**
	 * Records the inherited tracker key plus a suffix: "home" and "/detail" give "home/detail".
	 * When the intent carries no key, nothing is recorded.
	 */
	protected void setScreenTrackerConCat(String concatString) {
		
		String trackerKey = getTrackerKeyFromIntent();
		String mt = (trackerKey == null) ? null : trackerKey + concatString;
		
		if(!U.isEmpty(mt)) {
    		setScreenTracker(mt);
    	}
		
	}

}
