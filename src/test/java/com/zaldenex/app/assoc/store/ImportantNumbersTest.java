/*
 * Drives the Important #s list and the detail, map and contacts screens reached from it under
 * Robolectric, checking what each screen shows and which intents it starts. numbers() opens the
 * list from Home as a visitor and waits for it to fill. sections, found and empty read the
 * expandable list, the search result list and the empty text back as plain strings. open taps an
 * entry and returns its detail screen, and tap then takes each intent that a detail row starts off
 * the queue, so the next tap sees only its own. The map test reaches ViewEmbeddedMapScreen through
 * openAddressMap, the same tap path as a detail screen's address row.
 */
package com.zaldenex.app.assoc.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.overlays.BuildingsOverlay;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.ImportantNoDetailScreen;
import com.zaldenex.app.assoc.tmar.activities.ImportantNoScreen;
import com.zaldenex.app.assoc.tmar.activities.ViewEmbeddedMapScreen;
import com.zaldenex.app.assoc.tmar.model.ImportantNoDataItem;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubcontacts.ContactsStandIn;

/**
 * Browse and search the important numbers; open one and call, mail, browse or map it; add it to
 * the phone's contacts; see its address on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportantNumbersTest {

    @Before
    public void signedOut() {
        // LoginManager.getInstance() is shared state, so the credential flag is reset before every
        // test rather than relied on from an earlier one.
        LoginManager.getInstance().setValidCredentials(false);
    }

    private static ImportantNoScreen numbers() throws Exception {
        // A null user and password make StoreTest.openFromHome skip sign-in, so the list opens as
        // a visitor.
        ImportantNoScreen numbers = (ImportantNoScreen) StoreTest.openFromHome(null, null, "Important #s");
        // Returns only once the adapter has at least one group, so callers never read a list that
        // is still loading.
        AppTestSupport.waitFor("the numbers", () -> numbers.getExpandableListView().getExpandableListAdapter().getGroupCount() > 0);
        return numbers;
    }

    /** Each section's title, then the names in it. */
    private static List<String> sections(ImportantNoScreen numbers) {
        ExpandableListAdapter adapter = numbers.getExpandableListView().getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group is a DataGroup whose "title" value starts the line, followed by a colon;
            // children follow, each after one space, so group C with Conference Hotline and
            // Continuing Education gives "C: Conference Hotline Continuing Education".
            StringBuilder section = new StringBuilder(((DataGroup) adapter.getGroup(g)).getString("title")).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                section.append(' ').append(((ImportantNoDataItem) adapter.getChild(g, c)).getDirectoryItem().getFormattedName());
            }
            shown.add(section.toString());
        }
        return shown;
    }

    private static List<String> found(ImportantNoScreen numbers) {
        // Search results are shown in a separate flat ListView, not in the expandable list, so
        // found reads that list's adapter.
        ListView list = numbers.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ImportantNoDataItem) list.getAdapter().getItem(i)).getDirectoryItem().getFormattedName());
        }
        return names;
    }

    private static void search(ImportantNoScreen numbers, String text) {
        ((TextView) numbers.findViewById(R.id.search_box)).setText(text);
        // Advances the main looper's clock by one second so that work posted for the typed text
        // runs before the caller reads the result list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String empty(ImportantNoScreen numbers) {
        // The view with id android.R.id.empty holds the text the screen shows when a search
        // matches nothing.
        return ((TextView) numbers.findViewById(android.R.id.empty)).getText().toString();
    }

    @Test
    public void browseSearchAndRefreshTheImportantNumbers() throws Exception {
        ImportantNoScreen numbers = numbers();
        List<String> all = List.of("C: Conference Hotline Continuing Education", "E: Emergency Line", "L: Legal Counsel",
                "M: Membership Services", "S: Store Orders", "T: Travel Desk");
        // Sections come in letter order, and a section may hold more than one number, as C does.
        assertEquals(all, sections(numbers));

        // "desk" in lower case matches "Travel Desk", so the search ignores case.
        search(numbers, "desk");
        assertEquals(List.of("Travel Desk"), found(numbers));
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.list).getVisibility());

        // Refresh clears the search box and reloads; the wait is needed because the reload
        // finishes after onOptionsItemSelected has returned.
        numbers.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals("", ((TextView) numbers.findViewById(R.id.search_box)).getText().toString());
        AppTestSupport.waitFor("the numbers again", () -> sections(numbers).equals(all));
    }

    @Test
    public void withoutAServerTheBundledNumbersAreShown() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        Module module = Modules.getModule("ImportantNumbersModule");
        Dictionary served = module.getModule();
        // With the url key empty the screen falls back to bundled numbers, which differ from the
        // served list: sections A and M instead of C to T.
        module.setModule(StoreTest.module("<key>url</key><string></string>"));
        try {
            ImportantNoScreen numbers = (ImportantNoScreen) AppTestSupport.openFromHome(home, "Important #s");
            AppTestSupport.waitFor("the numbers", () -> !sections(numbers).isEmpty());
            assertEquals(List.of("A: Association Headquarters", "M: Membership Services"), sections(numbers));
        } finally {
            // The Module came from Modules.getModule, so its served dictionary is put back even
            // when an assertion above fails.
            module.setModule(served);
        }
    }

    @Test
    public void aSearchWithoutMatchSaysSo() throws Exception {
        ImportantNoScreen numbers = numbers();
        search(numbers, "zebra");

        assertEquals(List.of(), found(numbers));
        // The empty view carries the no-match message while the result list has zero rows.
        assertEquals("No results found.", empty(numbers));
    }

    /** Taps the number of that name in the list and opens its details. */
    private static ImportantNoDetailScreen open(ImportantNoScreen numbers, String name) {
        ExpandableListView list = numbers.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((ImportantNoDataItem) adapter.getChild(g, c)).getDirectoryItem().getFormattedName().equals(name)) {
                    // Child (g, c) is packed, then turned into its flat position in the list,
                    // which counts group rows as well as child rows and is the position
                    // performItemClick takes.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(adapter.getChildView(g, c, false, null, list), flat, flat);
                    // peekNextStartedActivity reads the started intent without removing it from
                    // the shadow's queue.
                    Intent detail = shadowOf(numbers).peekNextStartedActivity();
                    assertEquals(StoreTest.ACTION + "ImportantNoDetailsRootVC", detail.getAction());
                    return (ImportantNoDetailScreen) AppTestSupport.openNext(numbers);
                }
            }
        }
        // Reached only when no child in any group has that exact formatted name.
        throw new AssertionError("no number " + name);
    }

    /** Taps the only row of the container and returns what it started. */
    private static Intent tap(ImportantNoDetailScreen detail, int container) {
        ViewGroup rows = detail.findViewById(container);
        // Each detail container is expected to hold exactly one row, so there is no ambiguity
        // about which row is clicked.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent, so several taps on one screen each return the
        // intent of their own tap.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static Intent openAddressMap() throws Exception {
        ImportantNoDetailScreen detail = open(numbers(), "Membership Services");
        return tap(detail, R.id.addressContainer);
    }

    @Test
    public void openANumberAndCallMailBrowseOrMapIt() throws Exception {
        ImportantNoDetailScreen detail = open(numbers(), "Conference Hotline");

        assertEquals("Conference Hotline", AppTestSupport.text(detail, R.id.contact_summary));
        assertEquals("Annual Conference Office", AppTestSupport.text(detail, R.id.title));
        assertEquals("ACR Meetings", AppTestSupport.text(detail, R.id.orgName));
        // Conference Hotline has no web address, so its url row is hidden; Continuing Education is
        // opened below to test the link.
        assertEquals(View.GONE, detail.findViewById(R.id.urlContainer).getVisibility());

        Intent call = tap(detail, R.id.phoneContainer);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-0120"), call.getData());

        Intent mail = tap(detail, R.id.emailContainer);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The mail row starts a chooser; the mailto intent it offers sits in the chooser's
        // EXTRA_INTENT.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:meetings@acr.example"), send.getData());

        Intent map = tap(detail, R.id.addressContainer);
        assertEquals(ViewEmbeddedMapScreen.class.getName(), map.getComponent().getClassName());
        assertEquals("200 Convention Way Chicago, IL, 60601 USA", map.getStringExtra("address"));
        // The coordinates travel as float extras under the keys "lattitude" and "longitude"; the
        // default 0f would fail the check if an extra were missing.
        assertEquals(41.8858f, map.getFloatExtra("lattitude", 0f), 0.00001f);
        assertEquals(-87.6181f, map.getFloatExtra("longitude", 0f), 0.00001f);

        // numbers() opens a fresh list from Home, so the second detail is reached the same way as
        // the first.
        ImportantNoDetailScreen withLink = open(numbers(), "Continuing Education");
        Intent web = tap(withLink, R.id.urlContainer);
        // A link opens inside the app's web view screen, with the address in the "url" extra,
        // rather than an outside browser.
        assertEquals(StoreTest.ACTION + "CustomWebViewRootVC", web.getAction());
        assertEquals("http://www.acr.example/education", web.getStringExtra("url"));
    }

    @Test
    public void addANumberToThePhonesContacts() throws Exception {
        // ContactsStandIn is registered under ContactsContract.AUTHORITY, so the contact rows the
        // app writes land in it and can be queried back.
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ImportantNoDetailScreen detail = open(numbers(), "Store Orders");

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.addtonab));
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        // Adding the contact both shows this toast and starts the editor on the new entry.
        assertEquals("Contact has been sucessfully added. Now you can edit it.", ShadowToast.getTextOfLatestToast());

        // The editor's data URI points at the new raw contact; exactly one row must answer it.
        try (Cursor raw = contacts.query(editor.getData(), null, null, null, null)) {
            assertEquals(1, raw.getCount());
        }
        List<String> values = new ArrayList<>();
        try (Cursor data = contacts.query(ContactsContract.Data.CONTENT_URI, null, null, null, null)) {
            // The raw contact id is the URI's last path segment, used to pick out this contact's
            // Data rows.
            long rawId = Long.parseLong(editor.getData().getLastPathSegment());
            while (data.moveToNext()) {
                if (data.getLong(data.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID)) == rawId) {
                    // Which value sits in DATA1 or DATA2 depends on each row's kind, so both
                    // columns of every row are gathered and compared without order.
                    for (String column : new String[] {ContactsContract.Data.DATA1, ContactsContract.Data.DATA2}) {
                        values.add(data.getString(data.getColumnIndexOrThrow(column)));
                    }
                }
            }
        }
        // values.toString() is the failure message, listing everything that was found.
        assertTrue(values.toString(), values.containsAll(List.of("Store Orders", "ACR Store", "store@acr.example", "555-0150")));
    }

    @Test
    public void addingTheSameNumberTwiceOpensTheContactAddedFirst() throws Exception {
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ImportantNoDetailScreen detail = open(numbers(), "Travel Desk");

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.addtonab));
        Intent first = shadowOf(detail).getNextStartedActivity();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.addtonab));
        Intent second = shadowOf(detail).getNextStartedActivity();

        assertEquals(Intent.ACTION_EDIT, second.getAction());
        // The second add opens the editor on the same URI as the first instead of creating another
        // contact.
        assertEquals(first.getData(), second.getData());
        try (Cursor raw = contacts.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
            // Only one raw contact exists after both adds.
            assertEquals(1, raw.getCount());
        }
    }

    @Test
    public void seeTheAddressOnTheMapWithMyLocationAndSatelliteView() throws Exception {
        // openAddressMap taps the address of Membership Services, so this map shows that entry.
        ViewEmbeddedMapScreen map = (ViewEmbeddedMapScreen) AppTestSupport.open(openAddressMap());
        MapView view = map.findViewById(R.id.mapview);

        assertEquals("Location", AppTestSupport.text(map, R.id.actiontitle));
        GeoPoint centre = view.getMapCenter();
        // Centres are in microdegrees: 39799000 is 39.799 degrees, matching the geo URI checked
        // below; the delta of 1 allows rounding.
        assertEquals(39799000, centre.getLatitudeE6(), 1);
        assertEquals(-89644000, centre.getLongitudeE6(), 1);
        assertEquals(15, view.getZoomLevel());
        BuildingsOverlay pins = (BuildingsOverlay) view.getOverlays().get(0);
        assertEquals(1, pins.size());
        // The one pin in the BuildingsOverlay sits exactly at the map centre.
        assertEquals(centre, pins.getItem(0).getPoint());

        map.onOptionsItemSelected(new RoboMenuItem(R.id.sat_view));
        assertTrue(view.isSatellite());
        map.onOptionsItemSelected(new RoboMenuItem(R.id.map_view));
        assertFalse(view.isSatellite());
        map.onOptionsItemSelected(new RoboMenuItem(R.id.my_location));
        // My location adds its overlay after the pins, at index 1.
        assertTrue(view.getOverlays().get(1) instanceof MyLocationOverlay);

        // The map button hands off to an outside maps app with a geo URI at zoom 18, while the
        // embedded view stays at 15.
        map.findViewById(R.id.mapbutton).performClick();
        Intent maps = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:39.799,-89.644?z=18", maps.getDataString());
    }
}
