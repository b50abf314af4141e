/*
 * Runs the app's home screen: it gets the brand configuration, registers the configured modules in
 * the shared Modules registry and shows them as a grid of tappable icons. A cached configuration
 * is used when its timestamp falls on today. Otherwise onCreate asks the association manager for
 * it, and the reply reaches handleResponse, which saves the configuration and calls render. render
 * calls getPlistInfo to register the fixed modules, filterModules to build the icon array, and
 * renderHomeScreenIcons and renderIconTable to draw the grid, banner and notification bar.
 * Notification loading and redrawing depend on two flags that logout, settings resets and
 * clearNotifications set back to false.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.AssocManager;
import com.zaldenex.app.assoc.manager.DirectorySearchManager;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.manager.NewsManager;
import com.zaldenex.app.assoc.manager.NotificationsManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.manager.TrackUtil;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.model.SubSystemListDataItem;
import com.zaldenex.app.assoc.tmar.modules.BannerAdModule;
import com.zaldenex.app.assoc.tmar.modules.InternalSettingsModule;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.tmar.modules.StoreModule;
import com.zaldenex.app.assoc.tmar.modules.WebModule;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.app.assoc.widgets.ImageFlipper;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.module.DirectoryModule;
import com.zaldenex.framework11.module.DiscussionsModule;
import com.zaldenex.framework11.module.EventsModule;
import com.zaldenex.framework11.module.HomeModule;
import com.zaldenex.framework11.module.ImportantNumbersModule;
import com.zaldenex.framework11.module.InfoModule;
import com.zaldenex.framework11.module.LoginModule;
import com.zaldenex.framework11.module.MyCardModule;
import com.zaldenex.framework11.module.NewsModule;
import com.zaldenex.framework11.module.NotificationsModule;
import com.zaldenex.framework11.module.SettingsModule;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.framework11.util.U;

import java.util.Vector;

/**
 * Extends ActivityScreen, which supplies metaData, showProgressDialog, setScreenTracker,
 * setTrackerKeyToIntent and showAlertDetailDialog. Most work after a response or a returning
 * activity ends in renderIconTable redrawing the grid from the modules, row and column fields.
 */
public class HomeScreen extends ActivityScreen {

	protected static final String TAG = "Home Screen -->>> ";
	/**
	 * Request code for the settings activity. onActivityResult tells it apart from LOGIN_REQUEST
	 * (1) and reads the reset flags only for this code.
	 */
	private static final int SETTINGS_REQUEST = 0;
	/**
	 * Config flag values are compared against these case-insensitively, so "TRUE" and "True" also
	 * match.
	 */
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private TableLayout tableLayout;
	private TextView brandName;
	private TextView sponsorName;
	private Button loginButton;
	private AssocManager assocMgr;
	private LoginManager loginManager;
	private NotificationsManager notificationManager;
	/**
	 * Built by filterModules in the order of the home module's list. renderIconTable reads it with
	 * a running index, so the grid follows configuration order.
	 */
	private Module[] modules;
	private View notificationBorder;
	private static final int LOGIN_REQUEST = 1;
	/**
	 * Row and column counts come from getRowColCount in renderHomeScreenIcons and are reused when
	 * clearNotifications and renderNotification redraw the grid. Both stay 0 until the first
	 * render, and a redraw with 0 rows leaves the table empty.
	 */
	private int row;
	private int column;
	private ImageFlipper mAdsBanner;
	/**
	 * Set by renderNotification and cleared by logout, user reset and clearNotifications. While it
	 * is true, loadNotifications skips the plain notification request, and onRestart may redraw
	 * from cached notifications instead of loading them again.
	 */
	private boolean isNotificationRendered = false;
	/**
	 * Becomes true only when renderNotification runs while the dub login is valid. It blocks a
	 * second combined regular and dub load until it is cleared.
	 */
	private boolean isDubNotificationRendered = false;
	
