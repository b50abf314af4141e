/*
 * Shows a list of contacts fetched through DubManager, with a search box that triggers a filtered
 * fetch, and opens a detail screen when an entry is tapped. onCreate reads layout and message
 * options from metaData, wires the shared objects vector into a SimpleListAdapter, and starts a
 * fetch if DubLoginManager reports valid credentials; otherwise it shows the no-contacts alert.
 * Each fetch passes this activity as the callback, and handleResponse posts the result to a
 * Handler, then either fills objects from a Vector or shows text from a Response. The tapped entry
 * is kept in a static field, read through getSelectedContact and cleared when the detail screen
 * returns with request code 0.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DirectorySearchManager;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.model.ContactsDataItem;
import com.zaldenex.app.assoc.tmar.model.DirectoryResultEntry;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.util.Vector;

public class ContactsScreen extends ActivityListScreen implements OnItemClickListener
{


	/**
	 * Static and filled only when still null; cleared in onDestroy so it does not outlive the
	 * activity that filled it.
	 */
	private static LayoutInflater	layoutInflater;
	private ThresholdEditText			searchBox;

	/**
	 * Text for the alert shown when there are no contacts or the credentials are invalid; taken
	 * from metaData key show-noContacts-msg and left null otherwise.
	 */
	private String hasContactMessage = null;
	
	/**
	 * False until the first render; while it is false, an empty result or a null payload raises
	 * the alert, and render sets it true so later empty results only update the list.
	 */
	private boolean hasContacts = false;
	
	/**
	 * Static so getSelectedContact can hand the tapped entry to other code in this package.
	 */
	private static ContactsDataItem selectedContactProfile;


	/**
	 * Set true when the alert's OK button closes this screen; this class never sets it back to
	 * false.
	 */
	static boolean	EXCHANGEANIM	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final String screenName = getScreenName();

		if (!U.isEmpty(screenName))
		{
			ActionBar ab = (ActionBar) findViewById(R.id.topbar);
			ab.setTitle(screenName);
		}
		// DirectoryResultEntry keeps the staff flag statically, so it is refreshed from
		// LoginManager each time this screen is created.
		DirectoryResultEntry.setUserStaff(LoginManager.getInstance().isStaff());

		hasContacts = false;
		if (layoutInflater == null)
		{
			layoutInflater = getLayoutInflater();

		}
		((TextView) findViewById(android.R.id.empty)).setText("");

		searchBox = (ThresholdEditText) findViewById(R.id.search_box);
		Button button = (Button) findViewById(R.id.backButton);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancel_search_button);
		cancelSearchButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetSearch();
				reloadContacts();
				cancelSearchButton.setEnabled(false);
			}
		});
		cancelSearchButton.setEnabled(false);

		showLoading(false);
		int adapterEntryResId = 0;

		if (!metaData.isEmpty())
		{
			if (metaData.containsKey("adapter-entry-resId"))
			{
				adapterEntryResId = (Integer) metaData.get("adapter-entry-resId");
			}
			if (metaData.containsKey("show-noContacts-msg"))
			{
				hasContactMessage = (String) metaData.get("show-noContacts-msg");
			}

			if (metaData.containsKey("adapter-entry-fields"))
			{
				defaultFields = (String) metaData.get("adapter-entry-fields");
			}
			if (metaData.containsKey("adapter-entry-colors"))
			{
				defaultColor = (String) metaData.get("adapter-entry-colors");
			}
		}

		// The adapter reads this same vector; later code only clears and refills it and never
		// replaces it, so notifyDataSetChanged is enough to show new contents.
		objects = new Vector<Object>();
		SimpleListAdapter adapter = new SimpleListAdapter(this, objects, "", adapterEntryResId);
		adapter.setInverseContentEntry(true, defaultFields, defaultColor);
		getListView().setAdapter(adapter);
		// Registered statically with DirectoryResultEntry and set back to null in onDestroy.
		DirectoryResultEntry.setBaseAdapter(adapter);

		// 3000 goes to ThresholdEditText.setThreshold; since it is never 0, the check in the
		// callback below always lets the search run.
		final Double delay = new Double(3000);

		searchBox.setThreshold(delay.intValue());
		searchBox.setOnThresholdTextChanged(new ThresholdTextChanged()
		{
			@Override
			public void onThersholdTextChanged(Editable s)
			{
				try
				{
					String searchText = s.toString();
					// Non-empty text runs a search and hides the keyboard; empty text clears the
					// list without fetching and disables the cancel button.
					if (!AndroidUtils.isEmpty(searchText))
					{
						setScreenTrackerConCat(" Search");
						cancelSearchButton.setEnabled(true);
						if (0.0 != delay)
						{
							performSearch(searchText);
						}

						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
					}
					else
					{
						resetSearch();
						cancelSearchButton.setEnabled(false);
					}
				}
				catch (Exception e)
				{
					Log.e("ERROR", " ContactsScreen : onThersholdTextChanged - Got exception - ");
					e.printStackTrace();
				}
			}
		});

		// Any editor action with non-empty text searches at once; returning true consumes the
		// action even when the text is empty.
		searchBox.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				try
				{
					String searchText = searchBox.getText().toString();
					if (!AndroidUtils.isEmpty(searchText))
					{
						performSearch(searchText);
					}
				}
				catch (Exception e)
				{
					Log.e("ERROR", " ContactsScreen : setOnEditorActionListener - Got exception - ");
					e.printStackTrace();
				}
				return true;
			}
		});
		getListView().setOnItemClickListener(this);

		// Without valid credentials no fetch is made, and the no-contacts alert appears instead;
		// its OK button finishes the screen.
		if (DubLoginManager.getInstance().isValidCredentials())
		{
			showLoading(true);
			((TextView) findViewById(android.R.id.empty)).setText("Loading...");

			DubManager.getInstance().getContacts(false, null, this);
		}
		else
		{
			showLoading(false);
			
			showAlertDialog(hasContactMessage);
			
		}

	}

	@Override
	public void init()
	{

	}

	private void performSearch(String searchText)
	{
		// Empties the visible list first so old entries are not shown while the filtered fetch is
		// pending; handleResponse refills objects.
		objects.clear();
		if (getListView().getAdapter() != null)
		{
			((SimpleListAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}

		showLoading(true);
		((TextView) findViewById(android.R.id.empty)).setText("Searching...");
		// The search text goes in as the second argument; onCreate and reloadContacts pass null to
		// get the full list.
		DubManager.getInstance().getContacts(false, searchText, this);

		if (searchBox != null && searchBox.hasFocus())
		{
			searchBox.clearFocus();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void resetSearch()
	{
		searchBox.getText().clear();
		showLoading(false);
		objects.clear();
		// hasContacts is held true across this empty render, so clearing the search before any
		// response has arrived shows no no-contacts alert.
		final boolean hadContacts = hasContacts;
		hasContacts = true;
		render();
		hasContacts = hadContacts;
	}

	/**
	 * Called by the cancel button; unlike the refresh menu item, it passes false as getContacts'
	 * first argument.
	 */
	private void reloadContacts()
	{
		showLoading(true);
		((TextView) findViewById(android.R.id.empty)).setText("Loading...");
		DubManager.getInstance().getContacts(false, null, this);
	}

	// Swallows a long press of the search key.
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false keeps the system search interface from opening.
	 */
	public boolean onSearchRequested()
	{
		return false;
	}

	@Override
	protected void onPause()
	{
		if (searchBox != null && searchBox.hasFocus())
		{
			searchBox.clearFocus();
		}

		super.onPause();
	}

	/**
	 * Raises the no-contacts alert only for an empty list before the first render, then marks
	 * contacts as seen. Example: the first response is an empty Vector, so the alert shows and
	 * hasContacts becomes true; a later empty search shows "No results found." with no alert.
	 */
	private void render()
	{
		if (objects.size() <= 0)
		{
			if (!hasContacts)
			{
				showAlertDialog(hasContactMessage);
			}
		
		}
		
		hasContacts = true;				

		if (getListView().getAdapter() != null)
		{
			((SimpleListAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}
		// Highlighting is applied again on every render, after the adapter has been notified.
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}

	private void showLoading(boolean show)
	{
		if (show)
		{
			((ActionBar) findViewById(R.id.topbar)).startProgress();
		}
		else
		{
			((ActionBar) findViewById(R.id.topbar)).stopProgress();
		}
	}

	public void onItemClick(AdapterView<?> parent, final android.view.View view, int position, long id)
	{
		// The row view's tag carries the ContactsDataItem; a row without a tag is ignored.
		final ContactsDataItem entry = (ContactsDataItem) view.getTag();
		
		if (entry != null)
		{
			selectedContactProfile= entry;
			
				Intent profileDetailIntent = new Intent();
				String title = "Contact";
				setTrackerKeyToIntent(profileDetailIntent, getTrackerKeyFromIntent());					
				profileDetailIntent.putExtra("back_button_name", "Back");
				setScreenTrackerConCat(" Detail");

				
				
				// The target action comes from DubIntents unless metaData overrides it under the
				// same key; if the result is null, no activity starts.
				String navigationIntentValue = DubIntents.getDubIntent("ContactDetailsRootVC");
				if (metaData.containsKey("ContactDetailsRootVC"))
					navigationIntentValue = (String) metaData.get("ContactDetailsRootVC");
				
				if (null != navigationIntentValue)
				{
					profileDetailIntent.setAction(navigationIntentValue);
					profileDetailIntent.putExtra("title", title);
		
					
					
					// onActivityResult checks for request code 0 to clear selectedContactProfile.
					startActivityForResult( profileDetailIntent, 0);
			
			
				}
		}
	}

	public void handleResponse(final Object resp)
	{
		// new Handler() binds to the looper of the calling thread, so the updates below run there
		// after the current message.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				showLoading(false);

				if (resp instanceof com.zaldenex.framework11.model.Response)
				{
					Response response = (Response) resp;
					// Any error text counts as an error even when isError is false, and that text
					// is shown in the empty view.
					if (response.isError() || response.getErrorText() != null)
					{
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						((TextView) findViewById(android.R.id.empty)).setText(response.getErrorText());
					}
					else
					{
						// A successful Response with no payload is treated as no contacts; a
						// non-null payload changes nothing here.
						if ((response.getPayload()) == null)
						{
							findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
							
							if (!hasContacts)
							{
								showAlertDialog(hasContactMessage);
							}
						
						}

					}
				}

				else if (resp instanceof Vector<?>)
				{
					// A Vector result replaces the list contents wholesale, and render then
					// decides whether to show the alert.
					objects.clear();
					@SuppressWarnings("unchecked")
					Vector<Object> contactData = (Vector<Object>) resp;
					objects.addAll(contactData);

					if (objects.isEmpty())
					{
						((TextView) findViewById(android.R.id.empty)).setText("No results found.");
					}
					render();
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Drops the static adapter and inflater references so they are not held after this screen
		// is destroyed.
		DirectorySearchManager.setDirectoryPreferences();
		DirectoryResultEntry.setBaseAdapter(null);
		layoutInflater = null;
		super.onDestroy();
	}

	private void showAlertDialog(String message)

	{
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

		builder.setMessage(message);

		final Dialog alert = builder.create();
		alert.show();
		
		// The OK button is looked up by its id name in this package; if that id is missing, no
		// listener is attached and the dialog does not finish the screen.
		final int layoutEntryresID = getResources().getIdentifier("buttonok", "id", getPackageName());
		if (layoutEntryresID > 0)
		{
			Button buttonok = (Button) alert.findViewById(layoutEntryresID);
			buttonok.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					EXCHANGEANIM = true;

					alert.cancel();
					ContactsScreen.this.finish();
				

				}
			});
		}

	}
	
	/**
	 * Returns the entry tapped last; it is null before any tap and after the detail screen
	 * returns.
	 */
	static ContactsDataItem getSelectedContact()
	{
		return selectedContactProfile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0)
			selectedContactProfile = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// metaData can name a different menu resource under home-menu-resId.
		int menuResId = R.menu.common_menu;
		
		if (metaData.containsKey("home-menu-resId")) {
			menuResId = (Integer) metaData.get("home-menu-resId");
		}
		

		MenuInflater inflater=getMenuInflater();
		inflater.inflate(menuResId, menu );
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
		// Refresh clears any search and reloads the full list, passing true as getContacts' first
		// argument, unlike every other call here.
		case R.id.refresh:
			resetSearch();
			showLoading(true);
			((TextView) findViewById(android.R.id.empty)).setText("Loading...");
			DubManager.getInstance().getContacts(true, null, this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
