/*
 * Shows the Dub privacy policy step that comes before Dub registration. Cancel only finishes the
 * screen. Continue opens the registration screen named by the DubRegistrationRootVC metadata
 * entry, passes on the incoming "screen" extra, records the policy as accepted with DubManager and
 * then finishes. Tapping the terms text opens the terms and conditions screen, but only when a
 * privacy URL is configured.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.modules.InternalSettingsModule;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.util.U;

public class DubPrivacyPolicyScreen extends ActivityScreen {
	private String viaScreen=null;
	@Override
	public void init() {
	
	}
	private String dubRegistrationAction;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the registration screen can be told where the flow started; it is null when the
		// extra is absent.
		viaScreen = getIntent().getStringExtra("screen");

		// If the metadata lacks DubRegistrationRootVC, dubRegistrationAction stays null and the
		// continue button builds an intent with no action.
		if (metaData != null){  		
			if (metaData.containsKey("DubRegistrationRootVC")){ 
				dubRegistrationAction =  (String)metaData.get("DubRegistrationRootVC");
			}  		

		}

		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			/**
			 * User don't accept dub policy,then finish this screen, redirect to which one ever it come from.
			 * 
			 */
			public void onClick(View arg0) {
				finish();
			}

		});
		
		findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
			/**
			 * User accept terms of service and continue, redirect to dub registration screen
			 * 
			 */
			public void onClick(View arg0) {
				setScreenTracker("Dub Registration");
				Intent dubRegistrationIntent = new Intent(dubRegistrationAction);
				if(!AndroidUtils.isEmpty(viaScreen)){
					dubRegistrationIntent.putExtra("screen", viaScreen);
				}
				startActivity(dubRegistrationIntent);	
				// Acceptance is recorded after the registration screen is started and before this
				// one finishes, so the policy step does not stay on the back stack.
				DubManager.getInstance().setDubPolicyAccepted(true);
				finish();
			}

		});

		// Resolved once here and captured by the terms click listener below.
		final String termsandConditionsIntent = DubIntents.getDubIntent("TermsAndConditionsRootVC");

		View v = findViewById(R.id.term_services);
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			/**
			 * Opens the terms and conditions screen if a privacy URL is configured.
			 * 
			 */
			public void onClick(View arg0) {
				String websiteUrl = ""; 
				Dictionary internalSettingModule=Modules.getModuleDef(ConfigParser.KEY_INTERNALSETTING_MODULE);
				// When the internal settings module is not yet loaded, it is built from the
				// application config and stored in Modules.INTERNALSETTINGS so later lookups find
				// it.
				if (internalSettingModule == null){
					Dictionary config = ApplicationContextManager.getInstance().getConfig();		
					Modules.INTERNALSETTINGS = new InternalSettingsModule(config);
					internalSettingModule=Modules.INTERNALSETTINGS.getVersionDictionary();
				}

                if(internalSettingModule!=null){
                    websiteUrl=internalSettingModule.getValue("privacyUrl");
                }
                
                // The URL only decides whether the terms screen opens and is not passed to it; an
                // empty or missing privacyUrl makes the tap do nothing.
                if(!U.isEmpty(websiteUrl)){
					   Intent i = new Intent();
					   i.setAction(termsandConditionsIntent); 
					   startActivity(i);
               }
			}

		});

	}





}
