/*
 * Robolectric tests for the discussions screen: listing messages, opening one, composing a post to
 * a picked group, and replying to the list or to the sender. Every test starts signed out,
 * launches to home, signs in, opens the Discussions entry and waits for rows. Helpers read
 * subjects and bodies by building each adapter row, open a message by its subject, pick a group
 * through the group list screen and hand its result back, and send a post, expecting it to finish
 * with RESULT_FIRST_USER. New subjects and bodies carry a System.nanoTime suffix, so each run's
 * message is told apart from any with the same text.
 */
package com.zaldenex.app.assoc.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.DiscussionDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.DiscussionsScreen;
import com.zaldenex.app.assoc.tmar.activities.GroupListScreen;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.PostMessageScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** Browse and read discussion messages; post a message or reply to the list or the sender. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsTest {
    /**
     * This is the shared intent action prefix; each screen's action is this prefix plus a root
     * name.
     */
    private static final String ACTION = DubTest.ACTION;

    @Before
    public void signedOut() {
        // Clears any sign-in left by another test so that each test's signIn starts from signed
        // out.
        LoginManager.getInstance().setValidCredentials(false);
    }

    private DiscussionsScreen discussions(String user, String password) throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        AppTestSupport.signIn(user, password);
        DiscussionsScreen list = (DiscussionsScreen) AppTestSupport.openFromHome(home, "Discussions");
        // Waits for at least one row, which means the first load has finished.
        AppTestSupport.waitFor("the messages", () -> list.getListView().getCount() > 0);
        return list;
    }

    private static List<String> subjects(ListView view) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // text2 holds each row's subject.
            subjects.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.text2)).getText().toString());
        }
        return subjects;
    }

    private static DiscussionDetailsScreen open(DiscussionsScreen list, String subject) {
        ListView view = list.getListView();
        // The first row with that subject is opened, so the subject must already be in the list.
        int at = subjects(view).indexOf(subject);
        // onItemClick is called directly with the built row, and both position and id are set to
        // the index.
        list.onItemClick(view, view.getAdapter().getView(at, null, view), at, at);
        // The started intent is read from the list's shadow and must carry the details action
        // before it is launched.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ACTION + "DiscussionDetailsRootVC", intent.getAction());
        return (DiscussionDetailsScreen) AppTestSupport.open(intent);
    }

    /** Sends the post screen and waits until it closes as sent. */
    private static void send(PostMessageScreen post) {
        post.findViewById(R.id.sendButton).performClick();
        AppTestSupport.waitFor("the message sent", post::isFinishing);
        // RESULT_FIRST_USER is the code expected from a successful send; any other code fails
        // here.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(post).getResultCode());
    }

    @Test
    public void discussionsListTheMembersMessagesAndOpenOne() throws Exception {
        DiscussionsScreen list = discussions("jdoe", "secret1");
        List<String> subjects = subjects(list.getListView());
        assertTrue(subjects.contains("Hotel block for the meeting"));
        assertFalse("a group Jane is not in", subjects.contains("Badge printing"));

        DiscussionDetailsScreen detail = open(list, "Hotel block for the meeting");

        assertEquals("Sam Staff", ((TextView) detail.findViewById(R.id.text1)).getText().toString());
        assertEquals("Hotel block for the meeting", ((TextView) detail.findViewById(R.id.text2)).getText().toString());
        assertEquals("Annual Meeting", ((TextView) detail.findViewById(R.id.text3)).getText().toString());
        assertEquals("The group rate ends on the first of next month.", ((TextView) detail.findViewById(R.id.text4)).getText().toString());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AppTestSupport.waitFor("the reloaded list", () -> subjects(list.getListView()).contains("Hotel block for the meeting"));
    }

    @Test
    public void composeToAGroupPostsTheMessageIntoTheList() throws Exception {
        DiscussionsScreen list = discussions("jdoe", "secret1");
        list.onOptionsItemSelected(new RoboMenuItem(R.id.compose));
        // The compose action starts the post screen for a result, so the request intent is kept in
        // order to deliver that result back later.
        Intent compose = shadowOf(list).getNextStartedActivityForResult().intent;
        PostMessageScreen post = (PostMessageScreen) AppTestSupport.open(new Intent(compose));

        // Row 1 of the group list is the Annual Meeting group, and this member's list has two
        // groups.
        assertEquals(2, pickGroup(post, 1));
        assertEquals("Annual Meeting", ((TextView) post.findViewById(R.id.groupName)).getText().toString());
        String subject = "Shuttle from the airport " + System.nanoTime();
        ((EditText) post.findViewById(R.id.subject)).setText(subject);
        ((EditText) post.findViewById(R.id.body)).setText("Is there one on Friday?");

        send(post);
        // The send result is delivered to the list by hand, after which the list is expected to
        // show the new subject.
        shadowOf(list).receiveResult(compose, Activity.RESULT_FIRST_USER, null);

        AppTestSupport.waitFor("the new message in the list", () -> subjects(list.getListView()).contains(subject));
    }

    @Test
    public void aReplyGoesToTheListOrToTheSenderWithRe() throws Exception {
        DiscussionsScreen list = discussions("jdoe", "secret1");
        DiscussionDetailsScreen detail = open(list, "Welcome to the forum");

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.reply_to_list));
        PostMessageScreen toList = (PostMessageScreen) AppTestSupport.openNext(detail);
        // A reply to the list prefixes RE: with no space and keeps the original message's group.
        assertEquals("RE:Welcome to the forum", ((EditText) toList.findViewById(R.id.subject)).getText().toString());
        assertEquals("General", ((TextView) toList.findViewById(R.id.groupName)).getText().toString());
        String body = "See you there " + System.nanoTime();
        ((EditText) toList.findViewById(R.id.body)).setText(body);
        send(toList);

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.reply_to_sender));
        PostMessageScreen toSender = (PostMessageScreen) AppTestSupport.openNext(detail);
        // A reply to the sender shows the sender's name in the group field in place of a group.
        assertEquals("Sam Staff", ((TextView) toSender.findViewById(R.id.groupName)).getText().toString());
        ((EditText) toSender.findViewById(R.id.subject)).setText("RE:Welcome, privately " + System.nanoTime());
        send(toSender);

        // The replies' results are not passed back to the list, so a refresh is used to reload it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // Matched by body because the list reply's subject is fixed text that the original message
        // also yields.
        AppTestSupport.waitFor("the reply in the list", () -> bodies(list.getListView()).contains(body));
    }

    /** Picks the group at that row in the group list that the post screen opens; gives the number of groups. */
    private static int pickGroup(PostMessageScreen post, int row) {
        // Waits until the manager holds a group list before the picker is opened.
        AppTestSupport.waitFor("the groups", () -> com.zaldenex.app.assoc.manager.DiscussionManager.getInstance().getGroupList() != null);
        post.findViewById(R.id.arrow_circle_right).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + "GroupListRootVC", pick.getAction());
        GroupListScreen groups = (GroupListScreen) AppTestSupport.open(new Intent(pick));
        ListView view = groups.getListView();
        // Position and id are both the row index, as in open.
        groups.onItemClick(view, view.getAdapter().getView(row, null, view), row, row);
        // The picker's result is handed back to the post screen by hand, which fills in the group
        // name.
        shadowOf(post).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // Returns the number of rows the group list showed, for the caller to check.
        return view.getCount();
    }

    private static List<String> bodies(ListView view) {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // text4 holds each row's body.
            bodies.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.text4)).getText().toString());
        }
        return bodies;
    }

    @Test
    public void aPostNeedsAGroupAndASubject() throws Exception {
        DiscussionsScreen list = discussions("jdoe", "secret1");
        list.findViewById(R.id.postMessageButton).performClick();
        PostMessageScreen post = (PostMessageScreen) AppTestSupport.open(new Intent(shadowOf(list).getNextStartedActivityForResult().intent));
        ((EditText) post.findViewById(R.id.subject)).setText("No group yet");

        post.findViewById(R.id.sendButton).performClick();
        // Sending with a subject but no group is refused with an alert.
        assertEquals("Please select a group", AppTestSupport.alert());

        // Row 0 is picked only to get past the group check; the subject is cleared next to test
        // the second rule.
        pickGroup(post, 0);
        ((EditText) post.findViewById(R.id.subject)).setText("");
        post.findViewById(R.id.sendButton).performClick();
        assertEquals("Please enter the subject", AppTestSupport.alert());
        // Both refusals leave the post screen open.
        assertFalse(post.isFinishing());
    }
}
