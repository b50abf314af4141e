/*
 * Tests of the Settings screen, which Home opens for a result from its options menu. openSettings
 * records both Home and the request code in fields, and returnHome uses them to hand the Settings
 * result back to Home, so returnHome has to come after openSettings in the same test. apply clears
 * Robolectric's remembered dialog, types a configuration URL and presses Apply, so each alert read
 * after it belongs to that apply. The tests cover resetting user settings, loading a typed
 * configuration URL, and the error messages for a bad or unreachable URL.
 */
package com.zaldenex.app.assoc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.SettingsScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Reset app data; point the app at another configuration URL. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private HomeScreen home;
    /**
     * The request code of the Settings start, kept so returnHome can answer that request.
     */
    private int settingsRequest;

    @Before
    public void signedOut() {
        LoginManager.getInstance().setValidCredentials(false);
    }

    /**
     * Opens Settings from Home's options menu; the action must be SettingRootVC.
     */
    private SettingsScreen openSettings() throws Exception {
        home = AppTestSupport.launchToHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        Intent intent = shadowOf(home).getNextStartedActivity();
        settingsRequest = shadowOf(home).getNextStartedActivityForResult().requestCode;
        assertEquals(LoginTest.ACTION + "SettingRootVC", intent.getAction());
        return (SettingsScreen) AppTestSupport.open(intent);
    }

    /**
     * Robolectric does not pass a finished activity's result to its caller by itself, so Settings'
     * result code and intent are handed to Home here.
     */
    private void returnHome(SettingsScreen settings) {
        shadowOf(home).callOnActivityResult(settingsRequest, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
    }

    private static void apply(SettingsScreen settings, String url) {
        // Clearing the latest dialog means an alert from an earlier apply cannot answer
        // AppTestSupport.alert(); the last test's wait for a non-null alert depends on this.
        ShadowDialog.reset();
        ((EditText) settings.findViewById(R.id.configurl)).setText(url);
        settings.findViewById(R.id.apply).performClick();
    }

    /**
     * Signs in while Settings is open, ticks the reset box and applies an empty URL; Home must
     * then sign out, drop its configuration, finish, and start a new Home that fetches it again.
     */
    @Test
    public void resetUserSettingsSignsOutAndLoadsTheConfigurationAgain() throws Exception {
        SettingsScreen settings = openSettings();
        AppTestSupport.signIn("jdoe", "secret1");

        ((CheckBox) settings.findViewById(R.id.reset_user_settings_checkbox)).setChecked(true);
        apply(settings, "");
        assertTrue(settings.isFinishing());
        returnHome(settings);

        assertFalse(LoginManager.getInstance().isValidCredentials());
        assertNull(ApplicationContextManager.getInstance().getConfig());
        assertTrue(home.isFinishing());
        // The new Home's module table fills only once the configuration has been fetched, and the
        // configuration must be set again after that.
        HomeScreen next = (HomeScreen) AppTestSupport.openNext(home);
        TableLayout icons = next.findViewById(R.id.modulesTable);
        AppTestSupport.waitFor("the configuration fetched again", () -> icons.getChildCount() > 0);
        assertNotNull(ApplicationContextManager.getInstance().getConfig());
    }

    /**
     * A typed URL is fetched before Settings closes, so the test waits for it to finish; the
     * result extras mark success, a configuration-URL change and a reset.
     */
    @Test
    public void aTypedConfigurationUrlIsLoadedAndResetsEverything() throws Exception {
        SettingsScreen settings = openSettings();

        apply(settings, "http://localhost:18765/config/app.config");
        AppTestSupport.waitFor("the typed configuration", settings::isFinishing);

        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        assertTrue(result.getBooleanExtra("CONFIG_URL_SETTINGS", false));
        assertTrue(result.getBooleanExtra("RESET_USER_SETTINGS", false));
        returnHome(settings);
        // After that result Home restarts itself with the HomeRootVC action.
        assertEquals(LoginTest.ACTION + "HomeRootVC", shadowOf(home).getNextStartedActivity().getAction());
        assertNotNull(ApplicationContextManager.getInstance().getConfig());
    }

    /**
     * Three bad inputs: text that is not a URL gives the malformed-URL message and clears the
     * field; an ftp URL gives the association error and keeps the text; an http URL the server
     * cannot answer gives the association error once the fetch fails and clears the field, and
     * Settings stays open.
     */
    @Test
    public void aMalformedOrNonHttpOrMissingUrlGetsTheCodesMessage() throws Exception {
        SettingsScreen settings = openSettings();
        EditText field = settings.findViewById(R.id.configurl);

        apply(settings, "no url at all");
        assertEquals(settings.getString(R.string.error_malformedurl_msg), AppTestSupport.alert());
        assertEquals("", field.getText().toString());

        apply(settings, "ftp://localhost/app.config");
        assertEquals(settings.getString(R.string.error_association_error_message), AppTestSupport.alert());
        assertEquals("ftp://localhost/app.config", field.getText().toString());

        apply(settings, "http://localhost:18765/config/missing.config");
        // The failing fetch is asynchronous, so the alert is waited for before its text is
        // compared.
        AppTestSupport.waitFor("the failed fetch", () -> AppTestSupport.alert() != null);
        assertEquals(settings.getString(R.string.error_association_error_message), AppTestSupport.alert());
        assertEquals("", field.getText().toString());
        assertFalse(settings.isFinishing());
    }
}
