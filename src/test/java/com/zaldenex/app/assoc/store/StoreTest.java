/*
 * Walks the store, filter, product, order, event and cart screens under Robolectric against a
 * ReplacementServer, as a visitor or as a signed-in user. Each test reaches its screen from Home
 * through openFromHome, store or event, which wait until the asynchronous loads they depend on
 * have finished. Later steps move between activities by taps, AppTestSupport.openNext and
 * returnResult. dialog waits for an alert and hands back its Dialog so that a test can press its
 * buttons, and fetch requests a page directly to check what the server returns for a URL alone.
 * Tests that change shared state, the StoreModule config or the server's event registrations,
 * restore it in finally. ACTION, openFromHome and module are package-private because
 * ImportantNumbersTest uses them too.
 */
package com.zaldenex.app.assoc.store;

import static com.zaldenex.app.assoc.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldenex.app.assoc.AppTestSupport;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.activities.EventDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.EventsScreen;
import com.zaldenex.app.assoc.tmar.activities.HomeScreen;
import com.zaldenex.app.assoc.tmar.activities.ProductDetailsScreen;
import com.zaldenex.app.assoc.tmar.activities.RegisterForMeetingScreen;
import com.zaldenex.app.assoc.tmar.activities.StoreFiltersScreen;
import com.zaldenex.app.assoc.tmar.activities.StoreScreen;
import com.zaldenex.app.assoc.tmar.activities.WebViewActivity;
import com.zaldenex.app.assoc.tmar.modules.Module;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.parser.PlistParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

