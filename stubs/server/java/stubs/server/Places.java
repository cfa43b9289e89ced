// Stand-in of the app's PHP server: regions, districts and streets, with their counts of houses, dalalis and plots.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubs.server.Store.obj;
import static stubs.server.Store.result;

final class Places {

    private final Store db;

    Places(Store db) {
        this.db = db;
    }

    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("get_all_streets.php", f -> streets(-1, null));
        m.put("get_all_districts.php", f -> result(db.districts.all().stream().map(db::districtRow).collect(Collectors.toList())));
        m.put("get_all_street_by_region_house_for_rent.php", f -> streets(f.num("region_id"), "0"));
        m.put("get_all_street_by_region_house_for_sell.php", f -> streets(f.num("region_id"), "1"));
        m.put("get_all_street_by_region_kiwanja_for_sell.php", f -> streets(f.num("region_id"), null));
        m.put("add_street.php", this::addStreet);
    }

    /** The streets of a region (-1 = all regions) with their counts. */
    private JsonElement streets(int regionId, String houseType) {
        return result(db.streets.all().stream().map(s -> db.streetRow(s, houseType))
                .filter(row -> regionId == -1 || Store.i(row, "region_id") == regionId).collect(Collectors.toList()));
    }

    /** district_id, street_name, user_id / client_id: a new street, refused when the district has that name. */
    private JsonElement addStreet(Form f) {
        JsonObject district = db.districts.get(f.num("district_id"));
        String name = f.str("street_name");
        if (district == null || name.isEmpty()) return obj("connection", 1, "street_exist", "0", "street_id", "0");
        boolean exists = db.streets.all().stream().anyMatch(s -> Store.i(s, "district_id") == f.num("district_id")
                && Store.s(s, "street_name").equalsIgnoreCase(name));
        if (exists) return obj("connection", 1, "street_exist", "1");
        JsonObject street = db.addStreet(f.num("district_id"), name, f.str("user_id", "0"), f.str("client_id", "0"));
        JsonObject details = db.placeRow(street);
        return obj("connection", 1, "street_exist", "0", "street_id", Store.s(street, "street_id"),
                "street_details", Store.array(List.of(details)));
    }
}
