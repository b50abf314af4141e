package com.zaldenex.app.assoc.profile;

import android.app.Activity;
import android.provider.ContactsContract;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;

import org.junit.rules.ExternalResource;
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
        return AppTestSupport.openFromHome(home, title);
    }

    /** A rule that keeps the people the server has before each test and puts them back after it. */
    static ExternalResource keepsPeople() {
        return new ExternalResource() {
            private String saved;

            @Override
            protected void before() throws Exception {
                saved = Json.write(people());
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void after() {
                try {
                    List<Object> list = people();
                    list.clear();
                    list.addAll((List<Object>) Json.parse(saved));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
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
}
