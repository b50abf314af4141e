/*
 * Drives My Agenda in a conference end to end through the real screens and the local server. Each
 * test opens the conference through ConferenceSteps and reaches My Agenda or a session's details
 * through the tabs. It then taps buttons and confirms alerts, and checks the toasts, alerts and
 * rows of the agenda list. A screen started inside a tab is found with next, which falls back to
 * the tab's group. The intent found is kept in request, so add, item, addPersonal and
 * deleteAnAgendaItem can hand a screen's result back to that group with receiveResult.
 */
package com.zaldenex.app.assoc.conference;

import static com.zaldenex.app.assoc.AppTestSupport.alert;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.next;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.openConference;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.row;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.tab;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.tmar.activities.AddAgendaScreen;
import com.zaldenex.app.assoc.tmar.activities.AgendaDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.MyAgendaScreen;
import com.zaldenex.app.assoc.tmar.activities.ScheduleScreen;
import com.zaldenex.app.assoc.tmar.activities.SessionDetailsScreen;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

/** My agenda in a conference: adding and removing sessions, personal items, details. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** The last intent a tab group started for its screen, to hand the result back with. */
    private static Intent request;

    /** The conference, once the agenda that opening it asks for has come. */
    static TMARTabActivity conference() throws Exception {
        TMARTabActivity tabs = openConference("jdoe", "secret1");
        // Opening the conference asks for the agenda; waiting until the manager holds at least one
        // item keeps a test from reading the list before it arrives.
        AppTestSupport.waitFor("my agenda", () -> !EventsManager.getInstance().getAgendas().isEmpty());
        return tabs;
    }

    static MyAgendaScreen agenda(TMARTabActivity tabs) {
        return (MyAgendaScreen) tab(tabs, "myAgenda", "MyAgendaScreen");
    }

    static List<String> titles(MyAgendaScreen agenda) {
        // Each row view is built fresh by the adapter for its position and its text1 is read, so
        // the result follows adapter order; an empty adapter gives an empty list.
        List<String> titles = new ArrayList<>();
        ListView list = agenda.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.text1));
        }
        return titles;
    }

    static SessionDetailsScreen session(TMARTabActivity tabs, String title) {
        ScheduleScreen schedule = SessionsTest.schedule(tabs);
        return SessionsTest.openSession(schedule, title);
    }

    /** Taps the button and waits for the screen to close with its toast. */
    static String finishes(Activity screen, int button) {
        // Cleared first so the toast returned is one shown after this tap, not one left from an
        // earlier step.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Blocks until the screen has called finish, so the toast read next is the one shown on
        // closing.
        AppTestSupport.waitFor("done", screen::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the alert's OK. */
    static void confirm() {
        // Fails unless the alert shown is the removal question, before its OK is tapped.
        assertEquals("Sure you would like to remove this item from your Agenda.", alert());
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();
    }

    @Test
    public void seeMyAgendaAndRefreshIt() throws Exception {
        MyAgendaScreen agenda = agenda(conference());
        assertTrue(titles(agenda).contains("Breakfast with the chapter"));

        // Refresh clears the list at once, as the zero count shows, and the rows come back once
        // the agenda is fetched again.
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(0, agenda.getListView().getAdapter().getCount());
        AppTestSupport.waitFor("refreshed agenda", () -> titles(agenda).contains("Breakfast with the chapter"));
    }

    @Test
    public void addASessionToMyAgenda() throws Exception {
        TMARTabActivity tabs = conference();
        SessionDetailsScreen details = session(tabs, "Grant Writing Clinic");
        // A session not yet in the agenda offers adding only; its delete button is gone.
        assertEquals(View.GONE, details.findViewById(R.id.deleteAgendaButton).getVisibility());

        assertEquals("Session in Agenda has been added Successfully", finishes(details, R.id.addToMyAgendaButton));
        assertTrue(titles(agenda(tabs)).contains("Grant Writing Clinic"));
    }

    @Test
    public void removeASessionFromMyAgenda() throws Exception {
        TMARTabActivity tabs = conference();
        // The session is added first, so the second details screen opens on a session already in
        // the agenda and shows delete instead of add.
        finishes(session(tabs, "Teaching with Cases"), R.id.addToMyAgendaButton);
        SessionDetailsScreen details = session(tabs, "Teaching with Cases");
        assertEquals(View.GONE, details.findViewById(R.id.addToMyAgendaButton).getVisibility());

        details.findViewById(R.id.deleteAgendaButton).performClick();
        // Reset after the delete tap but before confirming, so only a toast shown from the removal
        // itself is read.
        ShadowToast.reset();
        confirm();
        AppTestSupport.waitFor("removed", details::isFinishing);
        assertEquals("Session from Agenda has been deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(titles(agenda(tabs)).contains("Teaching with Cases"));
    }

    @Test
    public void removingASessionAlreadyGoneFromTheServerShowsTheProblem() throws Exception {
        TMARTabActivity tabs = conference();
        finishes(session(tabs, "Quality and Safety Forum"), R.id.addToMyAgendaButton);
        SessionDetailsScreen details = session(tabs, "Quality and Safety Forum");
        // The agenda entry id the manager holds for session S10. It is sent below as a DELETE
        // straight to the server, so the app's own removal afterwards fails.
        int id = EventsManager.getInstance().checkSessionInAgenda("S10");
        // removed meanwhile elsewhere (another phone of the member)
        post("{\"AgendaList\":[{\"id\":\"" + id + "\",\"opType\":\"DELETE\"}]}");

        details.findViewById(R.id.deleteAgendaButton).performClick();
        confirm();
        // The failed removal is told by an alert instead of a toast, and the details screen stays
        // open.
        AppTestSupport.waitFor("answer", () -> "Problem while deleting session from agenda.".equals(alert()));
        assertFalse(details.isFinishing());
    }

    private static void post(String body) throws Exception {
        // Posts to the agenda endpoint as the same member, with a Basic authorization header
        // holding the Base64 of user and password joined by a colon.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://localhost:18765/tmar/agenda?mcid=1001&scid=0&event=" + ConferenceSteps.CONFERENCE).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdoe:secret1".getBytes(StandardCharsets.UTF_8)));
        // The body is written and its stream closed before the response code is read; any answer
        // but 200 fails the test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Taps the agenda row of that title: the details screen it opens. */
    static AgendaDetailsScreen item(MyAgendaScreen agenda, String title) {
        int position = titles(agenda).indexOf(title);
        // A title missing from the rows gives -1 and fails here, with the title as the message.
        assertTrue(title, position >= 0);
        ListView list = agenda.getListView();
        // The row is tapped by calling the screen's click handler directly, with the position also
        // passed as the id.
        agenda.onItemClick(list, row(list, position), position, position);
        // Kept in request for a later receiveResult; the screen is opened from a copy of it.
        request = next(agenda);
        return (AgendaDetailsScreen) AppTestSupport.open(new Intent(request));
    }

    @Test
    public void viewAnAgendaItemSaveItToTheCalendarAndSeeItOnTheMap() throws Exception {
        MyAgendaScreen agenda = agenda(conference());
        AgendaDetailsScreen details = item(agenda, "Breakfast with the chapter");
        View screen = details.getWindow().getDecorView();
        assertEquals("Breakfast with the chapter", text(screen, R.id.agenda_title));
        // conferenceDay(1) formats the UTC date 41 days after today as MM/dd/yyyy, the day after
        // the server's day 0.
        assertEquals(ConferenceSteps.conferenceDay(1), text(screen, R.id.agenda_date));
        assertEquals("07:00 AM - 08:00 AM", text(screen, R.id.agenda_time));
        assertEquals("Ballroom", text(screen, R.id.location));

        details.findViewById(R.id.addToCalenderButton).performClick();
        // The started intent wraps the calendar event in its EXTRA_INTENT. The event's begin time
        // lies ahead of now because the conference days are in the future.
        Intent event = next(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Breakfast with the chapter", event.getStringExtra("title"));
        assertTrue(event.getLongExtra("beginTime", 0) > System.currentTimeMillis());

        // The map button is tapped on a details screen opened again after the floor map has
        // loaded.
        AppTestSupport.waitFor("floor map", () -> EventsManager.getInstance().isMapLoaded());
        details = item(agenda, "Breakfast with the chapter");
        details.findViewById(R.id.agenda_viewmap).performClick();
        Intent map = next(details);
        // The map intent carries the image URL on the local server and the location's coordinates
        // as strings.
        assertEquals("http://localhost:18765/tmar/floormap/esplanade_lobby.png", map.getStringExtra("image"));
        assertEquals("60", map.getStringExtra("coord_x"));
    }

    /** The "+" of the tabs, on My Agenda: the add screen it opens through the agenda's group. */
    static AddAgendaScreen add(TMARTabActivity tabs, MyAgendaScreen agenda) {
        // The + sits on the tab screen, but the add screen is started through My Agenda's group,
        // so next(agenda) finds it there.
        tabs.findViewById(R.id.add_new_agenda).performClick();
        request = next(agenda);
        return (AddAgendaScreen) AppTestSupport.open(new Intent(request));
    }

    static void type(Activity screen, String title, String location, String description) {
        ((EditText) screen.findViewById(R.id.agenda_title)).setText(title);
        ((EditText) screen.findViewById(R.id.location)).setText(location);
        ((EditText) screen.findViewById(R.id.description)).setText(description);
        // Lets one second of main-looper time pass after typing, before the next tap.
        ConferenceSteps.pause(1);
    }

    /** Adds a personal item through the "+" and hands the result back to the agenda's group. */
    static void addPersonal(TMARTabActivity tabs, MyAgendaScreen agenda, String title) {
        AddAgendaScreen add = add(tabs, agenda);
        type(add, title, "Room 202", "Notes for " + title);
        assertEquals("New Agenda has been added Successfully", finishes(add, R.id.done));
        // Hands the add screen's result code and data to My Agenda's group under the request it
        // was started with, as the platform would on finish; the new item then shows in the list.
        shadowOf(agenda.getParent()).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void addAPersonalAgendaItem() throws Exception {
        TMARTabActivity tabs = conference();
        MyAgendaScreen agenda = agenda(tabs);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.add_new_agenda).getVisibility());

        addPersonal(tabs, agenda, "Dinner with speakers");
        assertTrue(titles(agenda).contains("Dinner with speakers"));
    }

    @Test
    public void aPersonalItemNeedsATitleAndAnEndAfterItsStart() throws Exception {
        TMARTabActivity tabs = conference();
        AddAgendaScreen add = add(tabs, agenda(tabs));
        // Done starts disabled. Once tapped after typing an empty title, it answers with an alert.
        assertFalse(add.findViewById(R.id.done).isEnabled());
        type(add, "", "Room 202", "Notes");
        add.findViewById(R.id.done).performClick();
        assertEquals("Please Enter the Title.", alert());

        ((EditText) add.findViewById(R.id.agenda_title)).setText("Coffee");
        add.findViewById(R.id.endDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls across month and year ends, so on the first of a month the end date
        // becomes the last day of the month before, still before the start.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button applies the picked date to the end date, as a user's OK
        // would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.done).performClick();
        assertEquals("End Date is less than Start Date.", alert());
        assertFalse(add.isFinishing());
    }

    @Test
    public void withoutANetworkNothingIsAdded() throws Exception {
        TMARTabActivity tabs = conference();
        AddAgendaScreen add = add(tabs, agenda(tabs));
        type(add, "Coffee", "Room 202", "Notes");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the add screen refuses at once with a toast, stays open and
        // stores nothing as newly added for this conference.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        add.findViewById(R.id.done).performClick();
        assertEquals("No network connectivity, please try later.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(EventsManager.getInstance().getAgendaFromPreferences(ConferenceSteps.CONFERENCE, EventsManager.NEWLY_ADDED));
    }

    @Test
    public void deleteAnAgendaItem() throws Exception {
        TMARTabActivity tabs = conference();
        MyAgendaScreen agenda = agenda(tabs);
        // A personal item is added first, so there is one of the member's own to delete.
        addPersonal(tabs, agenda, "Call the office");
        AgendaDetailsScreen details = item(agenda, "Call the office");

        details.findViewById(R.id.deleteAgendaButton).performClick();
        ShadowToast.reset();
        confirm();
        AppTestSupport.waitFor("deleted", details::isFinishing);
        assertEquals("Agenda has been deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The deletion is handed back to the group with the details screen's result code and no
        // data. The list then lacks the deleted item and keeps the others.
        shadowOf(agenda.getParent()).receiveResult(request, shadowOf(details).getResultCode(), null);
        assertFalse(titles(agenda).contains("Call the office"));
        assertTrue(titles(agenda).contains("Breakfast with the chapter"));
    }
}
