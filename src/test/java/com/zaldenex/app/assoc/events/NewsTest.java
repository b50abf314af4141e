/*
 * Robolectric tests of the News screen, the article web view and the Web module, all fed by a
 * local test server. openNews launches Home, signs in if asked, opens News and waits for an exact
 * number of feed groups. tap drives onChildClick as a list tap would and returns the started
 * intent, which AppTestSupport.open turns into the page activity. The failure test swaps the News
 * module's configuration for a feed on a closed port and restores it in finally. The Web module
 * test reads what was posted through the PostingWebView shadow.
 */
package com.zaldenex.app.assoc.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.NewsScreen;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.parser.PlistParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Browse news and open an article, refresh news, the Web module's page, a page in the browser. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Prefix of the app's intent actions; EventsTest reuses it through this field.
     */
    static final String ACTION = "com.zaldenex.app.assoc.intent.action.acr.";
    private static final String NEWS = "http://localhost:18765/tmar/news/";

    @Before
    public void signedOut() {
        // Clears the shared LoginManager sign-in so each test starts as a visitor.
        LoginManager.getInstance().setValidCredentials(false);
    }

    private static NewsScreen openNews(boolean signedIn, int feeds) throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        if (signedIn) {
            AppTestSupport.signIn("jdoe", "secret1");
        }
        NewsScreen news = (NewsScreen) AppTestSupport.openFromHome(home, "News");
        // Waiting for an exact count, not just a non-empty list, lets each caller state how many
        // feeds its sign-in state should show.
        AppTestSupport.waitFor("news feeds", () -> adapter(news).getGroupCount() == feeds);
        return news;
    }

    private static ExpandableListAdapter adapter(NewsScreen news) {
        return news.getExpandableListView().getExpandableListAdapter();
    }

    private static List<String> feeds(NewsScreen news) {
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter(news).getGroupCount(); g++) {
            // Each entry is the feed title followed by its item count, e.g. "Association News 3"
            // for a feed with three articles.
            titles.add(((DataGroup) adapter(news).getGroup(g)).getString("title") + " " + adapter(news).getChildrenCount(g));
        }
        return titles;
    }

    /** Taps an item of the list as the user does, and returns what the screen started. */
    private static Intent tap(NewsScreen news, int group, int child) {
        ExpandableListView list = news.getExpandableListView();
        View row = adapter(news).getChildView(group, child, false, null, list);
        // Calls the click handler directly, with 0 as the row id, as the list would on a tap.
        news.onChildClick(list, row, group, child, 0);
        return shadowOf(news).getNextStartedActivity();
    }

    @Test
    public void browseBothFeedsAndOpenAnArticle() throws Exception {
        NewsScreen news = openNews(true, 2);

        // Signed in, the members-only feed appears after the public one.
        assertEquals(List.of("Association News 3", "Members Only 2"), feeds(news));
        ExpandableListView list = news.getExpandableListView();
        // Renders the first row of the second feed through the adapter to read its visible title.
        View row = adapter(news).getChildView(1, 0, false, null, list);
        assertEquals("Member survey results", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        Intent article = tap(news, 1, 0);
        assertEquals(ACTION + "CustomWebViewRootVC", article.getAction());
        assertEquals(NEWS + "members/m1.html", article.getStringExtra("url"));
        // The article intent also carries the signed-in user's name.
        assertEquals("jdoe", article.getStringExtra("userID"));
        Activity page = AppTestSupport.open(article);
        assertEquals(NEWS + "members/m1.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Detail", ((TextView) page.findViewById(R.id.actiontitle)).getText().toString());
    }

    @Test
    public void theMembersOnlyFeedIsSkippedWhenSignedOut() throws Exception {
        NewsScreen news = openNews(false, 1);

        assertEquals(List.of("Association News 3"), feeds(news));
    }

    @Test
    public void refreshLoadsTheFeedsAgain() throws Exception {
        NewsScreen news = openNews(false, 1);

        RoboMenu menu = new RoboMenu(news);
        // The menu must be filled through onCreateOptionsMenu first, or findItem could not find
        // the refresh entry.
        news.onCreateOptionsMenu(menu);
        news.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // Checked straight after refresh, before the reload finishes: the list is emptied and the
        // empty view shows the loading text.
        assertEquals(0, adapter(news).getGroupCount());
        assertEquals(news.getString(R.string.loading),
                ((TextView) news.getExpandableListView().getEmptyView()).getText().toString());
        AppTestSupport.waitFor("news again", () -> adapter(news).getGroupCount() == 1);
        assertEquals(List.of("Association News 3"), feeds(news));
    }

    @Test
    public void aFeedThatCannotBeReachedShowsTheNetworkError() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        int closed;
        // Binding port 0 takes a free port; closing the socket at once leaves a port nothing
        // listens on, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Module module = Modules.getModule("NewsModule");
        Dictionary served = module.getModule();
        // One public, visible feed pointing at the closed port.
        module.setModule(new PlistParser().parse(new ByteArrayInputStream(("<plist version=\"1.0\"><dict><key>Items</key>"
                + "<array><dict><key>title</key><string>Gone</string><key>url</key><string>http://localhost:" + closed + "/news.xml</string>"
                + "<key>private</key><string>false</string><key>visible</key><string>true</string></dict></array>"
                + "</dict></plist>").getBytes(StandardCharsets.UTF_8))));
        try {
            AppTestSupport.openFromHome(home, "News");
            // Unlike Events, the News failure is reported as a toast, with the app's network error
            // text.
            AppTestSupport.waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals(home.getString(R.string.networkErrorMsg), ShadowToast.getTextOfLatestToast());
        } finally {
            module.setModule(served);
        }
    }

    private static Activity openArticle() throws Exception {
        NewsScreen news = openNews(false, 1);
        // Signed out, this taps the first article of the only feed.
        return AppTestSupport.open(tap(news, 0, 0));
    }

    @Test
    public void aLinkedPageOpensInTheBrowser() throws Exception {
        Activity page = openArticle();

        page.findViewById(R.id.browserbutton).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent carries the article's page as its data URI.
        assertEquals(NEWS + "public/n1.html", browser.getDataString());
    }

    @Test
    public void theWebModulePostsTheMembersIdsToItsPage() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        AppTestSupport.signIn("jdoe", "secret1");

        Activity page = AppTestSupport.openFromHome(home, "Web");
        // Shadow.extract returns the active WebView shadow; of() relies on it being
        // PostingWebView.
        PostingWebView web = PostingWebView.of(page.findViewById(R.id.webview));
        assertNotNull(web.posted);
        assertEquals("http://localhost:18765/static/web.html", web.postedTo);
        // The body is form-encoded with three keys, the last being the signed-in user name.
        assertEquals("mcid=1001&scid=0&user=jdoe", new String(web.posted, StandardCharsets.UTF_8));
        // Unlike an article page, the Web module hides the browser button.
        assertEquals(View.GONE, page.findViewById(R.id.browserbutton).getVisibility());
    }
}
