// Stand-in of the app's PHP server: clients' house and plot orders, dalalis' replies (offers) to them, and their calls.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubs.server.Store.i;
import static stubs.server.Store.obj;
import static stubs.server.Store.result;
import static stubs.server.Store.s;

final class Orders {

    private final Store db;

    Orders(Store db) {
        this.db = db;
    }

    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("add_house_order_details.php", this::addHouseOrder);
        m.put("add_kiwanja_order.php", this::addPlotOrder);
        m.put("get_orders.php", f -> result(houseOrders(o -> true)));
        m.put("get_all_viwanja_orders.php", f -> Store.array(plotOrders(o -> true)));
        m.put("get_all_client_house_orders.php", f -> result(houseOrders(o -> i(o, "client_id") == f.num("client_id"))));
        m.put("get_all_client_kiwanja_orders.php", f -> result(plotOrders(o -> i(o, "client_id") == f.num("client_id"))));
        m.put("unpublish_house_order.php", f -> withdraw(db.houseOrders.get(f.num("house_order_id")), f.num("client_id")));
        m.put("unpublish_kiwanja_order.php", f -> withdraw(db.plotOrders.get(f.num("kiwanja_order_id")), f.num("client_id")));
        m.put("add_calls.php", f -> call(db.houseOrders.get(f.num("house_order_id")), "house_order_id"));
        m.put("add_kiwanja_calls.php", f -> call(db.plotOrders.get(f.num("kiwanja_order_id")), "kiwanja_order_id"));
        m.put("add_house_order_response.php", this::replyHouse);
        m.put("add_kiwanja_order_response.php", this::replyPlot);
        // the client reads the replies to one of their orders
        m.put("get_all_client_house_responded_orders.php", f -> result(houseReplies(f.num("house_order_id"), 0,
                i(db.houseOrders.get(f.num("house_order_id")), "client_id") == f.num("client_id"))));
        m.put("get_all_client_kiwanja_responded_orders.php", f -> result(plotReplies(f.num("kiwanja_order_id"), 0,
                i(db.plotOrders.get(f.num("kiwanja_order_id")), "client_id") == f.num("client_id"))));
        // the dalali reads the orders they replied to, and their own replies to one order
        m.put("get_dalali_responded_houses.php", f -> result(houseOrders(o -> db.houses.all().stream().anyMatch(h ->
                i(h, "user_id") == f.num("user_id") && i(h, "house_order_id") == i(o, "house_order_id") && Store.livePost(h)))));
        m.put("get_dalali_responded_plots.php", f -> result(plotOrders(o -> db.plots.all().stream().anyMatch(p ->
                i(p, "user_id") == f.num("user_id") && i(p, "kiwanja_order_id") == i(o, "kiwanja_order_id") && Store.livePost(p)))));
        m.put("get_dalali_responded_house_order.php", f -> result(houseReplies(f.num("house_order_id"), f.num("user_id"), true)));
        m.put("get_dalali_responded_kiwanja_order.php", f -> result(plotReplies(f.num("kiwanja_order_id"), f.num("user_id"), true)));
    }

    /** The fields every order keeps: who asked (client, phone, token), where and when. */
    private JsonObject newOrder(Form f) {
        JsonObject client = db.clients.get(f.num("client_id"));
        return obj("client_id", s(client, "client_id"), "phone_number", f.str("phone_number", s(client, "phone_number")),
                "token", f.str("token", s(client, "token")), "street_id", Integer.toString(f.num("street_id")),
                "price", Store.money(f.str("price")), "status", Integer.toString(f.num("status")),
                "no_of_calls", "0", "no_of_views", "0", "time_added", Store.now());
    }

    private boolean canOrder(Form f) {
        return db.clients.get(f.num("client_id")) != null && db.streets.get(f.num("street_id")) != null;
    }

    /** client_id, phone_number, house_type, street_id, rooms, the features wanted, house_order_price ("Nil" or digits), token. */
    private JsonElement addHouseOrder(Form f) {
        if (!canOrder(f)) return obj("connection", 1, "house_order_id", "0");
        JsonObject order = newOrder(f);
        for (String key : Houses.FEATURES) order.addProperty(key, Integer.toString(f.num(key)));
        order.addProperty("house_type", f.flag("house_type"));
        order.addProperty("house_order_price", f.str("house_order_price", "Nil"));
        order.addProperty("latitude", f.str("latitude", "0.0"));
        order.addProperty("longitude", f.str("longitude", "0.0"));
        db.houseOrders.insert(order);
        order.addProperty("order_number", "HO" + s(order, "house_order_id"));
        return obj("connection", 1, "house_order_id", s(order, "house_order_id"), "order_number", s(order, "order_number"),
                "time_added", s(order, "time_added"));
    }

    /** client_id, phone_number, street_id, kimepimwa, square_meter, hati, kiwanja_order_price, token. */
    private JsonElement addPlotOrder(Form f) {
        if (!canOrder(f)) return obj("connection", 1, "kiwanja_order_id", "0");
        JsonObject order = newOrder(f);
        order.addProperty("kimepimwa", f.flag("kimepimwa"));
        order.addProperty("hati", f.flag("hati"));
        order.addProperty("square_meter", Integer.toString(f.num("square_meter")));
        order.addProperty("kiwanja_order_price", f.str("kiwanja_order_price", "Nil"));
        db.plotOrders.insert(order);
        order.addProperty("order_number", "KO" + s(order, "kiwanja_order_id"));
        return obj("connection", 1, "kiwanja_order_id", s(order, "kiwanja_order_id"), "order_number", s(order, "order_number"),
                "time_added", s(order, "time_added"));
    }

    /** The order as the lists show it: place, the client's name and token, and its number of replies. */
    private JsonObject orderRow(JsonObject order, int replies) {
        JsonObject row = order.deepCopy();
        row.remove("unpublished");
        db.place(row, i(order, "street_id"));
        JsonObject client = db.clients.get(i(order, "client_id"));
        if (!s(client, "token").isEmpty()) row.addProperty("token", s(client, "token"));
        JsonObject asUser = db.userByPhone(s(order, "phone_number"));   // a client who is also a dalali has a name
        for (String key : new String[]{"username", "fname", "lname"}) row.addProperty(key, s(asUser, key));
        row.addProperty("profile_image_id", asUser == null ? "0" : s(asUser, "image_id"));
        row.addProperty("nums", Integer.toString(replies));
        row.addProperty("no_of_response", Integer.toString(replies));
        row.addProperty("calls", s(order, "no_of_calls"));
        for (String key : new String[]{"user_id", "house_id", "image_id", "sold", "gid", "place_id", "kiwanja_id", "k_image_id"}) {
            row.addProperty(key, "0");
        }
        return row;
    }

    /** Open house orders that pass the test, newest first. */
    private List<JsonObject> houseOrders(Predicate<JsonObject> test) {
        return Store.newest(db.houseOrders.where(o -> !o.has("unpublished") && test.test(o)), "house_order_id").stream().map(o -> {
            JsonObject row = orderRow(o, db.houseReplies(i(o, "house_order_id")));
            row.addProperty("rent", Store.money(s(o, "house_order_price")));
            return row;
        }).collect(Collectors.toList());
    }

    private List<JsonObject> plotOrders(Predicate<JsonObject> test) {
        return Store.newest(db.plotOrders.where(o -> !o.has("unpublished") && test.test(o)), "kiwanja_order_id").stream()
                .map(o -> orderRow(o, db.plotReplies(i(o, "kiwanja_order_id")))).collect(Collectors.toList());
    }

    /** The client closes their order; message "1" when it was theirs and open. */
    private JsonElement withdraw(JsonObject order, int clientId) {
        boolean ok = order != null && i(order, "client_id") == clientId && !order.has("unpublished");
        if (ok) order.addProperty("unpublished", "1");
        return obj("connection", 1, "message", ok ? "1" : "0");
    }

    /** A dalali calls the client of an order: one more call on it. */
    private JsonElement call(JsonObject order, String idKey) {
        if (order != null) Store.add(order, "no_of_calls", 1);
        return obj("connection", 1, idKey, order == null ? "0" : s(order, idKey));
    }

    /** A dalali offers a house for an open order: a new house of theirs, linked to the order, with its photos. */
    private JsonElement replyHouse(Form f) {
        JsonObject order = db.houseOrders.get(f.num("house_order_id"));
        JsonObject house = order == null || order.has("unpublished") ? null : Houses.newHouse(db, f, f.num("house_order_id"));
        if (house == null) return obj("connection", 1, "house_id", "0", "image_id", "0", "order_number", "0");
        return obj("connection", 1, "house_id", s(house, "house_id"), "image_id", s(house, "image_id"),
                "order_number", s(order, "order_number"));
    }

    /** A dalali offers a plot for an open plot order. */
    private JsonElement replyPlot(Form f) {
        JsonObject order = db.plotOrders.get(f.num("kiwanja_order_id"));
        JsonObject plot = order == null || order.has("unpublished") ? null : Plots.newPlot(db, f, f.num("kiwanja_order_id"));
        if (plot == null) return obj("connection", 1, "variable_set", 0, "image_id", "0");
        return obj("connection", 1, "variable_set", 1, "image_id", s(plot, "k_image_id"), "post_info",
                obj("kiwanja_id", s(plot, "kiwanja_id"), "order_number", s(order, "order_number"), "time_added", s(plot, "time_added")));
    }

    /** The live houses offered for the order (by one dalali, or userId 0 for all), when allowed. */
    private List<JsonObject> houseReplies(int orderId, int userId, boolean allowed) {
        if (!allowed || orderId <= 0) return List.of();
        return Store.newest(db.houses.where(h -> i(h, "house_order_id") == orderId && Store.livePost(h)
                && (userId == 0 || i(h, "user_id") == userId)), "house_id").stream().map(db::houseRow).collect(Collectors.toList());
    }

    private List<JsonObject> plotReplies(int orderId, int userId, boolean allowed) {
        if (!allowed || orderId <= 0) return List.of();
        return Store.newest(db.plots.where(p -> i(p, "kiwanja_order_id") == orderId && Store.livePost(p)
                && (userId == 0 || i(p, "user_id") == userId)), "kiwanja_id").stream().map(p -> {
            JsonObject row = db.plotRow(p);
            row.addProperty("kiwanja_order_price", s(db.plotOrders.get(orderId), "kiwanja_order_price"));
            return row;
        }).collect(Collectors.toList());
    }
}
