// Stand-in of the app's PHP server: houses posted by dalalis, their photos, views, calls and lists.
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

final class Houses {

    static final String[] FEATURES = {"rooms", "sitting_room", "dinning_room", "kitchen", "inside_toilet", "electricity",
            "water", "parking", "gate", "meter_luku", "store"};
    private static final String[] WANTED = {"water", "electricity", "parking", "meter_luku", "dinning_room", "sitting_room",
            "store", "inside_toilet", "gate"};

    private final Store db;

    Houses(Store db) {
        this.db = db;
    }

    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("add_house_detail.php", f -> {
            JsonObject house = newHouse(db, f, 0);
            return obj("connection", 1, "house_id", house == null ? "0" : s(house, "house_id"));
        });
        m.put("add_image.php", this::addImage);
        m.put("delete_house_image.php", this::deleteImage);
        m.put("load_house_image.php", f -> result(db.houseImages.where(p -> i(p, "house_id") == f.num("house_id")).stream()
                .map(p -> obj("image_id", s(p, "image_id"), "description", s(p, "description"), "description_id", s(p, "image_id")))
                .collect(Collectors.toList())));
        m.put("call_add_views.php", this::view);
        m.put("call_add_views_array.php", f -> obj("connection", 1, "result", Store.array(Store.ids(f.str("house_array")).stream()
                .map(db.houses::get).filter(h -> h != null).map(h -> {
                    Store.add(h, "no_of_views", 1);
                    return obj("house_id", s(h, "house_id"), "no_of_views", s(h, "no_of_views"), "image_id", s(h, "image_id"));
                }).collect(Collectors.toList()))));
        m.put("posted_houses_add_calls.php", f -> {
            JsonObject house = db.houses.get(f.num("house_id"));
            if (house != null) Store.add(house, "calls", 1);
            return obj("connection", 1, "update_calls", house != null);
        });
        m.put("update_house_rent.php", f -> {
            JsonObject house = db.houses.get(f.num("house_id"));
            boolean ok = house != null && !Store.money(f.str("rent")).equals("0");
            if (ok) house.addProperty("rent", Store.money(f.str("rent")));
            return obj("connection", 1, "rent_update", ok);
        });
        m.put("delete_post.php", this::remove);
        m.put("sold.php", f -> {
            JsonObject house = db.houses.get(f.num("house_id"));
            if (house != null) house.addProperty("sold", f.flag("sold"));
            return obj("connection", 1, "sold_update", house != null);
        });
        m.put("unpublish_house.php", this::unpublish);
        m.put("select_user_house.php", f -> Store.array(own(f.num("user_id"))));
        m.put("get_houses_by_user_id.php", f -> Store.array(own(f.num("user_id"))));
        m.put("get_recent_houses.php", f -> result(list(h -> true)));
        m.put("get_by_common_rooms.php", f -> result(list(h -> inStreet(f, h) && i(h, "rooms") == f.num("rooms"))));
        m.put("get_by_common_price.php", f -> result(list(h -> inStreet(f, h) && s(h, "rent").equals(Store.money(f.str("rent"))))));
        // The street's houses; the order screen and the filters of the street list send house_type,
        // rooms, rent (a ceiling) and the features wanted ("1"); each endpoint applies its own filters.
        m.put("get_house_by_street.php", f -> street(f, true, false, false));
        m.put("get_house_type_by_street.php", f -> street(f, true, false, false));
        m.put("get_all_house_by_rooms_without_type.php", f -> street(f, false, true, false));
        m.put("get_all_house_by_rent_without_type.php", f -> street(f, false, false, true));
        m.put("get_all_house_by_rent_and_rooms_without_type.php", f -> street(f, false, true, true));
        m.put("filter_by_rooms.php", f -> street(f, true, true, false));
        m.put("filter_by_rent.php", f -> street(f, true, false, true));
        m.put("filter_by_rooms_and_rent.php", f -> street(f, true, true, true));
    }

    /**
     * A house from the form of add_house_detail.php (or of a reply to an order, orderId > 0) with
     * its photos (encoded_image_string: one Base64 JPEG or a JSON array of them); null when the
     * user or the street is unknown.
     */
    static JsonObject newHouse(Store db, Form f, int orderId) {
        if (db.users.get(f.num("user_id")) == null || db.streets.get(f.num("street_id")) == null) return null;
        JsonObject house = obj("user_id", Integer.toString(f.num("user_id")), "street_id", Integer.toString(f.num("street_id")));
        for (String key : FEATURES) house.addProperty(key, Integer.toString(f.num(key)));
        house.addProperty("rent", Store.money(f.str("rent")));
        house.addProperty("house_type", f.flag(f.has("house_type") ? "house_type" : "selected_house_type"));
        house.addProperty("description", f.str("description"));
        for (String key : new String[]{"hati", "documents", "surveyed"}) house.addProperty(key, f.flag(key));
        house.addProperty("plot_number", f.str("plot_number"));
        house.addProperty("block_number", f.str("block_number"));
        house.addProperty("square_meter", Integer.toString(f.num("square_meter")));
        house.addProperty("latitude", f.str("latitude", "0.0"));
        house.addProperty("longitude", f.str("longitude", "0.0"));
        house.addProperty("status", Integer.toString(f.num("status")));
        house.addProperty("sold", "0");
        house.addProperty("house_order_id", Integer.toString(orderId));
        house.addProperty("image_id", "0");
        house.addProperty("no_of_views", "0");
        house.addProperty("calls", "0");
        house.addProperty("time_added", Store.now());
        db.houses.insert(house);
        for (byte[] image : Store.images(f.str("encoded_image_string"))) {
            db.addPhoto(db.houses, db.houseImages, "gallery", house, image, f.str("image_desription", f.str("image_description")));
        }
        return house;
    }

    /** encoded_image, image_description, house_id. */
    private JsonElement addImage(Form f) {
        JsonObject house = db.houses.get(f.num("house_id"));
        List<byte[]> images = Store.images(f.str("encoded_image"));
        if (house == null || images.isEmpty()) return obj("connection", 1, "image_id", "0");
        return obj("connection", 1, "image_id", s(db.addPhoto(db.houses, db.houseImages, "gallery", house, images.get(0), f.str("image_description")), "image_id"));
    }

    /** image_id, house_id; the house's cover becomes its first remaining photo. */
    private JsonElement deleteImage(Form f) {
        boolean deleted = db.deletePhoto(db.houses, db.houseImages, "gallery", db.houses.get(f.num("house_id")), f.num("image_id"));
        return obj("connection", 1, "delete", deleted ? "1" : "0");
    }

    /** house_id: one more view of the house. */
    private JsonElement view(Form f) {
        JsonObject house = db.houses.get(f.num("house_id"));
        if (house == null) return obj("connection", 1, "image_id", "0");
        Store.add(house, "no_of_views", 1);
        return obj("connection", 1, "image_id", s(house, "image_id"));
    }

    /** house_id, status ("2" rented, "1" removed), user_id: the owner takes the house off show. */
    private JsonElement remove(Form f) {
        JsonObject house = db.houses.get(f.num("house_id"));
        int status = f.num("status");
        boolean ok = house != null && i(house, "user_id") == f.num("user_id") && (status == 1 || status == 2);
        if (ok) house.addProperty("status", Integer.toString(status));
        return db.counted(obj("connection", 1, "post_deleted", ok ? "1" : "0"), f.num("user_id"));
    }

    /** user_id, house_id [, house_order_id]: the owner withdraws the house (or the offer made to that order). */
    private JsonElement unpublish(Form f) {
        JsonObject house = db.houses.get(f.num("house_id"));
        boolean ok = house != null && i(house, "user_id") == f.num("user_id") && !house.has("unpublished")
                && (f.num("house_order_id") == 0 || i(house, "house_order_id") == f.num("house_order_id"));
        if (ok) house.addProperty("unpublished", "1");
        return obj("connection", 1, "message", ok ? "1" : "0");
    }

    /** The user's own houses still on their lists, newest first (a bare array). */
    private List<JsonObject> own(int userId) {
        return Store.newest(db.houses.where(h -> i(h, "user_id") == userId && Store.livePost(h)), "house_id")
                .stream().map(db::houseRow).collect(Collectors.toList());
    }

    /** Houses on show that pass the test, newest first. */
    private List<JsonObject> list(Predicate<JsonObject> test) {
        return Store.newest(db.houses.where(h -> Store.publicHouse(h) && test.test(h)), "house_id")
                .stream().map(db::houseRow).collect(Collectors.toList());
    }

    private static boolean inStreet(Form f, JsonObject house) {
        return f.num("street_id") <= 0 || i(house, "street_id") == f.num("street_id");
    }

    private JsonElement street(Form f, boolean byType, boolean byRooms, boolean byRent) {
        int type = f.has("house_type") ? f.num("house_type") : -1;
        long rent = Long.parseLong(Store.money(f.str("rent")));
        return result(list(h -> {
            if (i(h, "street_id") != f.num("street_id")) return false;
            if (byType && type >= 0 && i(h, "house_type") != type) return false;
            if (byRooms && i(h, "rooms") != f.num("rooms")) return false;
            if (byRent && Long.parseLong(s(h, "rent")) > rent) return false;
            for (String key : WANTED) if (f.num(key) == 1 && i(h, key) != 1) return false;
            return true;
        }));
    }
}
