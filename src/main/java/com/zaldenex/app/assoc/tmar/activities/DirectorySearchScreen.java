/*
 * Directory search screen that runs paged searches through DirectorySearchManager and shows the
 * results in a list. Text from a threshold-delayed search box, or an editor action, starts a fresh
 * search. handleResponse then replaces or appends entries in the shared Vector behind a
 * SimpleListAdapter, and isShowMoreCalled decides which. pageIndex moves forward 25 per request,
 * and a header and two swappable footers (a "Show More" button and a loading row) report progress.
 * On create it restores the last search data supplied by the manager, and on destroy it calls the
 * manager's setDirectoryPreferences. Tapping an entry opens a profile screen, or, when an
 * ExchangeCardScreen started this screen for a result, fetches the contact and returns its first
 * email.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DirectorySearchManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.model.DirectoryResultEntry;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.widgets.ThresholdTextChanged;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DirectorySearchScreen extends ActivityListScreen implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "DIRECTORY SEARCH SCREEN, ";
	private SimpleListAdapter adapter;
	private ComponentName callingActivity;

	/**
	 * Latest text of the search box, set by the threshold callback and the editor action;
	 * performSearch sends exactly this value.
	 */
	private String searchText = null;
	/**
	 * Copy of searchText taken at the last fresh search or restore; Show More only requests
	 * another page while this is non-null and searchText is non-empty.
	 */
	private String showMoreText = null;
	/**
	 * Loading row footer; it and footerText are swapped in and out by setHeaderFooter so at most
	 * one of them is meant to be attached at a time.
	 */
	private View footerLayout;
	private TextView footerText;
	private TextView headerText;
	private ThresholdEditText searchBox;
	/**
	 * Server-reported total hit count, parsed from element 1 of a fresh-search response; render
	 * compares the loaded count against it to decide whether Show More is offered.
	 */
	private int totalResults;
	private enum HeaderFooterText {
		NO_RESULTS, FOUND_RESULTS, SEARCHING, SHOWMORE, LOADING, NO_SHOWMORE_AND_LOADING, NO_SEARCH_PERFORMED, ERROR
	};

	/**
	 * Start offset of the next request; it goes 1, 26, 51 ... because performSearch adds 25 right
	 * after each request, and handleResponse takes 25 back when a Show More page fails.
	 */
	private int pageIndex = 1;
	/**
	 * True while the pending request is a Show More page to append, false for a fresh search that
	 * replaces the list; handleResponse and render both branch on it.
	 */
	private Boolean isShowMoreCalled = false;

	/**
	 * When true, the next threshold callback clears it instead of searching; it is set before
	 * restored text is put into the box so the restored results are not fetched again.
	 */
	private boolean isListSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without plist configuration the screen cannot search and finishes at once (else branch
		// at the end of onCreate).
		Dictionary directoryConfig = getPlistInfo();
		if (directoryConfig != null) {

			String screenName = getScreenName(); // from base-class impl.

			// if screenName is specified, then set it on the top bar, else
			// leave the xml version.
			if (!U.isEmpty(screenName)) {
				ActionBar ab = (ActionBar) findViewById(R.id.topbar);
				ab.setTitle(screenName);
			}
			LoginManager loginMgr = LoginManager.getInstance();
			// DirectoryResultEntry keeps the staff flag statically, so it must be set before any
			// entries are rendered.
			DirectoryResultEntry.setUserStaff(loginMgr.isStaff());

			LayoutInflater layoutInflater = this.getLayoutInflater();
			footerLayout = layoutInflater.inflate(
					R.layout.directory_listview_footer, null);
			footerLayout.setOnClickListener(null);
			footerLayout.findViewById(R.id.progressbar).setVisibility(
					View.VISIBLE);
			((TextView) footerLayout.findViewById(R.id.text))
					.setText("Loading ...");

			footerText = (TextView) layoutInflater.inflate(
					R.layout.listview_header_footer, null);
			footerText.setText("Show More");
			// Show More requests the next page in append mode; if no search term or no completed
			// fresh search exists, it resets the screen instead.
			footerText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (!AndroidUtils.isEmpty(searchText)
							&& showMoreText != null) {
						isShowMoreCalled = true;
						setHeaderFooter(false, HeaderFooterText.LOADING, null);
						performSearch();
					} else {
						resetSearch();
					}
				}

			});

			headerText = (TextView) layoutInflater.inflate(
					R.layout.listview_header_footer, null);
			headerText.setOnClickListener(null);
			setHeaderFooter(true, HeaderFooterText.NO_SEARCH_PERFORMED, null);
			// The header is attached before setAdapter below; older Android ListView versions
			// reject header views added after an adapter is set.
			getListView().addHeaderView(headerText);

			searchBox = (ThresholdEditText) this
					.findViewById(R.id.search_box);
			searchBox.setFocusable(true);
			searchBox.setFocusableInTouchMode(true);

			findViewById(R.id.backButton).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							finish();
						}
					});
			final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancel_search_button);
			findViewById(R.id.cancel_search_button).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							resetSearch();
							cancelSearchButton.setEnabled(false);
						}
					});
			
			// The cancel button stays disabled until the threshold callback sees non-empty text.
			cancelSearchButton.setEnabled(false);

			
			showLoading(false);

			int adapterEntryResId = 0;

			// Optional metaData keys from the base class configure the row layout, its fields and
			// colors; adapterEntryResId stays 0 when the key is absent.
			if (!metaData.isEmpty()) {
				if (metaData.containsKey("adapter-entry-resId")) {
					Integer integerValue = (Integer) metaData
							.get("adapter-entry-resId");
					adapterEntryResId = integerValue.intValue();
				}

				if (metaData.containsKey("adapter-entry-fields")) {
					defaultFields = (String) metaData
							.get("adapter-entry-fields");
				}

				if (metaData.containsKey("adapter-entry-colors")) {
					defaultColor = (String) metaData.get("adapter-entry-colors");
				}
			}

			// This Vector is shared with the adapter; every change to it must be followed by
			// notifyDataSetChanged, done here through render.
			objects = new Vector<Object>();
			adapter = new SimpleListAdapter(this, objects, "",
					adapterEntryResId);
			getListView().setAdapter(adapter);
			// The entry class holds this adapter statically until onDestroy sets it back to null.
			DirectoryResultEntry.setBaseAdapter(adapter);

			DirectorySearchManager.getInstance()
					.getLatestSearchedResultFromPreferences(
							new IDubEventListener() {

								@Override
								public void handleResponse(int action,
										Object response) {
									// A HashMap response carries SearchString, PageIndex,
									// TotalResults and SearchedResult; any other response, or an
									// empty SearchString, just focuses the box for a new search.
									if (response instanceof HashMap<?, ?>) {
										HashMap<String, Object> lastSearchedData = (HashMap<String, Object>) response;
										String searchedString = (String) lastSearchedData
												.get("SearchString");
										if (!AndroidUtils
												.isEmpty(searchedString)) {
											// Set before setText so that a threshold callback
											// raised by the restored text skips the duplicate
											// search.
											isListSet = true;
											searchText = searchedString;
											searchBox.setText(searchText);
											showMoreText = searchText;
											// The next Show More request starts 25 past the saved
											// PageIndex, for example a saved 26 gives a request at
											// 51.
											pageIndex = (Integer) lastSearchedData
													.get("PageIndex") + 25;
											String stringtotalResults = (String) lastSearchedData
													.get("TotalResults");
											if (!AndroidUtils
													.isEmpty(stringtotalResults)) {
												totalResults = Integer
														.parseInt(stringtotalResults
																.trim());
											} else {
												totalResults = 0;
											}
											setHeaderFooter(true,
													HeaderFooterText.FOUND_RESULTS,
													null);
											Vector<Object> list = (Vector<Object>) lastSearchedData
													.get("SearchedResult");
											if (list != null) {
												objects.addAll(list);
												render();
											}
										} else {
											isListSet = false;
											// requestFocus returns false when focus cannot be
											// taken; the keyboard is only shown on success.
											if (searchBox.requestFocus()) {
												showKeyboard();
											}

										}
									} else {
										isListSet = false;
										if (searchBox.requestFocus()) {
											showKeyboard();
										}
									}
								}
							});

			// This delay is passed to the box as its threshold and is also captured by the
			// callback below.
			Double delay = new Double(3000);
			searchBox.setThreshold((delay.intValue()));

			searchBox.setOnThresholdTextChanged(new ThresholdTextChanged() {

				@Override
				public void onThersholdTextChanged(Editable s) {
					try {
						searchText = s.toString();
						if (!AndroidUtils.isEmpty(searchText)) {
							cancelSearchButton.setEnabled(true);
							if (0 != delay) {
								if (!isListSet) {
									isShowMoreCalled = false;
									performSearch();
								} else {
									isListSet = false;
								}
							}
							hideKeyboard();
						} else {
							resetSearch();
							cancelSearchButton.setEnabled(false);
						}
					} catch (Exception e) {
						Log.e("ERROR",
								" DirectorySearchScreen : onThersholdTextChanged - Got exception - ");
						e.printStackTrace();
					}
				}

			});

			searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						showKeyboard();
					} else {
						hideKeyboard();
					}
				}
			});

			// The keyboard action key searches immediately without waiting for the threshold;
			// returning true consumes the action even when the text is empty.
			searchBox
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							try {
								searchText = searchBox.getText().toString();
								if (!AndroidUtils.isEmpty(searchText)) {
									isShowMoreCalled = false;
									performSearch();
								}
							} catch (Exception e) {
								Log.d("ERROR",
										" DirectorySearchScreen : onEditorAction - Got exception - ");
								e.printStackTrace();
							}
							return true;
						}
					});

			callingActivity = this.getCallingActivity();
			// if the activity has requested for a result, we will have the
			// calling activity object. if it is non null then we will not
			// navigate to the detail screen but will return to the calling
			// screen.
			// change back button title to Cancel.
			if (callingActivity != null
					&& callingActivity.getClassName() != null
					&& callingActivity.getClassName().contains(
							"ExchangeCardScreen")) {
				ActionBar actionBar = (ActionBar) findViewById(R.id.topbar);
				actionBar.setBackTitle("Cancel");

				// add a back button click listener so that when the user clicks
				// cancel, the screen goes back to the calling screen.
				actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
			}

			// The activity itself handles row taps through onItemClick.
			getListView().setOnItemClickListener(this);

		} else {
			finish();
		}

	}

	@Override
	public void init() {
	}

	/**
	 * When started for a result by ExchangeCardScreen, back only finishes; otherwise it also
	 * launches the home action with CLEAR_TOP so that existing home instance is brought forward.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (callingActivity != null
				&& callingActivity.getClassName() != null
				&& callingActivity.getClassName().contains(
						"ExchangeCardScreen")) {
			finish();
		} else {
			// Go to the home rootVC

			Intent homeIntent = new Intent();
			homeIntent.setAction(DubIntents.HomeRootVC);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
		}
	}

	/**
	 * Returns the screen to its empty state: offset 1, empty box and list, "No Results" header and
	 * both footers detached.
	 */
	private void resetSearch() {
		pageIndex = 1;
		searchBox.getText().clear();
		showLoading(false);
		objects.clear();
		render();
		setHeaderFooter(true, HeaderFooterText.NO_RESULTS, null);
		getListView().removeFooterView(footerLayout);
		getListView().removeFooterView(footerText);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of the search key is consumed here, and onSearchRequested returns false, so
		// the system search UI is not opened from this screen.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)
				&& ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSearchRequested()
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Refreshes the list, re-applies row highlighting and picks the footer: with 60 total and 50
	 * loaded Show More is attached, with all 60 loaded both footers are removed; after a Show More
	 * page it scrolls to that page's first row.
	 */
	private void render() {
		if (getListView().getAdapter() != null) {
			adapter.notifyDataSetChanged();
		}
		ViewHighlightController.enableHighlightForList(getListView(),
				R.id.roster_entry_border);
		if (totalResults != 0 && objects.size() < totalResults)
			setHeaderFooter(false, HeaderFooterText.SHOWMORE, null);
		else
			setHeaderFooter(false,
					HeaderFooterText.NO_SHOWMORE_AND_LOADING, null);

		if (isShowMoreCalled) {
			int position = calculateFirstItemIndex(objects.size());
			if (-1 != position) {
				getListView().setSelectionFromTop(position, 0);
			}
		}
	}

	// Returns the index of the first item of the last page of 25 entries,
	// or -1 when the list is empty.
	private int calculateFirstItemIndex(int dataListsize) {
		int current = 25;
		if (dataListsize > 25) {
			// Worked values: 60 rows gives 2 and 10, so 50; 50 rows gives 2 and 0, so 25; 1 to 25
			// rows give 0 and an empty list gives -1.
			int resultant = (dataListsize) / 25;
			int mod = (dataListsize) % 25;
			if (resultant != 0)
				current = (mod == 0) ? ((resultant - 1) * 25)
						: (resultant * 25);
		} else {
			current = dataListsize == 0 ? -1 : 0;
		}
		return current;

	}

	/**
	 * Runs on the UI thread, so the response listeners can call it whatever thread they are on.
	 */
	private void showLoading(final boolean show) {

		Runnable r = new Runnable() {

			public void run() {
				if (show) {
					((ActionBar) findViewById(R.id.topbar)).startProgress();
				} else {
					((ActionBar) findViewById(R.id.topbar)).stopProgress();
				}
			}
		};

		runOnUiThread(r);
	}

	/**
	 * Rows are identified by the DirectoryResultEntry stored as the view tag; a row whose tag is
	 * null does nothing.
	 */
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// need to get the customer id and navigate to the profile details
		// screen.
		// get the object clicked
		DirectoryResultEntry entry = (DirectoryResultEntry) view.getTag();
		if (entry != null) {

			Intent profileDetailIntent = new Intent();

			String url = null;

			String cType = entry.getString("type");

			String title = "Contact Detail";
			
			String isMember = (String)entry.get("isMember");
			
			if(isMember == null)
				isMember = "false";

			// Type "c" (any case) marks a company and changes the detail title; any other value
			// keeps "Contact Detail".
			if (cType != null && cType.length() > 0) {
				if (cType.equalsIgnoreCase("c")) {
					title = "Company Detail";
				}
			}

			profileDetailIntent.putExtra("back_button_name", "Back");

			setScreenTrackerConCat(" Detail");
			setTrackerKeyToIntent(profileDetailIntent,getTrackerKeyFromIntent());

			String search_url = getPlistInfo().getValue(
					"contactDetailRequest");
			String contactType = "";
			String type = (String) entry.get("type");
			// A missing or empty type is sent as "C" in the request key.
			if (type == null || type.length() < 1) {
				type = "C";
			}
			contactType += type;

			String mcid = entry
					.getString("masterCustomerId");
			String scid = entry
					.getString("subCustomerId");

			LoginManager loginMgr = LoginManager.getInstance();

			// The detail URL is only built when both customer ids are present; otherwise url stays
			// null.
			if (mcid != null && scid != null) {
				// The primary key has the form "scid=S&mcid=M&type=T" and is substituted into the
				// configured contactDetailRequest endpoint by populateEndPointUrl.
				String primaryKey = "scid=" + scid + "&mcid=" + mcid + "&type="
						+ contactType;
				Map<String, String> extras = new HashMap<String, String>();
				extras.put("primaryKey", primaryKey);
				url = loginMgr.populateEndPointUrl(search_url, extras);
			}

			String navigationIntentValue = DubIntents
					.getDubIntent("ProfileRootVC");
			// A metaData value for ProfileRootVC replaces the default profile intent action.
			if (metaData.containsKey("ProfileRootVC")) {
				navigationIntentValue = (String) metaData.get("ProfileRootVC");
			}

			// Staff users navigate even when url is null, while non-staff users only go on when
			// url has more than one character.
			if (loginMgr.isStaff()) {
				// check whether we need to return a result or navigate to
				// detail.
				// in case of result, make a call to get details from the
				// selected contact.

				if (callingActivity != null
						&& callingActivity.getClassName() != null
						&& callingActivity.getClassName().contains(
								"ExchangeCardScreen")) {
					// For an ExchangeCardScreen caller the profile is fetched rather than opened;
					// profileRequestListener then returns the email and finishes.
					loginMgr.getContactProfile(url, true,
							profileRequestListener);
					showLoading(true);
				} else {
					profileDetailIntent.setAction(navigationIntentValue);
					profileDetailIntent.putExtra("url", url);
					profileDetailIntent.putExtra("title", title);
					profileDetailIntent.putExtra("ismember", isMember);
					profileDetailIntent.putExtra("viaScreen",
							"Directory");
					startActivity(profileDetailIntent);
				}
			} else {
				profileDetailIntent.setAction(navigationIntentValue);
				if (url != null && url.length() > 1) {

					if (callingActivity != null
							&& callingActivity.getClassName() != null
							&& callingActivity.getClassName().contains(
									"ExchangeCardScreen")) {
						loginMgr.getContactProfile(url, true,
								profileRequestListener);
						showLoading(true);
					} else {
						profileDetailIntent.putExtra("url", url);
						profileDetailIntent.putExtra("title", title);
						profileDetailIntent.putExtra("ismember", isMember);
						profileDetailIntent.putExtra("viaScreen",
								"Directory");
						startActivity(profileDetailIntent);
					}
				}
			}
		}
	}

	@Override
	public void handleResponse(Object response) {
		showLoading(false);
		if (response != null && !(response instanceof String)) {
			if (response instanceof Vector<?>) {
				Vector<Object> directoryData = (Vector<Object>) response;

				// Only a fresh search clears the list and reads the total; a Show More page is
				// appended to what is already loaded.
				if (!isShowMoreCalled) {
					objects.clear();
					String totalResultsString = (String) ((Vector<Object>) response)
							.get(1);
					if (!AndroidUtils.isEmpty(totalResultsString)) {
						totalResults = Integer.parseInt(totalResultsString
								.trim());
					} else {
						totalResults = 0;
					}

					setHeaderFooter(true, HeaderFooterText.FOUND_RESULTS, null);
				}

				objects.addAll((Vector<Object>) directoryData.get(0));
				render();
			}
		} else {
			// A failed fresh search with nothing shown puts "No Results" or the error text in the
			// header; a failed Show More page with rows still missing is handled in the next
			// branch.
			if (!isShowMoreCalled && objects.size() == 0) {
				if (response == null) {
					setHeaderFooter(true, HeaderFooterText.NO_RESULTS, null);
				} else {
					setHeaderFooter(true, HeaderFooterText.ERROR,
							(String) response);
				}
			} else if (isShowMoreCalled && totalResults != 0
					&& objects.size() < totalResults) {
				// Undoes the advance made in performSearch so the retry asks for the same page,
				// for example 51 back to 26, and restores Show More while toasting the message.
				pageIndex -= 25;
				setHeaderFooter(false, HeaderFooterText.SHOWMORE,
						(String) response);
			}
		}
	}

	/**
	 * A fresh search resets the offset to 1, records showMoreText and empties the list and footers
	 * before the request; the offset is advanced at once, before any response arrives.
	 */
	private void performSearch() {

		setScreenTrackerConCat(" Search");

		if (!isShowMoreCalled) {
			setHeaderFooter(true, HeaderFooterText.SEARCHING, null);
			pageIndex = 1;
			showMoreText = searchText;
			objects.clear();
			getListView().removeFooterView(footerLayout);
			getListView().removeFooterView(footerText);
			if (getListView().getAdapter() != null) {
				adapter.notifyDataSetChanged();
			}
		}
		showLoading(true);
		DirectorySearchManager.getInstance().getSearchResult(searchText,
				pageIndex, getPlistInfo(), this);
		pageIndex += 25;
	}

	/**
	 * Header calls only change the header text, with ERROR showing msg; footer calls swap the two
	 * footers and toast msg when it is non-empty.
	 */
	private void setHeaderFooter(boolean isHeader, HeaderFooterText text,
			String msg) {
		footerText.setTextColor(Color.BLACK);
		headerText.setTextColor(Color.BLACK);

		if (isHeader) {

			if (text == HeaderFooterText.NO_RESULTS) {
				headerText.setText("No Results");
			} else if (text == HeaderFooterText.FOUND_RESULTS) {
				headerText.setText("Found " + totalResults + " results");
			} else if (text == HeaderFooterText.SEARCHING) {
				headerText.setText("Searching ...");
			} else if (text == HeaderFooterText.NO_SEARCH_PERFORMED) {
				headerText.setText("No Search Performed");
			} else if (text == HeaderFooterText.ERROR) {
				headerText.setText(msg);
			}

		} else {
			if (text == HeaderFooterText.SHOWMORE) {
				getListView().removeFooterView(footerLayout);
				// Lets the Show More footer, which has its own click listener, take focus inside
				// the list.
				getListView().setItemsCanFocus(true);
				footerText.setTextColor(Color.WHITE);
				getListView().addFooterView(footerText, null, true);
				ViewHighlightController
						.enableHighlightWithSquareBackgroundDrawable(footerText);
			} else if (text == HeaderFooterText.LOADING) {
				getListView().removeFooterView(footerText);
				getListView().addFooterView(footerLayout);
			}

			else if (text == HeaderFooterText.NO_SHOWMORE_AND_LOADING) {
				getListView().removeFooterView(footerText);
				getListView().removeFooterView(footerLayout);
			}

			if (!U.isEmpty(msg)) {
				showPromptMessage(msg);
			}
		}

	}

	/**
	 * The manager's preference step runs before teardown, and the static adapter reference is
	 * cleared so DirectoryResultEntry no longer points at this screen's adapter.
	 */
	@Override
	protected void onDestroy() {
		DirectorySearchManager.setDirectoryPreferences();
		DirectoryResultEntry.setBaseAdapter(null);
		super.onDestroy();
	}

	private void showPromptMessage(final String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * When this activity is hosted in a parent activity the dialog is built on the parent's
	 * context; the OK button is found by resource name and left unwired when no "buttonok" id
	 * exists.
	 */
	private void showAlertDialog(String message) {

		Context tempContext;
		if (getParent() != null)
			tempContext = this.getParent();
		else
			tempContext = (Context) this;

		Context context = tempContext;
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
		builder.setMessage(message);
		final Dialog alert = builder.create();
		alert.show();

		int layoutEntryresID = getResources().getIdentifier("buttonok", "id",
				getPackageName());

		if (layoutEntryresID > 0) {

			Button buttonok = (Button) alert.findViewById(layoutEntryresID);
			buttonok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					alert.cancel();
				}
			});
		}
	}

	/**
	 * Dialogs must be shown on the UI thread, while the profile listener may run on another
	 * thread.
	 */
	private void showAlert(final String txt) {
		Runnable r = new Runnable() {

			public void run() {
				showAlertDialog(txt);
			}
		};
		runOnUiThread(r);

	}
	
	/**
	 * Handles the contact fetch made for an ExchangeCardScreen caller: an error, missing payload
	 * or missing contact shows "not listed", no email shows an alert, and otherwise the first
	 * email is returned as EmailAddress with RESULT_OK and the contact is stored in DubManager
	 * before finishing.
	 */
	private IDubEventListener profileRequestListener = new IDubEventListener() {

		@Override
		public void handleResponse(int action, Object resp) {

			showLoading(false);
			Response response = (Response) resp;

			// Either the error flag or any error text counts as failure.
			if (response.isError() || (response.getErrorText() != null)) {
				// Alerts are skipped once the activity is finishing, because a dialog needs a live
				// window.
				if (!isFinishing()) {
					showAlert("The person is not listed");
				}
			} else {
				// validate the response to see if there are any emails for the
				// selected contact.
				// get the id and pass it back to the calling screen.

				if (response.getPayload() != null) {
					Contacts contacts = Contacts.cast(response.getPayload());
					if (contacts != null) {
						Contacts.Item contact = contacts.getChild();
						Emails emails = contact.getEmails();
						if (emails != null) {
							if (emails.getChildren().length > 0) {
								// we found the email, so return it to the
								// calling screen.
								Intent result = new Intent();
								result.putExtra("EmailAddress", emails
										.getChildren()[0].getValue());
								setResult(RESULT_OK, result);
								DubManager.getInstance().setSelectedProfile(
										contact);
								finish();

							} else {
								if (!isFinishing()) {
									showAlert("Email\n\nThe selected user does not have an email address.");
								}
							}
						} else {
							if (!isFinishing()) {
								showAlert("Email\n\nThe selected user does not have an email address.");
							}

						}

					} else {
						if (!isFinishing()) {
							showAlert("The person is not listed");
						}
					}
				} else {
					if (!isFinishing()) {
						showAlert("The person is not listed");
					}
				}
			}
		}
	};
	
	/**
	 * Hiding needs the search box's window token, so it only acts while the box is attached to a
	 * window.
	 */
	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	/**
	 * Uses toggleSoftInput with SHOW_FORCED instead of a call bound to the search box.
	 */
	private void showKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

}
