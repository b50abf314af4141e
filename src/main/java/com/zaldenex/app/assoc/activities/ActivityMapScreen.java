/*
 * Base map screen that configures itself from manifest meta-data, runs the subclass's init, and
 * delivers asynchronous results on its creating thread. onCreate resolves the "configDataInfo"
 * meta-data entry to an XML resource, and populateConfigData turns its elements into metaData. A
 * "layout-resId" entry can replace the default "base" layout, and a "screen-name" entry sets
 * activityName. handleResponse(int, Object) re-posts results to the captured looper for the
 * one-argument overload. Progress and alert dialogs and tracker helpers built on intent extras
 * complete the shared behaviour.
 */
package com.zaldenex.app.assoc.activities;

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

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.CustomProgressDialog;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.framework11.util.U;
import com.google.android.maps.MapActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityMapScreen extends MapActivity implements IDubEventListener{

    /**
     * Manifest meta-data; when it is null no config is parsed.
     */
    protected Bundle bundle;
    /**
     * Config XML id from "configDataInfo", or 0.
     */
    protected int activityResId;
    /**
     * The one progress dialog currently shown, or null.
     */
    protected Dialog progressDialog;
    /**
     * Captured in onCreate and used by handleResponse to get back onto this thread.
     */
    protected Looper mLooper;
    /**
     * Parsed config: Integer values for <integer> elements, String values for <string> elements.
     */
    protected Map<String, Object> metaData = new HashMap<String, Object>();
    /**
     * Stays null unless "screen-name" holds two or more characters.
     */
    protected String activityName = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 mLooper = Looper.myLooper();
		 ApplicationContextManager ctxManager = ApplicationContextManager.getInstance();
		 Context appContext = ctxManager.getApplicationContext();
		 
		 // The "base" layout is the default; getIdentifier returns 0 if it does not exist.
		 int layoutResId = getResources().getIdentifier("base", "layout", appContext.getPackageName());
		 
		 
		 // A failure here is logged and the screen continues with the default layout.
		 try
		 {
			 ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),PackageManager.GET_META_DATA);
		     bundle = info.metaData;
			 
			 if(bundle!= null){
				 activityResId = bundle.getInt("configDataInfo", 0);
				 populateConfigData();
			 }
		 }
		 catch(Exception e){
			 Log.e("ERROR", "Got following exception in SplashScreen");
			 e.printStackTrace();
		 }
		 
		 // Separate try so a wrong value type under "layout-resId" or "screen-name" is logged
		 // rather than skipping setContentView and init.
		 try{
			
			 if(!metaData.isEmpty()){
				 int idResId;
				 if(metaData.containsKey("layout-resId")){
					 idResId = (Integer)metaData.get("layout-resId");
					 layoutResId = idResId;
				 }
				 if(metaData.containsKey("screen-name")){
					 String activityName1 = (String)metaData.get("screen-name");
					 // A name such as "M" (length 1) is ignored.
					 if(activityName1 != null && activityName1.length() > 1){
						 activityName = activityName1;
						 
					 }
				 }
			 }
		 }
		 catch(Exception e){
			 Log.e("ERROR", "Got following exception in SplashScreen");
			 e.printStackTrace();
		 }
		setContentView(layoutResId);
		 
		// Runs after the layout and config are set, so init can use both.
		init();
	}

	/**
	 * Reads the config XML into metaData: attribute 0 of each <integer> or <string> element is the
	 * key, and attribute 1 supplies the value, both by position. A repeated key overwrites the
	 * earlier value. Parsing stops at the first exception and keeps what was stored up to that
	 * point.
	 */
	protected void populateConfigData(){
		Resources res = getResources();
		XmlResourceParser  xpp = res.getXml(activityResId);
		 try {
			// Steps over the start-of-document event.
			xpp.next();
	        int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				 if(eventType == XmlPullParser.START_TAG) {
					 String strParser = xpp.getName();
					 if("integer".equalsIgnoreCase(strParser)){
						 String key = xpp.getAttributeValue(0);
						 Object obj = null;
						 // 0 is stored when attribute 1 is not a resource reference.
						 int resID = xpp.getAttributeResourceValue(1, 0);
						 obj = new Integer(resID);
						 
						 metaData.put(key,obj);
					 }
					 else if("string".equalsIgnoreCase(strParser)){
						 String key = xpp.getAttributeValue(0);
						 Object obj = null;
						 String value = null;
						 int resID = xpp.getAttributeResourceValue(1, 0);
						 // Resource references win; without one the element's own text is read.
						 if(resID > 0){
							 value = getString(resID);
						 }
						 else{
							 // Moves to the end tag; nested elements make this throw and end the
							 // parse.
							 value = xpp.nextText();
						 
						 }
						 obj = new String(value);
						 metaData.put(key,obj);
					 }
				 }
	             eventType = xpp.next();
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in populateConfigData");
			e.printStackTrace();
		} finally {
			xpp.close();
		}
	}
	
	@Override
	public void handleResponse(int action, Object _object) {
		final Object object = _object;
		Runnable r = new Runnable() {
		        public void run() {
		        	handleResponse(object);
		        }
		    };
		new Handler(mLooper).post(r);
	}

	public void handleResponse(Object object){
		//Override by the subclasses.
	}

	/**
	 * Empty background work; onPostExecute applies the dialog change on the main thread.
	 */
	private class showProgressDialogTask extends AsyncTask<Object, Object, Object>{

		private boolean mShow;
		private int mTitleRef;
		private int mMessageRef;
		
		@Override
		protected void onPostExecute(Object result) {

			showDialogProgress(mShow, mTitleRef, mMessageRef);
		}

		public showProgressDialogTask(boolean show,int titleRef, int messageRef){
			mShow = show;
			mTitleRef = titleRef;
			mMessageRef = messageRef;
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			return null;
		}
	};
	
	/**
	 * Schedules the change through the task; startup errors are logged only.
	 */
	public void showProgressDialog(boolean show, int titleRef, int messageRef){
		try{
			new showProgressDialogTask(show, titleRef, messageRef).execute();
		}
		catch(Exception e){
			Log.e("ERROR", "Got following exception in showProgressDialog");
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a CustomAlertDialog with the message and, when the app defines an id named "buttonok",
	 * makes that button cancel the dialog. The lookup runs after show() so the dialog's views
	 * exist.
	 */
	public void showAlertDialog(String message){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		final Dialog alert = builder.create();
		alert.show();
		// Resolved by name in the package; 0 means no such id, and the button keeps whatever
		// behaviour the dialog gives it.
		int layoutEntryresID = getResources().getIdentifier("buttonok", "id", getPackageName());   
		if(layoutEntryresID > 0){
			Button buttonok = (Button)alert.findViewById(layoutEntryresID);
	    
			buttonok.setOnClickListener(new android.view.View.OnClickListener() {
	            
				@Override
				public void onClick(View v) {
	            	
					alert.cancel();
					
				}
			});
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onSearchRequested() {
		// Returning false means no search is started.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the event when its flags include FLAG_LONG_PRESS.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) &&
				((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)){
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called once at the end of onCreate.
	 */
	public abstract void init();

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
	 * show true with no dialog builds and shows one; any other call closes an open dialog, so two
	 * show=true calls in a row open and then close it.
	 */
	protected void showDialogProgress(boolean show, int titleRef, int messageRef){
		 try
		 {
			 if(show && progressDialog == null){
				CustomProgressDialog.Builder progressBuilder = new CustomProgressDialog.Builder(this);
				progressBuilder.setTitle(titleRef);
				progressBuilder.setMessage(messageRef);
		        progressDialog =  progressBuilder.create();
		        progressDialog.show();
			 }
			 else if(progressDialog != null){
				 progressDialog.dismiss();
				 progressDialog = null;
			 }
		 }
		 catch(Exception e){
			 Log.e("ERROR", "Got following exception in showDialogProgress");
			 e.printStackTrace();
		 }
	}
	
	 public void setScreenTracker(String trackingId)
	 {
		 // Only ids for which U.isEmpty is false reach Track.
		 if(!U.isEmpty(trackingId))
		 {
			 Track.getInstance().add(trackingId);
		 }
	 }
	 
	 public String getTrackerByModuleKey()
	 {
	        String modkey = getIntent().getStringExtra("moduleKey");
	        Module modDef = Modules.getModule(modkey);
	        return (modDef!=null)?modDef.getTracker():null;
	 }
	 
	 public String getTrackerKeyFromIntent()
	 {
		 String trackerString =  getIntent().getStringExtra("trackerKey");
		 // A value flagged by U.isEmpty is returned as null.
		 if(U.isEmpty(trackerString))
		 {
			 trackerString = null;
		 }
		 return trackerString;
	 }
	 
	 public void setTrackerKeyToIntent(Intent intnt,String trackerString)
	 {
		  // Carries the tracker key to the next screen.
		  intnt.putExtra("trackerKey", trackerString);
	 }
	 
	 protected void setScreenTrackerConCat(String innerScreenString)
	 {
		 String trackerKey = getTrackerKeyFromIntent();
		 // Tracker key "map" with "/pin" records "map/pin"; no key means nothing is recorded.
		 String concatTracker = (trackerKey != null) ? trackerKey + innerScreenString : null; 
		 if(!U.isEmpty(concatTracker))
		 {
			 setScreenTracker(concatTracker);
		 }		 
	 }
	 
	 
}
