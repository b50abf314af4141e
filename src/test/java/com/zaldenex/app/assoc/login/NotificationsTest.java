/*
 * Robolectric tests that drive Home, the notification list and detail screens, and Home's sponsor
 * banner against the data the app is served. Before each test both sign-in managers are set to
 * invalid credentials and NotificationsManager's notifications are cleared, so every test starts
 * signed out with nothing held. The helpers sign in from Home and open the list through the
 * notification bar the way a user does. Other helpers read row titles through the adapter and
 * delete a row through the screen's context-menu handler. The tests cover the bar text, going
 * through login when signed out, list order and refresh, stepping through details and following
 * links, read and deleted states after a reload, and banner rotation.
 */
package com.zaldenex.app.assoc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.NotificationsManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.LoginScreen;
import com.zaldenex.app.assoc.tmar.activities.NotificationsDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.NotificationsScreen;
import com.zaldenex.app.assoc.widgets.ImageFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sponsor banner, the unread count on Home; read, open and delete notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Set by signedInHome or by a test that launches Home itself; openList and the tests take the
     * activities Home started from its shadow.
     */
    private HomeScreen home;

    /**
     * Runs before every test, so no test inherits a session or notifications from the one before.
     */
    @Before
    public void signedOut() {
        LoginManager.getInstance().setValidCredentials(false);
        DubLoginManager.getInstance().setValidCredentials(false); // Home would count the DUB invitations too
        NotificationsManager.getInstance().clearNotifications();
    }

    /** Signs in from Home and comes back to it, as the user does; waits for the bar to fill. */
    private TextView signedInHome() throws Exception {
        home = AppTestSupport.launchToHome();
        LoginTest.signInFromHome(home, "jdoe", "secret1");
        // Restarting Home acts as the user coming back to it after signing in; the bar is only
        // waited on after this step.
        new Instrumentation().callActivityOnRestart(home);
        TextView bar = home.findViewById(R.id.notificationNo);
        // The wait matches only the "( " prefix, so this helper works whatever the count is; the
        // first test checks the full text, such as "( 3 New ) Dues renewal is open".
        AppTestSupport.waitFor("the notification bar", () -> bar.getText().toString().startsWith("( "));
        return bar;
    }

    /**
     * Returns a list screen that has at least one row, reached by clicking the bar on a signed-in
     * Home and opening the intent Home started.
     */
    private NotificationsScreen openList() throws Exception {
        signedInHome();
        home.findViewById(R.id.notification_border).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once, in order.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginTest.ACTION + "NotificationVC", intent.getAction());
        NotificationsScreen list = (NotificationsScreen) AppTestSupport.open(intent);
        AppTestSupport.waitFor("the list", () -> list.getListView().getCount() > 0);
        return list;
    }

    /**
     * Builds every row through the adapter with no view to recycle and reads its text1, so the
     * titles come back in adapter order, which is display order.
     */
    private static List<String> titles(NotificationsScreen list) {
        ListView view = list.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            titles.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** The context menu's Delete item (id 2, as the screen adds it) on that row. */
    private static void deleteRow(NotificationsScreen list, int position) {
        View row = list.getListView().getAdapter().getView(position, null, list.getListView());
        list.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        });
    }

    /**
     * After sign-in the bar shows the unread count and the newest title, and the context's country
     * list gets loaded.
     */
    @Test
    public void homeShowsTheUnreadCountAndTheNewestTitle() throws Exception {
        TextView bar = signedInHome();

        assertEquals("( 3 New ) Dues renewal is open", bar.getText().toString());
        ApplicationContextManager context = ApplicationContextManager.getInstance();
        // Polls until the country map is present and maps "USA" to "United States"; the next check
        // is that the map holds no "[NONE]" key.
        AppTestSupport.waitFor("the country list", () -> context.getCountryList() != null
                && "United States".equals(context.getCountryList().get("USA")));
        assertFalse(context.getCountryList().containsKey("[NONE]"));
    }

    /**
     * Signs out through the log button and the confirming dialog's OK button, then taps the bar
     * while signed out.
     */
    @Test
    public void signedOutTheBarSendsToLoginFirst() throws Exception {
        signedInHome();
        home.findViewById(R.id.logbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();

        home.findViewById(R.id.notification_border).performClick();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginTest.ACTION + "LoginRootVC", login.getAction());
        // The extra names the screen to go on to once login succeeds, here the notifications
        // screen.
        assertEquals(LoginTest.ACTION + "NotificationVC", login.getStringExtra("nextActivityAction"));
    }

    /**
     * Starts signed out, so the bar's tap goes to login first; after a successful login Home must
     * start the notifications screen.
     */
    @Test
    public void signingInFromTheBarGoesOnToTheNotifications() throws Exception {
        home = AppTestSupport.launchToHome();
        home.findViewById(R.id.notification_border).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The same start is also recorded as a start for result; its request code is needed to
        // hand the login screen's answer back to Home.
        int request = shadowOf(home).getNextStartedActivityForResult().requestCode;
        LoginScreen login = (LoginScreen) AppTestSupport.open(intent);

        LoginTest.submit(login, "jdoe", "secret1");
        assertTrue(login.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller by itself, so
        // the login screen's result code and intent are handed to Home here.
        shadowOf(home).callOnActivityResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("Home went on after the sign-in", next);
        assertEquals(LoginTest.ACTION + "NotificationVC", next.getAction());
    }

    /**
     * The three notifications are listed newest first; the refresh menu item must reload the list
     * to the same three rows.
     */
    @Test
    public void theListShowsTheMembersNotificationsNewestFirstAndRefreshes() throws Exception {
        NotificationsScreen list = openList();

        assertEquals(Arrays.asList("Dues renewal is open", "Welcome to the committee", "Annual meeting moved to May"),
                titles(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AppTestSupport.waitFor("the reloaded list", () -> list.getListView().getCount() == 3);
    }

    /**
     * Opens the first row's detail, then walks forward to the last notification and back one,
     * checking the index, the arrow states and the link.
     */
    @Test
    public void aDetailStepsThroughTheNotificationsAndFollowsTheLink() throws Exception {
        NotificationsScreen list = openList();
        ListView view = list.getListView();
        View first = view.getAdapter().getView(0, null, view);
        list.onItemClick(view, first, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginTest.ACTION + "NotificationDetailsRootVC", intent.getAction());
        NotificationsDetailsScreen detail = (NotificationsDetailsScreen) AppTestSupport.open(intent);
        TextView title = detail.findViewById(R.id.text1);
        TextView index = detail.findViewById(R.id.index_title);
        assertEquals("Dues renewal is open", title.getText().toString());
        assertEquals("1 of 3", index.getText().toString());
        // On "1 of 3" there is nothing before, so Prev is disabled; on "3 of 3" Next is disabled
        // in the same way.
        assertFalse(detail.findViewById(R.id.buttonPrev).isEnabled());

        detail.findViewById(R.id.buttonNext).performClick();
        detail.findViewById(R.id.buttonNext).performClick();
        assertEquals("Annual meeting moved to May", title.getText().toString());
        assertEquals("3 of 3", index.getText().toString());
        assertFalse(detail.findViewById(R.id.buttonNext).isEnabled());
        TextView link = detail.findViewById(R.id.linklayout);
        assertEquals("See the agenda", link.getText().toString());

        // The link opens the browser with ACTION_VIEW and the link's URL as data, not the app's
        // own web screen.
        link.performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:18765/static/agenda.html", browser.getDataString());

        detail.findViewById(R.id.buttonPrev).performClick();
        assertEquals("2 of 3", index.getText().toString());
        // The second notification has no link, so its link view is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.linklayout).getVisibility());
    }

    /**
     * Reads one row and deletes another, then reloads and opens the list again; the deletion and
     * the read state must both still hold.
     */
    @Test
    public void readAndDeletedStatesAreKeptAcrossAReload() throws Exception {
        NotificationsScreen list = openList();
        ListView view = list.getListView();
        // The click on the second row is the read that the typeface checks below depend on; the
        // detail screen it starts is not opened.
        list.onItemClick(view, view.getAdapter().getView(1, null, view), 1, 1);
        // Deleting position 0 shifts the read row from position 1 to 0, which is why the read row
        // is checked at position 0 below.
        deleteRow(list, 0);
        assertEquals(Arrays.asList("Welcome to the committee", "Annual meeting moved to May"), titles(list));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AppTestSupport.waitFor("the reloaded list", () -> view.getCount() == 2);
        // Opening the list's own intent again builds a new screen, so its rows come from the kept
        // states rather than the first screen's adapter.
        NotificationsScreen again = (NotificationsScreen) AppTestSupport.open(list.getIntent());

        assertEquals(Arrays.asList("Welcome to the committee", "Annual meeting moved to May"), titles(again));
        View read = again.getListView().getAdapter().getView(0, null, again.getListView());
        // A read title is drawn in Typeface.DEFAULT and an unread one in DEFAULT_BOLD.
        assertSame(Typeface.DEFAULT, ((TextView) read.findViewById(R.id.text1)).getTypeface());
        View unread = again.getListView().getAdapter().getView(1, null, again.getListView());
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) unread.findViewById(R.id.text1)).getTypeface());
    }

    /**
     * After deleting the top row, tapping position 0 must open the notification now shown there,
     * and the detail counts only the two remaining notifications.
     */
    @Test
    public void afterAMenuDeleteTheRowAtThatPlaceOpensItsOwnNotification() throws Exception {
        NotificationsScreen list = openList();
        deleteRow(list, 0);
        ListView view = list.getListView();
        list.onItemClick(view, view.getAdapter().getView(0, null, view), 0, 0);

        NotificationsDetailsScreen detail = (NotificationsDetailsScreen) AppTestSupport.openNext(list);
        assertEquals("Welcome to the committee", ((TextView) detail.findViewById(R.id.text1)).getText().toString());
        assertEquals("1 of 2", ((TextView) detail.findViewById(R.id.index_title)).getText().toString());
    }

    /**
     * The banner must hold both served images and flip between them; a tap opens the link of the
     * image on show in the app's web screen.
     */
    @Test
    public void theBannerRotatesTheServedImagesAndATapOpensItsLink() throws Exception {
        home = AppTestSupport.launchToHome();
        ImageFlipper banner = home.findViewById(R.id.ads_banner);
        AppTestSupport.waitFor("the banner images", () -> banner.getChildCount() == 2);
        assertNotNull(banner.getInAnimation());
        // Robolectric leaves the window hidden; the phone shows it, which lets the flipper run.
        home.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        List<String> links = new ArrayList<>();

        // Each pass taps the banner, then lets time run until it flips; with two images a change
        // of displayed child means the other image, so the two taps should give both links.
        for (int i = 0; i < 2; i++) {
            banner.performClick();
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginTest.ACTION + "CustomWebViewRootVC", web.getAction());
            links.add(web.getStringExtra("url"));
            int shown = banner.getDisplayedChild();
            // Runs the main-looper work due within five seconds of simulated time; the test relies
            // on the flipper advancing in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(banner.getDisplayedChild() != shown);
        }

        assertEquals(2, links.size());
        // containsAll does not check order, so the test passes whichever image the banner shows
        // first.
        assertTrue(links.containsAll(Arrays.asList("http://localhost:18765/static/sponsor.html",
                "http://localhost:18765/static/sponsor.html?s=beta")));
    }
}
