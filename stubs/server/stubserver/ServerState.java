package stubserver;

// Stand-in for the app's backend data store (the real backend cannot be had): the server's
// state, kept in memory while it runs and loaded at start from seed.json. Every time field
// of the seed ("time" or a key ending in "Time" with a number value) is given in hours
// relative to the server's start (negative = in the past) and turned into epoch ms here.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ServerState {
    static final long HOUR = 3600000L;
    static final long DAY = 24 * HOUR;

    final File dataDir;
    final long start = System.currentTimeMillis();
    final JsonObject db;
    int itemSeq;

    ServerState(File dataDir) throws Exception {
        this.dataDir = dataDir;
        Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        try {
            db = new Gson().fromJson(in, JsonObject.class);
        } finally {
            in.close();
        }
        relativeTimes(db);
        for (JsonObject o : rows("orders")) fillOrder(o);
    }

    private void relativeTimes(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) relativeTimes(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                String k = en.getKey();
                if ((k.equals("time") || k.endsWith("Time")) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    en.setValue(new com.google.gson.JsonPrimitive(start + Math.round(v.getAsDouble() * HOUR)));
                } else {
                    relativeTimes(v);
                }
            }
        }
    }

    /** Completes a seeded order: item snapshots, total, receiver snapshot, one shipment row per store. */
    void fillOrder(JsonObject o) {
        double total = 0;
        JsonArray ships = o.has("shipments") ? o.getAsJsonArray("shipments") : new JsonArray();
        o.add("shipments", ships);
        for (JsonObject it : list(o.getAsJsonArray("items"))) {
            JsonObject p = find("products", "id", s(it, "productId"));
            it.addProperty("id", ++itemSeq);
            it.addProperty("storeId", i(p, "storeId"));
            it.addProperty("productName", s(p, "name"));
            if (!it.has("productPrice")) it.addProperty("productPrice", d(p, "price"));
            it.addProperty("productImage", s(p, "image"));
            total += d(it, "productPrice") * i(it, "productAmount");
            if (findIn(ships, "storeId", s(p, "storeId")) == null) {
                JsonObject sh = new JsonObject();
                sh.addProperty("storeId", i(p, "storeId"));
                sh.addProperty("expressCode", "");
                sh.addProperty("expressName", "");
                sh.addProperty("expressSn", "");
                ships.add(sh);
            }
        }
        if (!o.has("totalPrice")) o.addProperty("totalPrice", Math.round(total * 100) / 100.0);
        if (!o.has("receiver")) o.add("receiver", receiverJson(find("receivers", "id", s(o, "receiverId"))));
    }

    // ---- tables ----

    JsonArray t(String name) {
        JsonArray a = db.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            db.add(name, a);
        }
        return a;
    }

    List<JsonObject> rows(String table) {
        return list(t(table));
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows(table)) if (String.valueOf(value).equals(s(o, key))) l.add(o);
        return l;
    }

    JsonObject find(String table, String key, Object value) {
        return findIn(t(table), key, value);
    }

    static JsonObject findIn(JsonArray a, String key, Object value) {
        if (value == null) return null;
        for (JsonObject o : list(a)) if (String.valueOf(value).equals(s(o, key))) return o;
        return null;
    }

    /** Removes the rows of a table for which every key equals the given value (pairs key, value, ...). */
    int remove(String table, Object... keyValues) {
        int n = 0;
        for (Iterator<JsonElement> it = t(table).iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            boolean all = true;
            for (int k = 0; k < keyValues.length; k += 2) {
                if (!String.valueOf(keyValues[k + 1]).equals(s(o, (String) keyValues[k]))) all = false;
            }
            if (all) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    int nextId(String table) {
        int max = 0;
        for (JsonObject o : rows(table)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    // ---- users, orders ----

    JsonObject user(String username) {
        return username == null ? null : find("users", "username", username);
    }

    JsonObject auth(String username, String token) {
        JsonObject u = user(username);
        return u != null && token != null && token.equals(s(u, "token")) ? u : null;
    }

    /** Lazy auto-cancel: an unpaid order is cancelled once its 24-hour window is over. */
    void expireOrders() {
        long now = System.currentTimeMillis();
        for (JsonObject o : rows("orders")) {
            if (i(o, "state") == 10 && l(o, "addTime") + DAY <= now) {
                o.addProperty("state", 0);
                o.addProperty("cancelTime", l(o, "addTime") + DAY);
            }
        }
    }

    JsonObject receiverJson(JsonObject r) {
        JsonObject j = new JsonObject();
        if (r == null) return j;
        for (String k : new String[]{"id", "receiverName", "receiverMobile", "provinceId", "cityId", "countryId", "details", "isDefault"}) {
            j.add(k, r.get(k));
        }
        j.addProperty("provinceName", areaName(r, "provinceId"));
        j.addProperty("cityName", areaName(r, "cityId"));
        j.addProperty("countryName", areaName(r, "countryId"));
        return j;
    }

    private String areaName(JsonObject r, String key) {
        JsonObject a = find("areas", "id", s(r, key));
        return a == null ? "" : s(a, "name");
    }

    void message(int userId, int type, String sn, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages"));
        m.addProperty("userId", userId);
        m.addProperty("type", type);
        m.addProperty("sn", sn);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("createTime", System.currentTimeMillis());
        m.addProperty("read", false);
        t("messages").add(m);
    }

    void trace(String code, String sn, String context) {
        JsonObject tr = new JsonObject();
        tr.addProperty("expressCode", code);
        tr.addProperty("expressSn", sn);
        tr.addProperty("time", System.currentTimeMillis());
        tr.addProperty("context", context);
        t("traces").add(tr);
    }

    /** Moves an order to a state, filling the times (and express data for 30) that state implies. */
    void setState(JsonObject o, int state) {
        long now = System.currentTimeMillis();
        o.addProperty("state", state);
        if (state >= 20 && !has(o, "payTime")) o.addProperty("payTime", now);
        if (state == 0 && !has(o, "cancelTime")) o.addProperty("cancelTime", now);
        if (state >= 30) {
            for (JsonObject sh : list(o.getAsJsonArray("shipments"))) {
                if (s(sh, "expressSn").isEmpty()) {
                    String sn = "SF" + (now / 1000 % 100000000L) + (++itemSeq);
                    sh.addProperty("expressCode", "shunfeng");
                    sh.addProperty("expressName", "顺丰速运");
                    sh.addProperty("expressSn", sn);
                    trace("shunfeng", sn, "商家已发货，快件已被顺丰揽收");
                }
            }
        }
        if (state == 40) {
            if (!has(o, "finnshedTime")) o.addProperty("finnshedTime", now);
            if (!has(o, "discountTime")) o.addProperty("discountTime", l(o, "finnshedTime") + 7 * DAY);
        }
    }

    // ---- value helpers ----

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String s(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : null;
    }

    static int i(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsInt() : 0;
    }

    static long l(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsLong() : 0L;
    }

    static double d(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : 0.0;
    }

    static boolean b(JsonObject o, String k) {
        return has(o, k) && o.get(k).getAsBoolean();
    }
}
