/*
 * Robolectric tests for the schedule tab: paging its expandable list, filtering by track through a
 * picker screen, searching by title, and opening a session's details. schedule is the common entry
 * step: it waits for a Show More footer as the sign that the first page has loaded, and on timeout
 * it adds the row count and the empty-view text to the failure. openSession walks every group and
 * child through the adapter to find a title, clicks it, and opens the started intent as the
 * details screen. The counts, titles, times and coordinates asserted here come from the conference
 * data that openConference signs in to.
 */
package com.zaldenex.app.assoc.conference;

import static com.zaldenex.app.assoc.conference.ConferenceSteps.children;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.footer;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.openConference;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.rows;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.zaldenex.app.assoc.conference.ConferenceSteps.next;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.pause;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.row;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.text;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ExpandableListView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.tmar.activities.ScheduleScreen;
import com.zaldenex.app.assoc.tmar.activities.SessionDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.SessionListScreen;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A conference's sessions by day, by track, by title, and one session's details. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    static ScheduleScreen schedule(TMARTabActivity tabs) {
        // The cast assumes that the schedule tab hosts a ScheduleScreen.
        ScheduleScreen schedule = (ScheduleScreen) tab(tabs, "schedule", "ScheduleScreen");
        ExpandableListView list = schedule.getExpandableListView();
        try {
            // The footer appears only once the first page has arrived, so it serves as the
            // readiness signal.
            AppTestSupport.waitFor("sessions", () -> footer(list, "Show More") != null);
        } catch (AssertionError e) {
            // Rethrown with the child row count and the empty view's text, so a timeout shows what
            // the list held at that moment.
            throw new AssertionError(e.getMessage() + ": " + children(list) + " rows, " + ((TextView) list.getEmptyView()).getText());
        }
        return schedule;
    }

    @Test
    public void browseSessionsByDayShowMoreAndRefresh() throws Exception {
        ScheduleScreen schedule = schedule(openConference("jdoe", "secret1"));
        ExpandableListView list = schedule.getExpandableListView();
        // The first page holds 10 sessions spread across 2 day groups.
        assertEquals(10, children(list));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(rows(list), rows(list).contains("Opening Keynote: Imaging Tomorrow;"));

        // Show More adds the remaining 3 sessions (10 to 13) and a third day, after which the
        // footer is gone because nothing is left to load.
        footer(list, "Show More").performClick();
        AppTestSupport.waitFor("the rest", () -> children(list) == 13);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertNull(footer(list, "Show More"));

        // Refresh empties the list at once, then reloads only the first page of 10 with its footer
        // back.
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(0, children(list));
        AppTestSupport.waitFor("refreshed sessions", () -> footer(list, "Show More") != null);
        assertEquals(10, children(list));
    }

    @Test
    public void filterSessionsByTrack() throws Exception {
        ScheduleScreen schedule = schedule(openConference("jdoe", "secret1"));
        // The bar click starts the track picker from the tab's parent activity, so the started
        // intent is read from the parent rather than from the schedule.
        schedule.findViewById(R.id.bar).performClick();
        Activity group = schedule.getParent();
        Intent pick = shadowOf(group).getNextStartedActivity();
        assertEquals("com.zaldenex.app.assoc.intent.action.acr.SessionListRootVC", pick.getAction());
        // The current tracks are passed to the picker as one comma-separated extra.
        assertEquals("CLIN,RSCH,EDU", pick.getStringExtra("session_track"));
        SessionListScreen tracks = (SessionListScreen) AppTestSupport.open(new Intent(pick));
        ListView list = tracks.getListView();
        // The picker shows four rows although three tracks are passed; position 2 is the one
        // showing RSCH.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("RSCH", text(row(list, 2), R.id.text1));

        // Position and id are both 2, which selects RSCH; the picker then finishes with a result.
        list.performItemClick(row(list, 2), 2, 2);
        assertTrue(tracks.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the parent by hand.
        shadowOf(group).receiveResult(pick, shadowOf(tracks).getResultCode(), shadowOf(tracks).getResultIntent());
        ExpandableListView sessions = schedule.getExpandableListView();
        // Five sessions remain for RSCH, including the opening and closing sessions, while the
        // chest CT review drops out.
        AppTestSupport.waitFor("research sessions", () -> children(sessions) == 5);
        assertEquals("Categories : RSCH", text(schedule.getWindow().getDecorView(), R.id.label_category));
        for (String title : new String[] {"Opening Keynote: Imaging Tomorrow", "Research Methods for Residents",
                "Machine Learning in Practice", "Grant Writing Clinic", "Closing Session and Awards"}) {
            assertTrue(title, rows(sessions).contains(title + ";"));
        }
        assertFalse(rows(sessions).contains("Chest CT Case Review"));
    }

    @Test
    public void searchSessionsByTitleAndFindNone() throws Exception {
        ScheduleScreen schedule = schedule(openConference("jdoe", "secret1"));
        ExpandableListView list = schedule.getExpandableListView();
        ThresholdEditText box = schedule.findViewById(R.id.search_box);
        box.setText("case");
        // Time is let pass after each text change before polling, giving the search box's delayed
        // trigger a chance to run.
        pause(3);
        // The query case matches three titles whatever their letter case, for example Case Review
        // and Cases.
        AppTestSupport.waitFor("matches", () -> children(list) == 3);
        assertTrue(rows(list).contains("Chest CT Case Review;"));
        assertTrue(rows(list).contains("Teaching with Cases;"));
        assertTrue(rows(list).contains("Emergency Radiology Cases;"));

        box.setText("zzz");
        pause(3);
        AppTestSupport.waitFor("no match", () -> children(list) == 0);
        // With no match, the list's empty view switches to a no-results message.
        assertEquals("No results found.", ((TextView) list.getEmptyView()).getText().toString());
    }

    /** Taps the session of that title in the schedule: the details screen it opens. */
    static SessionDetailsScreen openSession(ScheduleScreen schedule, String title) {
        ExpandableListView list = schedule.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Searches groups and children in order and clicks the first row whose text1 equals the
        // title.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each row is built fresh from the adapter with no view to reuse, so it only has
                // to carry the right text to be clicked.
                View row = adapter.getChildView(g, c, false, null, list);
                if (title.equals(text(row, R.id.text1))) {
                    schedule.onChildClick(list, row, g, c, c);
                    return (SessionDetailsScreen) AppTestSupport.open(next(schedule));
                }
            }
        }
        // Fails naming the title when no row in any group matches.
        throw new AssertionError("no session " + title);
    }

    @Test
    public void viewASessionSaveItToTheCalendarAndSeeItsRoomOnTheMap() throws Exception {
        ScheduleScreen schedule = schedule(openConference("jdoe", "secret1"));
        SessionDetailsScreen details = openSession(schedule, "Chest CT Case Review");
        View screen = details.getWindow().getDecorView();
        assertEquals("Chest CT Case Review", text(screen, R.id.session_title));
        // The date is compared with the first conference day as computed by ConferenceSteps, not
        // with a fixed string.
        assertEquals(ConferenceSteps.conferenceDay(0), text(screen, R.id.session_date));
        assertEquals("10:00 AM - 11:00 AM", text(screen, R.id.session_time));
        assertEquals("Room 201", text(screen, R.id.location));

        details.findViewById(R.id.addToCalenderButton).performClick();
        // The calendar button's started intent wraps the calendar event intent under EXTRA_INTENT,
        // so the event is unwrapped before checking.
        Intent event = next(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Chest CT Case Review", event.getStringExtra("title"));
        assertEquals("Room 201", event.getStringExtra("eventLocation"));

        // the first view asks for the floor map; once it is in, the room's map is offered
        AppTestSupport.waitFor("floor map", () -> EventsManager.getInstance().getFloorMaps() != null
                && EventsManager.getInstance().getFloorMaps().size() == 2);
        // This details screen was built before the floor maps arrived, so it is closed and the
        // session opened again to get a working map button.
        details.finish();
        details = openSession(schedule, "Chest CT Case Review");
        details.findViewById(R.id.exhibitor_viewmap).performClick();
        Intent map = next(details);
        assertEquals("com.zaldenex.app.assoc.intent.action.acr.CustomStaticWebViewRootVC", map.getAction());
        // For a session room the image extra is the full URL of the map, unlike the drawable name
        // that a bundled mapping gives.
        assertEquals("http://localhost:18765/tmar/floormap/esplanade_lobby.png", map.getStringExtra("image"));
        assertEquals("20", map.getStringExtra("coord_x"));
        assertEquals("90", map.getStringExtra("coord_y"));
    }
}