/**
 * Browse products, filter them by class, view one, add it to the cart, buy it now; add an event
 * to the cart, register for a meeting, view the shopping cart.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Prefix of each app intent action checked here; a screen's root name is appended, as in
     * ACTION + "StoreFiltersRootVC".
     */
    static final String ACTION = "com.zaldenex.app.assoc.intent.action.acr.";

    @Before
    public void signedOutWithoutFilter() {
        // Login state, the stored profile and the saved store filter are all reset, so a sign-in
        // or the Apparel filter from one test never carries into the next.
        LoginManager.getInstance().setValidCredentials(false);
        LoginManager.getInstance().setDetailProfile(null);
        StoreManager.resetSelectedStoreFilterPreferences(RuntimeEnvironment.getApplication());
    }

    /** Boots to Home, signs the user in (none: a visitor) and opens the Home icon with this title. */
    static Activity openFromHome(String user, String password, String title) throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        // A null user skips sign-in, so the screen opens as a visitor; password is then ignored.
        if (user != null) {
            AppTestSupport.signIn(user, password);
        }
        return AppTestSupport.openFromHome(home, title);
    }

    /** Waits for the alert on screen to show this message, and returns its dialog. */
    static Dialog dialog(String message) {
        // The quoted message goes into the wait's description, so a timeout names the dialog that
        // never appeared.
        AppTestSupport.waitFor("the dialog \"" + message + "\"", () -> message.equals(AppTestSupport.alert()));
        return AppTestSupport.shownDialog();
    }

    private static StoreScreen store(String user, String password) throws Exception {
        StoreScreen store = (StoreScreen) openFromHome(user, password, "Store");
        // Waits for at least one product name before any test reads the list.
        AppTestSupport.waitFor("products", () -> !names(store).isEmpty());
        if (user != null) {
            // Only a signed-in user gets a cart count; waiting until its text is non-empty keeps
            // cartCount from parsing an empty string, which would throw NumberFormatException.
            AppTestSupport.waitFor("cart count", () -> !text(store, R.id.numberOFCarts).isEmpty());
        }
        return store;
    }

    private static ListAdapter products(StoreScreen store) {
        // The list's adapter is a HeaderViewListAdapter; unwrapping it gives the product adapter
        // alone, so counts leave out the Show More footer.
        return ((HeaderViewListAdapter) store.getListView().getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(StoreScreen store) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products(store).getCount(); i++) {
            // Each product row is a DataItem wrapping a Products.Item.
            names.add(((Products.Item) ((DataItem) products(store).getItem(i)).get()).getName());
        }
        return names;
    }

    private static int cartCount(Activity screen) {
        // Surrounding spaces are trimmed; text that is still blank or not a number makes parseInt
        // throw.
        return Integer.parseInt(text(screen, R.id.numberOFCarts).trim());
    }

    /** Taps the product of that name and opens its details. */
    private static ProductDetailsScreen product(StoreScreen store, String name) {
        ListView list = store.getListView();
        // The index comes from the unwrapped adapter, yet the click goes to the list's own
        // adapter; the two line up while the list has no header rows.
        int position = names(store).indexOf(name);
        assertTrue(name, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return (ProductDetailsScreen) AppTestSupport.openNext(store);
    }

    @Test
    public void browseProductsTenAtATimeShowMoreAndRefresh() throws Exception {
        StoreScreen store = store(null, null);

        assertEquals("Store", text(store, R.id.title));
        assertEquals("Viewing : All", text(store, R.id.label_category));
        // A visitor has no cart, so the cart wrapper is invisible.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.shopping_cart_wrapper).getVisibility());
        assertEquals(10, names(store).size());
        assertEquals("Imaging Handbook", names(store).get(0));
        // A members-only product is not listed for a visitor.
        assertFalse("members only", names(store).contains("Members' Research Digest"));

        ListView list = store.getListView();
        // The footer is the last position of the wrapping adapter, one past the ten products.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Show More", ((TextView) footer).getText().toString());
        footer.performClick();
        // The second page adds two products, making 12, with Gift Card last.
        AppTestSupport.waitFor("the next page", () -> names(store).size() == 12);
        assertEquals("Gift Card", names(store).get(11));

        store.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // Refresh drops the extra page and shows only the first ten again.
        AppTestSupport.waitFor("the first page again", () -> names(store).size() == 10);
    }

    /** A served module of these keys in place of the config's, for one test. */
    static Dictionary module(String keysAndValues) {
        // keysAndValues must be plist key and value elements that fit inside a dict; for example
        // "<key>url</key><string></string>" yields a dictionary with one empty url entry.
        return new PlistParser().parse(new ByteArrayInputStream(("<plist version=\"1.0\"><dict>" + keysAndValues
                + "</dict></plist>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aProductListThatFailsToLoadShowsTheError() throws Exception {
        HomeScreen home = AppTestSupport.launchToHome();
        Module store = Modules.getModule("StoreModule");
        Dictionary served = store.getModule();
        // The product list template points at a path the server answers with Not Found;
        // %{pageOffset} is left in for the app to fill in.
        store.setModule(module("<key>ProductListTmplt</key><string>" + ReplacementServer.BASE
                + "/tmar/store/none?offset=%{pageOffset}</string>"));
        try {
            StoreScreen screen = (StoreScreen) AppTestSupport.openFromHome(home, "Store");
            TextView empty = screen.findViewById(R.id.emptyText);
            AppTestSupport.waitFor("the error", () -> empty.getVisibility() == View.VISIBLE);
            // A failed load shows the server's reason in the empty text and again as a toast, with
            // no products in the adapter.
            assertEquals("Not Found", empty.getText().toString());
            assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
            assertEquals(0, products(screen).getCount());
        } finally {
            store.setModule(served);
        }
    }

    @Test
    public void filterProductsByProductClass() throws Exception {
        StoreScreen store = store("jdoe", "secret1");
        // Tapping the category bar starts the filters screen, checked by its action before it is
        // opened.
        store.findViewById(R.id.bar).performClick();
        Intent pick = shadowOf(store).peekNextStartedActivity();
        assertEquals(ACTION + "StoreFiltersRootVC", pick.getAction());
        StoreFiltersScreen filters = (StoreFiltersScreen) AppTestSupport.openNext(store);

        assertEquals("Product Class", text(filters, R.id.title));
        ListView classes = filters.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            // Each filter row is a DataItem wrapping the product class name.
            names.add((String) ((DataItem) classes.getAdapter().getItem(i)).get());
        }
        assertEquals(List.of("All", "Books", "Apparel", "Education", "Membership", "Gifts"), names);
        int apparel = names.indexOf("Apparel");
        classes.performItemClick(classes.getAdapter().getView(apparel, null, classes), apparel, apparel);
        // Picking a class finishes the filters screen at once; returnResult then passes its result
        // to the store.
        assertTrue(filters.isFinishing());
        AppTestSupport.returnResult(store, filters);

        // Both conditions are awaited, so the list is read only after the Apparel reload has
        // replaced all ten products.
        AppTestSupport.waitFor("apparel", () -> names(store).contains("Fleece Jacket") && names(store).size() == 3);
        assertEquals(List.of("Association T-Shirt", "Fleece Jacket", "Baseball Cap"), names(store));
        assertEquals("Viewing : Apparel", text(store, R.id.label_category));
    }

    @Test
    public void viewAProduct() throws Exception {
        StoreScreen store = store(null, null);
        ProductDetailsScreen details = product(store, "Imaging Handbook");

        // The tapped row's product id reaches the details screen as the "product_id" extra.
        assertEquals("BK-101", details.getIntent().getStringExtra("product_id"));
        assertEquals("Imaging Handbook", text(details, R.id.product_name));
        assertEquals("$80.00", text(details, R.id.price));
        assertEquals("$60.00", text(details, R.id.member_price));
        // The description is loaded into a WebView as data, so the shadow's last
        // loadDataWithBaseURL call holds its HTML.
        String description = shadowOf((WebView) details.findViewById(R.id.product_desc)).getLastLoadDataWithBaseURL().data;
        assertTrue(description, description.contains("reference handbook for imaging practice"));
        // The image starts as the blankproducts placeholder; the wait ends once a drawable not
        // made from that resource is set, i.e. the photo has arrived.
        AppTestSupport.waitFor("the photo", () -> shadowOf(((android.widget.ImageView) details.findViewById(R.id.product_image))
                .getDrawable()).getCreatedFromResId() != R.drawable.blankproducts);
        // A visitor sees neither buying button.
        assertEquals("a visitor may not buy", View.GONE, details.findViewById(R.id.addToShoppingCartButton).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.buyNowButton).getVisibility());
    }

    @Test
    public void addAProductToTheCart() throws Exception {
        StoreScreen store = store("jdoe", "secret1");
        // The count is read before adding so that the increase by exactly one can be checked.
        int before = cartCount(store);
        ProductDetailsScreen details = product(store, "Association T-Shirt");
        assertEquals(View.VISIBLE, details.findViewById(R.id.addToShoppingCartButton).getVisibility());

        details.findViewById(R.id.addToShoppingCartButton).performClick();
        Dialog added = dialog("The item has successfully been added to your shopping cart.");
        assertEquals("Back to Store", ((Button) added.findViewById(R.id.buttonOk)).getText().toString());
        added.findViewById(R.id.buttonOk).performClick();
        // Back to Store closes the details screen; returnResult then makes the store refresh its
        // count.
        assertTrue(details.isFinishing());

        AppTestSupport.returnResult(store, details);
        AppTestSupport.waitFor("the new cart count", () -> cartCount(store) == before + 1);
    }

    @Test
    public void viewMyShoppingCart() throws Exception {
        StoreScreen store = store("jdoe", "secret1");
        ProductDetailsScreen details = product(store, "Baseball Cap");
        details.findViewById(R.id.addToShoppingCartButton).performClick();
        dialog("The item has successfully been added to your shopping cart.");
        // The dialog's button is not pressed here, so the details screen is finished by hand
        // before its result goes back.
        details.finish();
        AppTestSupport.returnResult(store, details);
        AppTestSupport.waitFor("the cart count", () -> cartCount(store) > 0);

        store.findViewById(R.id.shopping_cart_wrapper).performClick();
        Intent cart = shadowOf(store).peekNextStartedActivity();
        assertEquals(ACTION + "CustomWebViewRootVC", cart.getAction());
        // The cart web view receives the signed-in user's id and password as extras.
        assertEquals("jdoe", cart.getStringExtra("userID"));
        assertEquals("secret1", cart.getStringExtra("password"));
        WebViewActivity page = (WebViewActivity) AppTestSupport.openNext(store);
        assertEquals("Shopping Cart", text(page, R.id.actiontitle));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL carries the customer ids in its query string.
        assertEquals(ReplacementServer.BASE + "/tmar/store/cart/view?emcid=E1001&escid=E0", url);

        // Fetched with no credentials, the same URL still answers 200 with the named user's cart,
        // including the cap just added.
        Page shown = fetch(url);
        assertEquals(200, shown.code);
        assertTrue(shown.text, shown.text.contains("Shopping Cart of Jane Doe") && shown.text.contains("Baseball Cap"));

        page.finish();
        AppTestSupport.returnResult(store, page);
        // After returning from the cart page, the store shows its cart count wrapper again.
        AppTestSupport.waitFor("the count again", () -> store.findViewById(R.id.numberOFCarts_wrapper).getVisibility() == View.VISIBLE);
    }

    private static final class Page {
        int code;
        /**
         * Text starts empty rather than null, so a non-200 answer makes contains checks fail
         * instead of throwing.
         */
        String text = "";
    }

    /** The page as the web view gets it: with no credentials. */
    private static Page fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        Page page = new Page();
        page.code = c.getResponseCode();
        // The body is read only on 200; HttpURLConnection's getInputStream throws for error codes
        // of 400 and above.
        if (page.code == 200) {
            try (InputStream in = c.getInputStream()) {
                page.text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return page;
    }

    /** The order screen that Buy now opens on this product, once its quote has arrived. */
    private static RegisterForMeetingScreen buyNow(ProductDetailsScreen details) {
        // Buy now is offered only to users it applies to, so it must be visible before the tap.
        assertEquals(View.VISIBLE, details.findViewById(R.id.buyNowButton).getVisibility());
        details.findViewById(R.id.buyNowButton).performClick();
        Intent order = shadowOf(details).peekNextStartedActivity();
        assertEquals(ACTION + "RegisterForMeetingRootVC", order.getAction());
        RegisterForMeetingScreen screen = (RegisterForMeetingScreen) AppTestSupport.openNext(details);
        // The progress bar hides once the quote has loaded, after which prices can be read.
        AppTestSupport.waitFor("the quote", () -> screen.findViewById(R.id.progressbar_default).getVisibility() != View.VISIBLE);
        return screen;
    }

    /** Buy, Yes, and the OK of the answer, which closes the screen. */
    private static void placeOrder(RegisterForMeetingScreen screen) {
        screen.findViewById(R.id.buyNowButton).performClick();
        // The first dialog asks for confirmation with the buyNowMessage string; its OK is the Yes.
        dialog(screen.getString(R.string.buyNowMessage)).findViewById(R.id.buttonok).performClick();
        // The second dialog reports success; its OK closes the order screen.
        dialog("Success\n Order placed successfully").findViewById(R.id.buttonok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buyAProductNow() throws Exception {
        // staff is used because that user has a card on file, shown below as 4111.
        ProductDetailsScreen details = product(store("staff", "secret2"), "Imaging Handbook");
        RegisterForMeetingScreen order = buyNow(details);

        assertEquals("Imaging Handbook", text(order, R.id.event_title));
        assertEquals("4111", text(order, R.id.register_mastercard_text));
        assertEquals("$80.00", text(order, R.id.register_price_text));
        assertEquals("- $20.00", text(order, R.id.register_discount_shipping_text));
        assertEquals("$4.20", text(order, R.id.register_tax_shipping_text));
        assertEquals("$5.00", text(order, R.id.register_shippingcost_shipping_text));
        // The total is price minus discount plus tax plus shipping: 80.00 - 20.00 + 4.20 + 5.00 =
        // 69.20.
        assertEquals("$69.20", text(order, R.id.register_total_cost_shipping_text));
        Spinner addresses = order.findViewById(R.id.shippingAddressList);
        // This user has a single shipping address.
        assertEquals(1, addresses.getCount());
        assertTrue(order.findViewById(R.id.buyNowButton).isEnabled());

        placeOrder(order);
        // A placed order finishes the screen with result code 100.
        assertEquals(100, shadowOf(order).getResultCode());
    }

    @Test
    public void anOrderOfASoldOutProductFails() throws Exception {
        ProductDetailsScreen details = product(store("staff", "secret2"), "Radiation Safety Manual");
        RegisterForMeetingScreen order = buyNow(details);

        assertEquals("This product is out of stock.", text(order, R.id.product_message));
        // For a sold-out product the Buy button is disabled, the message is shown on screen, and a
        // dialog repeats it; its OK closes the order screen.
        assertFalse(order.findViewById(R.id.buyNowButton).isEnabled());
        dialog("This product is out of stock.").findViewById(R.id.buttonok).performClick();
        assertTrue(order.isFinishing());
    }

    /** Opens Events, taps the event of that title and waits for its registration check. */
    private static EventDetailsScreen event(String user, String password, String title) throws Exception {
        EventsScreen events = (EventsScreen) openFromHome(user, password, "Events");
        ExpandableListView list = events.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Events load asynchronously, so nothing is searched until at least one group exists.
        AppTestSupport.waitFor("events", () -> adapter.getGroupCount() > 0);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child is a DataItem wrapping an Events.Item, matched on its summary.
                if (((Events.Item) ((DataItem) adapter.getChild(g, c)).get()).getSummary().equals(title)) {
                    // onChildClick is called on the screen directly, with an id of 0, instead of
                    // clicking the list.
                    events.onChildClick(list, adapter.getChildView(g, c, false, null, list), g, c, 0);
                    EventDetailsScreen details = (EventDetailsScreen) AppTestSupport.openNext(events);
                    // The conference details row turns enabled once the registration check has
                    // answered, so buttons are read only after that.
                    AppTestSupport.waitFor("registration check",
                            () -> details.findViewById(R.id.view_conference_details_wrapper).isEnabled());
                    return details;
                }
            }
        }
        throw new AssertionError("no event " + title);
    }

    @Test
    public void addAnEventToTheCart() throws Exception {
        EventDetailsScreen details = event("staff", "secret2", "Regional Chapter Meeting");
        assertEquals(View.VISIBLE, details.findViewById(R.id.add_to_cart_wrapper).getVisibility());

        details.findViewById(R.id.add_to_cart_wrapper).performClick();
        // Cancel on the added dialog is the one that opens the cart, as the intent checked next
        // shows.
        dialog("The item has successfully been added to your shopping cart.").findViewById(R.id.buttonCancel).performClick();
        Intent cart = shadowOf(details).peekNextStartedActivity();
        // The first argument is only the failure message.
        assertEquals("View Shopping Cart", ACTION + "CustomWebViewRootVC", cart.getAction());
        assertEquals("secret2", cart.getStringExtra("password"));
        Activity page = AppTestSupport.openNext(details);
        page.finish();
        AppTestSupport.returnResult(details, page);

        // The cart page from the intent's url, fetched with no credentials, lists the event just
        // added.
        Page shown = fetch(cart.getStringExtra("url"));
        assertTrue(shown.text, shown.text.contains("Regional Chapter Meeting"));
        // The count is trimmed and must leave "0" once the details screen has refreshed it.
        AppTestSupport.waitFor("the cart count", () -> !text(details, R.id.numberOFCarts).trim().equals("0"));
    }

    @Test
    public void registerForAMeetingAndSeeItRegistered() throws Exception {
        EventDetailsScreen details = event("staff", "secret2", "Regional Chapter Meeting");
        assertEquals(View.GONE, details.findViewById(R.id.event_alreadyregistered).getVisibility());
        try {
            details.findViewById(R.id.register_for_meeting_wrapper).performClick();
            RegisterForMeetingScreen order = (RegisterForMeetingScreen) AppTestSupport.openNext(details);
            AppTestSupport.waitFor("the quote", () -> order.findViewById(R.id.progressbar_default).getVisibility() != View.VISIBLE);
            assertEquals("Regional Chapter Meeting", text(order, R.id.event_title));
            assertEquals("$25.00", text(order, R.id.register_price_text));
            assertEquals("- $10.00", text(order, R.id.register_discount_shipping_text));
            assertEquals("$0.00", text(order, R.id.register_shippingcost_shipping_text));
            // The meeting total is 25.00 - 10.00 + 0.00 shipping = 15.00.
            assertEquals("$15.00", text(order, R.id.register_total_cost_shipping_text));

            placeOrder(order);
            AppTestSupport.returnResult(details, order);
            // After the order's result returns, the screen marks the event as registered and hides
            // the register row.
            AppTestSupport.waitFor("registered", () -> details.findViewById(R.id.event_alreadyregistered).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, details.findViewById(R.id.register_for_meeting_wrapper).getVisibility());
        } finally {
            // The registration is removed from the server even when an assertion fails, so later
            // runs find the event still open.
            unregister("2001", "EVT-1001");
        }
    }

    @SuppressWarnings("unchecked")
    private static void unregister(String mcid, String event) throws Exception {
        // The server keeps events.json as a mutable map, so editing its "registrations" list
        // changes what later requests see.
        Map<String, Object> events = ReplacementServer.start().json("events/events.json");
        ((List<Map<String, Object>>) events.get("registrations"))
                .removeIf(r -> mcid.equals(r.get("masterCustomerId")) && event.equals(r.get("event")));
    }

    @Test
    public void aMemberWithoutACardIsNotOfferedBuyNow() throws Exception {
        ProductDetailsScreen product = product(store("jdoe", "secret1"), "Imaging Handbook");
        assertEquals(View.VISIBLE, product.findViewById(R.id.addToShoppingCartButton).getVisibility());
        // jdoe is offered the cart but not Buy now on a product, nor registration on an event.
        assertEquals(View.GONE, product.findViewById(R.id.buyNowButton).getVisibility());

        EventDetailsScreen event = event("jdoe", "secret1", "Member Appreciation Day");
        assertEquals(View.VISIBLE, event.findViewById(R.id.add_to_cart_wrapper).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.register_for_meeting_wrapper).getVisibility());
    }
}
