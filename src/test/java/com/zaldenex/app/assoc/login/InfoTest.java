/*
 * Robolectric tests of the Info screen reached from Home's options menu. openInfo selects the info
 * item, checks the started action and opens it. The tests then read the served About text and
 * press each support button in turn, taking each start from the activity's queue.
 */
package com.zaldenex.app.assoc.login;

import static com.zaldenex.app.assoc.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Read About/Info; contact support and share the app. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void signedOut() {
        // Clears the shared LoginManager sign-in so each test starts signed out.
        LoginManager.getInstance().setValidCredentials(false);
    }

    private static Activity openInfo() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        // A RoboMenuItem carrying only the id is enough for onOptionsItemSelected to route to
        // Info.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginTest.ACTION + "InfoRootVC", intent.getAction());
        return AppTestSupport.open(intent);
    }

    @Test
    public void infoShowsTheServedAboutTextAndTheVersion() throws Exception {
        Activity info = openInfo();

        assertEquals("Local replacement server build", text(info, R.id.about_text_view));
        // The version line is expected with a leading newline and space, exactly as set on the
        // view.
        assertEquals("\n Version: 1.0", text(info, R.id.about_text_view2));
        assertEquals("Info", text(info, R.id.actiontitle));
    }

    @Test
    public void supportButtonsFireTheMailWebCallAndShareIntents() throws Exception {
        Activity info = openInfo();

        assertEquals("Email support", text(info, R.id.emailHelpDeskButton));
        info.findViewById(R.id.emailHelpDeskButton).performClick();
        // Email goes through a chooser, so the mail intent is unwrapped from EXTRA_INTENT.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@localhost", mail.getDataString());

        info.findViewById(R.id.helpDeskWebSiteButton).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginTest.ACTION + "CustomWebViewRootVC", web.getAction());
        assertEquals("http://localhost:18765/static/support.html", web.getStringExtra("url"));

        info.findViewById(R.id.callHelpDeskButton).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        // Call support dials directly with ACTION_CALL rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());

        info.findViewById(R.id.tellAFriendButton).performClick();
        // Sharing also goes through a chooser, unwrapped the same way.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out this App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tellAFriendButton).getVisibility());
        // Only checks that the share link appears somewhere in the text.
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:18765/static/share.html"));
    }
}
