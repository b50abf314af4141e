/*
 * Drives the app under Robolectric from a signed-out start: launching to the home screen, tapping
 * module icons, relaunching across app versions, a config load that fails, and a config stored on
 * an earlier day. signedOut runs before each test and clears the credential flag on the
 * LoginManager singleton. AppTestSupport does the launching, icon lookup, alert reading and
 * polling. iconTitles reads the home grid back as a list of labels so the served module order can
 * be compared.
 */
package com.zaldenex.app.assoc.tmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.PreferencesHelper;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.framework11.android.service.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start and load the configuration, open a home module, reset on a new app version. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Common prefix of the intent actions. Each screen's action is this prefix plus a root name,
     * such as NewsRootVC.
     */
    private static final String ACTION = "com.zaldenex.app.assoc.intent.action.acr.";

    @Before
    public void signedOut() {
        // The singleton outlives each test, so a flag set true elsewhere, as in
        // aNewAppVersionResetsLocalDataAndTheSameOneKeepsIt, would otherwise carry into the next
        // test.
        LoginManager.getInstance().setValidCredentials(false);
    }

    @Test
    public void startShowsHomeWithTheServedModules() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();

        // Listed row by row, left to right, which is the order iconTitles walks the table.
        assertEquals(Arrays.asList("Events", "Directory", "My Profile", "News", "Important #s", "Store", "Info",
                "Contacts", "Exchange", "Preferences", "Discussions", "Web"), iconTitles(home));
        Button login = home.findViewById(R.id.logbutton);
        // Signed out, the login button is shown and reads Login.
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Login", login.getText().toString());
    }

    @Test
    public void tapOnAPublicModuleOpensItAndOnAPrivateOneLoginFirst() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();

        AppTestSupport.homeIcon(home, "News").performClick();
        // getNextStartedActivity consumes the recorded intent, so the call after the Directory tap
        // sees only that tap's intent.
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(ACTION + "NewsRootVC", news.getAction());
        // Resolving through the package manager checks that the manifest maps this action to the
        // NewsScreen activity.
        assertEquals("com.zaldenex.app.assoc.tmar.activities.NewsScreen", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(news, 0).activityInfo.name);

        AppTestSupport.homeIcon(home, "Directory").performClick();
        // A private module starts the login screen instead. The target action and module key ride
        // along as extras so login can go on to the module.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ACTION + "LoginRootVC", login.getAction());
        assertEquals(ACTION + "DatatelDirectoryRootVC", login.getStringExtra("nextActivityAction"));
        assertEquals("DirectoryModule", login.getStringExtra("moduleKey"));
    }

    @Test
    public void aNewAppVersionResetsLocalDataAndTheSameOneKeepsIt() throws Exception {
        AppTestSupport.startServer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        // An older stored version than the app's, which the assertion below shows is 1.0.
        PreferencesHelper.getInstance().putString("App_Version", "0.9");
        prefs.edit().putString("userName", "jdoe").commit();
        LoginManager.getInstance().setValidCredentials(true);
        // On a version change the launch stores the new version, drops the saved userName and
        // clears the credential flag.
        AppTestSupport.launch();
        assertEquals("1.0", PreferencesHelper.getInstance().getString("App_Version"));
        assertNull(prefs.getString("userName", null));
        assertFalse(LoginManager.getInstance().isValidCredentials());

        // A second launch with the version already at 1.0 must leave the saved name alone.
        prefs.edit().putString("userName", "jdoe").commit();
        AppTestSupport.launch();
        assertEquals("jdoe", prefs.getString("userName", null));
    }

    @Test
    public void aConfigThatFailsToLoadShowsTheAssociationError() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();

        // The error arrives asynchronously as an alert, so the test polls for it rather than
        // asserting at once.
        ApplicationContextManager.getInstance().getAssocManager()
                .getBrandSelection("http://localhost:18765/config/missing.config", true, false, home);
        AppTestSupport.waitFor("error dialog", () -> AppTestSupport.alert() != null);
        assertEquals(home.getString(R.string.error_association_error_message), AppTestSupport.alert());
    }

    @Test
    public void aConfigStoredOnAnEarlierDayIsFetchedAgain() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Android's "today" is the app's
        AppTestSupport.launchToHome();
        // Backdates the stored download time by two days, so the stored config no longer counts as
        // today's.
        long twoDaysAgo = System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS;
        Persistence.getInstance().put("plist_download_time", String.valueOf(twoDaysAgo));

        // Reopening home triggers the date check. The timestamp becoming today again shows the
        // config was fetched anew.
        AppTestSupport.open(new Intent(ACTION + "HomeRootVC"));
        AppTestSupport.waitFor("a fresh config", () -> DateUtils.isToday(ApplicationContextManager.getPlistTimeStamp()));
    }

    private static List<String> iconTitles(HomeScreen home) {
        List<String> titles = new ArrayList<>();
        TableLayout table = home.findViewById(R.id.modulesTable);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Each cell is a ViewGroup whose second child is the label TextView. Any other
                // layout would fail this cast.
                titles.add(((TextView) ((ViewGroup) row.getChildAt(c)).getChildAt(1)).getText().toString());
            }
        }
        return titles;
    }

}
