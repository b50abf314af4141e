package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.AssocManager;
import com.zaldenex.app.assoc.manager.PreferencesHelper;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.service.Track;

/**
 * Show splash screen.
 * 
 */
public class SplashScreen extends ActivityScreen {

	/**
	 * On first launch, or when the stored "App_Version" differs from the current one (ignoring
	 * case), the current version is saved and local data reset. Only then is the app-open event
	 * tracked and navigation scheduled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Get the stored app version;
		 * if the version has changed then reset the local data
		 */
		
		String appVersion = PreferencesHelper.getInstance().getString("App_Version");	
	 	if (AndroidUtils.isEmpty(appVersion)){
	 		/* when the app opens the first time store the version in the prefs
	 		 */
	 		PreferencesHelper.getInstance().putString("App_Version", Util.getAppVersion());
	 		HomeScreen.resetLocalData();
	 	}
	 	else if (!appVersion.equalsIgnoreCase(Util.getAppVersion())){
	 		/* when the stored app version differs from the current app version
	 		 * then store the new version and reset the local data
	 		 */
	 		PreferencesHelper.getInstance().putString("App_Version", Util.getAppVersion());
	 		
	 		HomeScreen.resetLocalData();
	 	}
	 	
		//Log the application open event
		Track.getInstance().add(Track.K_AppOpen);

		// Render screen - i.e. show some delayed thread running to show waiting for splash showing.
		render();		
	}

	/**
	 * Nothing to do here; onCreate starts the work through render.
	 */
	@Override
	public void init()
	{
		//Initiate the process in render event handler.
	}

	/******************************************* HELPERS - START *******************************************/

	/**
	 * Render screen after short delay and then 'perform' an activity that will bring us to the next screen.
	 */
	private void render() {
		try
		{
			// Show splash image - using provided image if defined, else use the default.
			int splashLogoResId = R.drawable.splashlogo; 
			// metaData may replace the default splash logo.
			if ((metaData.isEmpty() == false) && metaData.containsKey("splash-logo-resId")) {
				splashLogoResId = (Integer)metaData.get("splash-logo-resId");
			}

			final ImageView imageView = (ImageView) findViewById(R.id.splash_image);
			imageView.setImageResource(splashLogoResId);

			// Delay and then navigate to the next screen.
			final Handler handler = new Handler();
			// SPLASH_SCREEN_SECONDS must be a whole number of seconds; "3" gives a 3000 ms delay.
			// A non-numeric value throws, is caught below, and no navigation is scheduled.
			final long splashScreenSeconds = Long.parseLong(getApplicationContext().getString(R.string.SPLASH_SCREEN_SECONDS));
			handler.postDelayed(runAfterSplashTime, 1000L * splashScreenSeconds);
		}
		catch (Exception e)
		{
			Log.e("ERROR", "Got following exception in SplashScreen");
			e.printStackTrace();
		}
	}
	
	/**
	 * Navigate to the next screen.
	 */
	private final Runnable runAfterSplashTime = new Runnable()
	{
		// Generic apps go home only when a preferred config URL is stored, otherwise to
		// association selection; other types always go to association selection. Both paths pass
		// the config location as "url" and call AssocManager.getInstance with it first.
		@Override
		public void run() {
			Intent navigationIntent = new Intent();
			
			boolean boolGeneric  = chkForGeneric();
			
			if(boolGeneric){
				String url = retriveUrl(boolGeneric);
				//If no preferred config url is stored it will go to assoc selection screen
				//else it will go to home screen
				navigationIntent.putExtra("url",url);
				String prevUrl = null;
				//Retrive Preferred Config Url from AssocManager
				prevUrl = AssocManager.getInstance(url).getPreferredConfigUrl(); 
				if(prevUrl != null){
					String navigationIntentValue = retriveNavIntent("HomeRootVC");
					navigationIntent.setAction(navigationIntentValue);
				}
				else{
					String navigationIntentValue = retriveNavIntent("AssocSelectorVC");
					navigationIntent.setAction(navigationIntentValue);
				}
				
		   }else{
			   //By default it will be assoc selection screen
			   String url = retriveUrl(boolGeneric);
			   AssocManager.getInstance(url);
			   navigationIntent.putExtra("url",url);
			   String navigationIntentValue = retriveNavIntent("AssocSelectorVC");
			   navigationIntent.setAction(navigationIntentValue);
		   }
			
			// CLEAR_TOP plus finish keeps the splash screen out of the back stack.
			navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(navigationIntent);
			finish();
		}
	};
	
	/*
	 * Return .plist and .config location as per the application. 
	 */
	private String retriveUrl(boolean boolGeneric){	
		String url;
		if(boolGeneric){
			url = retriveGenericUrl();
		}
		else{
		    url = getString(R.string.BRAND_CONFIG_PATH);
		}
		
		return url;
	}
	//Return the .plist and .config QA/Prod Location based on application version
	private String retriveGenericUrl(){
		String url;
		// QA is chosen only when APPLICATION_VERSION contains lowercase "qa"; "QA" counts as
		// production.
		boolean prod = getString(R.string.APPLICATION_VERSION).indexOf("qa") < 0;
		
		url = prod ? getString(R.string.INSTITUTION_URL_PROD) : getString(R.string.INSTITUTION_URL_QA);
		return url;
	}
	
	//Return the boolean value to check application type as GENERIC or BRAND SPECIFIC
	private boolean chkForGeneric(){
		boolean  boolGeneric;
		
		final String GENERIC = "Generic";
		final String applicationType = getApplicationContext().getString(R.string.APPLICATION_TYPE);
		if (GENERIC.equals(applicationType)){
			  boolGeneric = true;
		}
		else{
			boolGeneric = false;
		}
		return boolGeneric;
	}
	
	/*
	 * Return the Navigation intent based on user metainfo
	 */
	
	private String retriveNavIntent(String rootVC){
		String navigationIntentValue = DubIntents.getDubIntent(rootVC);
		// A metaData entry named after the root replaces the default intent action.
		if ((metaData.isEmpty() == false) && metaData.containsKey(rootVC)){
			 navigationIntentValue = (String)metaData.get(rootVC);
		}
		return navigationIntentValue;
	}

	/******************************************* HELPERS - END *******************************************/
}
