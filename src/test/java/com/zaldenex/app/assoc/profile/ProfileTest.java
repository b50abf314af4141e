/*
 * Robolectric tests that drive the signed-in member's own profile screen, both viewing it and
 * editing each section. myProfile signs in through ProfileSteps.openFromHome and waits for the
 * name. editing switches the screen into edit mode. Each section change then opens a per-item
 * editor with openNext, fills it in and saves it, hands its result back with returnResult and
 * idles the main looper before the profile itself is saved. Results are checked against the stub
 * server's entry for member "1001", and the people rule restores that server data after every
 * test.
 */
package com.zaldenex.app.assoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.ProfileScreen;
import com.zaldenex.framework11.model.Profile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** View and refresh my profile, edit it, save or cancel. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Snapshots the server's people list as JSON before each test and restores it afterwards.
     * Tests change that list both directly (viewAndRefreshMyProfile) and through saves, and
     * without the restore those changes would carry into later tests.
     */
    @Rule
    public final ExternalResource people = ProfileSteps.keepsPeople();

    /**
     * The cast assumes the "My Profile" Home icon opens a ProfileScreen; any other activity fails
     * here with a ClassCastException.
     */
    static ProfileScreen myProfile() throws Exception {
        ProfileScreen profile = (ProfileScreen) ProfileSteps.openFromHome("jdoe", "secret1", "My Profile");
        // The profile loads asynchronously, so the screen counts as ready only once the summary
        // shows the signed-in member's name.
        AppTestSupport.waitFor("my profile", () -> "Jane Doe".equals(AppTestSupport.text(profile, R.id.contact_summary)));
        return profile;
    }

    /** My profile in edit mode. */
    static ProfileScreen editing() throws Exception {
        ProfileScreen profile = myProfile();
        // The saveProfile button toggles between modes: its label reads "Save" while editing and
        // "Edit" while viewing, and the tests use that label to tell which mode is active.
        profile.findViewById(R.id.saveProfile).performClick();
        assertEquals("Save", AppTestSupport.text(profile, R.id.saveProfile));
        return profile;
    }

    /** The Add row of a section (its plus border shows). */
    static View addRow(Activity profile, int container) {
        // The first child whose plus_border view is visible is taken as the Add row; rows without
        // that view or with it hidden are skipped.
        ViewGroup rows = profile.findViewById(container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View plus = rows.getChildAt(i).findViewById(R.id.plus_border);
            if (plus != null && plus.getVisibility() == View.VISIBLE) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no Add row");
    }

    /** Saves in the editor, hands its values back to the profile, then saves the profile until it leaves edit mode. */
    static void saveBoth(ProfileScreen profile, Activity editor) {
        // The order matters: the editor must finish first so its result exists, then returnResult
        // delivers it. Idling the main looper runs the profile's queued result handling before the
        // profile save is clicked.
        editor.findViewById(R.id.saveProfile).performClick();
        assertTrue("the editor closed", editor.isFinishing());
        AppTestSupport.returnResult(profile, editor);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        profile.findViewById(R.id.saveProfile).performClick();
        // The save is asynchronous; the label returning to "Edit" marks the point where it has
        // finished.
        AppTestSupport.waitFor("the saved profile", () -> "Edit".equals(AppTestSupport.text(profile, R.id.saveProfile)));
    }

    /**
     * Reads the named list from the server entry of member "1001", the member these tests treat as
     * the signed-in user. The result is null when the key is absent.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> stored(String list) throws Exception {
        return (List<Map<String, Object>>) ProfileSteps.person("1001").get(list);
    }

    /**
     * Returns true if any item holds exactly this value under the key. Calling equals on the
     * expected value means items missing the key simply fail to match.
     */
    static boolean storedValue(String list, String key, String value) throws Exception {
        for (Map<String, Object> item : stored(list)) {
            if (value.equals(item.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches spinner entries by equals against the label, so the adapter's items must be the
     * label strings themselves; a label that is not offered fails the test.
     */
    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void viewAndRefreshMyProfile() throws Exception {
        ProfileScreen profile = myProfile();
        // The first checks confirm the profile's fields as loaded from the stub server's seed
        // data.
        assertEquals("Chief Technologist", AppTestSupport.text(profile, R.id.contact_summary_title));
        assertEquals("Northwind Clinic", AppTestSupport.text(profile, R.id.contact_summary_organization));
        assertNotNull(DirectoryTest.row(profile, R.id.emailContainer, "jdoe@northwind.example"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.purchaseHistoryButton).getVisibility());

        // person returns the live map inside the server's list, so this put changes what the
        // server answers on the next request without going through the app.
        ProfileSteps.person("1001").put("jobTitle", "Director of Imaging");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The wait only succeeds if refresh fetches again from the server rather than redrawing
        // the already-loaded profile.
        AppTestSupport.waitFor("the refreshed title", () -> "Director of Imaging".equals(AppTestSupport.text(profile, R.id.contact_summary_title)));
    }

    @Test
    public void editMyNameTitleAndOrganisation() throws Exception {
        ProfileScreen profile = editing();
        // In edit mode, clicking the summary opens the editor for name, title and organisation.
        profile.findViewById(R.id.contact_summary).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ViewGroup fields = editor.findViewById(R.id.nameContainer);
        ((EditText) fields.findViewById(R.id.profilefirstname)).setText("Janet");
        ((EditText) fields.findViewById(R.id.profiletitle)).setText("Head of Imaging");
        ((EditText) fields.findViewById(R.id.organization)).setText("Harbor Imaging");

        saveBoth(profile, editor);

        AppTestSupport.waitFor("the saved name", () -> "Janet Doe".equals(AppTestSupport.text(profile, R.id.contact_summary)));
        Map<String, Object> me = ProfileSteps.person("1001");
        assertEquals("Head of Imaging", me.get("jobTitle"));
        // The organisation is stored as a list, and the name sits in its first entry.
        assertEquals("Harbor Imaging", ((Map<?, ?>) ((List<?>) me.get("organization")).get(0)).get("name"));
        assertEquals("Harbor Imaging", AppTestSupport.text(profile, R.id.contact_summary_organization));
        assertEquals("Edit", AppTestSupport.text(profile, R.id.saveProfile));
    }

    @Test
    public void aNameCannotBeLeftEmpty() throws Exception {
        ProfileScreen profile = editing();
        profile.findViewById(R.id.contact_summary).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ((EditText) editor.findViewById(R.id.profilelastname)).setText("");
        editor.findViewById(R.id.saveProfile).performClick();
        // Emptying the last name makes the editor show an alert instead of saving; isFinishing
        // stays false because the editor stays open.
        assertEquals("Please enter a valid value.", AppTestSupport.alert());
        assertFalse(editor.isFinishing());
    }

    /** The address of my photo on the server. */
    private static String photoUrl() throws Exception {
        // Reads the value of the first entry in the member's photos list. String.valueOf turns a
        // missing value into "null" rather than throwing.
        return String.valueOf(((Map<?, ?>) ((List<?>) ProfileSteps.person("1001").get("photos")).get(0)).get("value"));
    }

    /**
     * In edit mode, picks the server's photo file as my new picture in the name editor and saves
     * both; waits until the upload's reply, the last one, has given the app the new photo.
     */
    private static void changePhotoAndSave(ProfileScreen profile) throws Exception {
        // The stub server's photo is copied into the app's cache directory so it can be offered
        // back to the app as a file Uri.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Files.copy(Paths.get("stubs/server/data/directory/photo.png"), picture.toPath());
        profile.findViewById(R.id.contact_summary).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        editor.findViewById(R.id.imageContainer).performClick();
        // Clicking the image starts a chooser for a result; the intent it wraps in EXTRA_INTENT
        // must ask for content with ACTION_GET_CONTENT.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers that request with RESULT_OK and the copied file's Uri, as if the user had picked
        // it.
        shadowOf(editor).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The server's photo URL is captured before saving so the wait below can notice when the
        // upload has replaced it.
        String before = photoUrl();

        saveBoth(profile, editor);

        AppTestSupport.waitFor("the uploaded photo", () -> {
            try {
                String now = photoUrl();
                // Both conditions are needed: the server must hold a new URL, and the app's detail
                // profile must already contain it, which means the upload's reply has reached the
                // app.
                return !before.equals(now) && ((Profile.Item) LoginManager.getInstance().getDetailProfile()).toJson().contains(now);
            } catch (Exception e) {
                // Checked exceptions from photoUrl are rethrown as AssertionError so they surface
                // as test failures.
                throw new AssertionError(e);
            }
        });
    }

    /** In edit mode, deletes the row with this text in its editor, then saves the profile. */
    private static void deleteAndSave(ProfileScreen profile, int container, String value) {
        // Deleting only changes the profile locally; the profile save that follows sends it, and
        // the button label returning to "Edit" marks when that save is done.
        delete(profile, container, value);
        profile.findViewById(R.id.saveProfile).performClick();
        AppTestSupport.waitFor("the saved profile", () -> "Edit".equals(AppTestSupport.text(profile, R.id.saveProfile)));
    }

    /** In edit mode, deletes the row with this text in its editor and hands that back to the profile. */
    private static void delete(ProfileScreen profile, int container, String value) {
        DirectoryTest.row(profile, container, value).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        // Delete is a menu action; idling lets the confirmation dialog appear before the test
        // looks for it.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.deleteItem));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog confirm = AppTestSupport.shownDialog();
        assertEquals("Are you sure you want to delete this entry?", AppTestSupport.alert());
        // Confirming closes the editor, and its result is handed back so the profile drops the
        // row.
        confirm.findViewById(R.id.buttonok).performClick();
        assertTrue(editor.isFinishing());
        AppTestSupport.returnResult(profile, editor);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void changeMyPhoto() throws Exception {
        changePhotoAndSave(editing());
    }

    @Test
    public void aSecondSaveAfterAPhotoChangeSendsOnlyItsOwnEdits() throws Exception {
        ProfileScreen profile = editing();
        changePhotoAndSave(profile);

        // After the photo save the screen is back in view mode, so this click enters edit mode
        // again before the phone is deleted.
        profile.findViewById(R.id.saveProfile).performClick();
        deleteAndSave(profile, R.id.phoneContainer, "555-1001");

        // An empty list shows that 555-1001 was the member's only phone number.
        assertTrue(stored("phoneNumbers").isEmpty());
        assertFalse(((Profile.Item) LoginManager.getInstance().getDetailProfile()).toJson().contains("555-1001"));
        profile.findViewById(R.id.saveProfile).performClick();
        // Entering edit mode and saving again straight away must report no change, so nothing
        // pending from the earlier saves is left over.
        profile.findViewById(R.id.saveProfile).performClick();
        assertEquals("No change in user profile.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAnEmail() throws Exception {
        ProfileScreen profile = editing();
        // Clicking the Add row opens a blank editor for a new email.
        addRow(profile, R.id.emailContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ((EditText) editor.findViewById(R.id.value)).setText("jane@home.example");
        select(editor.findViewById(R.id.type_chooser), "Home");

        saveBoth(profile, editor);

        AppTestSupport.waitFor("the stored email", () -> {
            try {
                return storedValue("emails", "value", "jane@home.example");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // DirectoryTest.row throws an AssertionError when no row matches, so that error is read
        // here as "not shown yet".
        AppTestSupport.waitFor("the email shown", () -> {
            try {
                return DirectoryTest.row(profile, R.id.emailContainer, "jane@home.example") != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        // The stored id combines the kind and the chosen type: picking "Home" for an email gives
        // "EMAIL,HOME".
        assertTrue(storedValue("emails", "id", "EMAIL,HOME"));
    }

    @Test
    public void anEmptyOrInvalidEmailIsRefused() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.emailContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        editor.findViewById(R.id.saveProfile).performClick();
        // An empty address gets one message; text without an @ then gets a different one, and the
        // editor stays open.
        assertEquals("Please enter an email address.", AppTestSupport.alert());
        ((EditText) editor.findViewById(R.id.value)).setText("jane.home.example");
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Please enter a valid email address.", AppTestSupport.alert());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editAnEmail() throws Exception {
        ProfileScreen profile = editing();
        DirectoryTest.row(profile, R.id.emailContainer, "jdoe@northwind.example").performClick();
        Activity editor = AppTestSupport.openNext(profile);
        EditText value = editor.findViewById(R.id.value);
        // The editor opens pre-filled with the row's current value.
        assertEquals("jdoe@northwind.example", value.getText().toString());
        value.setText("jane.doe@northwind.example");
        saveBoth(profile, editor);
        AppTestSupport.waitFor("the changed email", () -> {
            try {
                return storedValue("emails", "value", "jane.doe@northwind.example");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The count staying at one shows the edit replaced the old address rather than adding a
        // second one.
        assertEquals(1, stored("emails").size());
    }

    @Test
    public void addAPhoneNumber() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.phoneContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ((EditText) editor.findViewById(R.id.value)).setText("555-2222");
        select(editor.findViewById(R.id.type_chooser), "Mobile");

        saveBoth(profile, editor);

        AppTestSupport.waitFor("the stored phone", () -> {
            try {
                return storedValue("phoneNumbers", "value", "555-2222");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void replaceMyWorkPhoneAndAddAMobileOne() throws Exception {
        ProfileScreen profile = editing();
        // Delete and the first add are only handed back to the profile, not saved; the single
        // profile save inside saveBoth sends all three changes together.
        delete(profile, R.id.phoneContainer, "555-1001");
        addRow(profile, R.id.phoneContainer).performClick();
        Activity work = AppTestSupport.openNext(profile);
        ((EditText) work.findViewById(R.id.value)).setText("555-3333");
        select(work.findViewById(R.id.type_chooser), "Work");
        work.findViewById(R.id.saveProfile).performClick();
        AppTestSupport.returnResult(profile, work);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        addRow(profile, R.id.phoneContainer).performClick();
        Activity mobile = AppTestSupport.openNext(profile);
        ((EditText) mobile.findViewById(R.id.value)).setText("555-4444");
        select(mobile.findViewById(R.id.type_chooser), "Mobile");

        saveBoth(profile, mobile);

        assertTrue(storedValue("phoneNumbers", "value", "555-3333"));
        // The message prints the stored list if the mobile number is missing.
        assertTrue(stored("phoneNumbers").toString(), storedValue("phoneNumbers", "value", "555-4444"));
        assertFalse(storedValue("phoneNumbers", "value", "555-1001"));
    }

    @Test
    public void anEmptyPhoneNumberIsRefused() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.phoneContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Please enter a phone number.", AppTestSupport.alert());
    }

    @Test
    public void addAnAddress() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.addressContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ViewGroup fields = editor.findViewById(R.id.addressContainer);
        ((EditText) fields.findViewById(R.id.address1)).setText("9 Elm St");
        ((EditText) fields.findViewById(R.id.city)).setText("Skokie");
        ((EditText) fields.findViewById(R.id.stateorprovince)).setText("IL");
        ((EditText) fields.findViewById(R.id.postalcode)).setText("60076");
        select(editor.findViewById(R.id.type_chooser), "Other");

        saveBoth(profile, editor);

        AppTestSupport.waitFor("the stored address", () -> {
            try {
                return storedValue("addresses", "streetAddress", "9 Elm St");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(storedValue("addresses", "locality", "Skokie"));
        // The seed data has two addresses, so after one is added the server holds three.
        assertEquals(3, stored("addresses").size());
    }

    @Test
    public void deleteAnAddress() throws Exception {
        ProfileScreen profile = editing();
        deleteAndSave(profile, R.id.addressContainer, "7 Oak Ave");

        assertFalse(storedValue("addresses", "streetAddress", "7 Oak Ave"));
        // Two seed addresses minus the deleted one leaves one.
        assertEquals(1, stored("addresses").size());
    }

    @Test
    public void anAddressNeedsStreetCityStateAndPostalCode() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.addressContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ViewGroup fields = editor.findViewById(R.id.addressContainer);
        // Required fields are checked in the order street, city, state, postal code, and each save
        // attempt reports only the first one still missing.
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Please enter the street.", AppTestSupport.alert());
        ((EditText) fields.findViewById(R.id.address1)).setText("9 Elm St");
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Please enter the city.", AppTestSupport.alert());
        ((EditText) fields.findViewById(R.id.city)).setText("Evanston");
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Please enter the state or province.", AppTestSupport.alert());
        ((EditText) fields.findViewById(R.id.stateorprovince)).setText("IL");
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Please enter the postal code.", AppTestSupport.alert());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void addAWebsite() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.websiteContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ((EditText) editor.findViewById(R.id.value)).setText("http://jane.example/blog");
        select(editor.findViewById(R.id.type_chooser), "Blog");

        saveBoth(profile, editor);

        AppTestSupport.waitFor("the stored website", () -> {
            try {
                return storedValue("urls", "value", "http://jane.example/blog");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cancelLeavesMyProfileAsItWas() throws Exception {
        ProfileScreen profile = editing();
        addRow(profile, R.id.emailContainer).performClick();
        Activity editor = AppTestSupport.openNext(profile);
        ((EditText) editor.findViewById(R.id.value)).setText("jane@home.example");
        // This email is only handed back to the profile and is not saved to the server.
        editor.findViewById(R.id.saveProfile).performClick();
        AppTestSupport.returnResult(profile, editor);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(DirectoryTest.row(profile, R.id.emailContainer, "jane@home.example"));

        // Back in edit mode discards the pending changes and returns to view mode without closing
        // the screen.
        profile.findViewById(R.id.backButton).performClick();

        assertEquals("Edit", AppTestSupport.text(profile, R.id.saveProfile));
        assertFalse(profile.isFinishing());
        ViewGroup emails = profile.findViewById(R.id.emailContainer);
        for (int i = 0; i < emails.getChildCount(); i++) {
            View name = emails.getChildAt(i).findViewById(R.id.profileName);
            // No row's visible name may still show the discarded email.
            assertFalse(name != null && "jane@home.example".equals(((android.widget.TextView) name).getText().toString()));
        }
        // The server never received the email.
        assertFalse(storedValue("emails", "value", "jane@home.example"));
    }
}
