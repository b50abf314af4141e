package com.zaldenex.app.assoc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.NotificationsManager;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.LoginScreen;
import com.zaldenex.app.assoc.tmar.activities.SplashScreen;
import com.zaldenex.app.assoc.widgets.CustomProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** What the app's tests share: the replacement server in-process, and waiting for a reply. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the replacement server once, leaves only this test's app backends subscribed, and
     * gives the app the signed-out state of a fresh start.
     */
    public static void startServer() throws IOException {
        com.zaldenex.framework11.service.StaleBackends.drop();
        signedOutAsOnAFreshStart();
        try {
            ReplacementServer.start();
        } catch (BindException e) {
            // another run on this machine serves the port already (the same server)
        }
    }

    /**
     * The login singletons outlive a test in static fields, with the preferences of the app that
     * made them and the last test's profile and DUB token: a later Home would load that member's
     * notifications and render them again while a sign-in waits (taking LoginManager's one
     * tracker), and a saved DUB token would stand in for the next DUB login. Logging out clears
     * them in the same way.
     */
    private static void signedOutAsOnAFreshStart() {
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        LoginManager.getInstance().setValidCredentials(false);
        LoginManager.getInstance().reset();
        ReflectionHelpers.setStaticField(DubLoginManager.class, "instance", null);
        DubLoginManager.getInstance().setValidCredentials(false);
        ReflectionHelpers.setStaticField(DubManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DubManager.class, "dubProfile", null);
        ReflectionHelpers.setStaticField(DubManager.class, "selectedDirectoryProfile", null);
        NotificationsManager.getInstance().clearNotifications();
    }

    /** Idles the main looper, where the workers post their replies, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the launcher's screen, SplashScreen, as the phone does with its launcher intent. */
    public static SplashScreen launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (SplashScreen) open(launcher);
    }

    /** Starts the activity that the intent resolves to in the manifest (by class or action). */
    public static Activity open(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            fail("no activity for " + intent);
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last, which it must have started. */
    public static Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen started by " + from, next);
        return open(next);
    }

    /** The text of the screen's text view with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to) {
        int request = shadowOf(from).getNextStartedActivityForResult().requestCode;
        shadowOf(from).callOnActivityResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The Home icon (a module's image and title) with this title. */
    public static View homeIcon(HomeScreen home, String title) {
        TableLayout table = home.findViewById(R.id.modulesTable);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup icon = (ViewGroup) row.getChildAt(c);
                if (title.equals(((TextView) icon.getChildAt(1)).getText().toString())) {
                    return icon;
                }
            }
        }
        throw new AssertionError("no icon " + title);
    }

    /** Taps the Home icon with this title and opens the screen it starts. */
    public static Activity openFromHome(HomeScreen home, String title) {
        homeIcon(home, title).performClick();
        return openNext(home);
    }

    /**
     * The newest dialog still on screen that is not the progress dialog, or null. The progress
     * dialog (CustomProgressDialog), shown and hidden by tasks of its own, can come and go before
     * or after an alert that a quick reply showed; the alert stays on screen beneath it.
     */
    public static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !(d instanceof CustomProgressDialog)) {
                return d;
            }
        }
        return null;
    }

    /** The message of the alert on screen (see shownDialog), or null. */
    public static String alert() {
        Dialog d = shownDialog();
        TextView message = d == null ? null : d.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Boots the app (server, SplashScreen, its delay) up to HomeScreen with its module icons drawn. */
    public static HomeScreen launchToHome() throws IOException {
        startServer();
        SplashScreen splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        HomeScreen home = (HomeScreen) openNext(splash);
        TableLayout icons = home.findViewById(com.zaldenex.app.assoc.acr.R.id.modulesTable);
        waitFor("home icons", () -> icons.getChildCount() > 0);
        return home;
    }

    /**
     * Signs a member in the way the app does: the Login screen (the app's own action for it), its
     * fields and its login button, until the screen has stored the profile and finished. Needs a
     * loaded configuration, as after launchToHome().
     */
    public static void signIn(String user, String password) {
        LoginScreen login = (LoginScreen) open(new Intent(DubIntents.getDubIntent("loginRootVC")));
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor("sign-in of " + user, login::isFinishing);
    }

    /**
     * Lets an ActivityGroup or TabActivity start its embedded children under Robolectric's SDK 35
     * (the SDK sandbox flag check fails there without a flag provider). Call before building one;
     * Robolectric also leaves getParent() null on embedded children: set it with
     * shadowOf(child).setParent(group) where the screen uses getParent().
     */
    public static void allowEmbeddedActivities() {
        try {
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            Object off = java.lang.reflect.Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] {flags},
                    (proxy, method, args) -> Boolean.FALSE);
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
