// Stand-in for the app's backend routes: keeps routes and their stops, plans travel between them and runs start, check-in/out and end; written from the app's callers.
package riqstub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps routes in memory as Gson objects keyed by record id, each with an optional origin, a list
 * of waypoints and an optional destination, and leans on the shared Store for ids, time parsing
 * and records. Building a route, and each edit except rename, ends with layout, which walks
 * origin, waypoints and destination in order, sizes each leg as the haversine distance times 1.35
 * at 25 km/h, and writes planned arrivals and route totals. A route runs as start, then check-in
 * and check-out per stop, then end. Each of these steps checks route and stop status and, where a
 * limit is set, the distance radii from RouteRules. A check-in also writes a meeting record, and
 * end checks out any open stop and marks stops still planned as skipped. json shapes a route for
 * the app, with text totals, a polyline, a navigation link and, once ended, actual figures.
 */
final class RouteBook {

    static final String PLANNED = "planned", IN_PROGRESS = "in_progress", VISITED = "visited",
            VISITED_DIFF_ORDER = "visited_diff_order", SKIPPED = "skipped";
    // Travel between stops is estimated from the straight-line distance.
    static final double ROAD_FACTOR = 1.35, SPEED_KMH = 25.0;

    final Store s;
    final LinkedHashMap<Long, JsonObject> routes = new LinkedHashMap<>();

    RouteBook(Store s) {
        this.s = s;
    }

    // ---------------------------------------------------------------- seed

    void seed(JsonArray seedRoutes, LocalDate today) {
        for (JsonObject r : Store.objects(seedRoutes)) {
            ZonedDateTime day = today.plusDays(r.get("day_offset").getAsLong()).atStartOfDay(s.zone);
            ZonedDateTime start = day.with(LocalTime.parse(r.get("start_time_of_day").getAsString()));
            JsonArray wps = new JsonArray();
            for (JsonObject w : Store.objects(r.getAsJsonArray("waypoint_meta"))) {
                JsonObject c = w.deepCopy();
                if (c.has("meeting_start_time_of_day")) {
                    c.addProperty("meeting_start_time", s.format(day.with(LocalTime.parse(c.remove("meeting_start_time_of_day").getAsString()))));
                    c.addProperty("meeting_end_time", s.format(day.with(LocalTime.parse(c.remove("meeting_end_time_of_day").getAsString()))));
                }
                wps.add(c);
            }
            long owner = r.get("owner_id").getAsLong();
            long moduleId = s.defaultModule(s.orgs.get(0).get("org_id").getAsLong(), Store.DEF_ROUTES).get("module_id").getAsLong();
            JsonObject route = build(r.get("record_id").getAsLong(), moduleId, Store.str(r, "name", ""), Store.str(r, "route_type", "flexible"),
                    owner, s.format(start), obj(r.get("origin")), obj(r.get("destination")), wps);
            route.addProperty("created_time", s.format(ZonedDateTime.now(s.zone).minusDays(7)));
            if (Store.bool(r, "completed")) completeAsPlanned(route);
            routes.put(route.get("record_id").getAsLong(), route);
        }
    }

    // A past route of the seed is run through as planned: every stop visited at its planned time.
    private void completeAsPlanned(JsonObject route) {
        layout(route);
        route.addProperty("started_at", route.get("start_time").getAsString());
        ZonedDateTime last = s.time(route.get("start_time").getAsString());
        for (JsonObject stop : points(route)) {
            ZonedDateTime arrival = s.time(Store.str(stop, "planned_arrival", null));
            if (arrival == null) arrival = last;
            stop.addProperty("stop_status", VISITED);
            stop.addProperty("check_in_time", s.format(arrival));
            long stay = Store.lng(stop, "meeting_duration_mins") == null ? 0 : Store.lng(stop, "meeting_duration_mins");
            last = arrival.plusMinutes(stay);
            stop.addProperty("check_out_time", s.format(last));
            stop.addProperty("check_in_lat", stop.get("lat").getAsDouble());
            stop.addProperty("check_in_lon", stop.get("lon").getAsDouble());
        }
        route.addProperty("ended_at", s.format(last));
        route.addProperty("status", "completed");
    }

    private static JsonObject obj(JsonElement e) {
        return e == null || !e.isJsonObject() || e.getAsJsonObject().size() == 0 ? null : e.getAsJsonObject();
    }

    // ---------------------------------------------------------------- building

    JsonObject build(long id, long moduleId, String name, String type, long ownerId, String startTime, JsonObject origin, JsonObject destination, JsonArray waypoints) {
        JsonObject route = new JsonObject();
        route.addProperty("record_id", id);
        route.addProperty("module_id", moduleId);
        route.addProperty("name", name);
        route.addProperty("route_type", type);
        route.addProperty("owner_id", ownerId);
        route.addProperty("created_by", ownerId);
        route.addProperty("created_time", s.now());
        route.addProperty("start_time", startTime != null ? startTime : s.now());
        route.addProperty("status", PLANNED);
        if (origin != null) route.add("origin", stop(origin, null));
        if (destination != null) route.add("destination", stop(destination, null));
        JsonArray wps = new JsonArray();
        if (waypoints != null) for (JsonObject w : Store.objects(waypoints)) wps.add(stop(w, null));
        route.add("waypoints", wps);
        layout(route);
        return route;
    }

