/*
 * Tests of the screens reached from a profile: participation history, relationships, purchase
 * history with its sub-system filter, and contact tracking records and their follow-ups.
 * Staff-only screens are reached by opening a member as a staff user through
 * DirectoryTest.openContact, while the member's own screens come from ProfileTest.myProfile.
 * Before each test the server's tracking "activities" list is saved as JSON text and MyCardManager
 * is reset. After each test the list's contents are replaced by a fresh parse of that text, so
 * records added, edited or re-dated by one test do not reach the next. Shared helpers find and tap
 * rows by their text1, gather all texts under a container, pick values through lookup screens, and
 * poll the server data until a saved record appears.
 */
package com.zaldenex.app.assoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.tmar.activities.AddEditContactTrackingScreen;
import com.zaldenex.app.assoc.tmar.activities.ContactTrackingDetailScreen;
import com.zaldenex.app.assoc.tmar.activities.ContactTrackingScreen;
import com.zaldenex.app.assoc.tmar.activities.FollowupDetailScreen;
import com.zaldenex.app.assoc.tmar.activities.ParticipationHistoryScreen;
import com.zaldenex.app.assoc.tmar.activities.ProfileScreen;
import com.zaldenex.app.assoc.tmar.activities.PurchaseHistoryScreen;
import com.zaldenex.app.assoc.tmar.activities.RelationshipScreen;
import com.zaldenex.app.assoc.tmar.activities.SubSystemListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Json;
import stubserver.ReplacementServer;

