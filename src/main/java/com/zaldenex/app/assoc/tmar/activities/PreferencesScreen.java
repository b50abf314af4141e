/*
 * Android screen that fetches a contact's directory-inclusion preference from a URL in its plist
 * config, shows it on a toggle, and sends a changed value back to an update URL. onCreate wires
 * the buttons and starts the fetch through LoginManager with this screen as listener.
 * handleResponse gets either an error Response or a JsonModel; a model is stored in preferences
 * and drawn by render. Clicking the toggle reveals the save button, whose handler rewrites the
 * model via updatePreferences and posts it. The refresh menu item repeats the fetch.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferencesScreen extends ActivityScreen {
	/**
	 * Stays null until handleResponse receives a JsonModel, and updatePreferences sends nothing
	 * while it is null.
	 */
	private JsonModel preferences;
	private int defaultDialogTitleResId = R.string.please_wait;
	/**
	 * updatePreferences overwrites this with the update message, so the value stays changed for
	 * the rest of the screen's life.
	 */
	private int defaultDialogMsgResId = R.string.loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the config is null, none of the listeners, texts or the fetch below are set up.
		Dictionary internalSettingsConfig = (Dictionary) getPlistInfo();
		if (internalSettingsConfig != null) {
			try {
                Button backButton = (Button) findViewById(R.id.backButton);
                backButton.setText("Home");
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                // The click only reveals the save button; the toggle's checked state is read
                // later, when the save runs.
                findViewById(R.id.in_directory_toggle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Network.hasConnectivity())
                            findViewById(R.id.savePreferences).setVisibility(View.VISIBLE);
                        else
                            showPrompt("Network not available.");
                    }
                });

                findViewById(R.id.savePreferences).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        setScreenTracker("Preferences Save");
                        updatePreferences(PreferencesScreen.this);
                    }
                });

				TextView inDirectoryText = (TextView) findViewById(R.id.indirectory_text);
				inDirectoryText.setText("Include in DIrectory");
                // Server data can replace this caption again in render.
                if (!metaData.isEmpty() && metaData.containsKey("indirectory_text")){
                    String newValue = (String)metaData.get("indirectory_text");
                    inDirectoryText.setText(newValue);
                }

                TextView actiontitle = (TextView) findViewById(R.id.actiontitle);
                actiontitle.setText("Preferences");

				String preferencesURL = internalSettingsConfig.getValue("url");
				if (preferencesURL != null) {
					// Dismissed in handleResponse once LoginManager calls back.
					showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
					LoginManager loginManager = LoginManager.getInstance();
					String completedUrl = loginManager.populateEndPointUrl(preferencesURL,null);
					// The fetch passes false as the second argument here, while the refresh menu
					// passes true.
					loginManager.getContactProfilePreferences(completedUrl, false, this);
				}

			} catch (Exception e) {
				// Any exception skips the remaining setup after the failing step, and the screen
				// stays open.
				Log.e("ERROR", "Got following exception in Preference Screen");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void init() {

	}

	private void updatePreferences(IDubEventListener listener) {
		try {
			defaultDialogMsgResId = R.string.updating_profile_preferences;
	        if (metaData.containsKey("show-progress-update-dialog-msg-resId")){
	              Integer integerValue = (Integer)metaData.get("show-progress-update-dialog-msg-resId");
	              defaultDialogMsgResId = integerValue;
					  }

			Dictionary internalSettingsConfig = (Dictionary) getPlistInfo();
			// A null config throws here and lands in the catch, which hides the save button and
			// closes the dialog.
			String prefUpdateURL = internalSettingsConfig.getValue("updateUrl");
			if (prefUpdateURL != null && preferences != null) {
                // Hidden so the same change cannot be saved twice until the toggle is clicked
                // again.
                findViewById(R.id.savePreferences).setVisibility(View.GONE);

				showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
				Hashtable ht = preferences.getData();
				Set set = ht.entrySet();
				Iterator it = set.iterator();
				// The key is matched ignoring case, and only element 0 of its array is rewritten.
				// The loop stops at the first match, so other entries go out unchanged.
				preferenceEnclosure: while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					if (((String) entry.getKey()).equalsIgnoreCase("preferences")) {
						ObjectArray value = (ObjectArray) entry.getValue();
						if (value != null) {
							Hashtable htpref = (Hashtable) value.get(0);
							if (((ToggleButton) findViewById(R.id.in_directory_toggle))
									.isChecked()) {
								// Stored as the strings "true" or "false", the form that render
								// compares against.
								htpref.put("value", "true");
							} else {
								htpref.put("value", "false");
							}
						}
						break preferenceEnclosure;
					}

				}

				// The whole stored model is sent, not only the changed entry, and the reply comes
				// back through handleResponse.
				LoginManager.getInstance().updateContactProfilePreferences(prefUpdateURL, preferences, this);
			}
		} catch (Exception e) {
            findViewById(R.id.savePreferences).setVisibility(View.GONE);
			showProgressDialog(false, 0, 0, false);
		}

	}

	@Override
	public void handleResponse(Object resp) {
		// Closes the dialog for both fetch and update replies before looking at the result.
		showProgressDialog(false, 0, 0, false);
		if (resp instanceof Response) {
			Response response = (Response) resp;
			// A Response with neither an error flag nor error text shows nothing.
			if (response.isError() || response.getErrorText() != null) {

				showPrompt(response.getErrorText());
			}
        } else if (resp instanceof JsonModel) {
			// Replaces any earlier model, so later saves start from the latest server data.
			this.preferences = (JsonModel) resp;
			render();
        }
	}

    private void render() {
		String currentPref = null;
		String captionPref = null;
		// Uses the same lookup as updatePreferences: the first "preferences" key, element 0, with
		// its "value" and "caption".
		Hashtable ht = preferences.getData();
		Set set = ht.entrySet();
		Iterator it = set.iterator();
		preferenceEnclosure: while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((String) entry.getKey()).equalsIgnoreCase("preferences")) {
				ObjectArray value = (ObjectArray) entry.getValue();
				if (value != null) {
					Hashtable htpref = (Hashtable) value.get(0);
					currentPref = (String) htpref.get("value");
					captionPref = (String) htpref.get("caption");
				}
				break preferenceEnclosure;
			}

		}
		// A missing value leaves the toggle unchanged. Any value other than "true" in any case,
		// for example "false" or "yes", unchecks it.
		if (currentPref != null) {
			if (currentPref.equalsIgnoreCase("true")) {
				((ToggleButton) findViewById(R.id.in_directory_toggle)).setChecked(true);
			} else {
				((ToggleButton) findViewById(R.id.in_directory_toggle)).setChecked(false);
			}
		}
		// The server caption wins over both the default text and the metaData text set in
		// onCreate.
		if (captionPref != null) {
			((TextView) findViewById(R.id.indirectory_text)).setText(captionPref);
		}

	}

    @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	int menuResId = R.menu.common_menu;
  	// metaData can swap in a different menu resource.
  	if (metaData.containsKey("menu-resId")){
            Integer integerValue = (Integer)metaData.get("menu-resId");
            menuResId = integerValue;
  	}
      MenuInflater mi = getMenuInflater();
      mi.inflate(menuResId, menu);

      return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

      switch (item.getItemId()) {
          case R.id.refresh:
              // These locals shadow the fields, so refresh dialogs do not change the titles used
              // by later saves.
              int defaultDialogTitleResId = R.string.please_wait;
              int defaultDialogMsgResId = R.string.loading_profile_preferences;

              if (metaData.containsKey("show-progress-dialog-title-resId")){
                  Integer integerValue = (Integer)metaData.get("show-progress-dialog-title-resId");
                  defaultDialogTitleResId = integerValue;
              }

              if (metaData.containsKey("show-progress-dialog-msg-resId")){
                  Integer integerValue = (Integer)metaData.get("show-progress-dialog-msg-resId");
                  defaultDialogMsgResId = integerValue;
              }
              Dictionary internalSettingsConfig = (Dictionary) getPlistInfo();

				// Refresh does nothing when the config or its "url" is missing.
				String preferencesURL = internalSettingsConfig != null ? internalSettingsConfig.getValue("url") : null;
				if (preferencesURL != null) {
					showProgressDialog(true, defaultDialogTitleResId, defaultDialogMsgResId, false);
					LoginManager loginManager = LoginManager.getInstance();
					String completedUrl = loginManager.populateEndPointUrl(preferencesURL,null);
					loginManager.getContactProfilePreferences(completedUrl, true, this);
				}
              break;
      }
      // Every item, refresh included, also goes to the superclass handler.
      return super.onOptionsItemSelected(item);
  }



	/**
	 * Uses the application context, so the message outlives this screen if it finishes.
	 */
	private void showPrompt(String msg) {
		// show a toast prompt
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
