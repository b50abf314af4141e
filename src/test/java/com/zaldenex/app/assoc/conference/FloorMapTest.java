/*
 * Robolectric tests that drive an exhibitor's details to the static web-view map and check the
 * HTML that screen loads. boothMap and shown are the shared steps. boothMap waits for the floor
 * maps, reopens the exhibitor so its map button is live, and opens the activity that the click
 * starts. shown reads the last data loaded into that activity's WebView. One test compares the
 * HTML with an image fetched from a localhost address, one swaps the events module for an
 * in-memory plist and restores it in a finally block, and one opens the map screen directly with
 * an unknown image name.
 */
package com.zaldenex.app.assoc.conference;

import static com.zaldenex.app.assoc.AppTestSupport.alert;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.next;
import static com.zaldenex.app.assoc.conference.ConferenceSteps.openConference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.tmar.activities.ExhibitorDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.ExhibitorScreen;
import com.zaldenex.app.assoc.tmar.activities.StaticWebViewActivity;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.parser.PlistParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A booth or room on the conference floor map, with its pin. */
@RunWith(RobolectricTestRunner.class)
public class FloorMapTest {

    /** The map screen that an exhibitor's "View map" opens, once the floor map is in. */
    static StaticWebViewActivity boothMap(ExhibitorScreen exhibitors, String exhibitor) {
        // Opening the details once is expected to start the floor-map load that the next wait
        // polls for.
        ExhibitorDetailsScreen details = ExhibitorsTest.exhibitor(exhibitors, exhibitor);
        // Polls until the manager holds exactly two floor maps; while the list is null or has any
        // other size it keeps waiting.
        AppTestSupport.waitFor("floor map", () -> EventsManager.getInstance().getFloorMaps() != null
                && EventsManager.getInstance().getFloorMaps().size() == 2);
        // The details screen is opened again so that it is built with the floor maps already
        // loaded, since the first instance was created before they arrived.
        details = ExhibitorsTest.exhibitor(exhibitors, exhibitor);
        details.findViewById(R.id.exhibitor_viewmap_wrapper).performClick();
        // next gives the intent the click started and open launches it; the cast fails if the
        // button starts anything other than the static web-view screen.
        return (StaticWebViewActivity) AppTestSupport.open(next(details));
    }

    static String shown(StaticWebViewActivity map) {
        WebView view = map.findViewById(R.id.webview);
        // The WebView shadow records the last loadData call, so this returns the HTML string
        // itself rather than a URL.
        return shadowOf(view).getLastLoadData().data;
    }

    @Test
    public void seeABoothOnTheFloorMap() throws Exception {
        StaticWebViewActivity map = boothMap(ExhibitorsTest.exhibitors(openConference("jdoe", "secret1")), "Acme Imaging");
        assertEquals("Map", ((TextView) map.findViewById(R.id.actiontitle)).getText().toString());
        // The map screen hides its browser button, so the map can only be seen in place.
        assertEquals(View.GONE, map.findViewById(R.id.browserbutton).getVisibility());
        byte[] image;
        // Fetches the PNG from the same localhost address so that the expected data URI is built
        // from the exact bytes served there.
        try (InputStream in = new URL("http://localhost:18765/tmar/floormap/exhibit_hall.png").openStream()) {
            image = in.readAllBytes();
        }
        // The MIME encoder wraps lines with CR LF every 76 characters, so both are stripped here,
        // and newlines are stripped from the loaded HTML too; the comparison then ignores line
        // wrapping on either side.
        assertEquals("<img src=\"data:image/png;base64," + Base64.getMimeEncoder().encodeToString(image).replace("\r", "")
                .replace("\n", "") + "\" alt=\"Red dot\" />", shown(map).replace("\n", ""));
    }

    @Test
    public void aFloorMapBundledWithTheAppShowsItsOwnImages() throws Exception {
        ExhibitorScreen exhibitors = ExhibitorsTest.exhibitors(openConference("jdoe", "secret1"));
        // The events module's settings are replaced with a plist whose imageMap entry names a
        // mappingFile, so the map comes from the bundled floormap.json.
        Module events = Modules.getModule("EventsModule");
        // Kept so that the finally block can put the served settings back for later tests.
        Dictionary served = events.getModule();
        events.setModule(new PlistParser().parse(new ByteArrayInputStream(("<plist version=\"1.0\"><dict>"
                + "<key>imageMap</key><dict><key>mappingFile</key><string>floormap.json</string></dict>"
                + "</dict></plist>").getBytes(StandardCharsets.UTF_8))));
        try {
            ExhibitorsTest.exhibitor(exhibitors, "Bright Contrast Ltd").finish(); // reads the bundled map
            assertTrue(EventsManager.getInstance().isMapLoaded());
            ExhibitorDetailsScreen details = ExhibitorsTest.exhibitor(exhibitors, "Bright Contrast Ltd");
            details.findViewById(R.id.exhibitor_viewmap_wrapper).performClick();
            Intent intent = next(details);
            // The bundled mapping gives a drawable name rather than a URL, and an x coordinate of
            // 45 for this exhibitor.
            assertEquals("exhibit_hall", intent.getStringExtra("image"));
            assertEquals("45", intent.getStringExtra("coord_x"));
            StaticWebViewActivity map = (StaticWebViewActivity) AppTestSupport.open(intent);
            byte[] image;
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.exhibit_hall)) {
                image = in.readAllBytes();
            }
            // Only containment is checked, using the plain encoder, which adds no line breaks, so
            // the whole base64 string must appear unbroken once the HTML's newlines are removed.
            assertTrue(shown(map).replace("\n", "").contains(Base64.getEncoder().encodeToString(image)));
        } finally {
            // Restores the module even when an assertion fails, so that later tests see the served
            // settings.
            events.setModule(served);
        }
    }

    @Test
    public void aPlaceWithoutAnImageSaysSoAndOkCloses() throws Exception {
        // Starting the screen by its action with an image name that matches nothing drives the
        // not-found path without going through an exhibitor.
        StaticWebViewActivity map = (StaticWebViewActivity) AppTestSupport.open(new Intent(
                "com.zaldenex.app.assoc.intent.action.acr.CustomStaticWebViewRootVC")
                .putExtra("image", "no_such_hall").putExtra("coord_x", "10").putExtra("coord_y", "10"));
        assertEquals("No map image found for this location.", alert());
        AppTestSupport.shownDialog().findViewById(R.id.buttonok).performClick();
        // OK on the alert must finish the map screen itself, not just dismiss the dialog.
        assertTrue(map.isFinishing());
    }
}
