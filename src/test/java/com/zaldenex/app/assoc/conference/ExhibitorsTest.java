/*
 * Checks a conference's exhibitor and attendee tabs through the real screens and the local server.
 * Both tabs show an expandable list grouped by initial letter, which rows renders as the letter in
 * brackets followed by each name and a semicolon. A Show More footer stays below the list while
 * more pages remain. Searches are typed into the search box, then four seconds of main-looper time
 * let the typing pause pass before the results are read. Tapping a row starts a details screen,
 * whose intent is taken with next and opened with AppTestSupport.open.
 */
package com.zaldenex.app.assoc.conference;

import static com.zaldenex.app.assoc.conference.ConferenceSteps.children;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.footer;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.next;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.openConference;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.pause;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.row;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.rows;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.tab;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.tmar.activities.AttendeesScreen;
import com.zaldenex.app.assoc.tmar.activities.DescriptionDetailScreen;
import com.zaldenex.app.assoc.tmar.activities.ExhibitorDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.ExhibitorScreen;
import com.zaldenex.app.assoc.tmar.activities.ProfileDetails;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;
import com.zaldenex.app.assoc.widgets.ThresholdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A conference's exhibitors and attendees. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    static ExhibitorScreen exhibitors(TMARTabActivity tabs) {
        // Waits for the Show More footer as the sign that the first page of exhibitors has been
        // listed.
        ExhibitorScreen screen = (ExhibitorScreen) tab(tabs, "exhibitor", "ExhibitorScreen");
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        AppTestSupport.waitFor("exhibitors", () -> footer(list, "Show More") != null);
        return screen;
    }

    @Test
    public void browseExhibitorsByLetterShowMoreAndRefresh() throws Exception {
        ExhibitorScreen screen = exhibitors(openConference("jdoe", "secret1"));
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        // The first page holds 10 exhibitors, each under the group of its first letter.
        assertEquals(10, children(list));
        assertTrue(rows(list), rows(list).startsWith("[A]Acme Imaging;[B]Bright Contrast Ltd;[C]Clearview Software;"));

        footer(list, "Show More").performClick();
        // Show More fetches the rest, 12 in all, and the footer is gone once nothing is left to
        // load.
        AppTestSupport.waitFor("all exhibitors", () -> children(list) == 12);
        assertTrue(rows(list), rows(list).endsWith("[K]Keystone Furniture;[L]Lumen Labs;"));
        assertNull(footer(list, "Show More"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // Refresh empties the list and shows its empty text until the first page of 10 is loaded
        // again.
        assertEquals("Refreshing...", text(screen.getWindow().getDecorView(), android.R.id.empty));
        AppTestSupport.waitFor("refreshed exhibitors", () -> footer(list, "Show More") != null);
        assertEquals(10, children(list));
    }

    @Test
    public void searchExhibitorsByName() throws Exception {
        ExhibitorScreen screen = exhibitors(openConference("jdoe", "secret1"));
        ((ThresholdEditText) screen.findViewById(R.id.search_box)).setText("ing");
        // Four one-second steps of main-looper time let the search box's typing pause pass, so the
        // search runs.
        pause(4);
        ListView found = screen.getListView();
        // Search results go to the plain list, not the expandable one, in the order checked below.
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(3, found.getAdapter().getCount());
        assertEquals("Acme Imaging", text(row(found, 0), R.id.text1));
        assertEquals("Fieldstone Publishing", text(row(found, 1), R.id.text1));
        assertEquals("Juniper Learning", text(row(found, 2), R.id.text1));
    }

    @Test
    public void refreshExhibitorsThenSearchAndCancelTheSearch() throws Exception {
        ExhibitorScreen screen = exhibitors(openConference("jdoe", "secret1"));
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AppTestSupport.waitFor("refreshed exhibitors", () -> footer(list, "Show More") != null);

        ((ThresholdEditText) screen.findViewById(R.id.search_box)).setText("ing");
        pause(4);
        assertEquals(3, screen.getListView().getAdapter().getCount());
        // Cancelling brings back the expandable list with the first page it showed before the
        // search.
        screen.findViewById(R.id.cancel_search_button).performClick();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, children(list));
        assertTrue(rows(list), rows(list).startsWith("[A]Acme Imaging;[B]Bright Contrast Ltd;"));
    }

    /** Taps the exhibitor of that name: its details screen. */
    static ExhibitorDetailsScreen exhibitor(ExhibitorScreen screen, String name) {
        // Finds the child row by its text and clicks it at its flat position, then opens what the
        // screen started.
        ConferenceSteps.tapChild(screen.findViewById(R.id.expandableList), name);
        return (ExhibitorDetailsScreen) AppTestSupport.open(next(screen));
    }

    @Test
    public void viewAnExhibitorWithItsBoothContactsAndProducts() throws Exception {
        ExhibitorScreen screen = exhibitors(openConference("jdoe", "secret1"));
        ExhibitorDetailsScreen details = exhibitor(screen, "Acme Imaging");
        View page = details.getWindow().getDecorView();
        assertEquals("Acme Imaging", text(page, R.id.exhibitor_title));
        assertEquals("101", text(page, R.id.exhibitor_booth_text));
        ViewGroup contacts = details.findViewById(R.id.contactsContainer);
        // Each contact is a row whose first child shows the name and whose second shows the phone
        // number.
        assertEquals("Morgan Moore", ((TextView) ((ViewGroup) contacts.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("555-0141", ((TextView) ((ViewGroup) contacts.getChildAt(0)).getChildAt(1)).getText().toString());
        ViewGroup products = details.findViewById(R.id.productsContainer);
        assertEquals("AX-500 Scanner", ((TextView) ((ViewGroup) products.getChildAt(0)).getChildAt(0)).getText().toString());

        // The location container is shown for this exhibitor, whose booth number is set.
        assertEquals(View.VISIBLE, details.findViewById(R.id.location_container).getVisibility());
    }

    @Test
    public void readAProductDescription() throws Exception {
        ExhibitorDetailsScreen details = exhibitor(exhibitors(openConference("jdoe", "secret1")), "Acme Imaging");
        ((ViewGroup) details.findViewById(R.id.productsContainer)).getChildAt(0).performClick();
        Intent intent = next(details);
        assertEquals("com.zaldenex.app.assoc.intent.action.acr.ProductDetailRootVC", intent.getAction());
        DescriptionDetailScreen product = (DescriptionDetailScreen) AppTestSupport.open(intent);
        assertEquals("AX-500 Scanner", text(product.getWindow().getDecorView(), R.id.text1));
        WebView description = product.findViewById(R.id.productDesc);
        // The description reaches the WebView through loadDataWithBaseURL and is read back from
        // the shadow's last such call, with its HTML tags passed through as they were.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>low-dose</b>"));
    }

    @Test
    public void openAnExhibitorsContactPerson() throws Exception {
        ExhibitorDetailsScreen details = exhibitor(exhibitors(openConference("jdoe", "secret1")), "Acme Imaging");
        ((ViewGroup) details.findViewById(R.id.contactsContainer)).getChildAt(0).performClick();
        Intent intent = next(details);
        assertEquals(ProfileDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("Contact Detail", intent.getStringExtra("title"));
        ProfileDetails profile = (ProfileDetails) AppTestSupport.open(intent);
        // The profile is loaded from the URL in the intent, whose query names the contact; the
        // name appears once the answer comes.
        assertTrue(profile.getIntent().getStringExtra("url").contains("scid=0&mcid=1113&type=@I"));
        AppTestSupport.waitFor("profile", () -> "Morgan Moore".equals(text(profile.getWindow().getDecorView(), R.id.contact_summary)));
    }

    static AttendeesScreen attendees(TMARTabActivity tabs) {
        // No wait here: the attendee list has nothing to load until a search is made.
        return (AttendeesScreen) tab(tabs, "attendees", "AttendeesScreen");
    }

    /** The header line above the attendee list. */
    static String header(AttendeesScreen screen) {
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        // The list's adapter wraps a header, whose view at position 0 is the text line above the
        // rows.
        return ((TextView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getText().toString();
    }

    static void search(AttendeesScreen screen, String phrase) {
        ((ThresholdEditText) screen.findViewById(R.id.search_box)).setText(phrase);
        pause(4);
    }

    @Test
    public void searchAttendeesShowMoreAndOpenOne() throws Exception {
        AttendeesScreen screen = attendees(openConference("jdoe", "secret1"));
        // Before any search, the header says none was made.
        assertEquals("No Search Performed", header(screen));
        search(screen, "northwind");
        AppTestSupport.waitFor("attendees", () -> header(screen).startsWith("Found"));
        assertEquals("Found 15 results", header(screen));
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        // 15 matches are found but the first page lists 10; Show More brings the last 5.
        assertEquals(10, children(list));
        assertTrue(rows(list), rows(list).startsWith("[A]Alex Adams;[B]Blair Baker;"));

        footer(list, "Show More").performClick();
        AppTestSupport.waitFor("more attendees", () -> children(list) == 15);
        assertTrue(rows(list), rows(list).endsWith("[M]Morgan Moore;[N]Noel Nguyen;"));

        ConferenceSteps.tapChild(list, "Morgan Moore");
        Intent intent = next(screen);
        assertEquals(ProfileDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("Attendee Detail", intent.getStringExtra("title"));
        // The profile URL names the tapped attendee and carries a viewer parameter.
        assertEquals("http://localhost:18765/tmar/contact?scid=0&mcid=1113&type=@I&viewer=1001", intent.getStringExtra("url"));
        ProfileDetails profile = (ProfileDetails) AppTestSupport.open(intent);
        AppTestSupport.waitFor("profile", () -> "Morgan Moore".equals(text(profile.getWindow().getDecorView(), R.id.contact_summary)));
    }

    @Test
    public void searchAttendeesByAFirstAndLastNameThatNobodyHas() throws Exception {
        AttendeesScreen screen = attendees(openConference("jdoe", "secret1"));
        search(screen, "Alex Baker");
        AppTestSupport.waitFor("attendees", () -> header(screen).startsWith("Found"));
        // A first and last name that belong to different attendees match nobody.
        assertEquals("Found 0 results", header(screen));
        assertEquals(0, children(screen.findViewById(R.id.expandableList)));
    }

    @Test
    public void anAttendeeWithNoLastNameIsListedUnderHash() throws Exception {
        AttendeesScreen screen = attendees(openConference("jdoe", "secret1"));
        search(screen, "lakeside");
        AppTestSupport.waitFor("attendees", () -> header(screen).startsWith("Found"));
        // With no last name, the attendee is grouped under # and the row text ends in a space
        // after the first name.
        assertEquals("[#]Cher ;", rows(screen.findViewById(R.id.expandableList)));
    }

    @Test
    public void anEmptySearchSendsNothingAndNoMatchIsTold() throws Exception {
        // Signed in as another member. A phrase that matches nothing is answered with zero
        // results.
        AttendeesScreen screen = attendees(openConference("staff", "secret2"));
        search(screen, "zzz");
        AppTestSupport.waitFor("answer", () -> header(screen).startsWith("Found"));
        assertEquals("Found 0 results", header(screen));

        search(screen, "   ");
        // A phrase of spaces is read at once, with no wait for an answer: the header says No
        // Results and the list is emptied.
        assertEquals("No Results", header(screen));
        assertEquals(0, children(screen.findViewById(R.id.expandableList)));
    }
}