/** Participation, relationships, purchase history, contact tracking. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

    /**
     * Holds the activities as JSON text rather than as a reference, so later in-place edits to the
     * server's maps cannot change the saved copy.
     */
    private String tracking;

    private static Map<String, Object> trackingData() throws Exception {
        return ReplacementServer.start().json("mycard/tracking.json");
    }

    @Before
    public void keepTracking() throws Exception {
        tracking = Json.write(trackingData().get("activities"));
        MyCardManager.getInstance().reset();
    }

    @After
    @SuppressWarnings("unchecked")
    public void restoreTracking() throws Exception {
        // The list object is cleared and refilled rather than replaced, so the data map keeps the
        // same list; parsing the text again gives new maps, which also undoes edits made to
        // existing entries, such as the changed date in the afternoon test.
        List<Object> list = (List<Object>) trackingData().get("activities");
        list.clear();
        list.addAll((List<Object>) Json.parse(tracking));
    }

    /** My own profile, loaded. */
    static ProfileScreen myProfile() throws Exception {
        return ProfileTest.myProfile();
    }

    /** Jane Doe's profile as staff sees it from the directory. */
    static ProfileScreen janeAsStaff() throws Exception {
        return DirectoryTest.openContact("staff", "secret2", "doe", "Jane Doe");
    }

    /** The texts of a list's rows (text1), footers left out. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.text1);
            if (text != null && row.getTag() != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Taps the first row whose text1 equals the text exactly, with the adapter's item id; an
     * AssertionError is thrown if no row matches.
     */
    static void click(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = row.findViewById(R.id.text1);
            if (view != null && text.equals(view.getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Walks the container depth first and returns the text of every TextView found, in layout
     * order; a TextView is taken as a leaf and not searched further.
     */
    static List<String> texts(Activity screen, int container) {
        ViewGroup group = screen.findViewById(container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            collect(group.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Opens participation history from the own profile and waits for the membership section before
     * reading the other fields.
     */
    @Test
    public void seeMyParticipationHistory() throws Exception {
        ProfileScreen profile = myProfile();
        profile.findViewById(R.id.partiHistoryButton).performClick();
        ParticipationHistoryScreen history = (ParticipationHistoryScreen) AppTestSupport.openNext(profile);
        AppTestSupport.waitFor("the memberships", () -> texts(history, R.id.membershipContainer).contains("Full Member"));
        assertEquals("03/05/2010", AppTestSupport.text(history, R.id.membersince));
        assertEquals("Midwest Chapter", AppTestSupport.text(history, R.id.assocchapter));
        // The container's texts are the assertion message, so a failure shows what was listed.
        assertTrue(texts(history, R.id.ccommiteeContainer).toString(), texts(history, R.id.ccommiteeContainer).contains("Education Committee"));
        assertTrue(texts(history, R.id.pcommiteeContainer).toString(), texts(history, R.id.pcommiteeContainer).contains("Program Committee"));
    }

    /**
     * The relationship and tracking buttons are hidden on a plain member's own profile and shown
     * when staff opens a member.
     */
    @Test
    public void aPlainMemberSeesNoStaffButtons() throws Exception {
        ProfileScreen mine = myProfile();
        assertEquals(View.GONE, mine.findViewById(R.id.relationshipButton).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.contactTrackingButton).getVisibility());
        ProfileScreen jane = janeAsStaff();
        assertEquals(View.VISIBLE, jane.findViewById(R.id.relationshipButton).getVisibility());
        assertEquals(View.VISIBLE, jane.findViewById(R.id.contactTrackingButton).getVisibility());
    }

    @Test
    public void seeAndSearchAMembersRelationships() throws Exception {
        ProfileScreen jane = janeAsStaff();
        jane.findViewById(R.id.relationshipButton).performClick();
        RelationshipScreen relationships = (RelationshipScreen) AppTestSupport.openNext(jane);
        ExpandableListView groups = relationships.getExpandableListView();
        // All four relationships are counted by rows(), group and child rows alike, as long as
        // they carry a text1 and a tag.
        AppTestSupport.waitFor("the relationships", () -> rows(groups).size() == 4);
        assertTrue(rows(groups).contains("Alex Adams"));

        ((EditText) relationships.findViewById(R.id.search_box)).setText("clark");
        // Advances four seconds of simulated time after typing, so delayed work posted by the text
        // change can run before the filtered list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        ListView filtered = relationships.findViewById(R.id.filteredlist);
        assertEquals(View.VISIBLE, filtered.getVisibility());
        assertEquals(List.of("Casey Clark"), rows(filtered));
    }

    /**
     * Four purchases are listed first with the "All" filter; choosing "Meetings" on the sub-system
     * screen must leave only the two meeting purchases and update the filter label.
     */
    @Test
    public void seeMyPurchaseHistoryAndFilterItBySubSystem() throws Exception {
        ProfileScreen profile = myProfile();
        profile.findViewById(R.id.purchaseHistoryButton).performClick();
        PurchaseHistoryScreen purchases = (PurchaseHistoryScreen) AppTestSupport.openNext(profile);
        AppTestSupport.waitFor("the purchases", () -> rows(purchases.getListView()).size() == 4);
        assertEquals("Fall Workshop", rows(purchases.getListView()).get(0));
        assertEquals("All", AppTestSupport.text(purchases, R.id.label_filter));

        purchases.findViewById(R.id.filter).performClick();
        SubSystemListScreen subsystems = (SubSystemListScreen) AppTestSupport.openNext(purchases);
        assertEquals(List.of("All", "Meetings", "Subscriptions", "Products"), rows(subsystems.getListView()));
        click(subsystems.getListView(), "Meetings");
        // The sub-system screen closes itself on a pick; returnResult then gives its result to the
        // purchases screen.
        assertTrue(subsystems.isFinishing());
        AppTestSupport.returnResult(purchases, subsystems);

        AppTestSupport.waitFor("the meetings", () -> rows(purchases.getListView()).equals(List.of("Fall Workshop", "Annual Meeting 2025")));
        assertEquals("Meetings", AppTestSupport.text(purchases, R.id.label_filter));
    }

    /** Jane Doe's contact tracking, as staff. */
    static ContactTrackingScreen trackingOfJane() throws Exception {
        ProfileScreen jane = janeAsStaff();
        jane.findViewById(R.id.contactTrackingButton).performClick();
        ContactTrackingScreen records = (ContactTrackingScreen) AppTestSupport.openNext(jane);
        AppTestSupport.waitFor("the records", () -> rows(records.getListView()).size() == 2);
        return records;
    }

    static ContactTrackingDetailScreen record(ContactTrackingScreen records, String text) {
        click(records.getListView(), text);
        ContactTrackingDetailScreen detail = (ContactTrackingDetailScreen) AppTestSupport.openNext(records);
        // The detail counts as loaded once its topic is non-empty.
        AppTestSupport.waitFor("the record", () -> !AppTestSupport.text(detail, R.id.topicValue).isEmpty());
        return detail;
    }

    /** Picks a value with the lookup screen that the row opens. */
    static void pick(AddEditContactTrackingScreen editor, int row, String value) {
        editor.findViewById(row).performClick();
        Activity lookup = AppTestSupport.openNext(editor);
        click(((android.app.ListActivity) lookup).getListView(), value);
        AppTestSupport.returnResult(editor, lookup);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> stored(String text) throws Exception {
        for (Object o : (List<Object>) trackingData().get("activities")) {
            if (text.equals(((Map<String, Object>) o).get("activityText"))) {
                return (Map<String, Object>) o;
            }
        }
        return null;
    }

    /**
     * stored declares a checked exception, so the condition turns it into an AssertionError inside
     * the lambda.
     */
    static void waitStored(String text) {
        AppTestSupport.waitFor("the saved record", () -> {
            try {
                return stored(text) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void listAMembersContactTrackingRecords() throws Exception {
        ContactTrackingScreen records = trackingOfJane();
        assertEquals(List.of("Asked about the fall workshop", "Called about renewal"), rows(records.getListView()));
    }

    /**
     * The detail shows the topic, subject and owner by caption, the call type and date joined by "
     * - ", and one follow-up whose topic is listed in the follow-up container.
     */
    @Test
    public void viewARecordAndItsFollowups() throws Exception {
        ContactTrackingDetailScreen detail = record(trackingOfJane(), "Called about renewal");
        assertEquals("Membership", AppTestSupport.text(detail, R.id.topicValue));
        assertEquals("Renewal", AppTestSupport.text(detail, R.id.subjectValue));
        assertEquals("Sam Staff", AppTestSupport.text(detail, R.id.ownerValue));
        assertEquals("Phone - 06/15/2025", AppTestSupport.text(detail, R.id.callTypeWithDate));
        assertEquals(List.of("Membership"), texts(detail, R.id.followupContainer));
    }

    /**
     * Adds a record through every picker; the server must store codes and ids rather than
     * captions, for example topic "EVNT" for "Events" and "EM" for "Email".
     */
    @Test
    public void addARecordWithTheLookupPickers() throws Exception {
        ContactTrackingScreen records = trackingOfJane();
        records.findViewById(R.id.add_contact_tracking).performClick();
        AddEditContactTrackingScreen editor = (AddEditContactTrackingScreen) AppTestSupport.openNext(records);
        assertEquals("Add Contact Track", AppTestSupport.text(editor, R.id.title));
        pick(editor, R.id.selectTopic, "Events");
        // Choosing the Events topic brings up the subject picker; the validation test shows it
        // stays hidden for General.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selectSubject).getVisibility());
        pick(editor, R.id.selectSubject, "Registration");
        pick(editor, R.id.assignTo, "Pat Service");
        pick(editor, R.id.selectCallType, "Email");
        ((EditText) editor.findViewById(R.id.description)).setText("Sent the workshop programme");
        editor.findViewById(R.id.done).performClick();

        waitStored("Sent the workshop programme");
        Map<String, Object> saved = stored("Sent the workshop programme");
        assertEquals("EVNT", saved.get("topic"));
        assertEquals("REG", saved.get("subject"));
        assertEquals("U2002", saved.get("staffUserId"));
        assertEquals("EM", saved.get("callTypeCode"));
        assertEquals("1001", saved.get("masterCustomerId"));
        // The editor is only waited on after the record is stored; returning its result must make
        // the list show the new record.
        AppTestSupport.waitFor("the closed editor", editor::isFinishing);
        AppTestSupport.returnResult(records, editor);
        AppTestSupport.waitFor("the new record listed", () -> rows(records.getListView()).contains("Sent the workshop programme"));
    }

    /** Done, and the managed alert's text (Robolectric prepares a managed dialog only once, so it is removed after reading). */
    static String doneAlert(AddEditContactTrackingScreen editor) {
        editor.findViewById(R.id.done).performClick();
        // The text is read before the dialog is removed, since removing it also dismisses it.
        String text = AppTestSupport.alert();
        editor.removeDialog(1);
        return text;
    }

    /**
     * Each Done reports the first required field still missing, in the order topic, staff, call
     * type, description; after the General topic the next complaint is about staff, so no subject
     * is asked for.
     */
    @Test
    public void missingTopicStaffCallTypeOrDescriptionIsReported() throws Exception {
        ContactTrackingScreen records = trackingOfJane();
        records.findViewById(R.id.add_contact_tracking).performClick();
        AddEditContactTrackingScreen editor = (AddEditContactTrackingScreen) AppTestSupport.openNext(records);
        assertEquals("Topic is empty", doneAlert(editor));
        pick(editor, R.id.selectTopic, "General");
        assertEquals(View.GONE, editor.findViewById(R.id.selectSubject).getVisibility());
        assertEquals("Staff field is missing", doneAlert(editor));
        pick(editor, R.id.assignTo, "Sam Staff");
        assertEquals("Call Type field is missing", doneAlert(editor));
        pick(editor, R.id.selectCallType, "Visit");
        assertEquals("Activity description field is missing", doneAlert(editor));
        // The description is never filled, so the editor must stay open.
        assertFalse(editor.isFinishing());
    }

    /**
     * Editing changes the description of an existing record; the saved entry keeps activityId
     * "13", the id the follow-up test also gets as the parent of this record.
     */
    @Test
    public void editARecord() throws Exception {
        ContactTrackingDetailScreen detail = record(trackingOfJane(), "Asked about the fall workshop");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.editTrackingItem));
        AddEditContactTrackingScreen editor = (AddEditContactTrackingScreen) AppTestSupport.openNext(detail);
        assertEquals("Edit Contact Track", AppTestSupport.text(editor, R.id.title));
        assertEquals("Events", AppTestSupport.text(editor, R.id.selectTopicLabel));
        ((EditText) editor.findViewById(R.id.description)).setText("Registered for the fall workshop");
        editor.findViewById(R.id.done).performClick();

        waitStored("Registered for the fall workshop");
        assertEquals("13", stored("Registered for the fall workshop").get("activityId"));
        AppTestSupport.waitFor("the closed editor", editor::isFinishing);
        AppTestSupport.returnResult(detail, editor);
        AppTestSupport.waitFor("the record shown again", () -> "Events".equals(AppTestSupport.text(detail, R.id.topicValue)));
    }

    @Test
    public void editingARecordKeepsItsAfternoonTime() throws Exception {
        // the record's time is 3:30 PM in this machine's zone (restored after the test)
        long afternoon = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse("07/15/2025 03:30:00 PM").getTime();
        // The date is written in the "/Date(milliseconds)/" form the server data uses; Locale.US
        // lets the "PM" marker parse whatever the default locale is.
        stored("Asked about the fall workshop").put("activityDate", "/Date(" + afternoon + ")/");
        ContactTrackingDetailScreen detail = record(trackingOfJane(), "Asked about the fall workshop");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.editTrackingItem));
        AddEditContactTrackingScreen editor = (AddEditContactTrackingScreen) AppTestSupport.openNext(detail);
        ((EditText) editor.findViewById(R.id.description)).setText("Registered for the fall workshop");
        editor.findViewById(R.id.done).performClick();

        waitStored("Registered for the fall workshop");
        // Only the description was changed, so the saved date string must be identical, with the
        // afternoon hour kept.
        assertEquals("/Date(" + afternoon + ")/", stored("Registered for the fall workshop").get("activityDate"));
    }

    /**
     * Adds a follow-up from the record's menu; it is saved as a new entry whose parentActivityId
     * is the record's id.
     */
    @Test
    public void addAFollowup() throws Exception {
        ContactTrackingDetailScreen detail = record(trackingOfJane(), "Asked about the fall workshop");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.addFollowupItem));
        AddEditContactTrackingScreen editor = (AddEditContactTrackingScreen) AppTestSupport.openNext(detail);
        assertEquals("Add Follow-up", AppTestSupport.text(editor, R.id.title));
        pick(editor, R.id.selectTopic, "General");
        pick(editor, R.id.assignTo, "Sam Staff");
        pick(editor, R.id.selectCallType, "Phone");
        ((EditText) editor.findViewById(R.id.description)).setText("Called back about seats");
        editor.findViewById(R.id.done).performClick();

        waitStored("Called back about seats");
        assertEquals("13", stored("Called back about seats").get("parentActivityId"));
        AppTestSupport.waitFor("the closed editor", editor::isFinishing);
        AppTestSupport.returnResult(detail, editor);
        AppTestSupport.waitFor("the follow-up shown", () -> texts(detail, R.id.followupContainer).contains("General"));
    }

    @Test
    public void viewAndEditAFollowup() throws Exception {
        // The first child of the follow-up container opens that follow-up's detail screen.
        ContactTrackingDetailScreen detail = record(trackingOfJane(), "Called about renewal");
        ((ViewGroup) detail.findViewById(R.id.followupContainer)).getChildAt(0).performClick();
        FollowupDetailScreen followup = (FollowupDetailScreen) AppTestSupport.openNext(detail);
        assertEquals("Pat Service", AppTestSupport.text(followup, R.id.ownerValue));
        assertEquals("Email - 06/17/2025", AppTestSupport.text(followup, R.id.callTypeWithDate));

        followup.findViewById(R.id.editButton).performClick();
        AddEditContactTrackingScreen editor = (AddEditContactTrackingScreen) AppTestSupport.openNext(followup);
        assertEquals("Edit Follow-up", AppTestSupport.text(editor, R.id.title));
        pick(editor, R.id.assignTo, "Sam Staff");
        editor.findViewById(R.id.done).performClick();

        // The description is unchanged, so waitStored cannot tell when the save is done; the test
        // reads the staff id once the editor has closed, and relies on it closing only after the
        // save.
        AppTestSupport.waitFor("the closed editor", editor::isFinishing);
        assertEquals("U2001", stored("Sent renewal form").get("staffUserId"));
        AppTestSupport.returnResult(followup, editor);
        // After the result comes back, the follow-up screen must show the newly picked owner.
        AppTestSupport.waitFor("the follow-up shown again", () -> "Sam Staff".equals(AppTestSupport.text(followup, R.id.ownerValue)));
    }
}