	private final DubLoginManager dubLoginManager = DubLoginManager.getInstance();
	private final DubManager dubManager 		  = DubManager.getInstance();
	/**
	 * Set after a successful login result so that the onResume that follows does not record the
	 * Home tracker. onPause clears it, so only that one resume is affected.
	 */
	private boolean isViaLogin					  = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every view lookup and manager fetch is inside the try below. An exception is only
		// logged, and fields assigned after the failing line stay null.
		super.onCreate(savedInstanceState);
		try {
			brandName = (TextView) findViewById(R.id.brandname);
			loginButton = (Button) findViewById(R.id.logbutton);
			assocMgr = ApplicationContextManager.getInstance()
					.getAssocManager();
			loginManager = LoginManager.getInstance();
			notificationManager = NotificationsManager.getInstance();
			notificationBorder = findViewById(R.id.notification_border);
			tableLayout = (TableLayout) findViewById(R.id.modulesTable);
			sponsorName = (TextView) findViewById(R.id.sponsorname);
			mAdsBanner = (ImageFlipper) findViewById(R.id.ads_banner);
			// Inside the anonymous listener, this refers to the listener, so the activity is
			// captured here for the dialog builder.
			final HomeScreen screen = this;
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String loginText = getString(R.string.login);

					// The button label chooses the action. updateLoginButton keeps it matched to
					// loginManager.isValidCredentials(), so the login label means the user is
					// logged out and any other label leads to the logout confirmation.
					if (loginText.equals(loginButton.getText())) {

						Intent navigationIntent = new Intent();
						navigationIntent.setAction(DubIntents
								.getDubIntent("loginRootVC"));
						// Started for a result so the LOGIN_REQUEST branch of onActivityResult can
						// refresh the label and go on to any follow-up action.
						startActivityForResult(navigationIntent,
								LOGIN_REQUEST);
					} else {

						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
								screen);
						builder.setMessage(getString(R.string.logout_alert_message));
						final Dialog alert = builder.create();
						alert.show();

						// The OK and cancel buttons are looked up inside the shown dialog's own
						// view. OK is relabelled Yes and starts logoutCleanUp, while No only
						// closes the dialog.
						Button buttonok = (Button) alert
								.findViewById(R.id.buttonok);
						buttonok.setText(R.string.yes);
						buttonok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.cancel();
								logoutCleanUp();
							}
						});

						Button buttoncancel = (Button) alert
								.findViewById(R.id.buttoncancel);
						buttoncancel.setText(R.string.no);
						buttoncancel.setVisibility(View.VISIBLE);
						buttoncancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.cancel();
							}
						});

					}
				}
			});
			Dictionary config = ApplicationContextManager.getInstance()
					.getConfig();

			// The cached config is used only when its timestamp is today. For example, a config
			// saved yesterday still forces a new download even though getConfig returned non-null.
			if (config != null && DateUtils.isToday(ApplicationContextManager
					.getPlistTimeStamp())) {
				System.out.println("*************************Config is not null********"
						+ "****************************************");
				render();

			} else {
				System.out.println("*************************Config is null********"
						+ "****************************************");

				int dialogtitleid = R.string.please_wait;
				int dialogmsgid = R.string.loading;
				// Activity metadata can replace the progress dialog's title and message resource
				// ids. Without the keys, the please_wait and loading strings are used.
				if (metaData.containsKey("show-progress-dialog-title-resId")) {
					dialogtitleid = (Integer) metaData
							.get("show-progress-dialog-title-resId");
				}
				if (metaData.containsKey("show-progress-dialog-msg-resId")) {
					dialogmsgid = (Integer) metaData
							.get("show-progress-dialog-msg-resId");
				}

				showProgressDialog(true, dialogtitleid, dialogmsgid, false);

				// A null URL means no request is sent, so no response ever reaches handleResponse
				// to hide the dialog. onPause is then the only place in the shown code that hides
				// it.
				String url = retriveUrl();
				System.out.println("url === " + url);
				if (url != null) {
					// A generic build asks for the institution selection and a branded build asks
					// for its brand config at url. In both cases this screen is the callback whose
					// handleResponse receives the result.
					boolean bool = chkForGeneric();
					if (bool) {
						assocMgr.getSelection(true, true, this);
					} else {
						assocMgr.getBrandSelection(url, true, false, this);
					}

				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "SplashScreen");
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no config is cached. getPlistInfo must run first because it assigns
	 * HomeModule.NAME and registers the home module that the lookup below depends on.
	 */
	private void render() {
		Dictionary config = getPlistInfo();
		if (config != null) {
			Dictionary homeModule = Modules.getModuleDef(HomeModule.NAME);

			if (homeModule != null) {
				Dictionary[] homeModuleList = homeModule
						.getChildArray(Keys.MODULELIST);

				if (homeModuleList != null) {
					// read the modules list and filter to pick up only
					// modules of interest
					filterModules(config, homeModuleList);
					// Must follow filterModules, because the icon renderer reads the modules array
					// that filterModules rebuilds.
					renderHomeScreenIcons();
				}
				// Set new brand config under set prefereces key
				ApplicationContextManager.getInstance().setAppConfigData();

			}
		}
	}

	@Override
	public void init() {

	}

	/*
	 * Clean up all cache when logout information
	 */
	private void logoutCleanUp() {

		// The notification flags are cleared so that the next login's loadNotifications fetches
		// again instead of treating notifications as already shown.
		SubSystemListDataItem.setSelectedListItemKey(null);
		isNotificationRendered = false;
		isDubNotificationRendered = false;
		// Credentials are marked invalid before updateLoginButton runs, so the button changes back
		// to the login label.
		loginManager.setValidCredentials(false);
		loginManager.cleanUserCache();
		dubLoginManager.setValidCredentials(false);
		dubManager.setDubPolicyAccepted(false);
		MyCardManager.getInstance().reset();
		dubManager.resetDubManager();

		DirectorySearchManager.resetDirectoryPreferences(this);
		StoreManager.resetSelectedStoreFilterPreferences(this);
		updateLoginButton();
		// Sets the counter to zero, empties the manager's list and redraws the grid with the
		// current row and column counts.
		clearNotifications();
		EventsManager.getInstance().reset();

		setScreenTracker("Logout");
	}

	/**
	 * Each block assigns a module class's static NAME and builds that module from config. It then
	 * registers a Module wrapper under that name only when a version dictionary came back. Returns
	 * the cached config, or null when none is stored, and render then stops.
	 */
	@Override
	public Dictionary getPlistInfo() {
		Dictionary config = ApplicationContextManager.getInstance()
				.getConfig();
		if (config != null) {
			// Home module
			HomeModule.NAME = ConfigParser.KEY_HOME_MODULE;
			// HomeModule.NAME is set to the parser's home key just before this. render and
			// renderHomeScreenIcons look the home module up through that name.
			Modules.HOME = new HomeModule(config);
			Dictionary homedict = Modules.HOME.getVersionDictionary();
			if (homedict != null) {
				Module m = new Module();
				m.setModuleKey(HomeModule.NAME);
				m.setModule(homedict);
				Modules.setModule(HomeModule.NAME, m);
			}

			// Login module
			LoginModule.VERSIONS = new String[] { "1.0" };
			LoginModule.NAME = ConfigParser.KEY_LOGIN_MODULE;
			Modules.LOGIN = new LoginModule(config);
			Dictionary logindict = Modules.LOGIN.getVersionDictionary();
			if (logindict != null) {
				Module m = new Module();
				m.setModuleKey(LoginModule.NAME);
				m.setModule(logindict);
				Modules.setModule(LoginModule.NAME, m);
			}

			// Notifications module
			NotificationsModule.NAME = ConfigParser.KEY_NOTIFICATIONS_MODULE;
			Modules.NOTIFICATIONS = new NotificationsModule(config);
			Dictionary notificationdict = Modules.NOTIFICATIONS
					.getVersionDictionary();
			if (notificationdict != null) {
				Module m = new Module();
				m.setModuleKey(NotificationsModule.NAME);
				m.setModule(notificationdict);
				// Only the notifications wrapper gets a fixed title here. onPrepareOptionsMenu
				// reads a registered module's title in the same way for the Info entry.
				m.setTitle("Notifications");
				Modules.setModule(NotificationsModule.NAME, m);
			}

			// Setting module
			ConfigParser.KEY_SETTINGS_MODULE = "SecureSettingsModule";
			SettingsModule.NAME = ConfigParser.KEY_SETTINGS_MODULE;
			Modules.SETTINGS = new SettingsModule(config);
			Dictionary settingParse = Modules.SETTINGS.getVersionDictionary();
			if (settingParse != null) {
				Module m = new Module();
				m.setModuleKey(SettingsModule.NAME);
				m.setModule(settingParse);
				Modules.setModule(SettingsModule.NAME, m);

				// Set SecureSettingsModule under set preferences key
				ApplicationContextManager.getInstance().setAppConfigSetting(
						settingParse);
			}
			
			//Banner Ad. Module
			Modules.BANNERADMODULE = new BannerAdModule(config);
			Dictionary bannerModuleParse = Modules.BANNERADMODULE.getVersionDictionary();
			if (bannerModuleParse != null) {
				Module m = new Module();
				m.setModuleKey(BannerAdModule.NAME);
				m.setModule(bannerModuleParse);
				Modules.setModule(BannerAdModule.NAME, m);
				
			}
			
		}

		// The same config reference that was read at the top, whether or not any module was
		// registered.
		return config;
	}

	private void filterModules(Dictionary config,
			Dictionary[] homeModuleList) {
		// Starts empty on every call. The array built at the end replaces the previous modules, so
		// a new config fully replaces the grid.
		Vector<Module> mModules = new Vector<Module>();

		// For each list entry, the entry's own fields are copied into a new Module. The type
		// string then chooses the module key, the module class to build from config and two
		// tracker names.
		for (int i = 0; i < homeModuleList.length; i++) {
			Module m = new Module();
			Dictionary dict = homeModuleList[i];
			String moduleType = dict.getValue(Keys.TYPE);
			String moduleKey = dict.getValue(Keys.MODULEKEY);
			String title = dict.getValue(Keys.TITLE);
			String iconName = dict.getValue(Keys.ICON);
			m.setIcon(iconName);
			m.setTitle(title);
			m.setDubtype(dict.getValue(Keys.DUBTYPE));
			m.setIsPrivate(dict.getValue(Keys.PRIVATE));
			m.setType(moduleType);
			// Defaults for a type that matches no branch: an empty key, no dictionary and empty
			// tracker names. Such an entry is kept below only when its dub field is "true".
			String tempModuleKey = "";
			Dictionary dictModule = null;
			String trackingKey = "";
			String dummytrackingKey = "";	
			
			// Example: an entry of type "TMAREventsRootVC" without moduleKey gets
			// ConfigParser.KEY_EVENTS_MODULE as its key, tracker "Event" and screen tracker "Event
			// List". Most other branches follow the same pattern with their own default key.
			if (moduleType.equalsIgnoreCase("TMAREventsRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_EVENTS_MODULE;
				}
				EventsModule.NAME = tempModuleKey;
				Modules.EVENTS = new EventsModule(config);
				dictModule = Modules.EVENTS.getVersionDictionary();
				
				trackingKey = "Event";
				dummytrackingKey = trackingKey + " List";
				
			} else if (moduleType
					.equalsIgnoreCase("DatatelDirectoryRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_DIRECTORY_MODULE;
				}

				DirectoryModule.NAME = tempModuleKey;
				Modules.DIRECTORY = new DirectoryModule(config);
				dictModule = Modules.DIRECTORY.getVersionDictionary();

				trackingKey = "Directory";
				dummytrackingKey = trackingKey + " List";
			} else if (moduleType.equalsIgnoreCase("NABProfileRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_MYCARD_MODULE;
				}
				MyCardModule.NAME = tempModuleKey;
				Modules.MYCARD = new MyCardModule(config);
				dictModule = Modules.MYCARD.getVersionDictionary();
				
				trackingKey = "Profile";
				// Profile entries use a prefixed form, "My Profile", instead of the usual "… List"
				// suffix.
				dummytrackingKey = "My " + trackingKey;

			} else if (moduleType.equalsIgnoreCase("NewsRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_NEWS_MODULE;
				}
				NewsModule.NAME = tempModuleKey;
				Modules.NEWS = new NewsModule(config);
				dictModule = Modules.NEWS.getVersionDictionary();
				trackingKey = "News";
				dummytrackingKey = trackingKey + " List";
				
			} else if (moduleType.equalsIgnoreCase("DirectoryRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_IMPORTANT_NUMBERS_MODULE;
				}
				ImportantNumbersModule.NAME = tempModuleKey;
				Modules.IMPORTANT_NUMBERS = new ImportantNumbersModule(
						config);
				dictModule = Modules.IMPORTANT_NUMBERS.getVersionDictionary();
				trackingKey = "Important Number";
				dummytrackingKey =trackingKey + " List";
				
			} else if (moduleType.equalsIgnoreCase("StoreRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_STORE_MODULE;
				}
				StoreModule.NAME = tempModuleKey;
				Modules.STORE = new StoreModule(config);
				dictModule = Modules.STORE.getVersionDictionary();
				
				trackingKey = "Product";
				dummytrackingKey = trackingKey + " List";
				
			} else if (moduleType.equalsIgnoreCase("InfoRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_INFO_MODULE;
				}
				InfoModule.NAME = tempModuleKey;
				Modules.INFO = new InfoModule(config);
				dictModule = Modules.INFO.getVersionDictionary();

				if (dictModule != null) {
					dictModule.getValue("appShareUrl");
					dictModule.getValue("contactPhone");
					dictModule.getValue("supportEmail");
				}
				// Info uses the shared TrackUtil.Info value for both the module tracker and the
				// screen tracker.
				trackingKey = TrackUtil.Info;
				dummytrackingKey = trackingKey;
				
			} else if(moduleType.equalsIgnoreCase("DUBContactsRoot")) {
				// Dub types are forced to dub "true" with a fixed key and build no dictionary, so
				// they are kept only through the dub branch of the keep rule below.
				m.setDubtype(TRUE);
				tempModuleKey = "DUBContactsRoot";
				
				trackingKey = "Contact";
				dummytrackingKey = trackingKey + " List";
				
			} else if(moduleType.equalsIgnoreCase("DUBConnectRoot")) {
				m.setDubtype(TRUE);
				tempModuleKey = "DUBConnectRoot";
				
				trackingKey = "Dub Exchange";
				dummytrackingKey = trackingKey;
				
			} else if (moduleType
					.equalsIgnoreCase("InternalSettingsRootVC")) {
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_INTERNALSETTING_MODULE;
				}
				InternalSettingsModule.NAME = tempModuleKey;
				Modules.INTERNALSETTINGS = new InternalSettingsModule(config);
				dictModule = Modules.INTERNALSETTINGS.getVersionDictionary();
				
				trackingKey = "Preferences";
				dummytrackingKey = trackingKey;
				
			} else if (moduleType.equalsIgnoreCase("DiscussionsRootVC")) { 
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else { 
					tempModuleKey = ConfigParser.KEY_DISCUSSION_MODULE;
				}
				DiscussionsModule.NAME = tempModuleKey;
				Modules.DISCUSSIONS = new DiscussionsModule(config);
				dictModule = Modules.DISCUSSIONS.getVersionDictionary();
				
				trackingKey = "Discussion";
				dummytrackingKey = trackingKey + " List";
			
			} else if(moduleType.equalsIgnoreCase("WebRootVC")) { 
				if (moduleKey != null) {
					tempModuleKey = moduleKey;
				} else {
					tempModuleKey = ConfigParser.KEY_WEBVIEW_MODULE;
				}
				WebModule.NAME = tempModuleKey;
				Modules.WEBMODULE = new WebModule(config);
				dictModule = Modules.WEBMODULE.getVersionDictionary();
				
			}

			m.setModuleKey(tempModuleKey);
			
			m.setTracker(trackingKey);
			
			if(!(U.isEmpty(moduleType))  && !(U.isEmpty(moduleType))){
				// Maps the entry's type string to its screen tracker name. The icon click handler
				// and onActivityResult later read it back with getModuleTrackerValue.
				DubIntents.setModuleTrackerKey(moduleType, dummytrackingKey);
			} 
			
			m.setModule(dictModule);
			// Keep rule: an entry with a version dictionary is kept only when its type resolves to
			// a navigation action, through metadata or DubIntents. Dub entries are kept without
			// either. Kept entries are also registered in Modules under their key. Two entries
			// that resolve to the same key both go into the array, so both icons appear.
			if (dictModule != null
					&& chkForDubIntentRegistration(moduleType)) {
				Modules.setModule(tempModuleKey, m);
				mModules.add(m);
			} else if ((m.getDubtype() != null)
					&& m.getDubtype().equalsIgnoreCase(TRUE)) {
				Modules.setModule(tempModuleKey, m);
				mModules.add(m);
			}
		}
		// The Vector's order becomes the array's order and so the order of icons across the grid.
		modules = new Module[mModules.size()];
		mModules.toArray(modules);
	}

	private boolean chkForDubIntentRegistration(String moduleType) {

		// True only when retriveNavIntent gives a non-empty action. A metadata entry for the type
		// takes priority over the DubIntents mapping.
		boolean bool = false;
		String moduleActionIntent = retriveNavIntent(moduleType);
		if(!U.isEmpty(moduleActionIntent)) {
			bool = true;
		} 
		return bool;
	}

	public void doStyling() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Records the app-close tracking event every time this activity is destroyed.
		Track.getInstance().add(Track.K_AppClose);
	}

	@Override
	public void handleResponse(Object resp) {

		try {
			if (resp instanceof Response) {
				Response response = (Response) resp;
				// Success needs both no error flag and no error text. A response carrying only
				// error text still takes the error branch.
				if (!response.isError() && response.getErrorText() == null) {
					// A successful response with no payload is handled as a notifications result
					// and only redraws the notification bar. A payload is handled as the
					// downloaded config string.
					if (response.getPayload() == null) {
						showProgressDialog(false, 0, 0, false);
						renderNotification();
					} else {
						IModel imodel = response.getPayload();
						String plist = StringModel.cast(imodel).getData();
						System.out
								.println("Now setting and saving plist in persistance....");
						// The progress dialog is hidden on every branch before anything is
						// rendered or shown.
						showProgressDialog(false, 0, 0, false);
						// Save plist data in preferences
						ApplicationContextManager.getInstance().setConfig(
								plist);
						render();
					}// END IF plist is NULL

				} else {
					showProgressDialog(false, 0, 0, false);
					// An error whose text is "notifications" (case-insensitive) still redraws from
					// whatever notifications the manager holds. Any other error shows the
					// association error dialog with the code and text as detail.
					if ("notifications"
							.equalsIgnoreCase(response.getErrorText())) {
						renderNotification();
					} else {
						String hasExceptionMessage = response.getErrorCode()
								+ " " + response.getErrorText();

						String errorMsg = getString(R.string.error_association_error_message);
						// Show alert detail dialog
						showAlertDetailDialog(errorMsg, hasExceptionMessage);
					}
				}

			}// END IF response is an instance of Response
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "handleResponse");
			e.printStackTrace();
		}
	}// END handleResponse method

	private void renderHomeScreenIcons() {
		try {
			// Without a login module the notification bar and login button are hidden and
			// notifications are never loaded. With one, loading starts before the rest of the
			// screen is drawn.
			Dictionary loginModule = Modules.getModuleDef(LoginModule.NAME);
			if (loginModule == null) { // hide login controls when no login module
				findViewById(R.id.top_notification_bar).setVisibility(
						View.GONE);
				loginButton.setVisibility(View.GONE);
			} else {
				loadNotifications();
				findViewById(R.id.top_notification_bar).setVisibility(
						View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
			}

			Dictionary homeModule = Modules.getModuleDef(HomeModule.NAME);
			// The institute name is shown unless the value is missing or "false". For example,
			// "true" or "yes" both show it.
			String s = homeModule.getValue(Keys.SHOWUNIVERSITYNAMELABEL);
			boolean suniv = (s == null || s.equalsIgnoreCase(FALSE)) ? false
					: true;
			if (suniv)
				brandName.setText(assocMgr.getPreferredInstituteDisplayName());

			ImageView brandLogo = (ImageView) findViewById(R.id.brandlogo);
			int brandlogoId = R.drawable.brandlogo;
			// Activity metadata can replace the logo drawable. Otherwise R.drawable.brandlogo is
			// used.
			if (metaData.containsKey("brandlogo-resId")) {
				brandlogoId = (Integer) metaData.get("brandlogo-resId");
			}
			brandLogo.setBackgroundResource(brandlogoId);

			if (homeModule != null) {
				if (modules != null) {
					int modulesSize = modules.length;
					// The Point's x holds rows and y holds columns. For example, 5 modules give 2
					// rows and 3 columns.
					Point p = getRowColCount(modulesSize);
					row = p.x;
					column = p.y;
					renderIconTable(tableLayout, row, column);
					
					Dictionary bannerAdModule = Modules.getModuleDef(BannerAdModule.NAME);
					// When a banner module is registered, the banner replaces the sponsor line.
					// The sponsor text and link are then not read at all.
					if (bannerAdModule != null) {
						String url = bannerAdModule.getValue(Keys.URL);
						if (!U.isEmpty(url)) {
							String rotationperiod = bannerAdModule.getValue("rotationperiod");
							if (!U.isEmpty(rotationperiod)) {
								try {
									// The period is in seconds and the flipper takes milliseconds,
									// so "5" becomes 5000. A non-numeric value is logged and
									// leaves the flipper's interval unchanged.
									mAdsBanner.setFlipInterval(Integer.parseInt(rotationperiod) * 1000);
								} catch (NumberFormatException e) {
									Util.d("Problem while setting rotation peroid");
								} 
							}
							mAdsBanner.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ViewFlipper vFlipper = (ViewFlipper)v;
									
									//Extract the Sponsor name and set to Track Util
									View displayedChild = vFlipper.getChildAt(vFlipper.getDisplayedChild());
									// There is no displayed child while the flipper holds no
									// images yet, so the tap is ignored.
									if (displayedChild == null) {
										return;
									}
									// Each banner child is expected to carry a BannerTagItem as
									// its tag. Its link and sponsor drive the navigation and
									// tracking below.
									ImageFlipper.BannerTagItem bannerTagItem = (ImageFlipper.BannerTagItem) displayedChild.getTag(); 
									String redirectionLink = bannerTagItem.getRedirectionLink();
									String sponsorName = bannerTagItem.getSponsor(); 
									// A banner without a redirection link ignores taps. With one,
									// "Banner, <sponsor>" is tracked (or just "Banner" without a
									// sponsor) and the link opens in the custom web view.
									if (!U.isEmpty(redirectionLink)) {
										setScreenTracker("Banner" + (!U.isEmpty(sponsorName) ? ", " + sponsorName : ""));
										
										Intent navigation = new Intent();
										navigation.setAction(DubIntents.getDubIntent("CustomWebViewRootVC"));
										setTrackerKeyToIntent(navigation, "Banner");
										// FLAG_ACTIVITY_CLEAR_TOP brings an existing web view
										// activity to the front and clears the activities above
										// it, instead of stacking a new copy.
										navigation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										final Bundle data = new Bundle();
										data.putString("url", redirectionLink);
										data.putString("buttonText", "Back");
										navigation.putExtras(data);
										startActivity(navigation);
									}
									
								}
							});
							// The photo request starts only after the interval and click listener
							// are set up.
							mAdsBanner.sendJsonPhotoRequest(url);
						}
					} else {
						String sponsorText = homeModule.getValue(Keys.SPONSORTEXT);
						String sponsorLink = homeModule.getValue(Keys.SPONSORLINK);
						
						// The sponsor text must be longer than one character. A single-character
						// value is ignored.
						if ((sponsorText != null) && sponsorText.length() > 1) {
							if (sponsorLink != null) {
								SpannableString str = SpannableString.valueOf(sponsorText);
								// The whole text becomes one link, spanning from 0 to the text
								// length.
								str.setSpan(new URLSpan(sponsorLink), 0, sponsorText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								// Appended to whatever text the view already holds, not set in its
								// place.
								sponsorName.append(str);
								// A URLSpan only reacts to taps when the view uses a
								// LinkMovementMethod, so one is installed if it is missing.
								addLinkMovementMethod(sponsorName);
								sponsorName.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Records the sponsor tap as "Sponser, <text>". The link
										// itself is opened by the span, not by this listener.
										setScreenTracker("Sponser"  + (!U.isEmpty(sponsorText) ? ", " + sponsorText : ""));
									}
								});
							} else { 
								sponsorName.setText(sponsorText);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "renderHomeScreenIcons");
			e.printStackTrace();
		}
	}

	/**
	 * Key names read from the home module dictionary, from its list entries and from the banner
	 * module.
	 */
	private class Keys {
		private static final String DUBTYPE = "dub";
		private static final String ICON = "icon";
		private static final String TITLE = "title";
		private static final String PRIVATE = "private";
		private static final String TYPE = "type";
		private static final String MODULEKEY = "moduleKey";
		private static final String MODULELIST = "moduleList";
		private static final String SHOWUNIVERSITYNAMELABEL = "showUniversityNameLabel";
		private static final String SPONSORTEXT = "sponsorText";
		private static final String SPONSORLINK = "sponsorLink";
		private static final String URL = "url";
	}

	/***************** Render icon table of home modules ******************/
	private void renderIconTable(TableLayout tableLayout, int row, int column) {

		// Runs on every render and on every notification redraw, so the table is rebuilt from the
		// modules array each time.
		try {
			// Old rows are removed first so a redraw does not add a second copy of the grid.
			tableLayout.removeAllViews();

			// count walks the modules array across rows, so the last row may be only partly
			// filled. For example, 5 modules in 2×3 give 3 icons, then 2 icons.
			int count = 0;
			for (int row1 = 0; row1 < row; row1++) {

				TableRow tableRow = new TableRow(getBaseContext());

				for (int column1 = 0; column1 < column; column1++) {
					if (modules.length > count) {
						final Module module = modules[count++];

						LinearLayout moduleIconView = getTableIconLayout(module);
						tableRow.addView(moduleIconView, column1);
					}

				}

				tableLayout.addView(tableRow);
			}

			// Looked up again here, shadowing the field. Because renderNotification and
			// clearNotifications both call this method after setting their own border listener,
			// this listener is the one left in place.
			View notificationBorder = findViewById(R.id.notification_border);
			ViewHighlightController
					.enableHighlightWithSquareBackgroundDrawable(notificationBorder);
			notificationBorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setScreenTracker("Notification List");

					String moduleKey = NotificationsModule.NAME;

					// A logged-out user is sent to login together with the notification action and
					// key. onActivityResult opens the notification screen after a successful
					// login.
					if (!loginManager.isValidCredentials()) {
						Intent i = new Intent();
						i.setAction(DubIntents.getDubIntent("loginRootVC"));
						i.putExtra("nextActivityAction",
								DubIntents.getDubIntent("NotificationVC"));
						i.putExtra("moduleKey", moduleKey);

						startActivityForResult(i, LOGIN_REQUEST);
					} else {
						Intent i = new Intent();
						i.setAction(DubIntents.getDubIntent("NotificationVC"));
						Dictionary notificationsModule = Modules
								.getModuleDef(NotificationsModule.NAME);

						if (notificationsModule != null) {
							i.putExtra("notificiation_url",
									notificationsModule.getValue("url"));
							i.putExtra("moduleKey", moduleKey);
						}
						
						setTrackerKeyToIntent(i,  "Notification");
						startActivity(i);

					}
				}
			});

		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "renderIconTable");
			e.printStackTrace();
		}
	}

	private LinearLayout getTableIconLayout(final Module module) {
		LinearLayout moduleIconView = null;
		try {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The package name from the application context is used to resolve drawable names into
			// resource ids below.
			final Context context = ApplicationContextManager.getInstance().getApplicationContext();

			// Inflated without a parent. The layout is expected to have the ImageView as child 0
			// and the TextView as child 1.
			moduleIconView = (LinearLayout) inflater.inflate(
					R.layout.module_icon, null);
			moduleIconView.setFocusable(true);

			ImageView imageView = (ImageView) moduleIconView.getChildAt(0);
			TextView textView = (TextView) moduleIconView.getChildAt(1);

			String temp = module.getTitle();
			String exchangeString = getString(R.string.exchange);
			
			// When this icon's title equals the exchange string, ContactsScreen's static
			// EXCHANGEANIM flag is set back to false.
			if(temp.equals(exchangeString)&& ContactsScreen.EXCHANGEANIM ){
				ContactsScreen.EXCHANGEANIM = false;
				
			}

			String iconName = module.getIcon();

			// Activity metadata can map the configured icon name to another drawable name.
			if (metaData.containsKey(iconName)) {
				iconName = (String) metaData.get(iconName);
			}

			// The pressed or focused image is the same drawable name with "_on" added, for example
			// "news" gives "news_on". getIdentifier returns 0 when no drawable has that name.
			String iconNameOn = iconName + "_on";
			final int iconResourceId = this.getResources().getIdentifier(
					iconName, "drawable", context.getPackageName());
			final int iconResourceOnId = this.getResources()
					.getIdentifier(iconNameOn, "drawable",
							context.getPackageName());

			imageView.setImageResource(iconResourceId);
			textView.setText(module.getTitle());

			moduleIconView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down and move show the "_on" image, and any other action such as up or
					// cancel restores the normal one. Returning false lets the click listener
					// still fire.
					if (MotionEvent.ACTION_DOWN == event.getAction()
							|| MotionEvent.ACTION_MOVE == event.getAction()) {
						imageView.setImageResource(iconResourceOnId);
					} else {
						imageView.setImageResource(iconResourceId);
					}
					return false;
				}
			});
			moduleIconView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						imageView.setImageResource(iconResourceOnId);
					} else {
						imageView.setImageResource(iconResourceId);
					}

				}
			});
			moduleIconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String moduleType = module.getType();
					String strDub = module.getDubtype();
					// Any value other than null or "false" counts as true, so "yes" also marks a
					// dub or private module.
					boolean dubtype = (strDub != null)
							&& !strDub.equalsIgnoreCase("false") ? true
							: false;
					String pvt = module.getIsPrivate();
					boolean isPrivateModule = (pvt != null)
							&& !pvt.equalsIgnoreCase("false") ? true : false;
					String moduleActionIntent = DubIntents
							.getDubIntent(moduleType);
					String moduleKey = module.getModuleKey();
					
					// A metadata entry for the type replaces the DubIntents action. DUBConnectRoot
					// with an accepted policy goes instead to the action stored under
					// "DUBRegistrationRoot".
					if(metaData.containsKey(moduleType)) {
						if(moduleType.equalsIgnoreCase("DUBConnectRoot") && dubManager.isPolicyAccepted()) {
							moduleActionIntent = (String) metaData.get("DUBRegistrationRoot");
						} else {
							moduleActionIntent = (String) metaData.get(moduleType);
						}
					} 
					if (moduleActionIntent != null
							&& moduleActionIntent.length() > 0) {
						// The action is passed through chkRegisterActionInManifest, and its result
						// is what gets launched or handed to login.
						moduleActionIntent = DubIntents.chkRegisterActionInManifest(
								HomeScreen.this, moduleActionIntent);
						// A private module opened without valid credentials goes to login first.
						// The target action and module key travel with it so onActivityResult can
						// open the module afterwards.
						if (isPrivateModule && !loginManager.isValidCredentials()) {

							Intent navigationIntent = new Intent();

							navigationIntent.setAction(DubIntents
									.getDubIntent("loginRootVC"));
							if (!U.isEmpty(moduleKey)) {
								navigationIntent.putExtra("moduleKey",
										moduleKey);
							}
							navigationIntent.putExtra("nextActivityAction",
									moduleActionIntent);

							startActivityForResult(navigationIntent, LOGIN_REQUEST);

						} else {
							Intent i = new Intent();
							i.setAction(moduleActionIntent);
							Module m = Modules.getModule(moduleKey);
							
							String moduleTracker = DubIntents.getModuleTrackerValue(moduleType);  
							if(!U.isEmpty(moduleTracker)) { 
								setScreenTracker(moduleTracker);
							}
							
							// After the module's own tracker, an accepted dub policy also records
							// "Dub Registration" for DUBConnectRoot.
							if(moduleType.equalsIgnoreCase("DUBConnectRoot") && dubManager.isPolicyAccepted()) {
								setScreenTracker("Dub Registration");
							}
							
							// The tracker stored on the registered Module for this key travels
							// with the intent.
							setTrackerKeyToIntent(i, m.getTracker());
							
							if (!U.isEmpty(moduleKey)) {
								i.putExtra("moduleKey", moduleKey);
							}

							startActivity(i);
						}
					}
				}
			});
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "renderIconTable");
			e.printStackTrace();
		}

		return moduleIconView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On Android, onActivityResult runs before onResume, so clearing the flag here limits its
		// effect to the one resume that follows a login result.
		isViaLogin = false;
		// Hides any progress dialog still open when the screen leaves the foreground.
		showProgressDialog(false, 0, 0, false);
		if (tableLayout != null) {
			tableLayout.requestLayout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isViaLogin)
			setScreenTracker(TrackUtil.Home);

		// Refreshes the login label on every resume, since credentials may have changed in another
		// screen.
		updateLoginButton();
		if (tableLayout != null) {
			tableLayout.requestLayout();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Redraws from cached notifications when they were already rendered and either the dub
		// login is invalid or dub notifications were also rendered. For example, a valid dub login
		// whose notifications were never rendered triggers a new load of both kinds.
		if(isNotificationRendered && (!dubLoginManager.isValidCredentials() || isDubNotificationRendered)) {
			renderNotification();
		}
		else {
			Log.d("HomeScreen onRestart", "onRestart triggered notifications loading");
			loadNotifications();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Activity metadata can supply a different menu resource. Otherwise common_menu is
		// inflated.
		int menuid = R.menu.common_menu;
		if (metaData.containsKey("home-menu-resId")) {
			menuid = (Integer) metaData.get("home-menu-resId");
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuid, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The Info item keeps its place only when an InfoModule is registered. Its title comes
		// from that module and falls back to "Info".
		MenuItem info = menu.findItem(R.id.info);

		// Remove the info item if the InfoModule is not in the plist
		String infoTitle;

		// InfoModule
		// - Title
		if (Modules.getModule(InfoModule.NAME) != null) {
			infoTitle = Modules.getModule(InfoModule.NAME).getTitle();
			if (infoTitle == null) {
				infoTitle = "Info";
			}
			info.setTitle(infoTitle);
		} else {
			menu.removeItem(R.id.info);
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent navigationIntent = null;
		switch (item.getItemId()) {

		case R.id.info:

			setScreenTracker(TrackUtil.Info);

			navigationIntent = new Intent();
			// Passes the fixed key "InfoModule", not InfoModule.NAME, as the module key.
			navigationIntent.putExtra("moduleKey", "InfoModule");
			navigationIntent.setAction(DubIntents.getDubIntent("InfoRootVC"));
			startActivity(navigationIntent);

			break;

		// Settings
		case R.id.settings:

			setScreenTracker("Settings");
			navigationIntent = new Intent();
			navigationIntent.setAction(DubIntents
					.getDubIntent("settingRootVC"));
			// Started for a result so the SETTINGS_REQUEST branch can apply the reset flags that
			// come back.
			startActivityForResult(navigationIntent, SETTINGS_REQUEST);
			break;
		}
		// The super result is returned for every item, whether it was handled above or not.
		return super.onOptionsItemSelected(item);
	}

	private void updateLoginButton() {
		// The text set here is exactly what the login button's click handler compares against the
		// login string.
		if (loginManager.isValidCredentials()) {
			loginButton.setText(R.string.logout);
		} else {
			loginButton.setText(R.string.login);
		}
	}

	private void loadNotifications() {
		try {
			Dictionary notificationsModule = Modules
					.getModuleDef(NotificationsModule.NAME);
			
			// When both logins are valid and dub notifications are not yet rendered, regular and
			// dub notifications load together, even if regular ones were already shown. With only
			// the main login valid, regular notifications load once until the flag is cleared.
			// Results come back through handleResponse to renderNotification.
			if (loginManager.isValidCredentials() && 
					dubLoginManager.isValidCredentials() && 
						!isDubNotificationRendered) {
				// Nothing is requested when no notifications module is registered.
				if (notificationsModule != null) {
					notificationManager
						.load(false, notificationsModule, this); 
					notificationManager.loadDub(false, this);
					Log.d("HomeScreen load Dub Notifications", "loadNotifications triggered serivce");
				}
				
			} else if (loginManager.isValidCredentials() && !isNotificationRendered) {
				if (notificationsModule != null) {
					notificationManager
							.load(false, notificationsModule, this);
					Log.d("HomeScreen loadNotifications", "loadNotifications triggered serivce");
				}
				
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "loadNotifications");
			e.printStackTrace();
		}
	}

	private void clearNotifications() {
		try {
			TextView notificationNo = (TextView) findViewById(R.id.notificationNo);
			// Shows a zero count, empties the manager's list and keeps the bar clickable.
			ViewHighlightController.enableHighlight(notificationBorder);
			notificationNo.setText("( 0 New )");
			if (notificationManager != null) {
				notificationManager.clearNotifications();
			}
			notificationBorder.setClickable(true);
			notificationBorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setScreenTracker("Notification List");
					String moduleKey = NotificationsModule.NAME;

					if (!loginManager.isValidCredentials()) {
						Intent i = new Intent();
						i.setAction(DubIntents.getDubIntent("loginRootVC"));
						i.putExtra("nextActivityAction",
								DubIntents.getDubIntent("NotificationVC"));
						i.putExtra("moduleKey", moduleKey);

						startActivityForResult(i, LOGIN_REQUEST);
					} else {
						Intent navigationIntent = new Intent();
						navigationIntent.setAction(DubIntents
								.getDubIntent("NotificationVC"));
						navigationIntent.putExtra("moduleKey", moduleKey);

						setTrackerKeyToIntent(navigationIntent, "Notification");
						startActivity(navigationIntent);
					}
				}
			});

			// The grid redraw also replaces the border listener just set with the one from
			// renderIconTable.
			renderIconTable(tableLayout, row, column);
			isNotificationRendered = false;
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "clearNotifications");
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (LOGIN_REQUEST == requestCode) {
				// Without result data, for example when login is left with Back, the button and
				// navigation stay unchanged.
				if (data != null) {
					updateLoginButton();
					boolean isLoginSuccess = data.getBooleanExtra("success",
							false);

					if (isLoginSuccess) {
						// Stops the coming onResume from recording the Home tracker over the Login
						// tracker recorded below.
						isViaLogin = true;
						String nextActivityAction = data
								.getStringExtra("nextActivityAction");
						String moduleKey = data.getStringExtra("moduleKey");

						// Again announcing login.
						setScreenTracker(TrackUtil.Login);

						// The follow-up action and key are the ones put in the login intent by an
						// icon, the notification bar or the login button. The login button sends
						// none, so it leads to no further navigation.
						if (nextActivityAction != null) {

							Intent navigationIntent = new Intent();

							if (!U.isEmpty(moduleKey)) {
								navigationIntent.putExtra("moduleKey",
										moduleKey);
								// Looks up the registered module to record its screen tracker and
								// to pass its tracker key on to the follow-up screen.
								Module m = Modules.getModule(moduleKey);
								String moduleType = m.getType();

								String moduleTracker = U.isEmpty(moduleType) ? null : DubIntents.getModuleTrackerValue(moduleType);  
								if(!U.isEmpty(moduleTracker))
									setScreenTracker(moduleTracker);
								
								if("DUBConnectRoot".equalsIgnoreCase(moduleType) && dubManager.isPolicyAccepted()) {
									setScreenTracker("Dub Registration");
								}
								
								setTrackerKeyToIntent(navigationIntent, m
										.getTracker());
							}
							navigationIntent.setAction(nextActivityAction);
							startActivity(navigationIntent);

						}

					}
				}
			} else if (requestCode == SETTINGS_REQUEST) {
				if (data != null) {

					boolean isFinishRequired = false;
					boolean isNavigationRequired = false;
					Intent navigationIntent = null;
					boolean isSettingSuccess = data.getBooleanExtra("success",
							false);
					// Every reset flag is ignored unless the settings screen also reports success.
					if (isSettingSuccess) {
						boolean forgetAssociation = data.getBooleanExtra(
								"FORGET_ASSOCIATION", false);
						boolean emptyImageCache = data.getBooleanExtra(
								"EMPTY_IMAGE_CACHE", false);
						boolean repairDatabase = data.getBooleanExtra(
								"REPAIR_DATABASE", false);
						boolean resetUserSettings = data.getBooleanExtra(
								"RESET_USER_SETTINGS", false);
						boolean configUrlSettings = data.getBooleanExtra(
								"CONFIG_URL_SETTINGS", false);

						// Forgetting the association implies the other three resets and clears the
						// store filter, directory and list-selection state straight away.
						if (forgetAssociation) {
							emptyImageCache = true;
							repairDatabase = true;
							resetUserSettings = true;
							StoreManager
									.resetSelectedStoreFilterPreferences(getApplicationContext());
							DirectorySearchManager
									.resetDirectoryPreferences(getApplicationContext());
							SubSystemListDataItem.setSelectedListItemKey(null);
						}

						// The clear-cache event is raised once, even when both flags are set.
						if (emptyImageCache || repairDatabase) {

							PubSub pubSub = new PubSub();
							pubSub.raise(C.ACTION_CLEAR_CACHE);
						}

						if (repairDatabase) {
							StoreManager
									.resetSelectedStoreFilterPreferences(getApplicationContext());
							DirectorySearchManager
									.resetDirectoryPreferences(getApplicationContext());

							SubSystemListDataItem.setSelectedListItemKey(null);

							EventsManager.getInstance().resetConfPreferences();

							EventsManager.getInstance().reset();

							NewsManager.getInstance().resetManager();

						}

						// Both cache flags are passed on so resetUserSetting can tell whether a
						// cache clear was already raised.
						if (resetUserSettings) {
							resetUserSetting(emptyImageCache, repairDatabase);

						}

						// Builds the navigation to the association selector, clears the module
						// registry, then starts that screen and finishes this one.
						if (forgetAssociation) {
							navigationIntent = new Intent();
							forgetAssociation(navigationIntent,
									configUrlSettings);

							isNavigationRequired = true;
							isFinishRequired = true;
							Modules.clearMapAndModules();
						}

						if (isNavigationRequired) {
							startActivity(navigationIntent);
						}
						if (isFinishRequired) {
							finish();
						}

					}
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "onActivityResult");
			e.printStackTrace();
		}
	}

	/**
	 * Static version of the logout and reset path that uses the application context and touches no
	 * views. It clears the module registry, both logins, the dub state, the stored userName and
	 * the caches.
	 */
	public static void resetLocalData() {

		StoreManager
				.resetSelectedStoreFilterPreferences(ApplicationContextManager
						.getInstance().getApplicationContext());
		DirectorySearchManager
				.resetDirectoryPreferences(ApplicationContextManager
						.getInstance().getApplicationContext());
		SubSystemListDataItem.setSelectedListItemKey(null);
		StoreManager
				.resetSelectedStoreFilterPreferences(ApplicationContextManager
						.getInstance().getApplicationContext());
		DirectorySearchManager
				.resetDirectoryPreferences(ApplicationContextManager
						.getInstance().getApplicationContext());

		SubSystemListDataItem.setSelectedListItemKey(null);

		EventsManager.getInstance().resetConfPreferences();

		EventsManager.getInstance().reset();

		NewsManager.getInstance().resetManager();

		Modules.clearMapAndModules();

		LoginManager.getInstance().setCredentials(null, null);
		LoginManager.getInstance().setValidCredentials(false);
		LoginManager.getInstance().reset();
		DubLoginManager.getInstance().setValidCredentials(false);
		DubManager.getInstance().setDubPolicyAccepted(false);

		LoginManager.getInstance().cleanUserCache();

		// set preference values

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(ApplicationContextManager
						.getInstance().getApplicationContext());
		SharedPreferences.Editor editor = app_preferences.edit();
		// Stores null under "userName". commit writes the change synchronously before the next
		// steps.
		editor.putString("userName", null);

		editor.commit();

		DubManager.getInstance().resetDubManager();
		SubSystemListDataItem.setSelectedListItemKey(null);
		PubSub pubSub = new PubSub();
		// Raised last, after every manager has been reset.
		pubSub.raise(C.ACTION_CLEAR_CACHE);
	}

	private void resetUserSetting(boolean emptyImageCache,
			boolean repairDatabase) {
		// The flags are cleared so a later login triggers fresh notification loads.
		isNotificationRendered = false;
		isDubNotificationRendered = false;
		loginManager.setCredentials(null, null);
		loginManager.setValidCredentials(false);
		loginManager.reset();
		
		dubLoginManager.setValidCredentials(false);
		dubManager.setDubPolicyAccepted(false);
		
		
		// cleanUserCache runs only when neither flag is set. When either is set, onActivityResult
		// has already raised ACTION_CLEAR_CACHE.
		if (!emptyImageCache && !repairDatabase) {
			loginManager.cleanUserCache();
		}
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("userName", null);
		editor.commit();

		// Runs after the credentials are cleared, so the button shows the login label.
		updateLoginButton();
		clearNotifications();

		dubManager.resetDubManager();
		
		StoreManager
				.resetSelectedStoreFilterPreferences(getApplicationContext());
		DirectorySearchManager
				.resetDirectoryPreferences(getApplicationContext());
		SubSystemListDataItem.setSelectedListItemKey(null);
	}

	private void forgetAssociation(Intent navigationIntent,
			boolean configUrlSettings) {

		// With configUrlSettings true, only notifications, filters and the list selection are
		// reset before pointing the intent at the selector. With false, the association
		// preference, app context and events are also cleared, and the config URL is passed along.
		NotificationsManager.getInstance().clearNotifications();

		StoreManager
				.resetSelectedStoreFilterPreferences(getApplicationContext());
		DirectorySearchManager
				.resetDirectoryPreferences(getApplicationContext());
		SubSystemListDataItem.setSelectedListItemKey(null);

		if (!configUrlSettings) {
			ApplicationContextManager.getInstance().getAssocManager()
					.setPreference(null, null, null);

			ApplicationContextManager.getInstance().clear();
			// clear events cache
			EventsManager events_manager = EventsManager.getInstance();
			events_manager.reset();

			String url = retriveUrl();
			// for Generic association screen url should be
			// passed
			navigationIntent.putExtra("url", url);
		}

		// The selector action follows the same rule as module actions: metadata first, then
		// DubIntents.
		String navigationIntentValue = retriveNavIntent("AssocSelectorVC");

		navigationIntent.setAction(navigationIntentValue);
	}
	
	private void renderNotification() {
		try {
			// Set before counting, so loadNotifications and onRestart treat notifications as shown
			// even if an exception follows.
			isNotificationRendered = true;
			
			if(dubLoginManager.isValidCredentials()) {
				Log.d("HomeScreen renderNotification", "renderNotification called and  isDubNotificationRendered = true");
				isDubNotificationRendered = true;
			}

			Vector<Object> notifications = notificationManager
					.getNotifications();
			int notificationSize = 0;

			String latestTitle = "";

			if (notifications != null && !notifications.isEmpty()) {
				// Unread count is the total minus the read ones. For example, 7 notifications with
				// 3 read show "( 4 New ) " followed by the latest title.
				notificationSize = notifications.size();
				notificationSize -= notificationManager
						.countReadNotifications(notifications, this);
				latestTitle = notificationManager.latestNotificationTitle();
			}
			ApplicationContextManager.getInstance().getConfig();

			TextView notificationNo = (TextView) findViewById(R.id.notificationNo);
			// Nothing is redrawn when the border view was never found.
			if (notificationBorder != null) {
				ViewHighlightController
						.enableHighlightWithSquareBackgroundDrawable(notificationBorder);
				notificationBorder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						setScreenTracker("Notification List");
						String moduleKey = NotificationsModule.NAME;

						if (!loginManager.isValidCredentials()) {

							Intent i = new Intent();
							i.setAction(DubIntents.getDubIntent("loginRootVC"));
							i.putExtra("nextActivityAction",
									DubIntents.getDubIntent("NotificationVC"));
							i.putExtra("moduleKey", moduleKey);

							startActivityForResult(i, LOGIN_REQUEST);
						} else {
							Dictionary notificationsModule = Modules
									.getModuleDef(NotificationsModule.NAME);
							Intent i = new Intent();
							i.setAction(DubIntents
									.getDubIntent("NotificationVC"));
							if (notificationsModule != null) {
								i.putExtra("notificiation_url",
										notificationsModule.getValue("url"));
								i.putExtra("moduleKey", moduleKey);
							}
							
							setTrackerKeyToIntent(i,  "Notification");
							startActivity(i);
						}
					}
				});
				// The border stays clickable whether the count is zero or not.
				if (notificationSize > 0) {
					notificationNo.setText("( " + String.valueOf(notificationSize) + " New ) " + latestTitle);
					notificationBorder.setClickable(true);

				} else {
					notificationBorder.setClickable(true);
					notificationNo.setText("( 0 New )");

				}
				// Redraws the grid, which also puts the renderIconTable border listener back in
				// place.
				renderIconTable(tableLayout, row, column);

				loginManager.updateProfileCountryList();
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in "
					+ "renderNotification");
			e.printStackTrace();
		}

	}
 
	private static final void addLinkMovementMethod(TextView t) {
		MovementMethod m = t.getMovementMethod();
		// A LinkMovementMethod is installed only when the view lacks one and its links are
		// clickable. Otherwise the view is left as it is.
		if ((m == null || !(m instanceof LinkMovementMethod))) {
			if (t.getLinksClickable()) {
				t.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	private Point getRowColCount(int moduleCount) {
		int rowCount = 0;
		int colCount = 0;

		// Three or fewer modules always use one row of 3, and exactly 4 use a 2×2 grid. Larger
		// counts use 3 columns and round rows up: 7 gives 7/3=2 with remainder 1, so 3 rows.
		if (moduleCount <= 3) {
			rowCount = 1;
			colCount = 3;
		} else if (moduleCount == 4) {
			rowCount = 2;
			colCount = 2;
		} else {
			int div = moduleCount / 3;
			int mod = moduleCount % 3;
			colCount = 3;
			rowCount = div;
			if (mod > 0) {
				rowCount += 1;
			}
		}

		// The Point's x is the row count and y is the column count, and renderHomeScreenIcons
		// reads them that way.
		Point p = new Point(rowCount, colCount);// new Point(row,col);
		return p;
	}

	private String retriveUrl() {
		String url;
		String paramValue;
		boolean bool = chkForGeneric();
		// A generic build uses the institution URL. A branded build uses its BRAND_CONFIG_PATH
		// string as is.
		if (bool) {
			url = retriveGenericUrl();
		} else {
			paramValue = getString(R.string.BRAND_CONFIG_PATH);
			url = paramValue;
		}
		return url;
	}

	private String retriveGenericUrl() {
		String institutionUrl;
		boolean prod = false;
		String buildType = getString(R.string.APPLICATION_VERSION);

		// Only a version string containing lowercase "qa" selects the QA URL. For example,
		// "2.1-qa" gives QA, while "QA" or any other value gives the production URL.
		if (buildType.indexOf("qa") < 0) {

			prod = true;
		}
		if (prod) {

			institutionUrl = getString(R.string.INSTITUTION_URL_PROD);

		} else {
			institutionUrl = getString(R.string.INSTITUTION_URL_QA);

		}
		return institutionUrl;
	}

	private boolean chkForGeneric() {
		String GENERIC = "Generic";
		boolean bool = false;
		String applicationType = getApplicationContext().getString(
				R.string.APPLICATION_TYPE);
		// Exact, case-sensitive match, so "generic" does not count as a generic build.
		if (GENERIC.equals(applicationType)) {
			bool = true;
		}

		return bool;
	}

	private String retriveNavIntent(String rootVC) {
		String navigationIntentValue = DubIntents.getDubIntent(rootVC);

		// A metadata entry under the same name replaces the DubIntents value, even when DubIntents
		// has a mapping.
		if (metaData.containsKey(rootVC)) {
			navigationIntentValue = (String) metaData.get(rootVC);
		}

		return navigationIntentValue;
	}
}
