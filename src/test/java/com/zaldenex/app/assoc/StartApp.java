package com.zaldenex.app.assoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubcontacts.ContactsStandIn;

/**
 * The README's start command (not a test of the suite): starts the replacement server and boots
 * the app as a phone would, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Activity splash = AppTestSupport.launch();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Activity home = AppTestSupport.openNext(splash);
        // The home screen fills its module table after it opens, so printing before it has
        // children would show no icons.
        AppTestSupport.waitFor("home icons", () -> ((ViewGroup) home.findViewById(
                com.zaldenex.app.assoc.acr.R.id.modulesTable)).getChildCount() > 0);
        show(home);
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " (title: " + screen.getTitle() + ")");
        texts(screen.getWindow().getDecorView());
    }

    /** Prints the text of every visible TextView and Button, and the title of each module icon. */
    private static void texts(View view) {
        // An invisible view ends the walk for its whole subtree, so hidden children are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView text) {
            if (text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText());
            }
        } else if (view instanceof ViewGroup group) {
            // A group of exactly two children, an image then a text, is taken as a module icon:
            // only its title is printed and its children are not walked.
            if (group.getChildCount() == 2 && group.getChildAt(0) instanceof ImageView
                    && group.getChildAt(1) instanceof TextView title) {
                System.out.println("  module icon: " + title.getText());
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
