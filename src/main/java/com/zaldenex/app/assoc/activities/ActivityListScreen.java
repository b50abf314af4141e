/*
 * Base list screen that configures itself from manifest meta-data, hands control to the subclass's
 * init, and delivers asynchronous results on the thread that created it. onCreate reads the
 * "configDataInfo" meta-data entry, and populateConfigData parses the XML it names into metaData.
 * A layout id and a screen name are picked from that map, the content view is set, and init runs
 * last. handleResponse(int, Object) re-posts each result to the creating looper for the
 * one-argument overload. Dialog and tracker helpers read the launching intent's "moduleKey" and
 * "trackerKey" extras.
 */
package com.zaldenex.app.assoc.activities;

import android.app.Dialog;
import android.app.ListActivity;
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

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.widgets.CustomProgressDialog;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.framework11.util.U;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class ActivityListScreen extends ListActivity implements IDubEventListener{

    /**
     * Created empty in onCreate before init runs; this class does not add to it.
     */
    protected Vector<Object> objects;
    /**
     * Activity meta-data from the manifest; config parsing is skipped when it is null.
     */
    protected Bundle bundle;
    /**
     * Id of the config XML from "configDataInfo", 0 when absent.
     */
    protected int activityResId;
    /**
     * Holds the single open progress dialog, or null.
     */
    protected Dialog progressDialog;
    /**
     * Looper captured in onCreate; handleResponse posts here, so results should not be delivered
     * before onCreate runs.
     */
    protected Looper mLooper;
    /**
     * Config entries keyed by each element's first attribute, with Integer or String values.
     */
    protected Map<String, Object> metaData = new HashMap<String, Object>();
    /**
     * Null unless "screen-name" holds at least two characters.
     */
    protected String activityName = null;
    
    protected String defaultFields = "text1";
    protected String defaultColor = "#000000";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 mLooper = Looper.myLooper();
		 ApplicationContextManager ctxManager = ApplicationContextManager.getInstance();
		 Context appContext = ctxManager.getApplicationContext();
		 
		 // Falls back to the "base" layout of the application package; getIdentifier gives 0 when
		 // it is missing.
		 int layoutResId = getResources().getIdentifier("base", "layout", appContext.getPackageName());
		 
		 
		 // Meta-data and parse failures are only logged, so the default layout is still applied.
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
			 Log.e("ERROR", "Got following exception in ActivityListScreen");
			 e.printStackTrace();
		 }
		 
		 // Kept apart from the previous try so a ClassCastException, such as a String stored under
		 // "layout-resId", cannot stop setContentView and init.
		 try{
			
			 if(!metaData.isEmpty()){
				 int idResId;
				 if(metaData.containsKey("layout-resId")){
					 idResId = (Integer)metaData.get("layout-resId");
					 layoutResId = idResId;
				 }
				 if(metaData.containsKey("screen-name")){
					 String activityName1 = (String)metaData.get("screen-name");
					 // The length test drops empty and one-character names.
					 if(activityName1 != null && activityName1.length() > 1){
						 activityName = activityName1;
						 
					 }
				 }
			 }
		 }
		 catch(Exception e){
			 Log.e("ERROR", "Got following exception in ActivityListScreen");
			 e.printStackTrace();
		 }
		 
		 objects = new Vector<Object>();
		setContentView(layoutResId);
		 
		 // Runs after metaData, activityName and the content view are in place, so subclass setup
		 // can find views and read the parsed config.
		 init();
	}

	/**
	 * Parses the config XML element by element: <integer> stores the resource id of attribute 1,
	 * and <string> stores either the string that attribute 1 refers to or the element's text. In
	 * each case attribute 0 is the key, taken by position. Duplicate keys keep the last value, and
	 * an exception keeps whatever was stored before it.
	 */
	protected void populateConfigData(){
		Resources res = getResources();
		XmlResourceParser  xpp = res.getXml(activityResId);
		try {
			// Skips the start-of-document event.
			xpp.next();
	        int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				 if(eventType == XmlPullParser.START_TAG) {
					 String strParser = xpp.getName();
					 if("integer".equalsIgnoreCase(strParser)){
						 String key = xpp.getAttributeValue(0);
						 Object obj = null;
						 // A literal, non-reference attribute 1 gives 0 here.
						 int resID = xpp.getAttributeResourceValue(1, 0);
						 obj = new Integer(resID);
						 
						 metaData.put(key,obj);
					 }
					 else if("string".equalsIgnoreCase(strParser)){
						 String key = xpp.getAttributeValue(0);
						 Object obj = null;
						 String value = null;
						 int resID = xpp.getAttributeResourceValue(1, 0);
						 // For example, a value attribute pointing at a string resource stores
						 // that string; with no reference, the text between the tags is stored.
						 if(resID > 0){
							 value = getString(resID);
						 }
						 else{
							 // Leaves the parser on the end tag; child elements inside the tag
							 // make it throw, ending the parse.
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
	 * Its background step is empty; it exists to run showDialogProgress from onPostExecute on the
	 * main thread.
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
	 * The dialog change happens later, when the task completes.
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
		// Only an event whose flags include FLAG_LONG_PRESS is swallowed.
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
	 * Called once from the end of onCreate.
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
	
    public void doModuleCleanUp()
    {

    }

	/**
	 * Title of the module named by the intent's "moduleKey" extra, or null when no module matches.
	 */
	public String getScreenName(){
        String modkey = getIntent().getStringExtra("moduleKey");
        Module mModule = Modules.getModule(modkey);
		return (mModule!=null)?mModule.getTitle():null;
	}
	
	public Dictionary getPlistInfo(){
        String modkey = getIntent().getStringExtra("moduleKey");
        // Null when U.isEmpty is true for the key.
        Dictionary recDic = U.isEmpty(modkey)?null:getPlistInfo(modkey);
        return recDic;
	}
	
	private Dictionary getPlistInfo(String key){
		// The config only gates the lookup; Modules.getModuleDef supplies the result.
		Dictionary dic = ApplicationContextManager.getInstance().getConfig();
		Dictionary recDic = null; 
		if(dic != null) 
		{
			recDic = Modules.getModuleDef(key);
		}
		return recDic;
	}
	/**
	 * With show true and no dialog, one is created and shown; otherwise any open dialog is
	 * dismissed, even when show is true.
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
		 // Nothing is recorded when U.isEmpty is true for the id.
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
		 // A value flagged by U.isEmpty becomes null.
		 if(U.isEmpty(trackerString))
		 {
			 trackerString = null;
		 }
		 return trackerString;
	 }

	 public void setTrackerKeyToIntent(Intent intnt,String trackerString)
	 {
		  // The next screen reads this extra through getTrackerKeyFromIntent.
		  intnt.putExtra("trackerKey", trackerString);
	 }

	 protected void setScreenTrackerConCat(String innerScreenString)
	 {
		 String trackerKey = getTrackerKeyFromIntent();
		 // Tracker key "list" with inner string "/item" records "list/item"; with no key nothing
		 // is recorded.
		 String concatTracker = (trackerKey != null) ? trackerKey + innerScreenString : null; 
		 if(!U.isEmpty(concatTracker))
		 {
			 setScreenTracker(concatTracker);
		 }		 
	 }

}
