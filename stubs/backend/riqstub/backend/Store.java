// Stand-in for the app's backend data: an in-memory store seeded from stubs/backend/seed.json; written from the app's parsers.
package riqstub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    /** An app-level error: answered as HTTP 200 with {status_code, status, reason}. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final int DEF_ROUTES = 1, DEF_FAVOURITES = 2, DEF_EVENTS = 3, DEF_DIARY = 4;

    final List<JsonObject> orgs = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    final LinkedHashMap<Long, JsonObject> modules = new LinkedHashMap<>();
    final Map<Long, JsonArray> fields = new LinkedHashMap<>();
    final Map<Long, List<JsonObject>> views = new LinkedHashMap<>();
    final Map<Long, List<JsonObject>> savedFilters = new LinkedHashMap<>();
    final Map<Long, List<JsonObject>> colorViews = new LinkedHashMap<>();
    final Map<Long, LinkedHashMap<Long, JsonObject>> records = new LinkedHashMap<>();
    final Map<Long, JsonObject> settings = new LinkedHashMap<>();
    final List<JsonObject> places = new ArrayList<>();
    final JsonObject uiText;
    final JsonObject planInfo;
    final String currencySymbol;
    final String crmRedirectUrl;
    final long signedInUserId;
    final ZoneId zone;
    final RouteBook routes;
    private long nextId = 71000000L;

    Store(Path seedFile) throws Exception {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("orgs")) orgs.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        signedInUserId = seed.get("signed_in_user_id").getAsLong();
        zone = ZoneId.of(str(user(signedInUserId), "timezone_id", "UTC"));
        crmRedirectUrl = str(seed, "crm_redirect_url", "");
        currencySymbol = str(seed, "currency_symbol", "");
        uiText = seed.getAsJsonObject("ui_text");
        planInfo = seed.getAsJsonObject("plan");
        for (JsonElement e : seed.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            modules.put(m.get("module_id").getAsLong(), m);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("fields").entrySet())
            fields.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonArray());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("views").entrySet())
            views.put(Long.parseLong(e.getKey()), objects(e.getValue().getAsJsonArray()));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("saved_filters").entrySet())
            savedFilters.put(Long.parseLong(e.getKey()), objects(e.getValue().getAsJsonArray()));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("color_views").entrySet())
            colorViews.put(Long.parseLong(e.getKey()), objects(e.getValue().getAsJsonArray()));
        LocalDate today = today();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("records").entrySet()) {
            LinkedHashMap<Long, JsonObject> byId = new LinkedHashMap<>();
            for (JsonObject r : objects(e.getValue().getAsJsonArray())) {
                seedDates(r, today);
                byId.put(r.get("record_id").getAsLong(), r);
            }
            records.put(Long.parseLong(e.getKey()), byId);
        }
        for (JsonObject org : orgs) settings.put(org.get("org_id").getAsLong(), seed.getAsJsonObject("settings").deepCopy());
        places.addAll(objects(seed.getAsJsonArray("places")));
        routes = new RouteBook(this);
        routes.seed(seed.getAsJsonArray("routes"), today);
    }

    // Day offsets in the seed become dates relative to the day the server starts.
    private void seedDates(JsonObject r, LocalDate today) {
        if (r.has("created_day_offset")) {
            r.addProperty("Created_Time", DATETIME.format(today.plusDays(r.remove("created_day_offset").getAsLong())
                    .atTime(10, 0).atZone(zone)));
        }
        if (r.has("Closing_Date_offset")) {
            r.addProperty("Closing_Date", DATE.format(today.plusDays(r.remove("Closing_Date_offset").getAsLong())));
        }
        if (r.has("start_day_offset")) {
            ZonedDateTime start = today.plusDays(r.remove("start_day_offset").getAsLong())
                    .atTime(LocalTime.parse(r.remove("start_time_of_day").getAsString())).atZone(zone);
            r.addProperty("start_datetime", DATETIME.format(start));
            r.addProperty("end_datetime", DATETIME.format(start.plusMinutes(r.remove("duration_mins").getAsLong())));
        }
    }

    synchronized long newId() {
        return ++nextId;
    }

    // ---------------------------------------------------------------- time

    LocalDate today() {
        return LocalDate.now(zone);
    }

    String now() {
        return DATETIME.format(ZonedDateTime.now(zone));
    }

    static ZonedDateTime parseTime(String s, ZoneId zone) {
        if (s == null || s.isEmpty() || s.equals("null")) return null;
        try {
            return OffsetDateTime.parse(s, DATETIME).atZoneSameInstant(zone);
        } catch (Exception e) {
            try {
                return Instant.parse(s).atZone(zone);
            } catch (Exception e2) {
                try {
                    return LocalDate.parse(s.length() >= 10 ? s.substring(0, 10) : s).atStartOfDay(zone);
                } catch (Exception e3) {
                    return null;
                }
            }
        }
    }

    ZonedDateTime time(String s) {
        return parseTime(s, zone);
    }

    String format(ZonedDateTime t) {
        return t == null ? null : DATETIME.format(t.withZoneSameInstant(zone));
    }

    // ---------------------------------------------------------------- orgs, users

    JsonObject orgByPortal(String portalName) {
        if (portalName == null) return null;
        for (JsonObject o : orgs) if (portalName.equalsIgnoreCase(str(o, "portal_name", ""))) return o;
        return null;
    }

    JsonObject orgById(String id) {
        for (JsonObject o : orgs) if (str(o, "org_id", "").equals(id)) return o;
        return null;
    }

    JsonObject user(long id) {
        for (JsonObject u : users) if (u.get("id").getAsLong() == id) return u;
        return null;
    }

    // The caller is the user whose zuid or e-mail the token carries; otherwise the seed's signed-in user.
    JsonObject userForToken(String token) {
        if (token != null) {
            for (JsonObject u : users) {
                if (token.contains(str(u, "zuid", "\u0000")) || token.toLowerCase(Locale.ROOT).contains(str(u, "email_id", "\u0000").toLowerCase(Locale.ROOT)))
                    return u;
            }
        }
        return user(signedInUserId);
    }

    JsonObject userJson(JsonObject u, String baseUrl) {
        JsonObject o = u.deepCopy();
        o.addProperty("photo_url", photoUrl(u, baseUrl));
        return o;
    }

    static String photoUrl(JsonObject u, String baseUrl) {
        return baseUrl + "api/v1/users/photo?user_id=" + u.get("id").getAsLong();
    }

    JsonObject ownerJson(long userId, String baseUrl) {
        JsonObject o = new JsonObject();
        JsonObject u = user(userId);
        o.addProperty("user_id", userId);
        if (u != null) {
            o.addProperty("photo_url", photoUrl(u, baseUrl));
            o.addProperty("display_name", str(u, "display_name", ""));
        }
        return o;
    }

    JsonObject ownerLookup(long userId) {
        JsonObject o = new JsonObject();
        JsonObject u = user(userId);
        o.addProperty("name", u == null ? "" : str(u, "display_name", ""));
        o.addProperty("id", String.valueOf(userId));
        return o;
    }

    // ---------------------------------------------------------------- modules, fields

    List<JsonObject> modulesOf(long orgId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : modules.values()) if (m.get("org_id").getAsLong() == orgId) list.add(m);
        return list;
    }

    JsonObject module(long id) {
        return modules.get(id);
    }

    JsonObject defaultModule(long orgId, int defaultModuleId) {
        for (JsonObject m : modulesOf(orgId))
            if (m.has("default_module_id") && m.get("default_module_id").getAsInt() == defaultModuleId) return m;
        return null;
    }

    Integer defaultId(long moduleId) {
        JsonObject m = modules.get(moduleId);
        return m != null && m.has("default_module_id") ? m.get("default_module_id").getAsInt() : null;
    }

    JsonObject moduleByApiName(long orgId, String apiName) {
        for (JsonObject m : modulesOf(orgId)) if (str(m, "crm_module_apiname", "").equalsIgnoreCase(apiName)) return m;
        return null;
    }

    List<JsonObject> fieldsOf(long moduleId) {
        JsonArray a = fields.get(moduleId);
        return a == null ? new ArrayList<>() : objects(a);
    }

    JsonObject field(long moduleId, String apiName) {
        for (JsonObject f : fieldsOf(moduleId)) if (str(f, "api_name", "").equals(apiName)) return f;
        return null;
    }

    JsonObject fieldById(long moduleId, long fieldId) {
        for (JsonObject f : fieldsOf(moduleId)) if (f.get("field_id").getAsLong() == fieldId) return f;
        return null;
    }

    String nameField(long moduleId) {
        for (JsonObject f : fieldsOf(moduleId)) if (bool(f, "mandatory_name")) return str(f, "api_name", null);
        return null;
    }

    boolean hasType(long moduleId, String dataType) {
        for (JsonObject f : fieldsOf(moduleId)) if (dataType.equals(str(f, "data_type", ""))) return true;
        return false;
    }

    // ---------------------------------------------------------------- records

    LinkedHashMap<Long, JsonObject> recordsOf(long moduleId) {
        return records.computeIfAbsent(moduleId, k -> new LinkedHashMap<>());
    }

    JsonObject record(long moduleId, long recordId) {
        LinkedHashMap<Long, JsonObject> m = records.get(moduleId);
        return m == null ? null : m.get(recordId);
    }

    String displayName(long moduleId, JsonObject rec) {
        String f = nameField(moduleId);
        String n = f == null ? null : str(rec, f, null);
        return n == null ? "" : n;
    }

    Double lat(JsonObject rec) {
        return dbl(rec, "Latitude");
    }

    Double lon(JsonObject rec) {
        return dbl(rec, "Longitude");
    }

    String address(JsonObject rec) {
        String full = str(rec, "Full_Address", null);
        if (full != null && !full.isEmpty()) return full;
        String venue = str(rec, "Venue", null);
        if (venue != null && !venue.isEmpty()) return venue;
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"Street", "City", "State", "Zip_Code", "Country"}) {
            String v = str(rec, k, null);
            if (v != null && !v.isEmpty()) b.append(b.length() == 0 ? "" : ", ").append(v);
        }
        return b.toString();
    }

    // The record as the listing and detail parsers read it: ids, display name, coordinates, owner, address and every field.
    JsonObject recordJson(long moduleId, JsonObject rec, String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("record_id", rec.get("record_id").getAsLong());
        if (rec.has("crm_record_id")) o.add("crm_record_id", rec.get("crm_record_id"));
        o.addProperty("module_id", moduleId);
        o.addProperty("display_name", displayName(moduleId, rec));
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            if (e.getKey().equals("owner_id") || o.has(e.getKey())) continue;
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        Double lat = lat(rec), lon = lon(rec);
        String addr = address(rec);
        if (lat != null && lon != null) {
            o.addProperty("lat", lat);
            o.addProperty("lon", lon);
        } else {
            o.addProperty("non_mappable_reason", addr.isEmpty() ? "empty_address" : "invalid_address");
        }
        if (!addr.isEmpty() && !rec.has("Venue")) o.addProperty("Full_Address", addr);
        if (rec.has("owner_id")) {
            long owner = rec.get("owner_id").getAsLong();
            o.add("owner", ownerJson(owner, baseUrl));
            o.add("Owner", ownerLookup(owner));
        }
        if (hasType(moduleId, "currency")) o.addProperty("$currency_symbol", currencySymbol);
        return o;
    }

    // Builds a record from field values sent by the app (record_obj) for the module's fields.
    void applyFields(long moduleId, JsonObject rec, JsonObject values) {
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            String k = e.getKey();
            switch (k) {
                case "lat":
                    rec.add("Latitude", e.getValue());
                    break;
                case "lon":
                    rec.add("Longitude", e.getValue());
                    break;
                case "record_id":
                case "module_id":
                case "crm_record_id":
                    break;
                default:
                    if (e.getValue().isJsonNull()) rec.remove(k);
                    else rec.add(k, e.getValue().deepCopy());
            }
        }
    }

    // ---------------------------------------------------------------- criteria, sorting

    String valueText(JsonObject rec, String field) {
        if (field.equals("Owner")) return rec.has("owner_id") ? rec.get("owner_id").getAsString() : null;
        JsonElement v = rec.get(field);
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonObject()) return str(v.getAsJsonObject(), "name", null);
        return v.getAsString();
    }

    boolean matches(JsonObject rec, JsonArray criteria, long userId) {
        if (criteria == null) return true;
        for (JsonElement e : criteria) if (!matches(rec, e.getAsJsonObject(), userId)) return false;
        return true;
    }

    boolean matches(JsonObject rec, JsonObject c, long userId) {
        String field = str(c, "field", str(c, "field_api_name", ""));
        String comparator = str(c, "comparator", "equal");
        String want = str(c, "value", "");
        String have = valueText(rec, field);
        switch (comparator) {
            case "is_me":
                return String.valueOf(userId).equals(have);
            case "today": {
                ZonedDateTime t = time(have);
                return t != null && t.toLocalDate().equals(today());
            }
            case "equal":
                return have != null && (have.equalsIgnoreCase(want) || numEq(have, want));
            case "not_equal":
                return have == null || !(have.equalsIgnoreCase(want) || numEq(have, want));
            case "in":
            case "not_in": {
                boolean in = false;
                for (String w : want.split(",")) if (have != null && have.equalsIgnoreCase(w.trim())) in = true;
                return comparator.equals("in") == in;
            }
            case "contains":
                return have != null && have.toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT));
            case "starts_with":
                return have != null && have.toLowerCase(Locale.ROOT).startsWith(want.toLowerCase(Locale.ROOT));
            case "ends_with":
                return have != null && have.toLowerCase(Locale.ROOT).endsWith(want.toLowerCase(Locale.ROOT));
            case "greater_than":
            case "after":
                return have != null && compareValues(have, want) > 0;
            case "less_than":
            case "before":
                return have != null && compareValues(have, want) < 0;
            case "between": {
                String[] r = want.split("~");
                return have != null && r.length == 2 && compareValues(have, r[0]) >= 0 && compareValues(have, r[1]) <= 0;
            }
            default:
                return false;
        }
    }

    private static boolean numEq(String a, String b) {
        Double x = number(a), y = number(b);
        return x != null && y != null && x.doubleValue() == y.doubleValue();
    }

    static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int compareValues(String a, String b) {
        Double x = number(a), y = number(b);
        if (x != null && y != null) return Double.compare(x, y);
        return a.compareToIgnoreCase(b);
    }

    Comparator<JsonObject> sorter(long moduleId, String fieldApiName, boolean descending) {
        Comparator<JsonObject> c = (p, q) -> {
            String a = fieldApiName == null ? displayName(moduleId, p) : valueText(p, fieldApiName);
            String b = fieldApiName == null ? displayName(moduleId, q) : valueText(q, fieldApiName);
            if (a == null && b == null) return 0;
            if (a == null) return 1;
            if (b == null) return -1;
            return descending ? compareValues(b, a) : compareValues(a, b);
        };
        return c.thenComparing(r -> r.get("record_id").getAsLong());
    }

    // ---------------------------------------------------------------- views, places

    JsonObject view(long moduleId, long viewId) {
        for (JsonObject v : views.getOrDefault(moduleId, new ArrayList<>())) if (v.get("view_id").getAsLong() == viewId) return v;
        return null;
    }

    JsonObject viewAnywhere(long viewId) {
        for (List<JsonObject> list : views.values())
            for (JsonObject v : list) if (v.get("view_id").getAsLong() == viewId) return v;
        return null;
    }

    JsonObject savedFilter(long viewId, long filterId) {
        for (JsonObject f : savedFilters.getOrDefault(viewId, new ArrayList<>())) if (f.get("filter_id").getAsLong() == filterId) return f;
        return null;
    }

    JsonObject colorView(long moduleId, String colorViewId) {
        for (JsonObject v : colorViews.getOrDefault(moduleId, new ArrayList<>())) if (str(v, "color_view_id", "").equals(colorViewId)) return v;
        return null;
    }

    JsonObject place(String placeId) {
        for (JsonObject p : places) if (str(p, "place_id", "").equals(placeId)) return p;
        return null;
    }

    // ---------------------------------------------------------------- json helpers

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString());
    }

    static Double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        return number(e.getAsString());
    }

    static Long lng(JsonObject o, String k) {
        Double d = dbl(o, k);
        return d == null ? null : d.longValue();
    }
}
