package com.zaldenex.app.assoc.profile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import stubcontacts.ContactsStandIn;
import stubserver.Json;
import stubserver.ReplacementServer;

/** The steps the directory and profile tests share: Home, signing in, a module, the server's people. */
final class ProfileSteps {

    static final String ACTION = "com.zaldenex.app.assoc.intent.action.acr.";

    private ProfileSteps() {
    }

    /** Boots to Home, signs the user in (fresh profile) and opens the Home icon with this title. */
    static Activity openFromHome(String user, String password, String title) throws Exception {
        LoginManager.getInstance().setValidCredentials(false);
        LoginManager.getInstance().setDetailProfile(null);
        HomeScreen home = AppTestSupport.launchToHome();
        AppTestSupport.signIn(user, password);
        // workers of earlier tests in this sandbox keep their caches: empty them all
        LoginManager.getInstance().cleanUserCache();
        // what Home does once it shows the signed-in member's notifications
        LoginManager.getInstance().updateProfileCountryList();
        AppTestSupport.waitFor("the country list", () -> ApplicationContextManager.getInstance().getCountryList() != null
                && !ApplicationContextManager.getInstance().getCountryList().isEmpty());
        TableLayout table = home.findViewById(R.id.modulesTable);
        View icon = null;
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(c);
                if (title.equals(((TextView) cell.getChildAt(1)).getText().toString())) {
                    icon = cell;
                }
            }
        }
        assertNotNull(title, icon);
        icon.performClick();
        Activity next = AppTestSupport.openNext(home);
        assertNotNull(title + " opened", next);
        return next;
    }

    /** Opens what the screen started last. */
    static Activity next(Activity from) {
        Activity next = AppTestSupport.openNext(from);
        assertNotNull("a screen started by " + from, next);
        return next;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        int request = shadowOf(from).getNextStartedActivityForResult().requestCode;
        shadowOf(from).callOnActivityResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The text of the alert a screen shows last. */
    static String alert() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("an alert", dialog);
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** The people the server keeps, as a text to put back with restorePeople. */
    static String savePeople() throws Exception {
        return Json.write(people());
    }

    @SuppressWarnings("unchecked")
    static void restorePeople(String saved) throws Exception {
        List<Object> list = people();
        list.clear();
        list.addAll((List<Object>) Json.parse(saved));
    }

    @SuppressWarnings("unchecked")
    static List<Object> people() throws Exception {
        Map<String, Object> data = ReplacementServer.start().json("directory/people.json");
        return (List<Object>) data.get("people");
    }

    /** The server's entry of this member. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> person(String mcid) throws Exception {
        for (Object o : people()) {
            if (mcid.equals(((Map<String, Object>) o).get("masterCustomerId"))) {
                return (Map<String, Object>) o;
            }
        }
        throw new AssertionError(mcid);
    }

    static ContactsStandIn registerContacts() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
