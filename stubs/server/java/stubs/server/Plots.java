// Stand-in of the app's PHP server: plots (viwanja) posted by dalalis, their photos, views, calls and lists.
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

final class Plots {

    private final Store db;

    Plots(Store db) {
        this.db = db;
    }

    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("add_kiwanja.php", f -> {
            JsonObject plot = newPlot(db, f, 0);
            return obj("connection", 1, "kiwanja_id", plot == null ? "0" : s(plot, "kiwanja_id"));
        });
        m.put("add_kiwanja_image.php", this::addImage);
        m.put("delete_kiwanja_image.php", this::deleteImage);
        m.put("load_kiwanja_image.php", f -> result(db.plotImages.where(p -> i(p, "kiwanja_id") == f.num("kiwanja_id")).stream()
                .map(p -> obj("k_image_id", s(p, "k_image_id"), "description", s(p, "description"), "description_id", s(p, "k_image_id")))
                .collect(Collectors.toList())));
        // kiwanja_array "[12, 7]" from the recent list; one kiwanja_id (or plot_id) also counts
        m.put("add_kiwanja_views.php", f -> obj("connection", 1, "result", Store.array(
                Store.ids(f.has("kiwanja_array") ? f.str("kiwanja_array") : f.str("kiwanja_id", f.str("plot_id"))).stream()
                        .map(db.plots::get).filter(p -> p != null).map(p -> {
                            Store.add(p, "no_of_views", 1);
                            return obj("kiwanja_id", s(p, "kiwanja_id"), "no_of_views", s(p, "no_of_views"));
                        }).collect(Collectors.toList()))));
        m.put("add_kiwanja_client_calls.php", f -> {
            JsonObject plot = db.plots.get(f.num("kiwanja_id"));
            if (plot != null) Store.add(plot, "no_of_calls", 1);
            return obj("connection", 1, "update_calls", plot != null);
        });
        m.put("delete_kiwanja.php", this::remove);
        m.put("unpublish_kiwanja.php", this::unpublish);
        m.put("get_kiwanja_by_street.php", f -> Store.array(list(p -> i(p, "street_id") == f.num("street_id"))));
        m.put("get_kiwanja_by_user_id.php", f -> Store.array(list(p -> i(p, "user_id") == f.num("user_id"))));
        m.put("get_recent_kiwanja.php", f -> result(list(p -> true)));
    }

    /**
     * A plot from the form of add_kiwanja.php (or of a reply to a plot order, orderId > 0) with its
     * photos (encoded_image_string: one Base64 JPEG or a JSON array of them); null when the user or
     * the street is unknown.
     */
    static JsonObject newPlot(Store db, Form f, int orderId) {
        if (db.users.get(f.num("user_id")) == null || db.streets.get(f.num("street_id")) == null) return null;
        JsonObject plot = obj("user_id", Integer.toString(f.num("user_id")), "street_id", Integer.toString(f.num("street_id")),
                "square_meter", Integer.toString(f.num("square_meter")), "price", Store.money(f.str("price")),
                "plot_number", f.str("plot_number"), "block_number", f.str("block_number"), "kimepimwa", f.flag("kimepimwa"),
                "hati", f.flag("hati"), "documents", f.flag("documents"), "landmark", f.str("landmark"),
                "description", f.str("description"), "status", Integer.toString(f.num("status")),
                "kiwanja_order_id", Integer.toString(orderId), "k_image_id", "0", "no_of_views", "0", "no_of_calls", "0",
                "time_added", Store.now());
        db.plots.insert(plot);
        for (byte[] image : Store.images(f.str("encoded_image_string"))) db.addPhoto(db.plots, db.plotImages, "kiwanja/gallery", plot, image, f.str("image_description"));
        return plot;
    }

    /** encoded_image, image_description, kiwanja_id. */
    private JsonElement addImage(Form f) {
        JsonObject plot = db.plots.get(f.num("kiwanja_id"));
        List<byte[]> images = Store.images(f.str("encoded_image"));
        if (plot == null || images.isEmpty()) return obj("connection", 1, "k_image_id", "0");
        return obj("connection", 1, "k_image_id", s(db.addPhoto(db.plots, db.plotImages, "kiwanja/gallery", plot, images.get(0), f.str("image_description")), "k_image_id"));
    }

    /** k_image_id, kiwanja_id; the plot's cover becomes its first remaining photo. */
    private JsonElement deleteImage(Form f) {
        boolean deleted = db.deletePhoto(db.plots, db.plotImages, "kiwanja/gallery", db.plots.get(f.num("kiwanja_id")), f.num("k_image_id"));
        return obj("connection", 1, "delete", deleted ? "1" : "0");
    }

    /** kiwanja_id, status ("2" sold, "1" removed), user_id. */
    private JsonElement remove(Form f) {
        JsonObject plot = db.plots.get(f.num("kiwanja_id"));
        int status = f.num("status");
        boolean ok = plot != null && i(plot, "user_id") == f.num("user_id") && (status == 1 || status == 2);
        if (ok) plot.addProperty("status", Integer.toString(status));
        return obj("connection", 1, "post_deleted", ok ? "1" : "0");
    }

    /** user_id, kiwanja_id [, kiwanja_order_id]: the owner withdraws the plot (or the offer made to that order). */
    private JsonElement unpublish(Form f) {
        JsonObject plot = db.plots.get(f.num("kiwanja_id"));
        boolean ok = plot != null && i(plot, "user_id") == f.num("user_id") && !plot.has("unpublished")
                && (f.num("kiwanja_order_id") == 0 || i(plot, "kiwanja_order_id") == f.num("kiwanja_order_id"));
        if (ok) plot.addProperty("unpublished", "1");
        return obj("connection", 1, "message", ok ? "1" : "0");
    }

    /** Plots on show that pass the test, newest first. */
    private List<JsonObject> list(Predicate<JsonObject> test) {
        return Store.newest(db.plots.where(p -> Store.livePost(p) && test.test(p)), "kiwanja_id")
                .stream().map(db::plotRow).collect(Collectors.toList());
    }
}
