package com.zaldenex.app.assoc.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.tmar.activities.EventDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.EventsScreen;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.model.SessionListDataItem;
import com.zaldenex.app.assoc.tmar.tabs.TMARTabActivity;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** The way into the conference that a member takes, and reading what its screens show. */
final class ConferenceSteps {

    static final String CONFERENCE = "CONF-2027";

    private ConferenceSteps() {
    }

    /** The date the screens show for a conference day: the server dates day 0 40 days from today. */
    static String conferenceDay(int day) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(40 + day).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    /**
     * Boots to Home, signs the user in, opens Events from its icon, taps the conference and its
     * "View conference details": the tab screen that the details screen starts.
     */
    static TMARTabActivity openConference(String user, String password) throws Exception {
        // what a fresh start of the app has: no conference state left by an earlier test
        EventsManager.getInstance().reset();
        EventsManager.getInstance().resetConferenceObjects();
        EventsManager.attendeesSearchString = null;
        EventsManager.attendeesPageIndex = 0;
        EventsManager.staticConferenceAttendees = null;
        SessionListDataItem.selectedListItemKey.clear();
        HomeScreen home = AppTestSupport.launchToHome();
        AppTestSupport.signIn(user, password);
        EventsScreen events = (EventsScreen) AppTestSupport.openFromHome(home, "Events");
        ExpandableListView list = events.getExpandableListView();
        AppTestSupport.waitFor("events", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        tapChild(list, "ACR Annual Conference");
        EventDetailsScreen details = (EventDetailsScreen) AppTestSupport.open(next(events));
        View open = details.findViewById(R.id.view_conference_details_wrapper);
        AppTestSupport.waitFor("registration check", () -> open.getVisibility() == View.VISIBLE && open.isEnabled());
        open.performClick();
        Intent tabs = next(details);
        assertEquals("com.zaldenex.app.assoc.intent.action.acr.tabs.TMARTabRootVC", tabs.getAction());
        TMARTabActivity conference = (TMARTabActivity) AppTestSupport.open(tabs);
        // the exhibitors, asked for on opening, all in: no load is left running for a later test
        EventsManager manager = EventsManager.getInstance();
        AppTestSupport.waitFor("exhibitors loaded", () -> manager.getExhibitorsTotalResult() > 0
                && manager.filterExhibitor(" ").size() == manager.getExhibitorsTotalResult());
        return conference;
    }

    /** The root screen of a tab, after switching to it. */
    static Activity tab(TMARTabActivity tabs, String tabId, String screenId) {
        TabHost host = tabs.getTabHost();
        host.setCurrentTabByTag(tabId);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityGroup group = (ActivityGroup) tabs.getLocalActivityManager().getActivity(tabId);
        assertNotNull("tab " + tabId, group);
        Activity screen = group.getLocalActivityManager().getActivity(screenId);
        // Robolectric's activity shadow answers getParent() from its own field, which only
        // setParent fills; the platform gave these embedded activities their parents.
        ((ShadowActivity) Shadow.extract(group)).setParent(tabs);
        shadowOf(screen).setParent(group);
        return screen;
    }

    /** The intent the screen started last, or the one its tab group started for it. */
    static Intent next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null && screen.getParent() != null) {
            intent = shadowOf(screen.getParent()).getNextStartedActivity();
        }
        assertNotNull("nothing started by " + screen.getClass().getSimpleName(), intent);
        return intent;
    }

    /** Lets a typing pause pass, as the search boxes wait for one. */
    static void pause(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The texts of the children of an expandable list, group by group. */
    static String rows(ExpandableListView list) {
        StringBuilder b = new StringBuilder();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            b.append('[').append(text(adapter.getGroupView(g, true, null, list), R.id.rowText1)).append(']');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                b.append(text(adapter.getChildView(g, c, false, null, list), R.id.text1)).append(';');
            }
        }
        return b.toString();
    }

    static int children(ExpandableListView list) {
        int n = 0;
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            n += adapter.getChildrenCount(g);
        }
        return n;
    }

    /** The row views of a plain list, filled by its adapter. */
    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The footer of the list that shows that text, or null. */
    static View footer(ListView list, String text) {
        if (!(list.getAdapter() instanceof HeaderViewListAdapter adapter)) {
            return null;
        }
        for (int i = adapter.getCount() - adapter.getFootersCount(); i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v instanceof TextView t && text.contentEquals(t.getText())) {
                return v;
            }
        }
        return null;
    }

    /** Taps the child row showing that text, as a finger on the expandable list does. */
    static void tapChild(ExpandableListView list, String text) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (text.equals(text(row, R.id.text1))) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row, flat, c);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }
}
