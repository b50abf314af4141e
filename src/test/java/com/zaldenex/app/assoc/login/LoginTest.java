/*
 * Robolectric tests of signing in and out from Home's login button. openLogin taps the button,
 * saves the request code Home started Login with, and opens the Login screen. submit fills both
 * fields, taps login and waits until the screen finishes or shows an alert. returnTo replays
 * Login's result code and intent into Home's onActivityResult, so Home reacts as it would on a
 * device. returnTo reads the code saved by the latest openLogin, so that order must hold;
 * signInFromHome chains all three.
 */
package com.zaldenex.app.assoc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zaldenex.app.assoc.AppTestSupport.alert;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.LoginScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign in, forgot password, log out, back out of login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The same prefix value as NewsTest's ACTION.
     */
    static final String ACTION = "com.zaldenex.app.assoc.intent.action.acr.";

    @Before
    public void signedOut() {
        // LoginManager is a shared singleton; clearing it keeps an earlier test's sign-in from
        // leaking in.
        LoginManager.getInstance().setValidCredentials(false);
    }

    /** The request code Home asked the Login screen's result with. */
    private static int loginRequest;

    /** Home's login button: the Login screen it opens. */
    static LoginScreen openLogin(HomeScreen home) {
        home.findViewById(R.id.logbutton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The request code comes from the for-result record of the same start; returnTo needs it
        // to address Home's onActivityResult.
        loginRequest = shadowOf(home).getNextStartedActivityForResult().requestCode;
        assertEquals(ACTION + "LoginRootVC", intent.getAction());
        return (LoginScreen) AppTestSupport.open(intent);
    }

    /** Types the pair and taps login; waits for the screen to finish or to show its alert. */
    static void submit(LoginScreen login, String user, String password) {
        // Forgets the last dialog, so alert() in the wait cannot match an alert left by an earlier
        // submit in the same test.
        ShadowDialog.reset();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Finishing means the pair was accepted or refused by the screen's flow; an alert means it
        // was refused with a message.
        AppTestSupport.waitFor("login answer", () -> login.isFinishing() || alert() != null);
    }

    /** Hands the Login screen's result back to Home, which started it for a result. */
    static void returnTo(HomeScreen home, LoginScreen login) {
        shadowOf(home).callOnActivityResult(loginRequest, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
    }

    /** Signs in through Home's login button and hands the result back to Home. */
    static void signInFromHome(HomeScreen home, String user, String password) {
        LoginScreen login = openLogin(home);
        submit(login, user, password);
        // Asserting here makes a rejected pair fail at once, before the result is handed back.
        assertTrue(login.isFinishing());
        returnTo(home, login);
    }

    @Test
    public void signInWithAGoodPairTurnsTheButtonToLogoutAndRemembersTheName() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        LoginScreen login = openLogin(home);

        // The padded name checks trimming: the Login screen opened later shows "staff" without
        // spaces.
        submit(login, " staff ", "secret2");

        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("success", false));
        returnTo(home, login);
        assertEquals("Logout", ((Button) home.findViewById(R.id.logbutton)).getText().toString());
        LoginManager manager = LoginManager.getInstance();
        assertTrue(manager.isValidCredentials());
        assertTrue(manager.isStaff());
        // The config placeholder is filled from the signed-in staff account.
        assertEquals("2001", manager.populateEndPointUrl("%{Config.masterCustomerId}", null));
        // A fresh Login screen opened by its action comes up with the last user name filled in.
        LoginScreen again = (LoginScreen) AppTestSupport.open(new Intent(ACTION + "LoginRootVC"));
        assertEquals("staff", ((EditText) again.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndClearsThePassword() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        LoginScreen login = openLogin(home);

        // A known user with another account's password.
        submit(login, "jdoe", "secret2");

        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.error_login_error_message), alert());
        // After a refused pair the password field is emptied, while sign-in stays invalid.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertFalse(LoginManager.getInstance().isValidCredentials());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutAsking() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        LoginScreen login = openLogin(home);

        // A spaces-only name counts as blank; because submit resets dialogs, the second check sees
        // a new alert, not the first.
        submit(login, "   ", "secret1");
        assertEquals(login.getString(R.string.error_login_password_can_not_be_blank), alert());
        submit(login, "jdoe", "");
        assertEquals(login.getString(R.string.error_login_password_can_not_be_blank), alert());

        assertFalse(login.isFinishing());
        assertFalse(LoginManager.getInstance().isValidCredentials());
    }

    @Test
    public void forgotPasswordOpensTheServedPageInTheWebView() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        LoginScreen login = openLogin(home);
        TextView forgot = login.findViewById(R.id.forgot_label);
        assertEquals(login.getString(R.string.forgot_password), forgot.getText().toString());

        forgot.performClick();

        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(ACTION + "CustomWebViewRootVC", web.getAction());
        assertEquals("http://localhost:18765/static/forgot.html", web.getStringExtra("url"));
        Activity page = AppTestSupport.open(web);
        assertEquals("Forgot Password", ((TextView) page.findViewById(R.id.actiontitle)).getText().toString());
        assertEquals("http://localhost:18765/static/forgot.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutAsksFirstThenClearsTheSignIn() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        signInFromHome(home, "jdoe", "secret1");
        Button button = home.findViewById(R.id.logbutton);

        // The first tap only asks; cancelling keeps the sign-in.
        button.performClick();
        assertEquals(home.getString(R.string.logout_alert_message), alert());
        AppTestSupport.shownDialog().findViewById(R.id.buttoncancel).performClick();
        assertTrue(LoginManager.getInstance().isValidCredentials());

        button.performClick();
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();

        assertFalse(LoginManager.getInstance().isValidCredentials());
        // Confirming also drops the profile, turns the button back to Login and resets the
        // notification count text.
        assertNull(LoginManager.getInstance().getProfile());
        assertEquals("Login", button.getText().toString());
        assertEquals("( 0 New )", ((TextView) home.findViewById(R.id.notificationNo)).getText().toString());
    }

    @Test
    public void backOrCancelReturnsHomeWithoutSigningIn() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        // Cancel and back run the same checks; the typed password shows that neither submits it.
        for (int button : new int[] {R.id.cancel, R.id.backButton}) {
            LoginScreen login = openLogin(home);
            ((EditText) login.findViewById(R.id.password)).setText("secret1");

            login.findViewById(button).performClick();

            assertTrue(login.isFinishing());
            // The default is true, so a missing success extra fails the check.
            assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("success", true));
            returnTo(home, login);
            assertEquals("Login", ((Button) home.findViewById(R.id.logbutton)).getText().toString());
            // After a failed result Home starts nothing further.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        assertFalse(LoginManager.getInstance().isValidCredentials());
    }
}
