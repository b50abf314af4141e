/*
 * Part of the replacement server (stub): the association's store (StoreModule). Products by class
 * with paging and member prices (ProductListTmplt), one product (ProductDetailURL), each person's
 * shopping cart (AddToCartSpec, ShoppingCartSummaryUrl, and the cart page of viewCartSpec as HTML)
 * and orders (OrderConfirmSpec quotes price, tax, shipping and total; OrderPlaceSpec stores the
 * order, and an event bought this way registers the person for it). Products are in
 * data/store/products.json, events sold as meetings in data/events/events.json, the buyers in
 * data/login/users.json with their addresses in data/directory/people.json; carts and orders are
 * kept in memory.
 */
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.map;
import static stubserver.Json.number;
import static stubserver.Json.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StoreArea {

    /** Sales tax on goods that are shipped, and their flat shipping cost. */
    private static final BigDecimal TAX_RATE = new BigDecimal("0.07");
    private static final BigDecimal SHIPPING = new BigDecimal("5.00");

    private final ReplacementServer server;
    /** Cart lines by "masterCustomerId/subCustomerId". */
    private final Map<String, List<Map<String, Object>>> carts = new LinkedHashMap<>();
    /** The orders placed. */
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final AtomicInteger orderNumbers = new AtomicInteger(1000);

    public StoreArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/store/products", this::products);
        s.on("/tmar/store/product", this::product);
        s.on("/tmar/store/image/", this::image);
        s.on("/tmar/store/cart/summary", this::summary);
        s.on("/tmar/store/cart/add", this::add);
        s.on("/tmar/store/cart/view", this::view);
        s.on("/tmar/store/order/confirm", call -> order(call, false));
        s.on("/tmar/store/order/place", call -> order(call, true));
    }

    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    private List<Map<String, Object>> catalogue() throws Exception {
        return list(map(server.json("store/products.json")).get("products"));
    }

    /** The login record (user, password, entry) of these ids, or null. */
    private Map<String, Object> buyer(String mcid, String scid) throws Exception {
        for (Map<String, Object> user : LoginArea.users(server)) {
            Map<String, Object> entry = LoginArea.entry(user);
            if (str(entry, "masterCustomerId").equals(mcid) && str(entry, "subCustomerId").equals(scid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * What is sold under this id: a catalogue product, or an event as a meeting (name, price and
     * member price from the calendar, never shipped, kind "event"); null if neither.
     */
    private Map<String, Object> item(String productId) throws Exception {
        for (Map<String, Object> p : catalogue()) {
            if (str(p, "productId").equals(productId) || str(p, "id").equals(productId)) {
                return p;
            }
        }
        Map<String, Object> e = EventArea.event(server, productId);
        if (e != null) {
            Map<String, Object> meeting = new LinkedHashMap<>();
            meeting.put("productId", productId);
            meeting.put("name", str(e, "summary"));
            meeting.put("price", str(e, "price"));
            meeting.put("memberprice", str(e, "memberPrice"));
            meeting.put("shipped", "false");
            meeting.put("kind", "event");
            return meeting;
        }
        return null;
    }

    /** A product as the app reads it: its own keys, with the image as a served URL. */
    private static Map<String, Object> shown(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.remove("audience");
        out.remove("image");
        if (!str(p, "image").isEmpty()) {
            out.put("imageURL", ReplacementServer.BASE + "/tmar/store/image/" + str(p, "image"));
        }
        return out;
    }

    /**
     * The products the audience (member/staff) may see, in the class asked for ("All": every
     * class), from the 1-based offset, size at a time; the class list covers every visible product.
     */
    private void products(ReplacementServer.Call call) throws Exception {
        boolean insider = "true".equalsIgnoreCase(call.q("member")) || "true".equalsIgnoreCase(call.q("staff"));
        String wanted = call.q("class").isEmpty() ? "All" : call.q("class");
        List<String> classes = new ArrayList<>();
        classes.add("All");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : catalogue()) {
            if ("member".equals(str(p, "audience")) && !insider) {
                continue;
            }
            if (!classes.contains(str(p, "productClass"))) {
                classes.add(str(p, "productClass"));
            }
            if (wanted.equalsIgnoreCase("All") || wanted.equalsIgnoreCase(str(p, "productClass"))) {
                found.add(shown(p));
            }
        }
        int offset = Math.max(1, number(call.q("offset"), 1));
        int size = Math.max(1, number(call.q("size"), 10));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("totalResults", String.valueOf(found.size()));
        reply.put("productClassList", classes);
        reply.put("products", new ArrayList<>(found.subList(Math.min(offset - 1, found.size()),
                Math.min(offset - 1 + size, found.size()))));
        call.json(reply);
    }

    /** One catalogue product by its productId or id. */
    private void product(ReplacementServer.Call call) throws Exception {
        for (Map<String, Object> p : catalogue()) {
            if (str(p, "productId").equals(call.q("id")) || str(p, "id").equals(call.q("id"))) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("HasException", "false");
                reply.put("product", shown(p));
                call.json(reply);
                return;
            }
        }
        call.reply(404, "text/plain", "No such product");
    }

    /** A product picture. */
    private void image(ReplacementServer.Call call) throws Exception {
        String name = call.path.substring("/tmar/store/image/".length());
        try {
            call.reply(200, "image/png", name.contains("..") ? new byte[0] : server.bytes("store/" + name));
        } catch (NoSuchFileException e) {
            call.reply(404, "text/plain", "No such image");
        }
    }

    private static String key(String mcid, String scid) {
        return mcid + "/" + scid;
    }

    /** How many items the person's cart holds. */
    private void summary(ReplacementServer.Call call) throws Exception {
        int items = 0;
        synchronized (carts) {
            for (Map<String, Object> line : carts.getOrDefault(key(call.q("mcid"), call.q("scid")), new ArrayList<>())) {
                items += number(str(line, "quantity"), 0);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalItems", String.valueOf(items));
        call.json(reply);
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "true");
        reply.put("responseMessage", message);
        reply.put("Message", message);
        return reply;
    }

    /**
     * Why this person may not buy this item, or null: an unknown buyer or product, a meeting the
     * person is registered for already.
     */
    private String refusal(Map<String, Object> user, Map<String, Object> item, String mcid, String scid) throws Exception {
        if (user == null) {
            return "Unknown customer.";
        }
        if (item == null) {
            return "This product is not sold here.";
        }
        if ("event".equals(str(item, "kind")) && EventArea.registered(server, str(item, "productId"), mcid, scid)) {
            return "You are already registered for this meeting.";
        }
        return null;
    }

    /** Adds the product (or event) to the person's cart, or one more of it. */
    private void add(ReplacementServer.Call call) throws Exception {
        Map<String, Object> body = map(Json.parse(call.bodyText()));
        String mcid = str(body, "masterCustomerId");
        String scid = str(body, "subCustomerId");
        Map<String, Object> item = item(str(body, "productId"));
        String refusal = refusal(buyer(mcid, scid), item, mcid, scid);
        if (refusal == null && "0".equals(str(item, "inventory"))) {
            refusal = "This product is out of stock.";
        }
        if (refusal != null) {
            call.json(failure(refusal));
            return;
        }
        int quantity = Math.max(1, number(str(body, "quantity"), 1));
        synchronized (carts) {
            List<Map<String, Object>> cart = carts.computeIfAbsent(key(mcid, scid), k -> new ArrayList<>());
            Map<String, Object> line = null;
            for (Map<String, Object> l : cart) {
                if (str(l, "productId").equals(str(item, "productId"))) {
                    line = l;
                }
            }
            if (line == null) {
                line = new LinkedHashMap<>();
                line.put("productId", str(item, "productId"));
                line.put("name", str(item, "name"));
                line.put("price", str(item, "price"));
                line.put("quantity", "0");
                cart.add(line);
            }
            line.put("quantity", String.valueOf(number(str(line, "quantity"), 0) + quantity));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        call.json(reply);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The cart page of the person with these encrypted ids.
     */
    private void view(ReplacementServer.Call call) throws Exception {
        Map<String, Object> owner = null;
        for (Map<String, Object> user : LoginArea.users(server)) {
            Map<String, Object> entry = LoginArea.entry(user);
            if (str(entry, "encrMasterCustomerId").equals(call.q("emcid")) && str(entry, "encrSubCustomerId").equals(call.q("escid"))) {
                owner = user;
            }
        }
        if (owner == null) {
            call.reply(404, "text/html; charset=utf-8", "<html><body><p>No such shopping cart.</p></body></html>");
            return;
        }
        Map<String, Object> entry = map(owner.get("entry"));
        StringBuilder page = new StringBuilder("<html><head><title>Shopping Cart</title></head><body><h1>Shopping Cart of ")
                .append(html(str(entry, "displayName"))).append("</h1>");
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        synchronized (carts) {
            List<Map<String, Object>> cart = carts.getOrDefault(key(str(entry, "masterCustomerId"), str(entry, "subCustomerId")), new ArrayList<>());
            if (cart.isEmpty()) {
                page.append("<p>Your shopping cart is empty.</p>");
            } else {
                page.append("<table><tr><th>Item</th><th>Quantity</th><th>Price</th><th>Amount</th></tr>");
                for (Map<String, Object> line : cart) {
                    BigDecimal amount = money(str(line, "price")).multiply(new BigDecimal(str(line, "quantity")));
                    total = total.add(amount);
                    page.append("<tr><td>").append(html(str(line, "name"))).append("</td><td>").append(str(line, "quantity"))
                            .append("</td><td>$").append(money(str(line, "price"))).append("</td><td>$").append(amount).append("</td></tr>");
                }
                page.append("</table><p>Total: $").append(total).append("</p>");
            }
        }
        call.reply(200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }

    /**
     * With place false: the quote for one of the product: base price, the member discount, tax and
     * shipping on shipped goods, the total, and the buyer's addresses. With place true: the same
     * checks, then a card number and one of the buyer's addresses are needed; the order is stored,
     * stock goes down, and a meeting bought registers the buyer.
     */
    private void order(ReplacementServer.Call call, boolean place) throws Exception {
        Map<String, Object> body = map(Json.parse(call.bodyText()));
        String mcid = str(body, "masterCustomerId");
        String scid = str(body, "subCustomerId");
        Map<String, Object> user = buyer(mcid, scid);
        Map<String, Object> item = item(str(body, "productId"));
        String refusal = refusal(user, item, mcid, scid);
        if (refusal != null) {
            call.json(failure(refusal));
            return;
        }
        Map<String, Object> profile = DirectoryArea.find(server, mcid, scid);
        List<Map<String, Object>> addresses = profile == null ? new ArrayList<>() : list(profile.get("addresses"));
        boolean soldOut = "0".equals(str(item, "inventory"));

        BigDecimal base = money(str(item, "price"));
        BigDecimal memberPrice = money(str(item, "memberprice"));
        BigDecimal discount = LoginArea.hasRole(LoginArea.entry(user), "MEMBER") && !str(item, "memberprice").isEmpty()
                && memberPrice.compareTo(base) < 0
                ? base.subtract(memberPrice) : BigDecimal.ZERO.setScale(2);
        boolean shipped = "true".equals(str(item, "shipped"));
        BigDecimal tax = shipped ? base.subtract(discount).multiply(TAX_RATE).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO.setScale(2);
        BigDecimal shipping = shipped ? SHIPPING : BigDecimal.ZERO.setScale(2);
        BigDecimal total = base.subtract(discount).add(tax).add(shipping);

        if (!place) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("HasException", "false");
            reply.put("productName", str(item, "name"));
            reply.put("productCannotBeSold", soldOut ? "true" : "false");
            if (soldOut) {
                reply.put("productMessage", "This product is out of stock.");
            }
            String shipTo = addresses.isEmpty() ? "" : str(addresses.get(0), "id");
            for (Map<String, Object> a : addresses) {
                if ("true".equals(str(a, "primary"))) {
                    shipTo = str(a, "id");
                }
            }
            reply.put("shipAddressId", shipTo);
            reply.put("currencySymbol", "$");
            reply.put("baseAmount", base.toPlainString());
            reply.put("totalTaxes", tax.toPlainString());
            reply.put("totalShipping", shipping.toPlainString());
            reply.put("totalDiscounts", discount.toPlainString());
            reply.put("totalAmount", total.toPlainString());
            reply.put("invBackOrdered", "false");
            reply.put("mtgWaitListed", "false");
            reply.put("addresses", addresses);
            call.json(reply);
            return;
        }

        Map<String, Object> shipTo = null;
        for (Map<String, Object> a : addresses) {
            if (str(a, "id").equals(str(body, "cusAddressId"))) {
                shipTo = a;
            }
        }
        String problem = soldOut ? "This product is out of stock."
                : str(map(user.get("entry")), "ccNumber").isEmpty() ? "There is no credit card on file for you."
                : shipTo == null ? "Please choose one of your addresses." : null;
        if (problem != null) {
            call.json(failure(problem));
            return;
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNumber", "ORD-" + orderNumbers.incrementAndGet());
        order.put("masterCustomerId", mcid);
        order.put("subCustomerId", scid);
        order.put("productId", str(item, "productId"));
        order.put("name", str(item, "name"));
        order.put("totalAmount", total.toPlainString());
        order.put("shipAddressId", str(shipTo, "id"));
        synchronized (orders) {
            orders.add(order);
        }
        if (!str(item, "inventory").isEmpty()) {
            synchronized (item) {
                item.put("inventory", String.valueOf(Math.max(0, number(str(item, "inventory"), 0) - 1)));
            }
        }
        if ("event".equals(str(item, "kind"))) {
            Map<String, Object> registration = new LinkedHashMap<>();
            registration.put("masterCustomerId", mcid);
            registration.put("subCustomerId", scid);
            registration.put("event", str(item, "productId"));
            List<Map<String, Object>> registrations = EventArea.list(server, "registrations");
            synchronized (registrations) {
                registrations.add(registration);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("orderNumber", str(order, "orderNumber"));
        call.json(reply);
    }
}