    // A stop from the payload the app sends: {record_id, module_id} | {place_id, name, lat, lon} | {lat, lon, name, is_address}, plus meeting fields.
    JsonObject stop(JsonObject p, JsonObject keep) {
        JsonObject stop = keep != null ? keep : new JsonObject();
        if (keep == null) {
            stop.addProperty("stop_id", s.newId());
            stop.addProperty("stop_status", PLANNED);
        }
        boolean identity = p.has("record_id") || p.has("place_id") || (p.has("lat") && p.has("lon"));
        if (identity) {
            for (String k : new String[]{"record_id", "module_id", "place_id", "name", "lat", "lon", "address_text"}) stop.remove(k);
            Long recordId = Store.lng(p, "record_id");
            boolean isAddress = Store.bool(p, "is_address") || Store.bool(p, "address");
            if (recordId != null && !isAddress) {
                Long moduleId = Store.lng(p, "module_id");
                JsonObject rec = moduleId == null ? null : s.record(moduleId, recordId);
                if (rec == null) throw new Store.Failure(400, "The record " + recordId + " was not found in module " + moduleId + ".");
                if (s.lat(rec) == null || s.lon(rec) == null)
                    throw new Store.Failure(400, s.displayName(moduleId, rec) + " has no location, so it cannot be a stop.");
                stop.addProperty("record_id", recordId);
                stop.addProperty("module_id", moduleId);
                stop.addProperty("lat", s.lat(rec));
                stop.addProperty("lon", s.lon(rec));
            } else {
                String placeId = Store.str(p, "place_id", null);
                JsonObject place = placeId == null ? null : s.place(placeId);
                Double lat = Store.dbl(p, "lat"), lon = Store.dbl(p, "lon");
                if (lat == null && place != null) {
                    lat = Store.dbl(place, "lat");
                    lon = Store.dbl(place, "lon");
                }
                if (lat == null || lon == null) throw new Store.Failure(400, "A stop needs a record or a location.");
                String name = Store.str(p, "name", place != null ? Store.str(place, "name", null) : null);
                if (placeId != null) stop.addProperty("place_id", placeId);
                stop.addProperty("name", name != null ? name : String.format(Locale.ROOT, "%.5f, %.5f", lat, lon));
                stop.addProperty("lat", lat);
                stop.addProperty("lon", lon);
                if (place != null) stop.addProperty("address_text", Store.str(place, "address", ""));
            }
        }
        String type = Store.str(p, "meeting_time_type", null);
        if (type != null) stop.addProperty("meeting_time_type", type);
        if (p.has("meeting_duration_mins") && !p.get("meeting_duration_mins").isJsonNull()) stop.add("meeting_duration_mins", p.get("meeting_duration_mins"));
        for (String k : new String[]{"meeting_start_time", "meeting_end_time"}) {
            String v = Store.str(p, k, null);
            if (v != null && !v.equals("null")) stop.addProperty(k, v);
        }
        if ("scheduled".equals(Store.str(stop, "meeting_time_type", null))) {
            ZonedDateTime a = s.time(Store.str(stop, "meeting_start_time", null)), b = s.time(Store.str(stop, "meeting_end_time", null));
            if (a != null && b != null) stop.addProperty("meeting_duration_mins", Math.max(0, Duration.between(a, b).toMinutes()));
        }
        if (!stop.has("meeting_time_type")) stop.addProperty("meeting_time_type", "duration");
        return stop;
    }

    static boolean sameStop(JsonObject a, JsonObject b) {
        if (a.has("record_id") && b.has("record_id"))
            return a.get("record_id").getAsLong() == b.get("record_id").getAsLong() && Store.str(a, "module_id", "").equals(Store.str(b, "module_id", ""));
        if (a.has("place_id") || b.has("place_id")) return Store.str(a, "place_id", "").equals(Store.str(b, "place_id", ""));
        return !a.has("record_id") && !b.has("record_id") && Store.str(a, "lat", "").equals(Store.str(b, "lat", "")) && Store.str(a, "lon", "").equals(Store.str(b, "lon", ""));
    }

    // The ordered points of the route: origin, stops, destination.
    List<JsonObject> points(JsonObject route) {
        List<JsonObject> pts = new ArrayList<>();
        if (route.has("origin")) pts.add(route.getAsJsonObject("origin"));
        pts.addAll(Store.objects(route.getAsJsonArray("waypoints")));
        if (route.has("destination")) pts.add(route.getAsJsonObject("destination"));
        return pts;
    }

