/*
 * Tests of the member directory and of a contact's profile screen. search opens Directory from
 * Home as a signed-in user and submits a phrase with the keyboard's search action. names and
 * clickEntry read and tap result rows by their preferred_name, skipping the header and footers.
 * openContact chains these to open one entry's profile once it has loaded, and row finds a row in
 * one of a profile's sections. One test edits the users data the server answers from in place, and
 * the @After sets includeInDirectory back to "true" for every user so later tests see everyone.
 * The tests cover paging with the Show More footer, a hidden member, a contact's phone, email,
 * address and website actions, and adding a contact to the address book.
 */
package com.zaldenex.app.assoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.tmar.activities.DirectorySearchScreen;
import com.zaldenex.app.assoc.tmar.activities.ProfileScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/** Search the directory and open an entry; a contact's profile and its actions; add it to the address book. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Rule
    public final ExternalResource people = ProfileSteps.keepsPeople();

    @After
    public void restore() throws Exception {
        // json returns the parsed users data the server answers from; editing its maps changes
        // what later searches return, so every user is put back into the directory.
        for (Object o : (List<?>) ((java.util.Map<?, ?>) ReplacementServer.start().json("login/users.json")).get("users")) {
            ((java.util.Map<String, Object>) o).put("includeInDirectory", "true");
        }
    }

    /**
     * Returns as soon as the search is submitted; callers wait for the results themselves.
     */
    static DirectorySearchScreen search(String user, String password, String phrase) throws Exception {
        DirectorySearchScreen directory = (DirectorySearchScreen) ProfileSteps.openFromHome(user, password, "Directory");
        EditText box = directory.findViewById(R.id.search_box);
        box.setText(phrase);
        // IME_ACTION_SEARCH submits the box as the keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return directory;
    }

    /** The entries listed (header and footers left out). */
    static List<String> names(DirectorySearchScreen directory) {
        ListView list = directory.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The header and footer rows are served as View items, and some positions have no
            // item, so both are skipped; rows without a preferred_name view are not counted
            // either.
            if (list.getAdapter().getItem(i) != null && !(list.getAdapter().getItem(i) instanceof View)) {
                View row = list.getAdapter().getView(i, null, list);
                TextView name = row.findViewById(R.id.preferred_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    /**
     * Taps the first row whose preferred_name matches exactly, passing the adapter's item id as a
     * real tap would; an AssertionError is thrown if no row matches.
     */
    static void clickEntry(DirectorySearchScreen directory, String name) {
        ListView list = directory.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = row.findViewById(R.id.preferred_name);
            if (view != null && name.equals(view.getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The directory entry of this name, opened as the app does from the search list. */
    static ProfileScreen openContact(String user, String password, String phrase, String name) throws Exception {
        DirectorySearchScreen directory = search(user, password, phrase);
        // Results arrive asynchronously, so the name is waited for before clicking.
        AppTestSupport.waitFor("the results", () -> names(directory).contains(name));
        clickEntry(directory, name);
        ProfileScreen contact = (ProfileScreen) AppTestSupport.openNext(directory);
        // The profile counts as loaded once its summary shows the contact's name.
        AppTestSupport.waitFor("the contact", () -> name.equals(AppTestSupport.text(contact, R.id.contact_summary)));
        return contact;
    }

    /**
     * A search with 29 matches lists 25 on the first page; the header at position 0 shows the
     * total and the last position is the Show More footer, which loads the other 4 (29 - 25 = 4).
     */
    @Test
    public void searchTheDirectoryAndOpenAnEntry() throws Exception {
        DirectorySearchScreen directory = search("jdoe", "secret1", "northwind");
        AppTestSupport.waitFor("the first page", () -> names(directory).size() == 25);
        ListView list = directory.getListView();
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Found 29 results", header.getText().toString());

        TextView showMore = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Show More", showMore.getText().toString());
        showMore.performClick();
        AppTestSupport.waitFor("the second page", () -> names(directory).size() == 29);

        clickEntry(directory, "Alex Adams");
        Intent detail = shadowOf(directory).getNextStartedActivity();
        assertEquals(ProfileSteps.ACTION + "ProfileRootVC", detail.getAction());
        assertEquals("Directory", detail.getStringExtra("viaScreen"));
        assertEquals("Contact Detail", detail.getStringExtra("title"));
        // The profile URL names the chosen entry's customer id, 1101.
        assertTrue(detail.getStringExtra("url").contains("mcid=1101"));
    }

    /**
     * Marks the "staff" user as left out of the directory on the server; a search that would find
     * that user then reports 0 results and lists no entries.
     */
    @Test
    public void aMemberWhoLeftTheDirectoryIsNotFound() throws Exception {
        for (Object o : (List<?>) ((java.util.Map<?, ?>) ReplacementServer.start().json("login/users.json")).get("users")) {
            java.util.Map<String, Object> u = (java.util.Map<String, Object>) o;
            if ("staff".equals(u.get("user"))) {
                u.put("includeInDirectory", "false");
            }
        }
        DirectorySearchScreen directory = search("jdoe", "secret1", "sam");
        ListView list = directory.getListView();
        AppTestSupport.waitFor("the answer", () -> "Found 0 results".equals(((TextView) list.getAdapter().getView(0, null, list)).getText().toString()));
        assertTrue(names(directory).isEmpty());
    }

    /** The rows of a profile section. */
    static View row(Activity profile, int container, String value) {
        ViewGroup rows = profile.findViewById(container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.profileName);
            if (name != null && name.getText().toString().contains(value)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(value + " not shown");
    }

    /**
     * Each profile row starts its own action: the phone row an ACTION_CALL with a tel: URI, the
     * email row a chooser wrapping a mailto: intent, the address row the app's map screen, and the
     * website row the app's web screen.
     */
    @Test
    public void aContactsPhoneEmailAddressAndWebsiteFireTheirActions() throws Exception {
        ProfileScreen contact = openContact("jdoe", "secret1", "adams", "Alex Adams");
        assertEquals("Northwind Clinic", AppTestSupport.text(contact, R.id.contact_summary_organization));

        row(contact, R.id.phoneContainer, "555-1101").performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-1101"), call.getData());

        row(contact, R.id.emailContainer, "aadams@northwind.example").performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        // The chooser keeps the mail intent in EXTRA_INTENT, so the mailto address is checked
        // there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:aadams@northwind.example"), mail.getData());

        row(contact, R.id.addressContainer, "1101 Main St").performClick();
        Intent map = shadowOf(contact).getNextStartedActivity();
        assertEquals(ProfileSteps.ACTION + "EmbeddedMapViewRootVC", map.getAction());
        assertTrue(map.getStringExtra("address").contains("Springfield"));
        Activity mapScreen = AppTestSupport.open(map);
        // The opened map screen must hold a Google Maps MapView.
        assertTrue(mapScreen.findViewById(R.id.mapview) instanceof com.google.android.maps.MapView);

        row(contact, R.id.websiteContainer, "northwind.example/aadams").performClick();
        Intent web = shadowOf(contact).getNextStartedActivity();
        assertEquals(ProfileSteps.ACTION + "CustomWebViewRootVC", web.getAction());
        assertEquals("http://northwind.example/aadams", web.getStringExtra("url"));
    }

    @Test
    public void addAContactToTheAddressBook() throws Exception {
        ProfileSteps.registerContacts();
        ProfileScreen contact = openContact("jdoe", "secret1", "adams", "Alex Adams");
        // The menu action is used only once the photo container's flipper shows its second child.
        AppTestSupport.waitFor("the photo step", () -> ((android.widget.ViewFlipper) contact.findViewById(R.id.contact_photo_container)).getDisplayedChild() == 1);

        contact.onOptionsItemSelected(new RoboMenuItem(R.id.addToAddressBook));

        Intent edit = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.AUTHORITY, edit.getData().getAuthority());
        // Adding goes through the contacts provider: the app then starts an edit of the new
        // contact and shows this toast.
        assertEquals("Contact has been sucessfully added. Now you can edit it.", ShadowToast.getTextOfLatestToast());
        List<String> stored = new ArrayList<>();
        // Every column of every Data row is collected as a string, so the checks below only ask
        // that the email and the phone appear somewhere; try-with-resources closes the cursor.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, null)) {
            while (rows.moveToNext()) {
                for (int c = 0; c < rows.getColumnCount(); c++) {
                    stored.add(rows.getString(c));
                }
            }
        }
        assertTrue(stored.toString(), stored.contains("aadams@northwind.example"));
        assertTrue(stored.toString(), stored.contains("555-1101"));
    }
}
