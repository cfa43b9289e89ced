// Stand-in of the app's PHP server: the fields of one request (form body and query), as PHP's $_POST.
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Form {

    private final Map<String, String> fields = new HashMap<>();

    Form(String query, String body) {
        read(query);
        read(body);
    }

    private void read(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    boolean has(String key) {
        return fields.containsKey(key);
    }

    /** The field as sent, trimmed; the default when it is absent or empty. */
    String str(String key, String otherwise) {
        String v = fields.get(key);
        return v == null || v.trim().isEmpty() ? otherwise : v.trim();
    }

    String str(String key) {
        return str(key, "");
    }

    /** The field as a whole number ("12", "12.0", "150,000"); 0 when it is not one. */
    int num(String key) {
        return Store.toInt(str(key, "0"));
    }

    /** A 0/1 flag as the app sends it. */
    String flag(String key) {
        return num(key) > 0 ? "1" : "0";
    }
}
