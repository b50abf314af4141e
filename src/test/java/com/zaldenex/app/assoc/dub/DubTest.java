/*
 * Drives the DUB card-exchange flows end to end under Robolectric, against the stub server that
 * AppTestSupport starts. It covers the privacy policy, registration and its checks, the DUB login
 * screen, and sending a card by e-mail or in person. It also covers viewing one's own card, the
 * contacts list and a contact's rows, and accepting or blocking an invitation from the
 * notifications. Each test signs in to the app through Home, often signs in to DUB directly with
 * dubSignIn, then taps through screens and checks the started intents, alerts and list rows. A
 * second member is played by OtherPhone, which posts to the server itself. Static state in
 * LoginManager, DubLoginManager and DubManager is cleared by reflection around every test, because
 * those singletons live on across tests in the same process.
 */
package com.zaldenex.app.assoc.dub;

import static com.zaldenex.app.assoc.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.app.assoc.manager.NotificationsManager;
import com.zaldenex.app.assoc.tmar.activities.ContactDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.ContactsScreen;
import com.zaldenex.app.assoc.tmar.activities.DirectorySearchScreen;
import com.zaldenex.app.assoc.tmar.activities.DubLoginScreen;
import com.zaldenex.app.assoc.tmar.activities.DubPrivacyPolicyScreen;
import com.zaldenex.app.assoc.tmar.activities.DubProfileScreen;
import com.zaldenex.app.assoc.tmar.activities.DubRegistrationScreen;
import com.zaldenex.app.assoc.tmar.activities.ExchangeCardScreen;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.NotificationsDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.NotificationsScreen;
import com.zaldenex.app.assoc.tmar.activities.ProfileScreen;
import com.zaldenex.framework11.service.PubSub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The policy, registration, DUB login, the card by e-mail and in person, my card, contacts, a
 * contact, and an invitation from the notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class DubTest {
    /**
     * Prefix of every action the screens start; tests append the screen's root name, e.g. ACTION +
     * "ExchangeCardRootVC".
     */
    static final String ACTION = "com.zaldenex.app.assoc.intent.action.acr.";

    /**
     * Set by signedInHome; exchange, openInvitation and invitationTitles act through it, so a test
     * must sign in before using them.
     */
    private HomeScreen home;

    @Before
    public void signedOutOfBoth() throws Exception {
        AppTestSupport.startServer();
        // Marks the app credentials invalid, so each test reaches a signed-in Home only through
        // signedInHome.
        LoginManager.getInstance().setValidCredentials(false);
        new PubSub().raise(1002); // the cache, as logging out clears it
        // detailProfile is private, so reflection nulls it; otherwise a profile fetched for an
        // earlier account could stay on the singleton into this one.
        Field detail = LoginManager.class.getDeclaredField("detailProfile");
        detail.setAccessible(true);
        detail.set(LoginManager.getInstance(), null);
        // When this runs mid-test, @After has not run yet, so the DUB singletons would still hold
        // the previous account's token and profile.
        forgetDub();
    }

    /** The DUB singletons keep the preferences of the test that made them: each test starts and ends without. */
    @After
    public void forgetDub() throws Exception {
        // The token is static as well as the instance, so it is cleared separately; nulling only
        // the instance would leave the old token in place.
        setStatic(DubLoginManager.class, "instance", null);
        setStatic(DubLoginManager.class, "mSecurityToken", null);
        // The cached DUB profile and the selected directory profile are static too and would
        // otherwise leak into the next test.
        setStatic(DubManager.class, "instance", null);
        setStatic(DubManager.class, "dubProfile", null);
        setStatic(DubManager.class, "selectedDirectoryProfile", null);
    }

    /**
     * Writes a static field whatever its access modifier; the null receiver works only because the
     * field is static. A renamed field throws NoSuchFieldException here, which fails the setup or
     * teardown of every test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Stores the launched Home in the field before signing in, so the helpers that click Home's
     * views can find it afterwards.
     */
    private HomeScreen signedInHome(String user, String password) throws Exception {
        home = AppTestSupport.launchToHome();
        AppTestSupport.signIn(user, password);
        return home;
    }

    /** Signs in to DUB as the registration screen's automatic login does. */
    private static void dubSignIn(String email, String password) {
        // The callback is a no-op; completion is found by polling for the security token instead,
        // because the login answers asynchronously.
        DubLoginManager.getInstance().login(email, ManagerUtils.md5(password), (action, response) -> { });
        AppTestSupport.waitFor("the DUB login", () -> DubLoginManager.getInstance().getmSecurityTokenDataItem() != null);
    }

    /**
     * Opens registration as the jdoe account and returns once the form shows that account's
     * login-profile address.
     */
    private DubRegistrationScreen registration() throws Exception {
        signedInHome("jdoe", "secret1");
        // Without an accepted policy, Exchange opens DubPrivacyPolicyScreen instead, as the first
        // test shows, and the cast below would fail.
        DubManager.getInstance().setDubPolicyAccepted(true);
        DubRegistrationScreen reg = (DubRegistrationScreen) AppTestSupport.openFromHome(home, "Exchange");
        EditText email = reg.findViewById(R.id.email);
        // the login profile's address shows first, until my detailed profile arrives
        AppTestSupport.waitFor("the form filled from my profile", () -> "jdoe@northwind.example".equals(email.getText().toString()));
        return reg;
    }

    /** Home's Exchange once signed in to DUB: registration offers the two exchanges straight away. */
    private ExchangeCardScreen exchange(int button) {
        // Precondition: home is signed in and dubSignIn has run, so registration can go on to the
        // exchange screen from the button alone.
        DubManager.getInstance().setDubPolicyAccepted(true);
        DubRegistrationScreen reg = (DubRegistrationScreen) AppTestSupport.openFromHome(home, "Exchange");
        // button is R.id.emailExchange or R.id.inPersonExchange; the registration tests show that
        // the button pressed sets the exchangeType extra to EMAIL_EXCHANGE or IN_PERSON_EXCHANGE.
        reg.findViewById(button).performClick();
        ExchangeCardScreen screen = (ExchangeCardScreen) AppTestSupport.openNext(reg);
        // Waits for both the loaded profile and the hidden spinner, so callers click only after my
        // card's data is on the screen.
        AppTestSupport.waitFor("my card", () -> DubManager.getDubProfile() != null
                && screen.findViewById(R.id.progressbar_default).getVisibility() != View.VISIBLE);
        return screen;
    }

    @Test
    public void exchangeShowsThePolicyAndContinueOpensRegistration() throws Exception {
        signedInHome("jdoe", "secret1");
        DubPrivacyPolicyScreen policy = (DubPrivacyPolicyScreen) AppTestSupport.openFromHome(home, "Exchange");

        policy.findViewById(R.id.term_services).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the later Continue
        // check sees only the intent that Continue started.
        Intent terms = shadowOf(policy).getNextStartedActivity();
        assertEquals(ACTION + "TermsAndConditionsRootVC", terms.getAction());
        Activity termsScreen = AppTestSupport.open(terms);
        assertEquals("http://localhost:18765/static/privacy.html",
                shadowOf((WebView) termsScreen.findViewById(R.id.webview)).getLastLoadedUrl());

        policy.findViewById(R.id.continueButton).performClick();
        assertEquals(ACTION + "DubRegistrationRootVC", shadowOf(policy).getNextStartedActivity().getAction());
        assertTrue(DubManager.getInstance().isPolicyAccepted());
        // A second Exchange from Home now skips the policy, which shows the acceptance was stored
        // and not only shown.
        assertTrue(AppTestSupport.openFromHome(home, "Exchange") instanceof DubRegistrationScreen);
    }

    /**
     * Registration with a fresh address: the form comes filled from the profile, then the address
     * is replaced so the server has to register it.
     */
    @Test
    public void registrationIsFilledFromMyProfileAndRegistersANewEmail() throws Exception {
        DubRegistrationScreen reg = registration();
        assertEquals("Jane", text(reg, R.id.firstName));
        assertEquals("Doe", text(reg, R.id.lastName));
        assertEquals("jdoe@northwind.example", text(reg, R.id.email));

        ((EditText) reg.findViewById(R.id.email)).setText("jane" + System.nanoTime() + "@example.net");
        ((EditText) reg.findViewById(R.id.phone)).setText("");
        // The address carries System.nanoTime(), so the server has never seen it and registers it,
        // unlike the next-but-one test, where the profile's own address logs in.
        reg.findViewById(R.id.emailExchange).performClick();

        // The next screen starts only after the server replies; peek leaves the intent queued, so
        // getNextStartedActivity below still returns it.
        AppTestSupport.waitFor("the exchange screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(ACTION + "ExchangeCardRootVC", next.getAction());
        assertEquals("EMAIL_EXCHANGE", next.getStringExtra("exchangeType"));
        // Registering also leaves valid DUB credentials, so no separate login is needed before
        // exchanging.
        assertTrue(DubLoginManager.getInstance().isValidCredentials());
    }

    /**
     * The checks run in a fixed order: first name, last name, empty e-mail, malformed e-mail. Each
     * field is restored before the next is broken, so every tap produces exactly one of the four
     * alerts.
     */
    @Test
    public void registrationChecksTheNamesAndTheEmail() throws Exception {
        DubRegistrationScreen reg = registration();
        EditText first = reg.findViewById(R.id.firstName);
        EditText last = reg.findViewById(R.id.lastName);
        EditText email = reg.findViewById(R.id.email);
        View send = reg.findViewById(R.id.emailExchange);

        first.setText("");
        send.performClick();
        assertEquals("First Name is a required field.", AppTestSupport.alert());
        first.setText("Jane");
        last.setText("");
        send.performClick();
        assertEquals("Last Name is a required field.", AppTestSupport.alert());
        last.setText("Doe");
        email.setText("");
        send.performClick();
        assertEquals("Email cannot be empty", AppTestSupport.alert());
        email.setText("jane.example.org");
        send.performClick();
        assertEquals("Email is not valid", AppTestSupport.alert());
        // No input got past the checks, so no DUB login took place.
        assertFalse(DubLoginManager.getInstance().isValidCredentials());
    }

    /**
     * The profile's address is already registered on the stub server, so tapping an exchange logs
     * in and yields a token without any login screen.
     */
    @Test
    public void anAlreadyRegisteredEmailLogsInAutomatically() throws Exception {
        DubRegistrationScreen reg = registration();

        reg.findViewById(R.id.inPersonExchange).performClick();

        AppTestSupport.waitFor("the exchange screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(ACTION + "ExchangeCardRootVC", next.getAction());
        assertEquals("IN_PERSON_EXCHANGE", next.getStringExtra("exchangeType"));
        assertNotNull(DubLoginManager.getInstance().getmSecurityTokenDataItem());
    }

    @Test
    public void aFailingLoginOpensTheDubLoginScreenWhichLogsInWithThePassword() throws Exception {
        // For the staff account the automatic login with the profile's address fails, so the app
        // falls back to DubLoginScreen.
        signedInHome("staff", "secret2");
        DubManager.getInstance().setDubPolicyAccepted(true);
        DubRegistrationScreen reg = (DubRegistrationScreen) AppTestSupport.openFromHome(home, "Exchange");
        EditText email = reg.findViewById(R.id.email);
        // Only waits for a non-empty address; the exact address is checked through the login
        // intent's userId extra below.
        AppTestSupport.waitFor("the form", () -> email.getText().length() > 0);

        reg.findViewById(R.id.emailExchange).performClick();

        AppTestSupport.waitFor("the DUB login screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent intent = shadowOf(reg).getNextStartedActivity();
        assertEquals(ACTION + "DubLoginScreenRootVC", intent.getAction());
        assertEquals("sstaff@harbor.example", intent.getStringExtra("userId"));
        // isExistingUserLoginFailed makes the login screen open with the failure message already
        // shown, as the next assertions check.
        assertTrue(intent.getBooleanExtra("isExistingUserLoginFailed", false));
        DubLoginScreen login = (DubLoginScreen) AppTestSupport.open(intent);
        assertEquals("Invalid e-mail or password", text(login, R.id.loginMessage));
        assertEquals("sstaff@harbor.example", text(login, R.id.email));

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong password raises an alert and leaves the screen open, so the retry with the right
        // password happens on the same activity.
        AppTestSupport.waitFor("the refusal", () -> "Invalid e-mail or password".equals(AppTestSupport.alert()));
        ((EditText) login.findViewById(R.id.password)).setText("dubpass1");
        login.findViewById(R.id.loginButton).performClick();

        // The screen finishes once the login succeeds; callingActivity tells the exchange screen
        // it was reached from DubLoginScreen rather than from registration.
        AppTestSupport.waitFor("the exchange screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ACTION + "ExchangeCardRootVC", next.getAction());
        assertEquals("EMAIL_EXCHANGE", next.getStringExtra("exchangeType"));
        assertEquals("DubLoginScreen", next.getStringExtra("callingActivity"));
    }

    @Test
    public void myCardShowsMyData() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        ExchangeCardScreen screen = exchange(R.id.emailExchange);

        screen.findViewById(R.id.viewMyContactInfoButton).performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ACTION + "DubProfileScreenRootVC", intent.getAction());
        // 12 is the card id the stub server gives this member; the in-person test sends the same
        // id as this member's CardId.
        assertEquals(12, intent.getIntExtra("DefaultCardId", -1));
        DubProfileScreen card = (DubProfileScreen) AppTestSupport.open(intent);
        assertEquals("Jane Doe", text(card, R.id.name));
        assertEquals("Chief Technologist", text(card, R.id.title));
        assertEquals("Northwind Clinic", text(card, R.id.organization));
        // Each container row has the value's TextView as child 1; child 0 of the container is the
        // first phone or e-mail row.
        assertEquals("555-1001", ((TextView) ((ViewGroup) ((ViewGroup) card.findViewById(R.id.phoneContainer))
                .getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("jdoe@northwind.example", ((TextView) ((ViewGroup) ((ViewGroup) card.findViewById(R.id.emailContainer))
                .getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /**
     * The sender picks the recipient from the directory, sends, then the test signs in as the
     * recipient in the same process and accepts the invitation from notifications.
     */
    @Test
    public void myCardGoesByEmailToADirectoryContactWhoAcceptsItFromNotifications() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        ExchangeCardScreen screen = exchange(R.id.emailExchange);

        screen.findViewById(R.id.addContactButton).performClick();
        // The exchange screen opens the directory for a result, so its intent is read from the
        // for-result queue and handed to pickFromDirectory.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + "DatatelDirectoryRootVC", pick.getAction());
        Intent picked = pickFromDirectory(pick, "Staff", "Staff");
        // Delivers the directory's result to the exchange screen as if the picker had finished,
        // which fills in the recipient's address.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("sstaff@harbor.example", text(screen, R.id.email));
        ((EditText) screen.findViewById(R.id.personalMessage)).setText("Met you at the meeting");
        screen.findViewById(R.id.sendButton).performClick();
        AppTestSupport.waitFor("the sent alert", () -> "Your contact information has been sent.".equals(AppTestSupport.alert()));

        // the recipient, on their phone, sees the invitation among the notifications and connects
        signedOutOfBoth();
        // signedOutOfBoth cleared both logins and the DUB singletons, so home is relaunched and
        // reassigned for the recipient.
        signedInHome("staff", "secret2");
        dubSignIn("sstaff@harbor.example", "dubpass1");
        NotificationsDetailsScreen detail = openInvitation("Jane Doe");
        detail.findViewById(R.id.connectButton).performClick();
        AppTestSupport.waitFor("the accepted alert", () -> "Invitation Accepted".equals(AppTestSupport.alert()));
        assertTrue(contactNames().contains("Jane Doe"));
    }

    @Test
    public void myCardGoesToTheAddressTypedOverThePickedOne() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        // The friend is registered first so the typed address belongs to a real member whose
        // received invitations can be queried.
        OtherPhone friend = new OtherPhone("Fran", "Field");
        ExchangeCardScreen screen = exchange(R.id.emailExchange);
        screen.findViewById(R.id.addContactButton).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, pickFromDirectory(pick, "Staff", "Staff"));

        ((EditText) screen.findViewById(R.id.email)).setText(friend.email);
        screen.findViewById(R.id.sendButton).performClick();

        AppTestSupport.waitFor("the sent alert", () -> "Your contact information has been sent.".equals(AppTestSupport.alert()));
        // The friend, not the picked contact, received the invitation, and its requestor is the
        // sender; child returns the first InvitationData in the reply.
        assertEquals("Jane", OtherPhone.child(friend.call("/invitation/getreceived"), "InvitationData").get("RequestorFirstName"));
    }

    @Test
    public void myContactInfoGoesFromADirectoryProfileThroughThePolicyOrStraightToTheExchange() throws Exception {
        signedInHome("jdoe", "secret1");
        DirectorySearchScreen dir = (DirectorySearchScreen) AppTestSupport.openFromHome(home, "Directory");
        EditText box = dir.findViewById(R.id.search_box);
        box.setText("Staff");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = dir.getListView();
        AppTestSupport.waitFor("the directory's answer", () -> position(list, "Staff") >= 0);
        int at = position(list, "Staff");
        // performItemClick needs a row view, its position and its id; getView builds a fresh row
        // for the click.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        ProfileScreen contact = (ProfileScreen) AppTestSupport.openNext(dir);
        AppTestSupport.waitFor("the contact", () -> "Sam Staff".equals(text(contact, R.id.contact_summary)));

        contact.onOptionsItemSelected(new RoboMenuItem(R.id.exchangecard));
        Intent policy = shadowOf(contact).getNextStartedActivity();
        assertEquals(ACTION + "DubPrivacyPolicyRootVC", policy.getAction());
        // The screen extra records that the policy was reached from the directory profile.
        assertEquals("directory", policy.getStringExtra("screen"));

        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        contact.onOptionsItemSelected(new RoboMenuItem(R.id.exchangecard));
        Intent intent = shadowOf(contact).getNextStartedActivity();
        assertEquals(ACTION + "ExchangeCardRootVC", intent.getAction());
        ExchangeCardScreen screen = (ExchangeCardScreen) AppTestSupport.open(intent);
        // The send button is enabled only once my card has loaded, so this wait stands in for the
        // spinner check that exchange uses.
        AppTestSupport.waitFor("my card", () -> screen.findViewById(R.id.sendButton).isEnabled());
        assertEquals("sstaff@harbor.example", text(screen, R.id.email));
        // The recipient came with the directory profile, so the button for picking another one is
        // hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.addContactButton).getVisibility());
        screen.findViewById(R.id.sendButton).performClick();
        AppTestSupport.waitFor("the sent alert", () -> "Your contact information has been sent.".equals(AppTestSupport.alert()));
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();
        // OK on the sent dialog closes the exchange screen and returns to the profile.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBlockedInvitationLeavesTheNotificationsAndMakesNoContact() throws Exception {
        // The invitation is sent before the recipient signs in, so it is already waiting when the
        // notifications load.
        OtherPhone stranger = new OtherPhone("Stan", "Ger");
        stranger.inviteByEmail("sstaff@harbor.example");
        signedInHome("staff", "secret2");
        dubSignIn("sstaff@harbor.example", "dubpass1");

        NotificationsDetailsScreen detail = openInvitation("Stan Ger");
        detail.findViewById(R.id.blockButton).performClick();
        AppTestSupport.waitFor("the blocked alert", () -> "Invitation Blocked".equals(AppTestSupport.alert()));

        // Blocking removes the invitation from the list and creates no contact for the recipient.
        assertFalse(invitationTitles().contains("Stan Ger"));
        assertFalse(contactNames().contains("Stan Ger"));
    }

    /** The directory, opened for a result by the exchange screen: a search, a tap on that person. */
    private static Intent pickFromDirectory(Intent pick, String query, String name) {
        // The activity gets a copy of the pick intent, so it sees the same action and extras the
        // exchange screen sent.
        ActivityController<DirectorySearchScreen> c = Robolectric.buildActivity(DirectorySearchScreen.class, new Intent(pick));
        // Set before setup() runs the lifecycle, so the directory already counts as started for a
        // result by the exchange screen when it is created.
        shadowOf(c.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), ExchangeCardScreen.class));
        DirectorySearchScreen dir = c.setup().get();
        EditText box = dir.findViewById(R.id.search_box);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = dir.getListView();
        AppTestSupport.waitFor("the directory's answer", () -> position(list, name) >= 0);
        int at = position(list, name);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        // Tapping a row in pick mode finishes the directory; getResultIntent then holds the picked
        // contact it set as its result.
        AppTestSupport.waitFor("the picked contact", dir::isFinishing);
        return shadowOf(dir).getResultIntent();
    }

    /** The row whose name shows that text, headers and footers left out; -1 if none. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows whose item is null or a View are skipped.
            if (item != null && !(item instanceof View)) {
                TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.preferred_name);
                // contains, not equals: the query "Staff" matches a row whose name shows more than
                // that word.
                if (shown != null && shown.getText().toString().contains(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Opens the notification list, as the Home bar does, and the invitation from that requestor. */
    private NotificationsDetailsScreen openInvitation(String requestor) {
        NotificationsManager.getInstance().clearNotifications();
        home.findViewById(R.id.notification_border).performClick();
        NotificationsScreen list = (NotificationsScreen) AppTestSupport.openNext(home);
        ListView view = list.getListView();
        // Waits until the requestor's title appears; indexOf then takes its first row.
        AppTestSupport.waitFor("the invitation", () -> titles(view).contains(requestor));
        int position = titles(view).indexOf(requestor);
        // onItemClick is called directly with id 0, since only the position is needed to pick the
        // row.
        list.onItemClick(view, view.getAdapter().getView(position, null, view), position, 0);
        return (NotificationsDetailsScreen) AppTestSupport.openNext(list);
    }

    /**
     * Returns as soon as the list has one row, which assumes some notification is still left;
     * titles are read from each row's text1 view.
     */
    private List<String> invitationTitles() {
        NotificationsManager.getInstance().clearNotifications();
        home.findViewById(R.id.notification_border).performClick();
        NotificationsScreen list = (NotificationsScreen) AppTestSupport.openNext(home);
        ListView view = list.getListView();
        AppTestSupport.waitFor("the notifications", () -> view.getCount() > 0);
        return titles(view);
    }

    /**
     * Builds a fresh view per row with getView(i, null, view), so every row is read, including
     * ones that would be off screen.
     */
    private static List<String> titles(ListView view) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** The names the DUB Contacts screen lists. */
    private List<String> contactNames() {
        // Opens Contacts directly by its action rather than through Home.
        ContactsScreen contacts = (ContactsScreen) AppTestSupport.open(new Intent(ACTION + "DUBContactsRoot"));
        ListView view = contacts.getListView();
        TextView empty = contacts.findViewById(android.R.id.empty);
        // Stops waiting on either rows or the empty-list text, so an account with no contacts
        // returns an empty list.
        AppTestSupport.waitFor("the contacts", () -> view.getCount() > 0 || "No results found.".contentEquals(empty.getText()));
        return names(view);
    }

    /**
     * Unlike position, skips no rows and expects every row to have a preferred_name view.
     */
    private static List<String> names(ListView view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            names.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.preferred_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void twoMembersPressingExchangeInPersonAreMatchedAndConnect() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        ExchangeCardScreen screen = exchange(R.id.inPersonExchange);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The in-person exchange needs the GPS provider enabled on the shadow LocationManager.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OtherPhone friend = new OtherPhone("Fran", "Field");
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("CardId", friend.card.get("CardId"));
        // The friend's GPS invite runs on its own thread and is joined only after the match
        // appears, since both presses must be pending on the server together. The sleep gives the
        // friend's request a head start before this phone presses.
        Thread bump = new Thread(() -> {
            try {
                friend.call("/invitation/gps/invite", "GPSInviteData", mine);
            } catch (Exception e) {
                // An exception in this thread does not reach the test thread; a failed call shows
                // up only as a wait that never completes.
                throw new IllegalStateException(e);
            }
        });
        bump.start();
        Thread.sleep(300);

        screen.findViewById(R.id.exchangeButton).performClick();
        AppTestSupport.waitFor("the person found", () -> AppTestSupport.alert() != null && AppTestSupport.alert().contains("Fran Field"));
        assertEquals("Found Person \nFran Field", AppTestSupport.alert());
        bump.join();
        Map<String, Object> jane = new LinkedHashMap<>();
        // Card id 12 is the one myCardShowsMyData reads for this member.
        jane.put("CardId", "12");
        jane.put("PersonId", "501");
        // The friend's accept runs beside the OK tap on the found dialog, and is joined only after
        // the exchanged alert.
        Thread connect = new Thread(() -> {
            try {
                friend.call("/invitation/gps/accept", "CardData", jane, "CardData", friend.card, "GPSInviteData", mine);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        connect.start();
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();

        AppTestSupport.waitFor("the exchanged alert", () -> "Your contact information has been exchanged".equals(AppTestSupport.alert()));
        connect.join();
        assertTrue(friend.contacts().contains("Jane Doe"));
        // Both sides now list each other: the friend through the server's contact search, this
        // phone through its Contacts screen.
        assertTrue(contactNames().contains("Fran Field"));
    }

    @Test
    public void pressingExchangeAloneSaysNobodyElsePressed() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        ExchangeCardScreen screen = exchange(R.id.inPersonExchange);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // No other member has pressed, so the server finds no match.
        screen.findViewById(R.id.exchangeButton).performClick();

        AppTestSupport.waitFor("the refusal", () -> AppTestSupport.alert() != null && AppTestSupport.alert().startsWith("Nobody else pressed Exchange"));
        // pressing again without a GPS fix leaves one location listener, not two
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();
        screen.findViewById(R.id.exchangeButton).performClick();
        AppTestSupport.waitFor("the second refusal", () -> AppTestSupport.alert() != null);
        // Exactly one GPS listener remains after two presses.
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void contactsListSearchRefreshAndOpenOne() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        ContactsScreen contacts = (ContactsScreen) AppTestSupport.openFromHome(home, "Contacts");
        ListView view = contacts.getListView();
        AppTestSupport.waitFor("the contacts", () -> view.getCount() > 0);
        assertTrue(names(view).contains("Bob Ray"));
        assertTrue(names(view).contains("Ann Lee"));

        EditText search = contacts.findViewById(R.id.search_box);
        // The search text goes to the server as typed; its answer for this query holds one row.
        search.setText("leeway");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor("the search", () -> view.getCount() == 1);
        assertEquals("Ann Lee", names(view).get(0));

        // Refresh drops the search filter, so the full list comes back.
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AppTestSupport.waitFor("the whole list again", () -> view.getCount() > 1);
        int bob = names(view).indexOf("Bob Ray");
        contacts.onItemClick(view, view.getAdapter().getView(bob, null, view), bob, 0);
        Intent detail = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ACTION + "ContactDetailsRootVC", detail.getAction());
    }

    /**
     * Without a DUB login, Contacts shows an alert and closes when it is dismissed.
     */
    @Test
    public void withoutADubLoginContactsSaysSoAndCloses() throws Exception {
        signedInHome("jdoe", "secret1");
        ContactsScreen contacts = (ContactsScreen) AppTestSupport.openFromHome(home, "Contacts");

        assertEquals("You have no contacts yet. Exchange your card to add some.", AppTestSupport.alert());
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void aContactsRowsCallMailMapAndOpenTheWeb() throws Exception {
        signedInHome("jdoe", "secret1");
        dubSignIn("jdoe@northwind.example", "JaneDoejdoe@northwind.example");
        ContactsScreen contacts = (ContactsScreen) AppTestSupport.openFromHome(home, "Contacts");
        ListView view = contacts.getListView();
        AppTestSupport.waitFor("the contacts", () -> names(view).contains("Bob Ray"));
        int bob = names(view).indexOf("Bob Ray");
        contacts.onItemClick(view, view.getAdapter().getView(bob, null, view), bob, 0);
        ContactDetailsScreen detail = (ContactDetailsScreen) AppTestSupport.openNext(contacts);
        assertEquals("Bob Ray", text(detail, R.id.contact_summary));

        row(detail, R.id.phoneContainer).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0131", call.getDataString());
        row(detail, R.id.emailContainer).performClick();
        // The e-mail row starts a chooser, so the mail intent is the one carried in EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:bob.ray@example.com", mail.getDataString());
        row(detail, R.id.addressContainer).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(ACTION + "EmbeddedMapViewRootVC", map.getAction());
        assertTrue(map.getStringExtra("address").contains("Springfield"));
        row(detail, R.id.websiteContainer).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(ACTION + "CustomWebViewRootVC", web.getAction());
        assertEquals("http://localhost:18765/static/raylight.html", web.getStringExtra("url"));
    }

    /**
     * The first child of a container is its first row; clicking that row starts that field's
     * action.
     */
    private static View row(Activity a, int container) {
        return ((ViewGroup) a.findViewById(container)).getChildAt(0);
    }
}
