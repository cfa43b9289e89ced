// Stand-in of the app's PHP server: regions, districts and streets, with their counts of houses, dalalis and plots.
package stubs.server;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.stream.Collectors;

import static stubs.server.Store.result;

final class Places {

    private final Store db;

    Places(Store db) {
        this.db = db;
    }

    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("get_all_streets.php", f -> streets(0, null));
        m.put("get_all_districts.php", f -> result(db.districts.all().stream().map(db::districtRow).collect(Collectors.toList())));
    }

    /** The streets of a region (0 = all regions) with their counts. */
    private JsonElement streets(int regionId, String houseType) {
        return result(db.streets.all().stream().map(s -> db.streetRow(s, houseType))
                .filter(row -> regionId == 0 || Store.i(row, "region_id") == regionId).collect(Collectors.toList()));
    }
}
