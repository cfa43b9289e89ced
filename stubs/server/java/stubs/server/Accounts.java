// Stand-in of the app's PHP server: phone verification (codes printed, no SMS gateway), clients, dalalis (users), profile photos, ratings, tokens.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubs.server.Store.i;
import static stubs.server.Store.obj;
import static stubs.server.Store.result;
import static stubs.server.Store.s;

final class Accounts {

    private final Store db;

    Accounts(Store db) {
        this.db = db;
    }

    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("request_code.php", this::sendCode);
        m.put("request_new_code.php", this::sendCode);
        m.put("verifie_code_number.php", this::verify);
        m.put("add_client.php", this::signUp);
        m.put("add_user.php", this::addUser);
        m.put("login.php", this::login);
        m.put("change_password.php", this::changePassword);
        m.put("update_username.php", this::updateUsername);
        m.put("add_image_profile.php", this::addPhoto);
        m.put("delete_user_profile_image.php", this::deletePhoto);
        m.put("get_profile_image.php", f -> obj("connection", 1, "result",
                Store.array(List.of(obj("image_id", photoOf(db.users.get(f.num("user_id"))))))));
        m.put("get_users_by_street.php", this::usersByStreet);
        m.put("add_dalali_rating.php", this::rate);
        m.put("get_user_rate.php", this::rating);
        m.put("get_all_dalalis_tokens.php", f -> result(db.users.all().stream().map(u -> s(u, "token"))
                .filter(t -> !t.isEmpty() && !t.equals("0") && !t.equalsIgnoreCase("null")).distinct()
                .map(t -> obj("token", t)).collect(Collectors.toList())));
    }

    /** phone_number: "sends" a new 4-digit code to it. */
    private JsonElement sendCode(Form f) {
        String phone = f.str("phone_number");
        if (Store.phoneKey(phone).length() < 9) return obj("connection", 1, "code_sent", "0");
        db.newCode(phone);
        return obj("connection", 1, "code_sent", "1", "phone_number", phone);
    }

    /** phone_number, code: the right code gives the phone's client id (a new client the first time). */
    private JsonElement verify(Form f) {
        String phone = f.str("phone_number");
        String sent = db.codes.get(Store.phoneKey(phone));
        if (sent == null || !sent.equals(f.str("code"))) return obj("connection", 1, "verified", "0", "client_id", "0");
        JsonObject client = db.clientByPhone(phone);
        if (client == null) {
            client = db.clients.insert(obj("phone_number", phone, "token", f.str("token"), "time_added", Store.now()));
        }
        JsonObject user = db.userByPhone(phone);
        return obj("connection", 1, "verified", "1", "client_id", s(client, "client_id"), "phone_number", s(client, "phone_number"),
                "user_id", user == null ? "0" : s(user, "user_id"));
    }

    /** A dalali account; null when the phone or the username is taken. */
    private JsonObject newUser(Form f, String username) {
        if (db.userByPhone(f.str("phone_number")) != null || db.userByName(username) != null) return null;
        JsonObject user = obj("username", username, "phone_number", f.str("phone_number"), "password", f.str("password"),
                "street_id", Integer.toString(f.num("street_id")), "token", f.str("token"), "fname", f.str("fname"),
                "mname", f.str("mname"), "lname", f.str("lname"), "email", f.str("email"),
                "latitude", f.str("latitude", "0.0"), "longitude", f.str("longitude", "0.0"), "address", f.str("address"),
                "image_id", "0", "time_added", Store.now());
        return db.users.insert(user);
    }

    /** username, phone_number, password, street_id, token: sign-up of a dalali. */
    private JsonElement signUp(Form f) {
        if (f.str("username").isEmpty() || f.str("password").isEmpty() || Store.phoneKey(f.str("phone_number")).isEmpty()) {
            return obj("connection", 1, "user_id", "0", "user_exist", "0");
        }
        JsonObject user = newUser(f, f.str("username"));
        return user == null ? obj("connection", 1, "user_id", "0", "user_exist", "1")
                : obj("connection", 1, "user_id", s(user, "user_id"), "user_exist", "0");
    }

    /** A client registering as a dalali (username = phone_number, fname, lname ...). */
    private JsonElement addUser(Form f) {
        JsonObject user = Store.phoneKey(f.str("phone_number")).isEmpty() ? null : newUser(f, f.str("username", f.str("phone_number")));
        return user == null ? obj("user_exist", "1") : obj("user_exist", "0", "post_info", obj("user_id", s(user, "user_id")));
    }

    private String photoOf(JsonObject user) {
        return user == null ? "0" : s(user, "image_id");
    }

    /** username (or phone) and the password, which the app sends as phone_number. */
    private JsonElement login(Form f) {
        String name = f.str("username");
        JsonObject user = db.userByName(name);
        if (user == null) user = db.userByPhone(name);
        if (user == null || !s(user, "password").equals(f.str("phone_number"))) return obj("connection", 1, "user_id", "0");
        JsonObject reply = obj("connection", 1, "user_id", s(user, "user_id"), "phone_number", s(user, "phone_number"),
                "username", s(user, "username"), "image_id", photoOf(user));
        db.place(reply, i(user, "street_id"));
        return db.counted(reply, i(user, "user_id"));
    }

    /** password, phone_number: the new password of the account with that phone. */
    private JsonElement changePassword(Form f) {
        JsonObject user = db.userByPhone(f.str("phone_number"));
        if (user == null || f.str("password").isEmpty()) return obj("connection", 1, "password_changed", "0");
        user.addProperty("password", f.str("password"));
        return obj("connection", 1, "password_changed", "1", "user_id", s(user, "user_id"), "username", s(user, "username"));
    }

    private JsonElement updateUsername(Form f) {
        JsonObject user = db.users.get(f.num("user_id"));
        JsonObject holder = db.userByName(f.str("username"));
        boolean ok = user != null && !f.str("username").isEmpty() && (holder == null || holder == user);
        if (ok) user.addProperty("username", f.str("username"));
        return obj("connection", 1, "username_update", ok);
    }

    /** encoded_image, user_id: the user's new profile photo. */
    private JsonElement addPhoto(Form f) {
        JsonObject user = db.users.get(f.num("user_id"));
        List<byte[]> images = Store.images(f.str("encoded_image"));
        if (user == null || images.isEmpty()) return obj("connection", 1, "image_id", "0");
        JsonObject photo = db.profileImages.insert(obj("user_id", s(user, "user_id"), "time_added", Store.now()));
        db.putImage("images_profile", i(user, "user_id"), s(photo, "image_id"), images.get(0));
        user.addProperty("image_id", s(photo, "image_id"));
        return obj("connection", 1, "image_id", s(photo, "image_id"));
    }

    /** user_id, image_id: removes that photo; when it was the user's photo, the user has none. */
    private JsonElement deletePhoto(Form f) {
        JsonObject user = db.users.get(f.num("user_id"));
        JsonObject photo = db.profileImages.get(f.num("image_id"));
        if (user == null || photo == null || i(photo, "user_id") != i(user, "user_id")) return obj("connection", 1, "deleted", false);
        db.profileImages.remove(f.num("image_id"));
        db.removeImage("images_profile", i(user, "user_id"), s(photo, "image_id"));
        if (s(user, "image_id").equals(s(photo, "image_id"))) user.addProperty("image_id", "0");
        return obj("connection", 1, "deleted", true);
    }

    /** street_id: the dalalis registered in the street, with their count of houses on show. */
    private JsonElement usersByStreet(Form f) {
        return result(db.users.where(u -> i(u, "street_id") == f.num("street_id")).stream().map(u -> {
            JsonObject row = obj("user_id", s(u, "user_id"), "username", s(u, "username"), "fname", s(u, "fname"),
                    "mname", s(u, "mname"), "lname", s(u, "lname"), "email", s(u, "email"), "phone_number", s(u, "phone_number"),
                    "latitude", s(u, "latitude"), "longitude", s(u, "longitude"), "image_id", photoOf(u),
                    "no_of_houses", Long.toString(db.houses.all().stream().filter(h -> i(h, "user_id") == i(u, "user_id") && Store.publicHouse(h)).count()));
            db.place(row, i(u, "street_id"));
            return row;
        }).collect(Collectors.toList()));
    }

    /** user_id (the dalali rated), client_id, rate 1..5, comment. */
    private JsonElement rate(Form f) {
        int stars = f.num("rate");
        boolean ok = db.users.get(f.num("user_id")) != null && stars >= 1 && stars <= 5;
        if (ok) {
            db.ratings.insert(obj("user_id", Integer.toString(f.num("user_id")), "client_id", Integer.toString(f.num("client_id")),
                    "rate", Integer.toString(stars), "comment", f.str("comment"), "time_added", Store.now()));
        }
        return obj("connection", 1, "rate_added", ok);
    }

    /** user_id: the average of the dalali's ratings and the counts of posts and replies to orders. */
    private JsonElement rating(Form f) {
        int id = f.num("user_id");
        double average = db.ratings.where(r -> i(r, "user_id") == id).stream().mapToInt(r -> i(r, "rate")).average().orElse(0);
        List<JsonObject> houses = db.houses.where(h -> i(h, "user_id") == id && Store.livePost(h));
        List<JsonObject> plots = db.plots.where(p -> i(p, "user_id") == id && Store.livePost(p));
        return obj("result", obj("user_rating", String.format(java.util.Locale.US, "%.2f", average),
                "houses_posted", Long.toString(houses.stream().filter(h -> i(h, "house_order_id") == 0).count()),
                "viwanja_posted", Long.toString(plots.stream().filter(p -> i(p, "kiwanja_order_id") == 0).count()),
                "houses_order_responded", Long.toString(houses.stream().filter(h -> i(h, "house_order_id") > 0).count()),
                "viwanja_order_responded", Long.toString(plots.stream().filter(p -> i(p, "kiwanja_order_id") > 0).count())));
    }
}
