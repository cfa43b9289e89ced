// Stand-in of the app's PHP server: phone verification (codes printed, no SMS gateway) and clients.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubs.server.Store.obj;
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
}