    // Travel legs and planned arrival times from the route start.
    void layout(JsonObject route) {
        List<JsonObject> pts = points(route);
        ZonedDateTime clock = s.time(route.get("start_time").getAsString());
        JsonObject prev = null;
        long distance = 0, duration = 0, meetings = 0;
        for (JsonObject p : pts) {
            long d = 0, t = 0;
            if (prev != null) {
                d = Math.round(meters(prev, p) * ROAD_FACTOR);
                t = Math.round(d / (SPEED_KMH * 1000 / 3600.0));
            }
            p.addProperty("travel_distance", d);
            p.addProperty("travel_duration", t);
            distance += d;
            duration += t;
            if (clock != null) {
                clock = clock.plusSeconds(t);
                ZonedDateTime fixed = s.time(Store.str(p, "meeting_start_time", null));
                if ("scheduled".equals(Store.str(p, "meeting_time_type", null)) && fixed != null && fixed.isAfter(clock)) clock = fixed;
                p.addProperty("planned_arrival", s.format(clock));
                long stay = Store.lng(p, "meeting_duration_mins") == null ? 0 : Store.lng(p, "meeting_duration_mins");
                if (p != route.get("origin") && p != route.get("destination")) meetings += stay;
                clock = clock.plusMinutes(stay);
            }
            prev = p;
        }
        route.addProperty("total_travel_distance", distance);
        route.addProperty("total_travel_duration", duration);
        route.addProperty("total_meeting_duration", meetings);
        if (clock != null) route.addProperty("planned_end", s.format(clock));
    }

    static double meters(JsonObject a, JsonObject b) {
        return meters(a.get("lat").getAsDouble(), a.get("lon").getAsDouble(), b.get("lat").getAsDouble(), b.get("lon").getAsDouble());
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371008.8, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // Google's encoded polyline format (precision 5).
    static String polyline(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long plat = 0, plon = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encode(lat - plat, b);
            encode(lon - plon, b);
            plat = lat;
            plon = lon;
        }
        return b.toString();
    }

    private static void encode(long v, StringBuilder b) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- texts

    String distanceText(double meters, String metric) {
        if ("mile".equalsIgnoreCase(metric)) return String.format(Locale.ROOT, "%.1f mi", meters / 1609.344);
        if (meters < 1000) return Math.round(meters) + " m";
        return String.format(Locale.ROOT, "%.1f km", meters / 1000);
    }

    static String durationText(long seconds) {
        long mins = Math.round(Math.abs(seconds) / 60.0);
        String t = mins >= 60 ? (mins / 60) + " hr" + (mins % 60 == 0 ? "" : " " + (mins % 60) + " mins") : mins + " mins";
        return seconds < 0 ? "-" + t : t;
    }

    // ---------------------------------------------------------------- queries

    JsonObject route(long id) {
        JsonObject r = routes.get(id);
        if (r == null) throw new Store.Failure(400, "The route " + id + " was not found.");
        return r;
    }

    JsonObject stopById(JsonObject route, long stopId) {
        for (JsonObject p : points(route)) if (p.get("stop_id").getAsLong() == stopId) return p;
        throw new Store.Failure(400, "The stop " + stopId + " is not on this route.");
    }

    // Routes of a route view, judged by the route's start date in the org's time zone.
    boolean inView(JsonObject route, String systemName) {
        ZonedDateTime t = s.time(route.get("start_time").getAsString());
        LocalDate d = t == null ? null : t.toLocalDate(), today = s.today();
        if (systemName == null || d == null) return true;
        switch (systemName) {
            case "TODAYS_ROUTES":
                return d.equals(today);
            case "TOMORROWS_ROUTES":
                return d.equals(today.plusDays(1));
            case "NEXT_WEEK_ROUTES": {
                LocalDate monday = today.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
                return !d.isBefore(monday) && d.isBefore(monday.plusDays(7));
            }
            case "UPCOMING_ROUTES":
                return !d.isBefore(today) && !isEnded(route);
            case "PAST_ROUTES":
                return d.isBefore(today);
            default:
                return true;
        }
    }

    static boolean isEnded(JsonObject route) {
        return route.has("ended_at");
    }

    // ---------------------------------------------------------------- json for the app

    // The settings of the org the route's module belongs to.
    JsonObject settings(JsonObject route) {
        JsonObject module = s.module(route.get("module_id").getAsLong());
        return s.settings.get(module.get("org_id").getAsLong());
    }

