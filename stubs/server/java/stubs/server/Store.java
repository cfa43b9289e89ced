// Stand-in of the app's PHP server: its database, in memory (tables of rows keyed by id, image files by path).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    /** One table: rows are JsonObjects whose values are strings, keyed by the row's id field. */
    static final class Table {
        final String idKey;
        private int next = 1;
        private final Map<Integer, JsonObject> rows = new LinkedHashMap<>();

        Table(String idKey) {
            this.idKey = idKey;
        }

        JsonObject insert(JsonObject row) {
            int id = next++;
            row.addProperty(idKey, Integer.toString(id));
            rows.put(id, row);
            return row;
        }

        JsonObject get(int id) {
            return rows.get(id);
        }

        JsonObject remove(int id) {
            return rows.remove(id);
        }

        Collection<JsonObject> all() {
            return rows.values();
        }

        List<JsonObject> where(Predicate<JsonObject> test) {
            return rows.values().stream().filter(test).collect(Collectors.toList());
        }
    }

    final List<String> regions = new ArrayList<>();
    final Table districts = new Table("district_id");
    final Table streets = new Table("street_id");
    final Table users = new Table("user_id");          // dalalis
    final Table clients = new Table("client_id");
    final Table houses = new Table("house_id");
    final Table houseImages = new Table("image_id");
    final Table plots = new Table("kiwanja_id");
    final Table plotImages = new Table("k_image_id");
    final Table profileImages = new Table("image_id");
    final Table houseOrders = new Table("house_order_id");
    final Table plotOrders = new Table("kiwanja_order_id");
    final Table ratings = new Table("rating_id");
    /** The last verification code sent to each phone (key: phoneKey). */
    final Map<String, String> codes = new HashMap<>();
    /** Stored images by their path under the API base, e.g. "gallery/3/7.JPG". */
    final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("streets.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            for (JsonElement r : seed.getAsJsonArray("regions")) regions.add(r.getAsString());
            for (JsonElement d : seed.getAsJsonArray("districts")) {
                JsonObject district = d.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("district_name", district.get("district").getAsString());
                row.addProperty("region_id", Integer.toString(regions.indexOf(district.get("region").getAsString()) + 1));
                districts.insert(row);
                for (JsonElement name : district.getAsJsonArray("streets")) {
                    addStreet(toInt(s(row, "district_id")), name.getAsString(), "0", "0");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("streets.json of the server stand-in cannot be read", e);
        }
    }

    JsonObject addStreet(int districtId, String name, String userId, String clientId) {
        JsonObject row = new JsonObject();
        row.addProperty("street_name", name);
        row.addProperty("sub_street_name", "");
        row.addProperty("district_id", Integer.toString(districtId));
        row.addProperty("added_by_user", userId);
        row.addProperty("added_by_client", clientId);
        return streets.insert(row);
    }

    // ---------------------------------------------------------------- values

    static String s(JsonObject row, String key) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    static int toInt(String text) {
        try {
            return (int) Double.parseDouble(text.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A price as digits ("1,500,000" gives "1500000"); "0" when it is not one. */
    static String money(String text) {
        try {
            return Long.toString((long) Double.parseDouble(text.replace(",", "").trim()));
        } catch (Exception e) {
            return "0";
        }
    }

    static int i(JsonObject row, String key) {
        return toInt(s(row, key));
    }

    static String now() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /** Phones compare by their last nine digits, so "0712 345 678" and "+255712345678" are one number. */
    static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    static void add(JsonObject row, String key, int delta) {
        row.addProperty(key, Integer.toString(i(row, key) + delta));
    }

    /** Newest first by time_added (Unix seconds), then by id. */
    static List<JsonObject> newest(List<JsonObject> rows, String idKey) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong("0" + s(r, "time_added")))
                .thenComparingInt(r -> i(r, idKey)).reversed());
        return rows;
    }

    static JsonObject result(List<JsonObject> rows) {
        JsonObject o = new JsonObject();
        o.add("result", array(rows));
        return o;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2) {
            Object v = keyValues[k + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) keyValues[k], (Boolean) v);
            else o.addProperty((String) keyValues[k], String.valueOf(v));
        }
        return o;
    }

    /** The ids of a Java list text such as "[12, 7]" (also valid JSON). */
    static List<Integer> ids(String listText) {
        List<Integer> ids = new ArrayList<>();
        for (String part : listText.replace("[", "").replace("]", "").split(",")) {
            int id = toInt(part);
            if (id > 0) ids.add(id);
        }
        return ids;
    }

    // ---------------------------------------------------------------- codes, tokens, people

    String newCode(String phone) {
        String code = Integer.toString(1000 + random.nextInt(9000));
        codes.put(phoneKey(phone), code);
        System.out.println("[server stand-in] SMS to " + phone + ": verification code " + code);
        return code;
    }

    JsonObject userByPhone(String phone) {
        String key = phoneKey(phone);
        return key.isEmpty() ? null : users.all().stream().filter(u -> phoneKey(s(u, "phone_number")).equals(key)).findFirst().orElse(null);
    }

    JsonObject userByName(String username) {
        return users.all().stream().filter(u -> s(u, "username").equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    JsonObject clientByPhone(String phone) {
        String key = phoneKey(phone);
        return key.isEmpty() ? null : clients.all().stream().filter(c -> phoneKey(s(c, "phone_number")).equals(key)).findFirst().orElse(null);
    }

    /** A request that carries an FCM token refreshes the token of the user or client it names. */
    void keepToken(Form f) {
        String token = f.str("token");
        if (token.isEmpty() || token.equals("0") || token.equalsIgnoreCase("null")) return;
        JsonObject user = users.get(f.num("user_id"));
        if (user != null) user.addProperty("token", token);
        JsonObject client = clients.get(f.num("client_id"));
        if (client != null) client.addProperty("token", token);
    }

    // ---------------------------------------------------------------- places and counts

    /** district_id, district_name, region_id, region_name of a district. */
    JsonObject districtRow(JsonObject district) {
        int regionId = i(district, "region_id");
        String region = regionId >= 1 && regionId <= regions.size() ? regions.get(regionId - 1) : "";
        return obj("district_id", s(district, "district_id"), "district_name", s(district, "district_name"),
                "region_id", Integer.toString(regionId), "region_name", region);
    }

    /** street_id, street_name, sub_street_name and the district and region of a street. */
    JsonObject placeRow(JsonObject street) {
        JsonObject row = obj("street_id", s(street, "street_id"), "street_name", s(street, "street_name"),
                "sub_street_name", s(street, "sub_street_name"));
        districtRow(districts.get(i(street, "district_id"))).entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        return row;
    }

    /** The street row of the lists; houseType "0"/"1" counts only houses to rent/buy, null all houses. */
    JsonObject streetRow(JsonObject street, String houseType) {
        int id = i(street, "street_id");
        JsonObject row = placeRow(street);
        row.addProperty("no_of_houses", Long.toString(houses.all().stream()
                .filter(h -> i(h, "street_id") == id && publicHouse(h) && (houseType == null || s(h, "house_type").equals(houseType))).count()));
        row.addProperty("no_of_dalalis", Long.toString(users.all().stream().filter(u -> i(u, "street_id") == id).count()));
        row.addProperty("no_of_plots", Long.toString(plots.all().stream().filter(p -> i(p, "street_id") == id && livePost(p)).count()));
        return row;
    }

    /** The street's and region's names (and ids) added to a row. */
    void place(JsonObject row, int streetId) {
        JsonObject street = streets.get(streetId);
        JsonObject place = street != null ? placeRow(street) : obj("street_name", "", "district_name", "", "region_name", "");
        place.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
    }

    // ---------------------------------------------------------------- posts (houses and plots)

    /** Not removed (status 1), rented (status 2) nor unpublished: the owner still lists it. */
    static boolean livePost(JsonObject post) {
        return i(post, "status") == 0 && !post.has("unpublished");
    }

    /** A house anyone may see: live and not marked sold (sold.php "1" unpublishes it). */
    static boolean publicHouse(JsonObject house) {
        return livePost(house) && i(house, "sold") == 0;
    }

    int houseReplies(int houseOrderId) {
        return (int) houses.all().stream().filter(h -> i(h, "house_order_id") == houseOrderId && livePost(h)).count();
    }

    int plotReplies(int plotOrderId) {
        return (int) plots.all().stream().filter(p -> i(p, "kiwanja_order_id") == plotOrderId && livePost(p)).count();
    }

    /** The user's houses counted by status (0 pending, i.e. on show; 1 removed; 2 rented), added to a reply. */
    JsonObject counted(JsonObject reply, int userId) {
        int[] n = new int[3];
        houses.all().stream().filter(h -> i(h, "user_id") == userId && !h.has("unpublished") && i(h, "status") >= 0 && i(h, "status") <= 2)
                .forEach(h -> n[i(h, "status")]++);
        reply.addProperty("user_houses_pending", Integer.toString(n[0]));
        reply.addProperty("user_houses_deleted", Integer.toString(n[1]));
        reply.addProperty("user_houses_rented", Integer.toString(n[2]));
        return reply;
    }

    /** The poster's name, phone, token and profile photo, added to a row. */
    void poster(JsonObject row, JsonObject user) {
        for (String key : new String[]{"username", "phone_number", "fname", "mname", "lname", "email", "token"}) {
            row.addProperty(key, s(user, key));
        }
        row.addProperty("profile_image_id", user == null ? "0" : s(user, "image_id"));
    }

    JsonObject houseRow(JsonObject house) {
        JsonObject row = house.deepCopy();
        row.remove("unpublished");
        place(row, i(house, "street_id"));
        poster(row, users.get(i(house, "user_id")));
        row.addProperty("profile_id", s(row, "profile_image_id"));
        row.addProperty("no_of_calls", s(house, "calls"));
        row.addProperty("house_address", s(row, "street_name") + ", " + s(row, "region_name"));
        int orderId = i(house, "house_order_id");
        row.addProperty("order_number", orderId > 0 ? s(houseOrders.get(orderId), "order_number") : "0");
        row.addProperty("no_of_response", Integer.toString(orderId > 0 ? houseReplies(orderId) : 0));
        for (String key : new String[]{"place_id", "gid", "distance", "rent_duration", "image_gallary_url"}) {
            row.addProperty(key, "0");
        }
        row.addProperty("suggestion_location", "NULL");
        return row;
    }

    JsonObject plotRow(JsonObject plot) {
        JsonObject row = plot.deepCopy();
        row.remove("unpublished");
        place(row, i(plot, "street_id"));
        poster(row, users.get(i(plot, "user_id")));
        row.addProperty("image_id", s(row, "profile_image_id"));
        int orderId = i(plot, "kiwanja_order_id");
        row.addProperty("order_number", orderId > 0 ? s(plotOrders.get(orderId), "order_number") : "0");
        row.addProperty("no_of_response", Integer.toString(orderId > 0 ? plotReplies(orderId) : 0));
        return row;
    }

    // ---------------------------------------------------------------- images

    /** The Base64 images of a field: one string, or a JSON array of strings (line breaks allowed). */
    static List<byte[]> images(String field) {
        List<String> texts = new ArrayList<>();
        if (field.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(field).getAsJsonArray()) texts.add(e.getAsString());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        } else {
            texts.add(field);
        }
        List<byte[]> images = new ArrayList<>();
        for (String text : texts) {
            if (text.isEmpty() || text.equalsIgnoreCase("null") || text.equalsIgnoreCase("nil")) continue;
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(text);
                if (bytes.length > 0) images.add(bytes);
            } catch (IllegalArgumentException notBase64) {
                // skipped, as a failed upload
            }
        }
        return images;
    }

    /** A post's photo: a row in images under the post's id and its file in dir; the first becomes the cover. */
    JsonObject addPhoto(Table posts, Table images, String dir, JsonObject post, byte[] bytes, String description) {
        String owner = posts.idKey, key = images.idKey;
        JsonObject row = images.insert(obj(owner, s(post, owner), "description", description));
        putImage(dir, i(post, owner), s(row, key), bytes);
        if (i(post, key) == 0) post.addProperty(key, s(row, key));
        return row;
    }

    /** Removes a post's photo (false when it is not the post's); the cover becomes its first remaining photo. */
    boolean deletePhoto(Table posts, Table images, String dir, JsonObject post, int imageId) {
        String owner = posts.idKey, key = images.idKey;
        JsonObject image = images.get(imageId);
        if (post == null || image == null || i(image, owner) != i(post, owner)) return false;
        images.remove(imageId);
        removeImage(dir, i(post, owner), s(image, key));
        if (i(post, key) == imageId) {
            post.addProperty(key, images.where(p -> i(p, owner) == i(post, owner)).stream()
                    .map(p -> s(p, key)).findFirst().orElse("0"));
        }
        return true;
    }

    /** Stores dir/owner/image.JPG and dir/thumbnail/owner/image.JPG (the thumbnail is the same picture). */
    void putImage(String dir, int ownerId, String imageId, byte[] bytes) {
        files.put(dir + "/" + ownerId + "/" + imageId + ".JPG", bytes);
        files.put(dir + "/thumbnail/" + ownerId + "/" + imageId + ".JPG", bytes);
    }

    void removeImage(String dir, int ownerId, String imageId) {
        files.remove(dir + "/" + ownerId + "/" + imageId + ".JPG");
        files.remove(dir + "/thumbnail/" + ownerId + "/" + imageId + ".JPG");
    }
}
