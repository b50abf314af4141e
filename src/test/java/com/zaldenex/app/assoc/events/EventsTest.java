/*
 * Robolectric tests that drive the Events screen from Home. They read its month groups and event
 * rows through the expandable list adapter, tap events to reach the details screen, and follow the
 * conference into its tab host. The helpers build on each other: openEvents waits for the first
 * groups, pick finds a row by summary and returns the intent the tap started, details opens that
 * intent and waits for the registration check, and conference goes on into the tabs. LoginManager
 * is a singleton shared across tests, so each test starts with its credentials cleared. The last
 * test swaps the Events module's configuration for a missing feed and restores it in finally.
 */
package com.zaldenex.app.assoc.events;

import static com.zaldenex.app.assoc.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.activities.EventDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.EventsScreen;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.ScheduleScreen;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.parser.PlistParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Browse the events calendar; an event's details and the phone calendar; a conference's tabs. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Reuses NewsTest's intent action prefix, so both classes compare started actions against one
     * value.
     */
    private static final String ACTION = NewsTest.ACTION;

    @Before
    public void signedOut() {
        // LoginManager is a static singleton that outlives one test, so a sign-in from an earlier
        // test would otherwise leak into the next.
        LoginManager.getInstance().setValidCredentials(false);
    }

    /**
     * A null user means a signed-out visitor; any other value signs in before Events is opened.
     */
    private static EventsScreen openEvents(String user, String password) throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        if (user != null) {
            AppTestSupport.signIn(user, password);
        }
        EventsScreen events = (EventsScreen) AppTestSupport.openFromHome(home, "Events");
        // The calendar loads asynchronously; without this wait the loops in callers could see zero
        // groups and check nothing.
        AppTestSupport.waitFor("events", () -> adapter(events).getGroupCount() > 0);
        return events;
    }

    /**
     * Looked up from the list view on every call rather than stored, so helpers always read the
     * adapter the screen holds now.
     */
    private static ExpandableListAdapter adapter(EventsScreen events) {
        return events.getExpandableListView().getExpandableListAdapter();
    }

    /**
     * Rows hold DataItem wrappers; get() unwraps the parsed Events.Item, whose start and end times
     * are epoch milliseconds.
     */
    private static Events.Item item(EventsScreen events, int group, int child) {
        return (Events.Item) ((DataItem) adapter(events).getChild(group, child)).get();
    }

    /** Taps the event of that title in the list and returns what the screen started. */
    private static Intent pick(EventsScreen events, String title) {
        ExpandableListView list = events.getExpandableListView();
        // Scans groups and rows in display order and taps the first row whose summary equals the
        // title exactly, so a later event with the same title is never reached.
        for (int g = 0; g < adapter(events).getGroupCount(); g++) {
            for (int c = 0; c < adapter(events).getChildrenCount(g); c++) {
                if (item(events, g, c).getSummary().equals(title)) {
                    // Calls onChildClick directly with a row built by the adapter, as the list
                    // would on a tap; the row id argument is passed as 0.
                    events.onChildClick(list, adapter(events).getChildView(g, c, false, null, list), g, c, 0);
                    // getNextStartedActivity takes the oldest start recorded on the shadow, so
                    // this is the tap's intent only if earlier starts were already consumed.
                    return shadowOf(events).getNextStartedActivity();
                }
            }
        }
        // Failing with the title here makes a fixture change obvious, instead of a null intent
        // failing later.
        throw new AssertionError("no event " + title);
    }

    /** The details screen of that event, once the registration check (if signed in) has answered. */
    private static EventDetailsScreen details(String user, String password, String title) throws Exception {
        EventDetailsScreen details = (EventDetailsScreen) AppTestSupport.open(pick(openEvents(user, password), title));
        // The conference-details wrapper becoming enabled is the signal that the registration
        // check has answered; views that depend on registration are read only after that.
        AppTestSupport.waitFor("registration check", () -> details.findViewById(R.id.view_conference_details_wrapper).isEnabled());
        return details;
    }

    private static Intent savedToCalendar(EventDetailsScreen details) {
        // Save-to-calendar starts a chooser; the calendar intent itself travels inside it as
        // EXTRA_INTENT and is unwrapped here.
        details.findViewById(R.id.save_calender_wrapper).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browseTheCalendarByMonthAndPickAnEvent() throws Exception {
        EventsScreen events = openEvents("jdoe", "secret1");

        List<String> titles = new ArrayList<>();
        // For each month group, every row's start month must format to the group title, and the
        // group is open only if at least one of its events is still to come.
        for (int g = 0; g < adapter(events).getGroupCount(); g++) {
            boolean coming = false;
            for (int c = 0; c < adapter(events).getChildrenCount(g); c++) {
                Events.Item event = item(events, g, c);
                titles.add(event.getSummary());
                // Becomes true once any event in the group ends after now; a group whose events
                // have all ended keeps it false and must be collapsed.
                coming |= event.getEndDate() > System.currentTimeMillis();
                // Locale.US formats September as "Sep, <year>" while the expected header reads
                // "Sept, <year>", so the expected text is patched before comparing.
                assertEquals(new SimpleDateFormat("MMM, yyyy", Locale.US).format(new Date(event.getStartDate())).replace("Sep,", "Sept,"),
                        ((DataGroup) adapter(events).getGroup(g)).getString("title"));
            }
            assertEquals(coming, events.getExpandableListView().isGroupExpanded(g));
        }
        // Titles are collected group by group and row by row, so this pins both the month order
        // and the order inside each month.
        assertEquals(List.of("Webinar: Year in Review", "Regional Chapter Meeting", "ACR Annual Conference",
                "Member Appreciation Day"), titles);

        // Picking the conference also stores it in the static EventsManager.selectedEventsItem,
        // which the check below reads.
        Intent details = pick(events, "ACR Annual Conference");
        assertEquals(ACTION + "EventDetailsRootVC", details.getAction());
        // Only the presence of the cart-count extra is checked, not its value.
        assertNotNull(details.getStringExtra("numberOFCarts"));
        assertEquals("CONF-2027", EventsManager.selectedEventsItem.getUid());
    }

    @Test
    public void eventDetailsShowTheEventAndSaveItToTheCalendar() throws Exception {
        EventDetailsScreen details = details("jdoe", "secret1", "Regional Chapter Meeting");

        // Expected date and times come from the selected item rather than fixed text, so they
        // follow the fixture's times.
        Events.Item event = EventsManager.selectedEventsItem;
        assertEquals("Regional Chapter Meeting", text(details, R.id.event_title));
        // Uses the JVM's default locale and time zone, so the expectation follows the zone the
        // tests run in.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(event.getStartDate())), text(details, R.id.event_date_text));
        // Only the range separator is checked, since the clock text depends on time zone.
        assertTrue(text(details, R.id.event_time_text).contains(" - "));
        assertEquals("Hotel Plaza, Room 12", text(details, R.id.event_location_text));
        assertEquals("$25.00", text(details, R.id.event_price_text));
        assertEquals("$15.00", text(details, R.id.event_memberprice_text));
        assertEquals(View.VISIBLE, details.findViewById(R.id.event_alreadyregistered).getVisibility());
        // Although details() waited for this wrapper to become enabled, it stays gone for this
        // event; enabled and visible are checked separately.
        assertEquals(View.GONE, details.findViewById(R.id.view_conference_details_wrapper).getVisibility());

        Intent calendar = savedToCalendar(details);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Regional Chapter Meeting", calendar.getStringExtra("title"));
        assertEquals("Hotel Plaza, Room 12", calendar.getStringExtra("eventLocation"));
        // Begin and end are the event's milliseconds passed on unchanged; the 0 defaults would
        // only show if an extra were missing, failing the comparison.
        assertEquals(event.getStartDate(), calendar.getLongExtra("beginTime", 0));
        assertEquals(event.getEndDate(), calendar.getLongExtra("endTime", 0));
        // A timed event must not carry the allDay extra at all, not even as false.
        assertFalse(calendar.hasExtra("allDay"));
    }

    @Test
    public void anAllDayEventWithoutPricesIsSavedAsAllDay() throws Exception {
        EventDetailsScreen details = details("jdoe", "secret1", "Member Appreciation Day");

        // With an all-day event the time line reads "All-day", with no prices the price line is
        // gone, and this account has no registration mark for it.
        assertEquals("All-day", text(details, R.id.event_time_text));
        assertEquals(View.GONE, details.findViewById(R.id.event_price_text).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.event_alreadyregistered).getVisibility());
        assertTrue(savedToCalendar(details).getBooleanExtra("allDay", false));
    }

    /** The conference's details, its "View conference details" tap and the tab screen that opens. */
    private static TMARTabActivity conference(String user, String password, boolean registered) throws Exception {
        EventDetailsScreen details = details(user, password, "ACR Annual Conference");
        // The registered flag chooses whether the already-registered mark is expected to show.
        assertEquals(registered ? View.VISIBLE : View.GONE, details.findViewById(R.id.event_alreadyregistered).getVisibility());
        // The conference offers no add-to-cart, whoever is signed in.
        assertEquals(View.GONE, details.findViewById(R.id.add_to_cart_wrapper).getVisibility());

        details.findViewById(R.id.view_conference_details_wrapper).performClick();
        Intent tabs = shadowOf(details).getNextStartedActivity();
        assertEquals(ACTION + "tabs.TMARTabRootVC", tabs.getAction());
        // The tab host receives the event uid and a comma-separated list of session tracks.
        assertEquals("CONF-2027", tabs.getStringExtra("event_id"));
        assertEquals("CLIN,RSCH,EDU", tabs.getStringExtra("session_track"));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by default.
        assertEquals(registered, tabs.getBooleanExtra("isUserRegisterForConference", !registered));
        TMARTabActivity host = (TMARTabActivity) AppTestSupport.open(tabs);
        assertEquals("Sessions", text(host, R.id.title));
        return host;
    }

    /** The labels of the tabs the host shows, in their order. */
    private static List<String> tabs(TMARTabActivity host) {
        TabWidget widget = host.getTabHost().getTabWidget();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            // Each tab's indicator view holds its label in android.R.id.title.
            labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return labels;
    }

    @Test
    public void aRegisteredMemberOpensTheConferenceOnScheduleWithAllTabs() throws Exception {
        TMARTabActivity host = conference("jdoe", "secret1", true);

        assertEquals("schedule", host.getTabHost().getCurrentTabTag());
        // The schedule tab is itself an ActivityGroup, hosted under the tag "schedule" by the
        // host's LocalActivityManager, and it hosts a ScheduleScreen under "ScheduleScreen" in
        // turn.
        ActivityGroup schedule = (ActivityGroup) host.getCurrentActivity();
        assertSame(schedule, host.getLocalActivityManager().getActivity("schedule"));
        assertTrue(schedule.getLocalActivityManager().getActivity("ScheduleScreen") instanceof ScheduleScreen);
        assertEquals(List.of("Schedule", "My Agenda", "Exhibitors", "Attendees"), tabs(host));
    }

    @Test
    public void staffSeeAttendeesButNoAgendaUnlessRegistered() throws Exception {
        // Compared with the registered member's four tabs, only My Agenda is missing.
        assertEquals(List.of("Schedule", "Exhibitors", "Attendees"), tabs(conference("staff", "secret2", false)));
    }

    @Test
    public void aVisitorSeesOnlyScheduleAndExhibitors() throws Exception {
        // Signed out, both My Agenda and Attendees are dropped.
        assertEquals(List.of("Schedule", "Exhibitors"), tabs(conference(null, null, false)));
    }

    @Test
    public void anEventsFeedThatFailsToLoadShowsTheError() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        Module module = Modules.getModule("EventsModule");
        // The served configuration is kept so finally can put it back; module objects come from
        // the static Modules lookup, so a swapped one would persist into later tests.
        Dictionary served = module.getModule();
        // The replacement points the events url at an .ics path the local server does not serve.
        module.setModule(new PlistParser().parse(new ByteArrayInputStream(("<plist version=\"1.0\"><dict>"
                + "<key>url</key><string>http://localhost:18765/tmar/no-events.ics</string>"
                + "<key>eventsWindowDays</key><string>365</string></dict></plist>").getBytes(StandardCharsets.UTF_8))));
        try {
            EventsScreen events = (EventsScreen) AppTestSupport.openFromHome(home, "Events");
            TextView empty = (TextView) events.getExpandableListView().getEmptyView();
            // Waits until the empty view leaves the loading text, then checks what replaced it.
            AppTestSupport.waitFor("error", () -> !empty.getText().toString().equals(events.getString(R.string.loading_events)));
            assertEquals("Not Found", empty.getText().toString());
            // On failure no groups are built; the message is shown only in the empty view.
            assertEquals(0, adapter(events).getGroupCount());
        } finally {
            module.setModule(served);
        }
    }
}