    JsonObject json(JsonObject route, String baseUrl, boolean withStops) {
        JsonObject settings = settings(route);
        String metric = Store.str(settings, "metric_system", "km");
        JsonObject o = new JsonObject();
        long id = route.get("record_id").getAsLong();
        long owner = route.get("owner_id").getAsLong();
        String name = Store.str(route, "name", "");
        o.addProperty("record_id", id);
        o.addProperty("module_id", route.get("module_id").getAsLong());
        o.addProperty("name", name);
        o.addProperty("display_name", name);
        o.addProperty("route_type", Store.str(route, "route_type", "flexible"));
        o.addProperty("status", Store.str(route, "status", PLANNED));
        o.addProperty("start_time", route.get("start_time").getAsString());
        o.addProperty("start_datetime", route.get("start_time").getAsString());
        String end = Store.str(route, "ended_at", Store.str(route, "planned_end", null));
        if (end != null) o.addProperty("end_datetime", end);
        ZonedDateTime st = s.time(route.get("start_time").getAsString());
        if (st != null) o.addProperty("Start Date", Store.DATE.format(st));
        o.addProperty("Created Time", Store.str(route, "created_time", ""));
        o.addProperty("Created_Time", Store.str(route, "created_time", ""));
        o.addProperty("Created By", route.get("created_by").getAsLong());
        o.addProperty("currency", "INR");
        o.addProperty("is_photo_available", true);
        o.addProperty("record_source_id", 1);
        o.addProperty("meeting_time_type", "scheduled".equals(Store.str(route, "route_type", "")) ? "scheduled" : "duration");
        List<JsonObject> pts = points(route);
        int stops = route.getAsJsonArray("waypoints").size(), done = 0;
        for (JsonObject w : Store.objects(route.getAsJsonArray("waypoints"))) {
            String st2 = Store.str(w, "stop_status", PLANNED);
            if (st2.equals(VISITED) || st2.equals(VISITED_DIFF_ORDER)) done++;
        }
        o.addProperty("stops_count", stops);
        o.addProperty("completed_visits_count", done);
        o.addProperty("route_available", pts.size() >= 2);
        long dist = Store.lng(route, "total_travel_distance") == null ? 0 : Store.lng(route, "total_travel_distance");
        long dur = Store.lng(route, "total_travel_duration") == null ? 0 : Store.lng(route, "total_travel_duration");
        long meet = Store.lng(route, "total_meeting_duration") == null ? 0 : Store.lng(route, "total_meeting_duration");
        o.addProperty("total_travel_distance", Math.round(dist / 100.0) / 10.0);
        o.addProperty("total_travel_distance_text", distanceText(dist, metric));
        o.addProperty("total_travel_duration", dur);
        o.addProperty("total_travel_duration_text", durationText(dur));
        o.addProperty("total_meeting_duration", meet);
        o.addProperty("total_meeting_duration_text", durationText(meet * 60));
        if (Store.str(route, "planned_end", null) != null) {
            ZonedDateTime pe = s.time(route.get("planned_end").getAsString());
            long buffer = Store.lng(settings.getAsJsonObject("route_auto_end_buffer_obj"), "value") == null ? 0
                    : Store.lng(settings.getAsJsonObject("route_auto_end_buffer_obj"), "value");
            o.addProperty("scheduled_auto_end_datetime", s.format(pe.plusMinutes(buffer)));
        }
        JsonObject routeOwner = new JsonObject();
        routeOwner.addProperty("id", String.valueOf(owner));
        JsonObject u = s.user(owner);
        routeOwner.addProperty("name", u == null ? "" : Store.str(u, "display_name", ""));
        o.add("Route_Owner", routeOwner);
        o.add("owner", s.ownerJson(owner, baseUrl));
        o.add("Owner", s.ownerLookup(owner));
        List<double[]> line = new ArrayList<>();
        for (JsonObject p : pts) line.add(new double[]{p.get("lat").getAsDouble(), p.get("lon").getAsDouble()});
        o.addProperty("precise_polyline", polyline(line));
        o.addProperty("navigation_url", navigationUrl(pts));
        if (isEnded(route)) actuals(route, o, metric, dist, dur, meet);
        if (withStops) {
            int index = 0;
            if (route.has("origin")) {
                JsonObject origin = stopJson(route, route.getAsJsonObject("origin"), baseUrl, metric);
                origin.addProperty("start_time", route.get("start_time").getAsString());
                o.add("origin", origin);
            }
            JsonArray wps = new JsonArray();
            for (JsonObject w : Store.objects(route.getAsJsonArray("waypoints"))) wps.add(stopJson(route, w, baseUrl, metric));
            o.add("waypoint_meta", wps);
            if (route.has("destination")) {
                JsonObject d = route.getAsJsonObject("destination");
                JsonObject dj = stopJson(route, d, baseUrl, metric);
                String arrival = Store.str(d, "check_in_time", Store.str(d, "planned_arrival", null));
                if (arrival != null) dj.addProperty("arrival_datetime", arrival);
                o.add("destination", dj);
            }
        }
        return o;
    }

    private void actuals(JsonObject route, JsonObject o, String metric, long plannedDist, long plannedDur, long plannedMeet) {
        ZonedDateTime started = s.time(Store.str(route, "started_at", null)), ended = s.time(Store.str(route, "ended_at", null));
        double travelled = 0;
        double[] prev = route.has("start_lat") ? new double[]{route.get("start_lat").getAsDouble(), route.get("start_lon").getAsDouble()} : null;
        long visitSecs = 0;
        for (JsonObject p : points(route)) {
            if (!p.has("check_in_time")) continue;
            double[] here = p.has("check_in_lat") ? new double[]{p.get("check_in_lat").getAsDouble(), p.get("check_in_lon").getAsDouble()}
                    : new double[]{p.get("lat").getAsDouble(), p.get("lon").getAsDouble()};
            if (prev != null) travelled += meters(prev[0], prev[1], here[0], here[1]) * ROAD_FACTOR;
            prev = here;
            ZonedDateTime in = s.time(p.get("check_in_time").getAsString()), out = s.time(Store.str(p, "check_out_time", null));
            if (in != null && out != null) visitSecs += Duration.between(in, out).getSeconds();
        }
        long totalSecs = started != null && ended != null ? Duration.between(started, ended).getSeconds() : 0;
        long travelSecs = Math.max(0, totalSecs - visitSecs);
        o.addProperty("actual_travel_distance_text", distanceText(travelled, metric));
        o.addProperty("actual_travel_duration_text", durationText(travelSecs));
        o.addProperty("total_actual_visits_duration_text", durationText(visitSecs));
        long dDist = Math.round(travelled - plannedDist), dDur = (travelSecs - plannedDur) / 60, dMeet = visitSecs / 60 - plannedMeet;
        o.addProperty("travel_distance_deviation", dDist);
        o.addProperty("travel_distance_deviation_text", (dDist < 0 ? "-" : "+") + distanceText(Math.abs(dDist), metric));
        o.addProperty("travel_duration_deviation", dDur);
        o.addProperty("travel_duration_deviation_text", (dDur < 0 ? "" : "+") + durationText(dDur * 60));
        o.addProperty("visits_duration_deviation", dMeet);
        o.addProperty("visits_duration_deviation_text", (dMeet < 0 ? "" : "+") + durationText(dMeet * 60));
    }

