/*
 * Tests of the Preferences screen's "Include in Directory" toggle against the server at
 * ReplacementServer.BASE. Two helpers write and read the member's preferences over HTTP with Basic
 * authentication, so a test can change the flag behind the app's back and check what the app
 * saved. The screen is reached from Home's Preferences icon after signing in. Each test starts
 * signed out, and after each one the server flag is set back to "true", which both tests expect to
 * see checked when they start.
 */
package com.zaldenex.app.assoc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.PreferencesScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import stubserver.ReplacementServer;

/** Choose whether I appear in the member directory; refresh preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void signedOut() {
        // openPreferences signs in itself, so every test starts from the same signed-out state.
        LoginManager.getInstance().setValidCredentials(false);
    }

    /** Sets jdoe's flag on the server as another device of the member would. */
    private static void serve(String value) throws Exception {
        // setDoOutput(true) turns the request into a POST carrying the JSON body below, which
        // holds one preference for customer 1001, sub-customer 0.
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.BASE + "/tmar/preferences/update").openConnection();
        c.setDoOutput(true);
        // Basic authentication sends Base64 of "user:password" after the word "Basic".
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdoe:secret1".getBytes()));
        c.getOutputStream().write(("{\"masterCustomerId\":\"1001\",\"subCustomerId\":\"0\",\"preferences\":"
                + "[{\"caption\":\"Include in Directory\",\"value\":\"" + value + "\"}]}").getBytes());
        // The write counts only if the server answers 200; any other code fails the test here.
        assertEquals(200, c.getResponseCode());
    }

    /** jdoe's preferences as the server answers them now. */
    private static String served() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.BASE + "/tmar/preferences?mcid=1001&scid=0")
                    .openConnection();
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdoe:secret1".getBytes()));
            return new String(c.getInputStream().readAllBytes());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Both tests leave the server flag at "false", and the next test asserts the toggle starts
     * checked, so "true" is restored after each one.
     */
    @After
    public void restoreTheFlag() throws Exception {
        serve("true");
    }

    /** Opens the screen and waits for the served preferences. */
    private static PreferencesScreen load(Intent intent) {
        PreferencesScreen prefs = (PreferencesScreen) AppTestSupport.open(intent);
        TextView caption = prefs.findViewById(R.id.indirectory_text);
        AppTestSupport.waitFor("the preferences", () -> "Include in Directory".equals(caption.getText().toString()));
        return prefs;
    }

    /** Home's Preferences icon, signed in. */
    private static PreferencesScreen openPreferences() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        AppTestSupport.signIn("jdoe", "secret1");
        AppTestSupport.homeIcon(home, "Preferences").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The Preferences icon must start the screen with the InternalSettingsRootVC action.
        assertEquals(LoginTest.ACTION + "InternalSettingsRootVC", intent.getAction());
        return load(intent);
    }

    /**
     * The Save button stays hidden until the toggle changes and hides again after saving; the
     * saved value must reach the server and come back checked off on a fresh screen.
     */
    @Test
    public void theDirectoryFlagIsShownChangedSavedAndServedBack() throws Exception {
        PreferencesScreen prefs = openPreferences();
        ToggleButton toggle = prefs.findViewById(R.id.in_directory_toggle);
        View save = prefs.findViewById(R.id.savePreferences);
        assertTrue(toggle.isChecked());
        assertEquals(View.GONE, save.getVisibility());

        toggle.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(View.GONE, save.getVisibility());
        // The save is asynchronous, so the server's answer is polled until it holds "false".
        AppTestSupport.waitFor("the saved flag", () -> served().contains("\"value\":\"false\""));

        PreferencesScreen again = load(prefs.getIntent());
        assertFalse(((ToggleButton) again.findViewById(R.id.in_directory_toggle)).isChecked());
    }

    /**
     * The flag is changed on the server after the screen has loaded; only the refresh menu item
     * should bring the change into the toggle.
     */
    @Test
    public void refreshFetchesTheFlagAgain() throws Exception {
        PreferencesScreen prefs = openPreferences();
        ToggleButton toggle = prefs.findViewById(R.id.in_directory_toggle);
        assertTrue(toggle.isChecked());
        serve("false");

        prefs.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));

        AppTestSupport.waitFor("the refreshed flag", () -> !toggle.isChecked());
    }
}