    private JsonObject stopJson(JsonObject route, JsonObject stop, String baseUrl, String metric) {
        JsonObject o = new JsonObject();
        o.addProperty("stop_id", stop.get("stop_id").getAsLong());
        String status = Store.str(stop, "stop_status", PLANNED);
        o.addProperty("status", status);
        o.addProperty("stop_status", status);
        o.addProperty("lat", stop.get("lat").getAsDouble());
        o.addProperty("lon", stop.get("lon").getAsDouble());
        if (stop.has("record_id")) {
            long moduleId = stop.get("module_id").getAsLong();
            JsonObject rec = s.record(moduleId, stop.get("record_id").getAsLong());
            o.addProperty("record_id", stop.get("record_id").getAsLong());
            o.addProperty("module_id", moduleId);
            o.addProperty("address", false);
            if (rec != null) {
                o.addProperty("display_name", s.displayName(moduleId, rec));
                if (rec.has("crm_record_id")) o.add("crm_record_id", rec.get("crm_record_id"));
                String addr = s.address(rec);
                if (!addr.isEmpty()) o.addProperty("Full_Address", addr);
                JsonObject info = new JsonObject();
                JsonObject module = s.module(moduleId);
                JsonObject custom = module == null ? null : module.getAsJsonObject("customization_info");
                JsonObject rs = custom == null ? null : custom.getAsJsonObject("route_stop");
                if (rs != null) {
                    for (String kind : new String[]{"primary_fields", "secondary_fields"}) {
                        for (JsonElement f : rs.has(kind) ? rs.getAsJsonArray(kind) : new JsonArray()) {
                            String v = s.valueText(rec, f.getAsString());
                            if (v != null) info.addProperty(f.getAsString(), v);
                        }
                    }
                }
                if (s.hasType(moduleId, "currency")) info.addProperty("$currency_symbol", s.currencySymbol);
                o.add("route_stop_customization_info", info);
                for (JsonObject f : s.fieldsOf(moduleId)) {
                    if ("phone".equals(Store.str(f, "data_type", "")) && rec.has(Store.str(f, "api_name", ""))) {
                        o.add(f.get("api_name").getAsString(), rec.get(f.get("api_name").getAsString()));
                    }
                }
            } else {
                o.addProperty("display_name", Store.str(stop, "name", ""));
            }
        } else {
            o.addProperty("address", true);
            o.addProperty("name", Store.str(stop, "name", ""));
            o.addProperty("display_name", Store.str(stop, "name", ""));
            if (stop.has("place_id")) o.addProperty("place_id", stop.get("place_id").getAsString());
            String addr = Store.str(stop, "address_text", null);
            if (addr != null && !addr.isEmpty()) o.addProperty("Full_Address", addr);
        }
        for (String k : new String[]{"meeting_time_type", "meeting_duration_mins", "meeting_start_time", "meeting_end_time",
                "check_in_event_id", "travel_distance", "travel_duration"}) {
            if (stop.has(k)) o.add(k, stop.get(k));
        }
        if (stop.has("check_in_event_id")) o.addProperty("integ_service_meeting_id", stop.get("check_in_event_id").getAsString());
        long d = Store.lng(stop, "travel_distance") == null ? 0 : Store.lng(stop, "travel_distance");
        long t = Store.lng(stop, "travel_duration") == null ? 0 : Store.lng(stop, "travel_duration");
        o.addProperty("travel_distance_text", distanceText(d, metric));
        o.addProperty("travel_duration_text", durationText(t));
        // An estimate of arrival for stops still ahead on a running route.
        if (IN_PROGRESS.equals(Store.str(route, "status", "")) && PLANNED.equals(status)) {
            ZonedDateTime planned = s.time(Store.str(stop, "planned_arrival", null));
            ZonedDateTime eta = ZonedDateTime.now(s.zone).plusSeconds(t);
            if (planned != null) {
                o.addProperty("arrival_status_text", DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH).format(eta));
                o.addProperty("arrival_status_type", eta.isAfter(planned.plusMinutes(5)) ? "delay" : "early");
            }
        }
        return o;
    }

    private static String navigationUrl(List<JsonObject> pts) {
        if (pts.isEmpty()) return "";
        StringBuilder b = new StringBuilder("https://www.google.com/maps/dir/?api=1");
        JsonObject first = pts.get(0), last = pts.get(pts.size() - 1);
        b.append("&origin=").append(first.get("lat").getAsDouble()).append(',').append(first.get("lon").getAsDouble());
        b.append("&destination=").append(last.get("lat").getAsDouble()).append(',').append(last.get("lon").getAsDouble());
        if (pts.size() > 2) {
            b.append("&waypoints=");
            for (int i = 1; i < pts.size() - 1; i++) {
                if (i > 1) b.append("%7C");
                b.append(pts.get(i).get("lat").getAsDouble()).append(',').append(pts.get(i).get("lon").getAsDouble());
            }
        }
        return b.append("&travelmode=driving").toString();
    }

    // ---------------------------------------------------------------- edits

    JsonObject create(long moduleId, String name, String type, long ownerId, String startTime, JsonObject origin, JsonObject destination, JsonArray waypoints) {
        checkName(name);
        checkOwner(ownerId);
        JsonObject route = build(s.newId(), moduleId, name, type, ownerId, startTime, origin, destination, waypoints);
        routes.put(route.get("record_id").getAsLong(), route);
        return route;
    }

    private void checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.equals("null")) throw new Store.Failure(400, "Enter a name for the route.");
    }

    private void checkOwner(long ownerId) {
        JsonObject u = s.user(ownerId);
        if (u == null || !"active".equals(Store.str(u, "status", ""))) throw new Store.Failure(400, "The route owner must be an active user.");
    }

    private void checkPlanned(JsonObject route) {
        if (isEnded(route)) throw new Store.Failure(400, "This route has ended and can no longer be changed.");
    }

    // Full edit: name, type, start, owner, origin, destination and (when sent) the stops, keeping the state of stops that stay.
    void edit(JsonObject route, String name, String type, String startTime, Long ownerId, JsonObject origin, JsonObject destination,
              boolean originSent, boolean destinationSent, JsonArray waypoints) {
        checkPlanned(route);
        if (name != null) {
            checkName(name);
            route.addProperty("name", name);
        }
        if (type != null) route.addProperty("route_type", type);
        if (startTime != null && s.time(startTime) != null) route.addProperty("start_time", startTime);
        if (ownerId != null) {
            checkOwner(ownerId);
            route.addProperty("owner_id", ownerId);
        }
        if (originSent) setEnd(route, "origin", origin);
        if (destinationSent) setEnd(route, "destination", destination);
        List<JsonObject> old = Store.objects(route.getAsJsonArray("waypoints"));
        JsonArray next = new JsonArray();
        if (waypoints != null) {
            for (JsonObject w : Store.objects(waypoints)) {
                JsonObject fresh = stop(w, null);
                JsonObject kept = null;
                for (JsonObject o : old) if (sameStop(o, fresh)) kept = o;
                if (kept != null) {
                    old.remove(kept);
                    next.add(stop(w, kept));
                } else {
                    next.add(fresh);
                }
            }
        }
        route.add("waypoints", next);
        layout(route);
    }

    // Origin and destination set on their own (origin with the route start), leaving the stops as they are.
    void setEnds(JsonObject route, String startTime, JsonObject origin, JsonObject destination) {
        checkPlanned(route);
        if (startTime != null && s.time(startTime) != null) route.addProperty("start_time", startTime);
        if (origin != null) setEnd(route, "origin", origin);
        if (destination != null) setEnd(route, "destination", destination);
        layout(route);
    }

    private void setEnd(JsonObject route, String which, JsonObject payload) {
        if (payload == null) {
            route.remove(which);
            return;
        }
        JsonObject current = route.has(which) ? route.getAsJsonObject(which) : null;
        JsonObject fresh = stop(payload, null);
        route.add(which, current != null && sameStop(current, fresh) ? stop(payload, current) : fresh);
    }

    void rename(JsonObject route, String name) {
        checkName(name);
        route.addProperty("name", name);
    }

    void addStops(JsonObject route, JsonArray waypoints) {
        checkPlanned(route);
        JsonArray wps = route.getAsJsonArray("waypoints");
        for (JsonObject w : Store.objects(waypoints)) {
            JsonObject stop = stop(w, null);
            Long pos = Store.lng(w, "waypoint_position");
            List<JsonObject> list = Store.objects(wps);
            int at = pos == null ? list.size() : (int) Math.max(0, Math.min(list.size(), pos - 1));
            list.add(at, stop);
            wps = new JsonArray();
            for (JsonObject x : list) wps.add(x);
        }
        route.add("waypoints", wps);
        layout(route);
    }

    void editStops(JsonObject route, JsonArray waypoints) {
        checkPlanned(route);
        List<JsonObject> list = Store.objects(route.getAsJsonArray("waypoints"));
        for (JsonObject w : Store.objects(waypoints)) {
            JsonObject target = null;
            Long stopId = Store.lng(w, "stop_id");
            Long pos = Store.lng(w, "waypoint_position");
            if (stopId != null) for (JsonObject x : list) if (x.get("stop_id").getAsLong() == stopId) target = x;
            if (target == null && pos != null && pos >= 1 && pos <= list.size()) target = list.get((int) (pos - 1));
            if (target == null) throw new Store.Failure(400, "The stop to edit was not found on this route.");
            if (!PLANNED.equals(Store.str(target, "stop_status", PLANNED)) && (w.has("record_id") || w.has("place_id") || w.has("lat")))
                throw new Store.Failure(400, "A stop that has been checked in cannot be moved.");
            stop(w, target);
        }
        layout(route);
    }

    void deleteStop(JsonObject route, String position) {
        checkPlanned(route);
        if ("origin".equalsIgnoreCase(position) || "destination".equalsIgnoreCase(position)) {
            route.remove(position.toLowerCase(Locale.ROOT));
        } else {
            List<JsonObject> list = Store.objects(route.getAsJsonArray("waypoints"));
            int pos;
            try {
                pos = Integer.parseInt(position.trim());
            } catch (NumberFormatException e) {
                throw new Store.Failure(400, "Unknown stop position " + position + ".");
            }
            if (pos < 1 || pos > list.size()) throw new Store.Failure(400, "There is no stop at position " + pos + ".");
            JsonObject gone = list.get(pos - 1);
            if (!PLANNED.equals(Store.str(gone, "stop_status", PLANNED))) throw new Store.Failure(400, "A stop that has been checked in cannot be removed.");
            JsonArray wps = new JsonArray();
            for (JsonObject x : list) if (x != gone) wps.add(x);
            route.add("waypoints", wps);
        }
        layout(route);
    }

    void moveStop(JsonObject route, int from, int to) {
        checkPlanned(route);
        List<JsonObject> list = Store.objects(route.getAsJsonArray("waypoints"));
        if (from < 1 || from > list.size() || to < 1 || to > list.size()) throw new Store.Failure(400, "Stop positions are out of range.");
        JsonObject moved = list.remove(from - 1);
        list.add(to - 1, moved);
        JsonArray wps = new JsonArray();
        for (JsonObject x : list) wps.add(x);
        route.add("waypoints", wps);
        layout(route);
    }

    // ---------------------------------------------------------------- running a route

    void start(JsonObject route, double lat, double lon, RouteRules rules) {
        String status = Store.str(route, "status", PLANNED);
        if (!PLANNED.equals(status)) throw new Store.Failure(400, "This route has already been started.");
        List<JsonObject> pts = points(route);
        if (pts.isEmpty()) throw new Store.Failure(400, "Add a stop before starting the route.");
        double limit = rules.routeStartRadiusKm();
        if (limit >= 0) {
            double away = meters(lat, lon, pts.get(0).get("lat").getAsDouble(), pts.get(0).get("lon").getAsDouble());
            if (away > limit * 1000)
                throw new Store.Failure(813, "You are " + distanceText(away, rules.metric()) + " from the start point. The route can be started only within "
                        + distanceText(limit * 1000, rules.metric()) + " of it.");
        }
        route.addProperty("status", IN_PROGRESS);
        route.addProperty("started_at", s.now());
        route.addProperty("start_lat", lat);
        route.addProperty("start_lon", lon);
    }

    long checkIn(JsonObject route, JsonObject stop, double lat, double lon, RouteRules rules, long eventsModuleId, long userId) {
        if (PLANNED.equals(Store.str(route, "status", PLANNED))) throw new Store.Failure(400, "Start the route before checking in to a stop.");
        if (isEnded(route)) throw new Store.Failure(400, "This route has ended.");
        if (!PLANNED.equals(Store.str(stop, "stop_status", PLANNED))) throw new Store.Failure(400, "This stop has already been checked in.");
        for (JsonObject p : points(route))
            if (IN_PROGRESS.equals(Store.str(p, "stop_status", ""))) throw new Store.Failure(400, "Check out of " + stopName(p) + " before checking in here.");
        double limit = rules.checkInRadiusKm();
        double away = meters(lat, lon, stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble());
        if (limit >= 0 && away > limit * 1000)
            throw new Store.Failure(807, "You are " + distanceText(away, rules.metric()) + " from the stop location. Check-in is allowed only within "
                    + distanceText(limit * 1000, rules.metric()) + " from the stop location.");
        long event = meeting(eventsModuleId, "Visit: " + stopName(stop), stop, userId);
        stop.addProperty("stop_status", IN_PROGRESS);
        stop.addProperty("check_in_time", s.now());
        stop.addProperty("check_in_lat", lat);
        stop.addProperty("check_in_lon", lon);
        stop.addProperty("check_in_event_id", event);
        return event;
    }

    // Each check-in is kept as a meeting record; its visit outcome lives on that record.
    long meeting(long eventsModuleId, String title, JsonObject at, long userId) {
        long id = s.newId();
        if (s.module(eventsModuleId) == null) return id;
        JsonObject rec = new JsonObject();
        rec.addProperty("record_id", id);
        rec.addProperty("crm_record_id", id + 5000000000L);
        rec.addProperty("owner_id", userId);
        rec.addProperty("Event_Title", title);
        String addr = at.has("record_id") ? s.address(s.record(at.get("module_id").getAsLong(), at.get("record_id").getAsLong()))
                : Store.str(at, "address_text", Store.str(at, "name", ""));
        if (addr != null && !addr.isEmpty()) rec.addProperty("Venue", addr);
        rec.addProperty("start_datetime", s.now());
        rec.addProperty("end_datetime", s.now());
        rec.addProperty("Created_Time", s.now());
        rec.addProperty("Latitude", at.has("lat") ? at.get("lat").getAsDouble() : 0);
        rec.addProperty("Longitude", at.has("lon") ? at.get("lon").getAsDouble() : 0);
        s.recordsOf(eventsModuleId).put(id, rec);
        return id;
    }

    void checkOut(JsonObject route, JsonObject stop, Double lat, Double lon, RouteRules rules, boolean force) {
        if (!IN_PROGRESS.equals(Store.str(stop, "stop_status", ""))) throw new Store.Failure(400, "This stop is not checked in.");
        if (!force) {
            double limit = rules.checkOutRadiusKm();
            if (limit >= 0 && lat != null && lon != null) {
                double away = meters(lat, lon, stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble());
                if (away > limit * 1000)
                    throw new Store.Failure(811, "You are " + distanceText(away, rules.metric()) + " from the stop location. Check-out is allowed only within "
                            + distanceText(limit * 1000, rules.metric()) + " from the stop location.");
            }
            String missing = rules.missingVisitOutcome(stop);
            if (missing != null) throw new Store.Failure(808, "Fill in " + missing + " in the visit outcome before checking out.");
        }
        boolean earlierPending = false;
        for (JsonObject w : Store.objects(route.getAsJsonArray("waypoints"))) {
            if (w.get("stop_id").getAsLong() == stop.get("stop_id").getAsLong()) break;
            if (PLANNED.equals(Store.str(w, "stop_status", PLANNED))) earlierPending = true;
        }
        boolean isWaypoint = !(stop == route.get("origin") || stop == route.get("destination"));
        stop.addProperty("stop_status", isWaypoint && earlierPending ? VISITED_DIFF_ORDER : VISITED);
        stop.addProperty("check_out_time", s.now());
        if (stop.has("check_in_event_id")) {
            JsonObject event = s.record(rules.eventsModuleId(), stop.get("check_in_event_id").getAsLong());
            if (event != null) event.addProperty("end_datetime", s.now());
        }
    }

    void end(JsonObject route, double lat, double lon, RouteRules rules) {
        if (!IN_PROGRESS.equals(Store.str(route, "status", ""))) throw new Store.Failure(400, "Only a route in progress can be ended.");
        List<JsonObject> pts = points(route);
        double limit = rules.routeEndRadiusKm();
        if (limit >= 0 && !pts.isEmpty()) {
            JsonObject last = pts.get(pts.size() - 1);
            double away = meters(lat, lon, last.get("lat").getAsDouble(), last.get("lon").getAsDouble());
            if (away > limit * 1000)
                throw new Store.Failure(814, "You are " + distanceText(away, rules.metric()) + " from the end point. The route can be ended only within "
                        + distanceText(limit * 1000, rules.metric()) + " of it.");
        }
        for (JsonObject p : pts) {
            if (IN_PROGRESS.equals(Store.str(p, "stop_status", ""))) {
                String missing = rules.missingVisitOutcome(p);
                if (missing != null) throw new Store.Failure(808, "Fill in " + missing + " in the visit outcome of " + stopName(p) + " before ending the route.");
            }
        }
        for (JsonObject p : pts) {
            if (IN_PROGRESS.equals(Store.str(p, "stop_status", ""))) checkOut(route, p, null, null, rules, true);
            else if (PLANNED.equals(Store.str(p, "stop_status", PLANNED))) p.addProperty("stop_status", SKIPPED);
        }
        int visited = 0, diff = 0, total = 0;
        for (JsonObject w : Store.objects(route.getAsJsonArray("waypoints"))) {
            total++;
            String st = Store.str(w, "stop_status", "");
            if (st.equals(VISITED)) visited++;
            if (st.equals(VISITED_DIFF_ORDER)) diff++;
        }
        String status = visited + diff == 0 ? SKIPPED : visited + diff < total ? "incomplete" : diff > 0 ? "completed_diff_order" : "completed";
        route.addProperty("status", status);
        route.addProperty("ended_at", s.now());
        route.addProperty("end_lat", lat);
        route.addProperty("end_lon", lon);
    }

    String stopName(JsonObject stop) {
        if (stop.has("record_id")) {
            JsonObject rec = s.record(stop.get("module_id").getAsLong(), stop.get("record_id").getAsLong());
            if (rec != null) return s.displayName(stop.get("module_id").getAsLong(), rec);
        }
        return Store.str(stop, "name", "the stop");
    }

    /** The org's rules the running of a route is checked against. */
    interface RouteRules {
        double checkInRadiusKm();

        double checkOutRadiusKm();

        double routeStartRadiusKm();

        double routeEndRadiusKm();

        String metric();

        long eventsModuleId();

        /** The label of a mandatory visit-outcome field still empty for the stop, or null. */
        String missingVisitOutcome(JsonObject stop);
    }
}
