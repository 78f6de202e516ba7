// Stand-in for the app's backend: an HTTP server on 127.0.0.1 that stores and returns what the app sends; written from the app's callers and parsers.
package riqstub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public final class BackendServer {

    /** The plan the server answers. Only a test's own call ({@link #setPlan}) changes it; the default is unpaid and expired. */
    public static final class Plan {
        public boolean expired = true;
        public boolean paid = false;
        public int trialDaysLeft = 0;
        public boolean extendTrialSupported = false;
        /** The plan id answered; null keeps the seed's. */
        public String planId = null;
        public List<String> features = new ArrayList<>();
        /** Credits left per add-on type: address_credits, route_credits, users, tracker. */
        public Map<String, Integer> credits = new LinkedHashMap<>();

        public Plan copy() {
            Plan p = new Plan();
            p.expired = expired;
            p.paid = paid;
            p.trialDaysLeft = trialDaysLeft;
            p.extendTrialSupported = extendTrialSupported;
            p.planId = planId;
            p.features = new ArrayList<>(features);
            p.credits = new LinkedHashMap<>(credits);
            return p;
        }
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static BackendServer instance;

    private final HttpServer http;
    private final int port;
    private final String baseUrl;
    private final Path seedPath;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, Handler> handlers = new HashMap<>();
    private Store store;
    private Plan plan = new Plan();
    /** Test control: paths answered with an app-level error code (-1: no answer at all). */
    private final Map<String, Integer> failing = new java.util.concurrent.ConcurrentHashMap<>();
    /** Test control: how many requests each path got since resetData. */
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();
    /** Test control: what the CRM-user check answers. */
    private volatile boolean crmUser = true;
    /** Test control: the tokens seen so far, and those whose session has expired (answered with HTTP 401). */
    private final java.util.Set<String> seenTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> expiredTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Starts the server once per class loader on 127.0.0.1 at the port of system property riq.backend.port (default 8790). */
    public static synchronized BackendServer ensureStarted() {
        if (instance == null) {
            int port = Integer.getInteger("riq.backend.port", 8790);
            Path seed = Paths.get(System.getProperty("riq.backend.seed", "stubs/backend/seed.json"));
            try {
                instance = new BackendServer(port, seed);
            } catch (Exception e) {
                throw new IllegalStateException("The backend stand-in could not start on 127.0.0.1:" + port + " with seed " + seed, e);
            }
        }
        return instance;
    }

    public static synchronized BackendServer get() {
        return ensureStarted();
    }

    private BackendServer(int port, Path seedPath) throws Exception {
        this.seedPath = seedPath;
        this.store = new Store(seedPath);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        this.baseUrl = "http://127.0.0.1:" + this.port + "/";
        http.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "riq-backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        register();
        // The dispatcher thread takes the daemon flag of the thread that starts it, so it never keeps the JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- test control (not reachable over HTTP)

    public synchronized void setPlan(Plan p) {
        plan = p.copy();
    }

    public synchronized void setPlan(boolean expired, boolean paid, int trialDaysLeft, Collection<String> features, Map<String, Integer> credits) {
        Plan p = new Plan();
        p.expired = expired;
        p.paid = paid;
        p.trialDaysLeft = trialDaysLeft;
        if (features != null) p.features.addAll(features);
        if (credits != null) p.credits.putAll(credits);
        plan = p;
    }

    public synchronized void resetPlan() {
        plan = new Plan();
    }

    /** Drops everything the app stored and loads the seed again. */
    public synchronized void resetData() throws Exception {
        store = new Store(seedPath);
        failing.clear();
        hits.clear();
        crmUser = true;
        seenTokens.clear();
        expiredTokens.clear();
    }

    /** Test control: the session of every token used so far expires (HTTP 401); a token made later, by a new sign-in, works. Undone by resetData. */
    public void expireSessions() {
        expiredTokens.addAll(seenTokens);
    }

    /** Test control: how many requests this path got since resetData. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Test control: the server answers this path with the app-level error code, or with no answer at all for -1; null heals it. Undone by resetData. */
    public void failPath(String path, Integer code) {
        if (code == null) failing.remove(path);
        else failing.put(path, code);
    }

    /** Test control: the signed-in user has no portal; the CRM-user check answers crmUser. Undone by resetData. */
    public synchronized void dropPortals(boolean crmUser) {
        store.orgs.clear();
        this.crmUser = crmUser;
    }

    /** Test control: every org's visit-outcome settings take this value (JSON) under key (e.g. vo_redirect_config), as an admin sets it on the web. Undone by resetData. */
    public synchronized void setVisitOutcomeSetting(String key, String json) {
        for (JsonObject s : store.settings.values()) s.getAsJsonObject("visit_outcome_config").add(key, JsonParser.parseString(json));
    }

    // ---------------------------------------------------------------- transport

    final class Req {
        final String method, path;
        final Map<String, String> p;
        final Headers headers;

        Req(String method, String path, Map<String, String> p, Headers headers) {
            this.method = method;
            this.path = path;
            this.p = p;
            this.headers = headers;
        }

        String opt(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? null : v;
        }

        String need(String k) {
            String v = opt(k);
            if (v == null || v.isEmpty()) throw new Store.Failure(400, "The parameter " + k + " is missing.");
            return v;
        }

        Long optLong(String k) {
            String v = opt(k);
            if (v == null || v.isEmpty()) return null;
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Store.Failure(400, "The parameter " + k + " is not a number.");
            }
        }

        long needLong(String k) {
            need(k);
            return optLong(k);
        }

        int intOr(String k, int def) {
            Long v = optLong(k);
            return v == null ? def : v.intValue();
        }

        Double optDouble(String k) {
            String v = opt(k);
            if (v == null || v.isEmpty()) return null;
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Store.Failure(400, "The parameter " + k + " is not a number.");
            }
        }

        double needDouble(String k) {
            need(k);
            return optDouble(k);
        }

        /** A parameter holding JSON; values the app URL-encoded before sending are decoded until they parse. */
        JsonElement json(String k) {
            String v = opt(k);
            if (v == null) return null;
            for (int i = 0; i < 3 && v.trim().startsWith("%"); i++) v = URLDecoder.decode(v.trim(), StandardCharsets.UTF_8);
            try {
                return JsonParser.parseString(v);
            } catch (Exception e) {
                throw new Store.Failure(400, "The parameter " + k + " is not valid JSON.");
            }
        }

        JsonObject jsonObject(String k) {
            JsonElement e = json(k);
            return e != null && e.isJsonObject() && e.getAsJsonObject().size() > 0 ? e.getAsJsonObject() : null;
        }

        String header(String k) {
            String v = headers.getFirst(k);
            return v == null ? null : v.trim();
        }

        JsonObject user() {
            String auth = header("Authorization");
            return store.userForToken(auth);
        }

        long userId() {
            return user().get("id").getAsLong();
        }

        /** The org: by portal_name, else by the z-riq-org header, else the user's first org. */
        JsonObject org() {
            String portal = opt("portal_name");
            if (portal != null) {
                JsonObject o = store.orgByPortal(portal);
                if (o == null) throw new Store.Failure(904, "No portal named " + portal + " was found for this user.");
                return o;
            }
            String id = header("z-riq-org");
            if (id != null && !id.isEmpty()) {
                JsonObject o = store.orgById(id);
                if (o == null) throw new Store.Failure(904, "No portal with id " + id + " was found for this user.");
                return o;
            }
            return store.orgs.get(0);
        }

        long orgId() {
            return org().get("org_id").getAsLong();
        }

        JsonObject module(String key) {
            long id = needLong(key);
            JsonObject m = store.module(id);
            if (m == null || m.get("org_id").getAsLong() != orgId()) throw new Store.Failure(400, "The module " + id + " was not found.");
            return m;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int http = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
                String text = new String(body, StandardCharsets.UTF_8);
                if (type.contains("json")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                } else {
                    parseForm(text, params);
                }
            }
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Handler h = handlers.get(method + " " + path);
            String[] parts = path.split("/");
            if (h == null && path.startsWith("api/v1.1/route/") && parts.length == 4 && method.equals("GET")) {
                params.put("record_id", parts[3]);
                h = this::routeDetails;
            }
            if (h == null && path.startsWith("api/v2/visit_outcome/") && parts.length == 5) {
                params.put("route_id", parts[3]);
                params.put("stop_id", parts[4]);
                h = method.equals("PUT") || method.equals("POST") ? this::visitOutcomeUpdate : this::visitOutcomeGet;
            }
            Req req = new Req(method, path, params, ex.getRequestHeaders());
            hits.merge(path, 1, Integer::sum);
            Integer fail = failing.get(path);
            if (fail != null && fail == -1) {
                ex.close();
                return;
            }
            if (fail != null) {
                out = failure(fail, "The stand-in was told to fail " + path + ".");
            } else if (h == null) {
                http = 404;
                out = failure(404, "No such endpoint: " + method + " " + path);
            } else if (path.startsWith("api/") && !authorized(req)) {
                http = 401;
                out = failure(401, "The Authorization header is missing.");
            } else {
                synchronized (this) {
                    int code = 0;
                    String reason = null;
                    Object result = null;
                    try {
                        result = h.handle(req);
                    } catch (Store.Failure f) {
                        code = f.code;
                        reason = f.getMessage();
                    }
                    // App-level errors go back as HTTP 200 with status_code; the place search of the map SDK stand-in gets plain HTTP codes.
                    if (reason != null && path.startsWith("stub/")) http = code >= 400 && code < 600 ? code : 400;
                    out = reason != null ? failure(code, reason) : result;
                }
            }
        } catch (Exception e) {
            http = 500;
            out = failure(500, "The stand-in failed: " + e);
        }
        byte[] bytes;
        String type;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "image/png";
        } else {
            JsonObject json = (JsonObject) out;
            if (http == 200 && !json.has("status_code") && !ex.getRequestURI().getPath().startsWith("/stub/")) {
                JsonObject ok = new JsonObject();
                ok.addProperty("status_code", "200");
                ok.addProperty("status", "SUCCESS");
                for (Map.Entry<String, JsonElement> e : json.entrySet()) ok.add(e.getKey(), e.getValue());
                json = ok;
            }
            bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private boolean authorized(Req r) {
        String auth = r.header("Authorization");
        if (auth == null || auth.isEmpty()) return false;
        String[] words = auth.split("\\s+");
        String token = words[words.length - 1];
        seenTokens.add(token);
        return words.length >= 2 && !token.isEmpty() && !token.equals("null") && !expiredTokens.contains(token);
    }

    private static JsonObject failure(int code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", String.valueOf(code));
        o.addProperty("status", "FAILED");
        o.addProperty("reason", reason);
        return o;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    private void on(String method, String path, Handler h) {
        handlers.put(method + " " + path, h);
    }

    // ---------------------------------------------------------------- endpoints

    private void register() {
        on("GET", "api/v1/homepage_redirect", this::homepageRedirect);
        on("GET", "api/v1/ui_text/get", r -> obj("ui_text", store.uiText.deepCopy()));
        on("GET", "api/v1/portals/get", this::portals);
        on("POST", "api/v1/portals/create", this::portalCreate);
        on("POST", "api/v1/portals/update", this::portalUpdate);
        on("GET", "api/v1.1/plan", r -> obj("plan", planJson(r.org())));
        on("POST", "api/v1/plan/extendtrial", r -> {
            r.org();
            throw new Store.Failure(400, "The trial of this plan cannot be extended.");
        });
        on("GET", "api/v1/modules/get", this::modules);
        on("GET", "api/v1/fields/get", this::fields);
        on("GET", "api/v1/users/get", this::users);
        on("GET", "api/v1/users/search", this::users);
        on("GET", "api/v1/users/photo/download", this::photo);
        on("GET", "api/v1/settings/get", r -> obj("settings", settings(r).deepCopy()));
        on("POST", "api/v1/settings/update", this::settingsUpdate);
        on("GET", "api/v2/settings/visit_outcome", r -> obj("visit_outcome_config", settings(r).getAsJsonObject("visit_outcome_config").deepCopy()));
        on("GET", "api/v1.1/views/get", this::views);
        on("GET", "api/v1/views/search", this::viewsSearch);
        on("GET", "api/v1/views/get", this::viewFields);
        on("POST", "api/v1/views/get", this::viewFields);
        on("GET", "api/v1/views/filters/get", this::savedFilters);
        on("GET", "api/v1/color_views/get", this::colorViews);
        on("GET", "api/v1/color_views/search", this::colorViews);
        on("GET", "api/v1/records/get", this::recordsGet);
        on("GET", "api/v1/records/search", this::recordsSearch);
        on("GET", "api/v1/records/lookup", this::recordLookup);
        on("POST", "api/v1/records/location", this::recordLocation);
        on("POST", "api/v1/records/add", this::recordAdd);
        on("POST", "api/v1/records/update", this::recordUpdate);
        on("POST", "api/v1/records/delete", this::recordDelete);
        on("GET", "api/v1.1/route", this::routeList);
        on("POST", "api/v1/route/create", this::routeCreate);
        on("POST", "api/v1/route/update", this::routeUpdate);
        on("POST", "api/v1/route/delete", this::routeDelete);
        on("GET", "api/v1/route/get_polylines", this::polylines);
        on("POST", "api/v1/route/start", this::routeStart);
        on("POST", "api/v1/route/stop_check_in", this::stopCheckIn);
        on("POST", "api/v1/route/stop_check_out", r -> stopCheckOut(r, false));
        on("POST", "api/v1/route/stop_force_check_out", r -> stopCheckOut(r, true));
        on("POST", "api/v1/route/end", this::routeEnd);
        on("POST", "api/v1/check_in/add", this::recordCheckIn);
        on("GET", "api/v1/route/export", r -> export(r, false));
        on("GET", "api/v1/route/export_csv", r -> export(r, true));
        on("GET", "stub/places/search", this::placesSearch);
        on("GET", "stub/places/get", this::placeGet);
        on("GET", "stub/places/reverse", this::placeReverse);
    }

    private static JsonObject obj(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(k, v);
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    // ---- bootstrap, portals, plan

    private Object homepageRedirect(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("zcrm_user", crmUser);
        o.addProperty("redirect_url", store.crmRedirectUrl);
        return o;
    }

    private Object portals(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : store.orgs) a.add(o.deepCopy());
        return obj("orgs", a);
    }

    private void checkPortalName(String portal, JsonObject except) {
        if (!portal.matches("[a-z0-9]{3,30}"))
            throw new Store.Failure(400, "A portal name has 3 to 30 lower-case letters or digits.");
        JsonObject other = store.orgByPortal(portal);
        if (other != null && other != except) throw new Store.Failure(400, "The portal name " + portal + " is already taken.");
    }

    private Object portalCreate(Req r) {
        String name = r.need("org_name").trim(), portal = r.need("portal_name").trim();
        checkPortalName(portal, null);
        JsonObject first = store.orgs.get(0);
        JsonObject org = first.deepCopy();
        long orgId = store.newId();
        org.addProperty("org_id", orgId);
        org.addProperty("org_name", name);
        org.addProperty("portal_name", portal);
        org.addProperty("is_primary", false);
        store.orgs.add(org);
        store.settings.put(orgId, store.settings.get(first.get("org_id").getAsLong()).deepCopy());
        // A new portal starts with its own routes, favourite places and diary modules.
        for (JsonObject m : store.modulesOf(first.get("org_id").getAsLong())) {
            if (!"riq".equals(Store.str(m, "module_source", ""))) continue;
            long oldId = m.get("module_id").getAsLong(), newId = store.newId();
            JsonObject copy = m.deepCopy();
            copy.addProperty("module_id", newId);
            copy.addProperty("org_id", orgId);
            store.modules.put(newId, copy);
            JsonArray fs = new JsonArray();
            for (JsonObject f : store.fieldsOf(oldId)) {
                JsonObject c = f.deepCopy();
                c.addProperty("module_id", newId);
                fs.add(c);
            }
            store.fields.put(newId, fs);
            List<JsonObject> vs = new ArrayList<>();
            for (JsonObject v : store.views.getOrDefault(oldId, new ArrayList<>())) {
                JsonObject c = v.deepCopy();
                c.addProperty("view_id", store.newId());
                vs.add(c);
            }
            store.views.put(newId, vs);
        }
        return new JsonObject();
    }

    private Object portalUpdate(Req r) {
        JsonObject org = store.orgById(r.need("org_id"));
        if (org == null) throw new Store.Failure(904, "No portal with id " + r.opt("org_id") + " was found for this user.");
        String portal = r.need("portal_name").trim();
        checkPortalName(portal, org);
        org.addProperty("portal_name", portal);
        org.addProperty("org_name", r.need("org_name").trim());
        return new JsonObject();
    }

    private synchronized JsonObject planJson(JsonObject org) {
        JsonObject info = store.planInfo;
        JsonObject p = new JsonObject();
        p.addProperty("plan_id", plan.planId != null ? plan.planId : Store.str(info, "plan_id", "0"));
        p.addProperty("plan_name", Store.str(info, "plan_name", ""));
        JsonArray features = new JsonArray();
        for (String f : plan.features) features.add(f);
        p.add("supported_features", features);
        JsonObject routeConfigs = new JsonObject();
        routeConfigs.addProperty("max_stops_per_route", info.get("max_stops_per_route").getAsInt());
        JsonObject postpaid = new JsonObject();
        postpaid.addProperty("is_enabled", false);
        JsonObject configurations = new JsonObject();
        configurations.add("route_configs", routeConfigs);
        configurations.add("postpaid_configs", postpaid);
        p.add("configurations", configurations);
        JsonObject details = new JsonObject();
        details.addProperty("expired", plan.expired);
        details.addProperty("extend_trial_supported", plan.extendTrialSupported);
        details.addProperty("paid", plan.paid);
        details.addProperty("plan_remaining_days", plan.trialDaysLeft);
        details.addProperty("trial_enabled", !plan.expired && plan.trialDaysLeft > 0);
        details.addProperty("is_previously_paid", false);
        p.add("details", details);
        JsonObject integ = new JsonObject();
        integ.addProperty("integ_service_name", Store.str(org.getAsJsonObject("base_service_info"), "base_service_name", "zcrm"));
        integ.addProperty("integ_service_org_id", Store.str(org.getAsJsonObject("base_service_info"), "base_service_org_id", Store.str(org, "zcrm_org_id", "")));
        JsonObject integPlan = new JsonObject();
        integPlan.addProperty("plan_name", Store.str(info, "integ_service_plan_name", ""));
        integPlan.addProperty("is_paid", plan.paid);
        integ.add("plan_info", integPlan);
        JsonArray integs = new JsonArray();
        integs.add(integ);
        p.add("integ_service_plan_info", integs);
        JsonArray addons = new JsonArray();
        for (JsonObject a : Store.objects(info.getAsJsonArray("addons"))) {
            JsonObject c = new JsonObject();
            String type = Store.str(a, "type", "");
            c.addProperty("type", type);
            c.addProperty("id", Store.str(a, "id", "0"));
            c.addProperty("available", plan.credits.getOrDefault(type, 0));
            JsonObject free = new JsonObject();
            free.addProperty("available", 0);
            c.add("free", free);
            JsonObject used = new JsonObject();
            used.addProperty("used", 0);
            c.add("postpaid", used);
            addons.add(c);
        }
        p.add("addons", addons);
        JsonObject storeInfo = new JsonObject();
        storeInfo.addProperty("payments_url", Store.str(info, "payments_url", ""));
        storeInfo.addProperty("store_access_allowed", Store.bool(info, "store_access_allowed"));
        p.add("store_info", storeInfo);
        return p;
    }

    private synchronized boolean feature(String name) {
        return plan.features.contains(name);
    }

    // ---- meta

    private Object modules(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject m : store.modulesOf(r.orgId())) a.add(m.deepCopy());
        return obj("modules", a);
    }

    private Object fields(Req r) {
        JsonObject byModule = new JsonObject();
        for (JsonObject m : store.modulesOf(r.orgId())) {
            long id = m.get("module_id").getAsLong();
            if (store.fields.containsKey(id)) byModule.add(String.valueOf(id), store.fields.get(id).deepCopy());
        }
        return obj("fields", byModule);
    }

    private Object users(Req r) {
        r.org();
        String type = r.opt("type");
        String text = r.opt("search_text");
        List<JsonObject> list = new ArrayList<>();
        JsonObject me = r.user();
        for (JsonObject u : store.users) {
            if ("CurrentUser".equals(type) && u != me) continue;
            if ("ActiveUsers".equals(type) && !"active".equals(Store.str(u, "status", ""))) continue;
            if (text != null) {
                String t = text.toLowerCase(Locale.ROOT);
                if (!Store.str(u, "display_name", "").toLowerCase(Locale.ROOT).contains(t) && !Store.str(u, "email_id", "").toLowerCase(Locale.ROOT).contains(t))
                    continue;
            }
            list.add(store.userJson(u, baseUrl));
        }
        int from = Math.max(1, r.intOr("from_index", 1)), to = r.intOr("to_index", Math.max(from, list.size()));
        JsonObject o = new JsonObject();
        o.add("users", array(list.subList(Math.min(from - 1, list.size()), Math.min(to, list.size()))));
        o.addProperty("more_records", to < list.size());
        return o;
    }

    // A plain avatar in a colour chosen from the user id.
    private Object photo(Req r) throws IOException {
        long id = r.optLong("user_id") == null ? 0 : r.optLong("user_id");
        int[] palette = {0x00897B, 0x5E35B1, 0xC0CA33, 0xF4511E, 0x1E88E5};
        int rgb = 0xFF000000 | palette[(int) (Math.abs(id) % palette.length)];
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject settings(Req r) {
        return store.settings.get(r.orgId());
    }

    private Object settingsUpdate(Req r) {
        String metric = r.need("metric_system");
        if (!metric.equals("km") && !metric.equals("mile")) throw new Store.Failure(400, "The distance unit must be km or mile.");
        JsonObject s = settings(r);
        s.addProperty("metric_system", metric);
        s.addProperty("distance_unit", metric);
        return obj("settings", s.deepCopy());
    }

    // ---- views, saved filters, colour views

    private static JsonObject viewMeta(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.remove("criteria");
        o.remove("fields");
        o.remove("module_ids");
        return o;
    }

    // Grouped by category (type=group_by_category, per_category_size), one category's page (category, from/to), or all.
    private JsonObject grouped(Req r, List<JsonObject> all, String key, Function<JsonObject, JsonObject> show) {
        JsonObject out = new JsonObject();
        JsonObject more = new JsonObject();
        List<JsonObject> shown = new ArrayList<>();
        String category = r.opt("category");
        if (category != null) {
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject v : all) if (category.equals(Store.str(v, "category", ""))) in.add(v);
            int from = Math.max(1, r.intOr("from_index", 1)), to = r.intOr("to_index", in.size());
            for (int i = from - 1; i < Math.min(to, in.size()); i++) shown.add(show.apply(in.get(i)));
            more.addProperty(category, to < in.size());
            out.addProperty("more_records", to < in.size());
        } else if ("group_by_category".equals(r.opt("type"))) {
            int size = r.intOr("per_category_size", 50);
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject v : all) {
                String c = Store.str(v, "category", "");
                int n = counts.merge(c, 1, Integer::sum);
                if (n <= size) shown.add(show.apply(v));
            }
            boolean any = false;
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                more.addProperty(e.getKey(), e.getValue() > size);
                any |= e.getValue() > size;
            }
            out.addProperty("more_records", any);
            out.addProperty("all_records", !any);
        } else {
            int from = Math.max(1, r.intOr("from_index", 1)), to = r.intOr("to_index", all.size());
            for (int i = from - 1; i < Math.min(to, all.size()); i++) shown.add(show.apply(all.get(i)));
            out.addProperty("more_records", to < all.size());
            out.addProperty("all_records", to >= all.size());
        }
        out.add(key, array(shown));
        out.add("category_more_records", more);
        return out;
    }

    private Object views(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        return grouped(r, store.views.getOrDefault(moduleId, new ArrayList<>()), "views", BackendServer::viewMeta);
    }

    private Object viewsSearch(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        String t = r.need("search_text").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : store.views.getOrDefault(moduleId, new ArrayList<>()))
            if (Store.str(v, "display_name", "").toLowerCase(Locale.ROOT).contains(t)) found.add(viewMeta(v));
        JsonObject o = obj("views", array(found));
        o.addProperty("more_records", false);
        return o;
    }

    private Object viewFields(Req r) {
        long viewId = r.needLong("view_id");
        JsonObject v = r.opt("module_id") != null ? store.view(r.module("module_id").get("module_id").getAsLong(), viewId) : store.viewAnywhere(viewId);
        if (v == null) throw new Store.Failure(471, "The view " + viewId + " was not found.");
        JsonObject o = viewMeta(v);
        o.add("fields", v.has("fields") ? v.get("fields").deepCopy() : new JsonArray());
        JsonArray a = new JsonArray();
        a.add(o);
        return obj("views", a);
    }

    private Object savedFilters(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        long viewId = r.needLong("view_id");
        if (store.view(moduleId, viewId) == null) throw new Store.Failure(471, "The view " + viewId + " was not found.");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : store.savedFilters.getOrDefault(viewId, new ArrayList<>())) {
            JsonObject o = new JsonObject();
            o.add("filter_id", f.get("filter_id"));
            o.add("display_name", f.get("display_name"));
            list.add(o);
        }
        return obj("filters", array(list));
    }

    private JsonObject colorViewMeta(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.remove("color_view_criterias");
        o.remove("field_api_name");
        return o;
    }

    private Object colorViews(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        List<JsonObject> all = store.colorViews.getOrDefault(moduleId, new ArrayList<>());
        String id = r.opt("color_view_id");
        if (id != null) {
            JsonObject v = store.colorView(moduleId, id);
            if (v == null) throw new Store.Failure(400, "The colour view " + id + " was not found.");
            JsonObject o = new JsonObject();
            o.addProperty("field_api_name", Store.str(v, "field_api_name", ""));
            JsonArray criteria = new JsonArray();
            for (JsonObject c : Store.objects(v.getAsJsonArray("color_view_criterias"))) {
                JsonObject cc = c.deepCopy();
                Long user = Store.lng(cc, "user_id");
                cc.remove("user_id");
                if (user != null && store.user(user) != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("photo_url", Store.photoUrl(store.user(user), baseUrl));
                    cc.add("user_info", info);
                }
                criteria.add(cc);
            }
            o.add("color_view_criterias", criteria);
            return o;
        }
        String text = r.opt("search_text");
        if (text != null) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : all)
                if (Store.str(v, "display_name", "").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) found.add(colorViewMeta(v));
            JsonObject o = obj("records", array(found));
            o.addProperty("more_records", false);
            return o;
        }
        return grouped(r, all, "records", this::colorViewMeta);
    }

    // ---- records

    private String pageToken(String kind, int from, int to) {
        return kind + "-" + from + "-" + to;
    }

    /** A page of records as the listing parser reads it. */
    private JsonObject page(Req r, Long moduleId, List<JsonObject> items, int defaultSize) {
        int from = Math.max(1, r.intOr("from_index", 1));
        int to = Math.max(from - 1, r.intOr("to_index", from + defaultSize - 1));
        List<JsonObject> shown = items.subList(Math.min(from - 1, items.size()), Math.min(to, items.size()));
        JsonObject o = new JsonObject();
        if (moduleId != null) o.addProperty("module_id", moduleId);
        o.addProperty("more_records", to < items.size());
        JsonObject info = new JsonObject();
        info.addProperty("from_index", from);
        info.addProperty("to_index", from + shown.size() - 1);
        int size = to - from + 1;
        if (to < items.size()) info.addProperty("next_page_token", pageToken("next", to + 1, to + size));
        if (from > 1) info.addProperty("previous_page_token", pageToken("prev", Math.max(1, from - size), from - 1));
        info.addProperty("page_token_expiry", store.format(ZonedDateTime.now(store.zone).plusMinutes(30)));
        Long sortField = r.optLong("sortby_field_id");
        if (sortField != null) {
            o.addProperty("sortby_field_id", sortField);
            info.addProperty("sort_by", String.valueOf(sortField));
            info.addProperty("sort_order", r.opt("sortby_order") == null ? "asc" : r.opt("sortby_order"));
        }
        o.add("info", info);
        o.add("records", array(new ArrayList<>(shown)));
        return o;
    }

    /** Records of the module narrowed by view, saved filter and sorted as asked. */
    private List<JsonObject> selected(Req r, long moduleId) {
        List<JsonObject> list = new ArrayList<>(store.recordsOf(moduleId).values());
        long me = r.userId();
        Long viewId = r.optLong("view_id");
        if (viewId != null) {
            JsonObject v = store.view(moduleId, viewId);
            if (v == null || !Store.bool(v, "riq_view_enabled"))
                throw new Store.Failure(471, "The view " + (v == null ? viewId : Store.str(v, "display_name", "")) + " cannot be used to list records.");
            list.removeIf(rec -> !store.matches(rec, v.getAsJsonArray("criteria"), me));
        }
        Long filterId = r.optLong("view_filter_id");
        if (filterId != null) {
            JsonObject f = viewId == null ? null : store.savedFilter(viewId, filterId);
            if (f == null) for (List<JsonObject> fs : store.savedFilters.values()) for (JsonObject x : fs) if (x.get("filter_id").getAsLong() == filterId) f = x;
            if (f == null) throw new Store.Failure(400, "The saved filter " + filterId + " was not found.");
            JsonArray criteria = f.getAsJsonArray("criteria");
            list.removeIf(rec -> !store.matches(rec, criteria, me));
        }
        Long sortField = r.optLong("sortby_field_id");
        String api = null;
        if (sortField != null) {
            JsonObject f = store.fieldById(moduleId, sortField);
            if (f == null) throw new Store.Failure(400, "The sort field " + sortField + " was not found.");
            api = Store.str(f, "api_name", null);
        }
        list.sort(store.sorter(moduleId, api, "desc".equalsIgnoreCase(r.opt("sortby_order"))));
        return list;
    }

    private JsonObject colored(long moduleId, JsonObject colorView, JsonObject rec, JsonObject shown, long me) {
        if (colorView == null) return shown;
        String field = Store.str(colorView, "field_api_name", "");
        List<JsonObject> criteria = Store.objects(colorView.getAsJsonArray("color_view_criterias"));
        criteria.sort(Comparator.comparingInt(c -> c.get("position").getAsInt()));
        for (JsonObject c : criteria) {
            JsonObject test = c.deepCopy();
            test.addProperty("field", field);
            if (store.matches(rec, test, me)) {
                shown.addProperty("color_view_criteria_id", Store.str(c, "criteria_id", ""));
                shown.addProperty("color_code", Store.str(c, "color_code", ""));
                break;
            }
        }
        return shown;
    }

    private Object recordsGet(Req r) {
        long orgId = r.orgId();
        if (r.opt("bounding_box") != null) return explore(r, orgId);
        JsonObject module = r.module("module_id");
        long moduleId = module.get("module_id").getAsLong();
        Integer def = store.defaultId(moduleId);
        long me = r.userId();
        if (r.opt("record_id") != null) {
            JsonObject rec = store.record(moduleId, r.needLong("record_id"));
            if (rec == null) throw new Store.Failure(400, "The record " + r.opt("record_id") + " was not found.");
            return obj("records", array(List.of(store.recordJson(moduleId, rec, baseUrl))));
        }
        if (def != null && def == Store.DEF_DIARY) return diary(r, orgId, moduleId);
        String fetchType = r.opt("fetch_type");
        if (r.opt("source_lat") != null) return nearMe(r, moduleId);
        JsonObject colorView = null;
        if (r.opt("color_view_id") != null) {
            colorView = store.colorView(moduleId, r.opt("color_view_id"));
            if (colorView == null) throw new Store.Failure(400, "The colour view " + r.opt("color_view_id") + " was not found.");
        }
        List<JsonObject> list = new ArrayList<>();
        if ("MappableBulk".equals(fetchType) || (def != null && def == Store.DEF_FAVOURITES)) {
            for (JsonObject rec : store.recordsOf(moduleId).values()) list.add(favourite(moduleId, rec));
            return page(r, moduleId, list, 5000);
        }
        for (JsonObject rec : selected(r, moduleId)) list.add(colored(moduleId, colorView, rec, store.recordJson(moduleId, rec, baseUrl), me));
        return page(r, moduleId, list, 200);
    }

    // The flags and names a favourite place (and any bulk row) is read with.
    private JsonObject favourite(long moduleId, JsonObject rec) {
        JsonObject o = store.recordJson(moduleId, rec, baseUrl);
        if (Integer.valueOf(Store.DEF_FAVOURITES).equals(store.defaultId(moduleId))) {
            o.addProperty("Default_Start_Point", Store.bool(rec, "Default_Start_Point"));
            o.addProperty("Default_End_Point", Store.bool(rec, "Default_End_Point"));
            if (!o.has("system_name")) o.addProperty("system_name", "CUSTOM");
            o.addProperty("created_time", Store.str(rec, "Created_Time", ""));
        }
        return o;
    }

    private Object nearMe(Req r, long moduleId) {
        double lat = r.needDouble("source_lat"), lon = r.needDouble("source_lon");
        boolean miles = r.opt("radius_mile") != null;
        Double radius = miles ? r.optDouble("radius_mile") : r.optDouble("radius_km");
        if (radius == null) throw new Store.Failure(400, "The parameter radius_km or radius_mile is missing.");
        double limit = radius * (miles ? 1609.344 : 1000);
        JsonObject colorView = r.opt("color_view_id") == null ? null : store.colorView(moduleId, r.opt("color_view_id"));
        long me = r.userId();
        List<Object[]> found = new ArrayList<>();
        for (JsonObject rec : selected(r, moduleId)) {
            Double a = store.lat(rec), b = store.lon(rec);
            if (a == null || b == null) continue;
            double d = RouteBook.meters(lat, lon, a, b);
            if (d <= limit) found.add(new Object[]{d, rec});
        }
        found.sort(Comparator.comparingDouble(x -> (Double) x[0]));
        List<JsonObject> list = new ArrayList<>();
        for (Object[] x : found) {
            JsonObject rec = (JsonObject) x[1];
            JsonObject o = colored(moduleId, colorView, rec, store.recordJson(moduleId, rec, baseUrl), me);
            double d = (Double) x[0];
            o.addProperty("distance", Math.round(d * 10) / 10.0);
            o.addProperty("distance_text", store.routes.distanceText(d, miles ? "mile" : "km"));
            list.add(o);
        }
        return page(r, moduleId, list, 2000);
    }

    private Object explore(Req r, long orgId) {
        JsonObject box = r.jsonObject("bounding_box");
        if (box == null) throw new Store.Failure(400, "The parameter bounding_box is missing.");
        double maxLat = box.get("max_lat").getAsDouble(), maxLon = box.get("max_lon").getAsDouble();
        double minLat = box.get("min_lat").getAsDouble(), minLon = box.get("min_lon").getAsDouble();
        JsonElement ids = r.json("module_ids");
        List<JsonObject> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                long moduleId = Long.parseLong(e.getAsString());
                JsonObject m = store.module(moduleId);
                if (m == null || m.get("org_id").getAsLong() != orgId) continue;
                for (JsonObject rec : store.recordsOf(moduleId).values()) {
                    Double a = store.lat(rec), b = store.lon(rec);
                    if (a != null && b != null && a >= minLat && a <= maxLat && b >= minLon && b <= maxLon)
                        list.add(store.recordJson(moduleId, rec, baseUrl));
                }
            }
        }
        return page(r, null, list, 2000);
    }

    private Object diary(Req r, long orgId, long diaryModuleId) {
        LocalDate date;
        try {
            date = LocalDate.parse(r.need("date").substring(0, 10));
        } catch (RuntimeException e) {
            throw new Store.Failure(400, "The date must be written as yyyy-MM-dd.");
        }
        JsonObject routesModule = store.defaultModule(orgId, Store.DEF_ROUTES), eventsModule = store.defaultModule(orgId, Store.DEF_EVENTS);
        long routesId = routesModule == null ? -1 : routesModule.get("module_id").getAsLong();
        long eventsId = eventsModule == null ? -1 : eventsModule.get("module_id").getAsLong();
        List<Long> modules = new ArrayList<>(List.of(routesId, eventsId));
        Long viewId = r.optLong("view_id");
        if (viewId != null) {
            JsonObject v = store.view(diaryModuleId, viewId);
            if (v == null || !Store.bool(v, "riq_view_enabled")) throw new Store.Failure(471, "The view " + viewId + " cannot be used in the diary.");
            if (v.has("module_ids")) {
                modules.clear();
                for (JsonElement e : v.getAsJsonArray("module_ids")) modules.add(e.getAsLong());
            }
        }
        List<Object[]> items = new ArrayList<>();
        JsonObject counts = new JsonObject();
        if (modules.contains(routesId)) {
            int n = 0;
            for (JsonObject route : store.routes.routes.values()) {
                ZonedDateTime t = store.time(route.get("start_time").getAsString());
                if (t == null || !t.toLocalDate().equals(date) || route.get("module_id").getAsLong() != routesId) continue;
                JsonObject o = store.routes.json(route, baseUrl, true);
                o.remove("precise_polyline"); // the diary lists routes without their lines; the app asks route/get_polylines for them
                items.add(new Object[]{t, o});
                n++;
            }
            counts.addProperty(String.valueOf(routesId), n);
        }
        if (modules.contains(eventsId)) {
            int n = 0;
            for (JsonObject rec : store.recordsOf(eventsId).values()) {
                ZonedDateTime t = store.time(Store.str(rec, "start_datetime", null));
                if (t == null || !t.toLocalDate().equals(date)) continue;
                items.add(new Object[]{t, store.recordJson(eventsId, rec, baseUrl)});
                n++;
            }
            counts.addProperty(String.valueOf(eventsId), n);
        }
        items.sort(Comparator.comparing(x -> (ZonedDateTime) x[0]));
        List<JsonObject> list = new ArrayList<>();
        for (Object[] x : items) list.add((JsonObject) x[1]);
        JsonObject o = page(r, null, list, 40);
        if (modules.size() == 1) o.addProperty("module_id", String.valueOf(modules.get(0)));
        else o.add("total_count", counts);
        return o;
    }

    private Object recordsSearch(Req r) {
        long orgId = r.orgId();
        String q = r.opt("name") != null ? r.opt("name") : r.need("search_text");
        String t = q.toLowerCase(Locale.ROOT);
        boolean withAddress = "true".equalsIgnoreCase(r.opt("address_info"));
        List<Long> modules = new ArrayList<>();
        if (r.opt("module_id") != null) modules.add(r.module("module_id").get("module_id").getAsLong());
        else for (JsonObject m : store.modulesOf(orgId)) if (Store.bool(m, "is_address_module")) modules.add(m.get("module_id").getAsLong());
        List<JsonObject> list = new ArrayList<>();
        for (long moduleId : modules) {
            if (Integer.valueOf(Store.DEF_ROUTES).equals(store.defaultId(moduleId))) {
                JsonObject v = r.optLong("view_id") == null ? null : store.view(moduleId, r.optLong("view_id"));
                for (JsonObject route : store.routes.routes.values()) {
                    if (route.get("module_id").getAsLong() != moduleId || !Store.str(route, "name", "").toLowerCase(Locale.ROOT).contains(t)) continue;
                    if (v == null || store.routes.inView(route, Store.str(v, "system_name", null))) list.add(store.routes.json(route, baseUrl, false));
                }
                continue;
            }
            for (JsonObject rec : r.opt("view_id") != null ? selected(r, moduleId) : new ArrayList<>(store.recordsOf(moduleId).values())) {
                boolean hit = store.displayName(moduleId, rec).toLowerCase(Locale.ROOT).contains(t)
                        || (withAddress && store.address(rec).toLowerCase(Locale.ROOT).contains(t));
                if (hit) list.add(store.recordJson(moduleId, rec, baseUrl));
            }
        }
        list.sort(Comparator.comparing(o -> Store.str(o, "display_name", "").toLowerCase(Locale.ROOT)));
        return page(r, modules.size() == 1 ? modules.get(0) : null, list, 10);
    }

    private Object recordLookup(Req r) {
        JsonObject m = store.moduleByApiName(r.orgId(), r.need("zcrm_module_api_name"));
        if (m == null) throw new Store.Failure(400, "The module " + r.opt("zcrm_module_api_name") + " is not synced.");
        long moduleId = m.get("module_id").getAsLong();
        String crmId = r.need("zcrm_record_id");
        for (JsonObject rec : store.recordsOf(moduleId).values())
            if (Store.str(rec, "crm_record_id", "").equals(crmId)) return obj("records", array(List.of(store.recordJson(moduleId, rec, baseUrl))));
        throw new Store.Failure(400, "The record " + crmId + " was not found.");
    }

    private JsonObject needRecord(Req r, long moduleId) {
        JsonObject rec = store.record(moduleId, r.needLong("record_id"));
        if (rec == null) throw new Store.Failure(400, "The record " + r.opt("record_id") + " was not found.");
        return rec;
    }

    private Object recordLocation(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        JsonObject rec = needRecord(r, moduleId);
        JsonObject addr = r.jsonObject("addr_obj");
        if (addr == null || Store.dbl(addr, "lat") == null || Store.dbl(addr, "lon") == null)
            throw new Store.Failure(400, "The new location needs lat and lon.");
        double lat = Store.dbl(addr, "lat"), lon = Store.dbl(addr, "lon");
        JsonObject adjust = settings(r).getAsJsonObject("adjust_location_obj");
        if (adjust != null && Store.bool(adjust, "adjust_location_geo_boundary_restriction_enabled") && store.lat(rec) != null && store.lon(rec) != null) {
            double limit = Store.dbl(adjust, "radius_km") * 1000;
            double away = RouteBook.meters(store.lat(rec), store.lon(rec), lat, lon);
            if (away > limit)
                throw new Store.Failure(400, "The location can be moved by at most " + store.routes.distanceText(limit, Store.str(settings(r), "metric_system", "km")) + ".");
        }
        rec.addProperty("Latitude", lat);
        rec.addProperty("Longitude", lon);
        return new JsonObject();
    }

    private void checkFavourite(long moduleId, JsonObject rec, long exceptId) {
        if (!Integer.valueOf(Store.DEF_FAVOURITES).equals(store.defaultId(moduleId))) return;
        String name = Store.str(rec, "Name", "").trim();
        for (JsonObject o : store.recordsOf(moduleId).values()) {
            if (o.get("record_id").getAsLong() == exceptId) continue;
            if (Store.str(o, "Name", "").trim().equalsIgnoreCase(name))
                throw new Store.Failure(314, "A favourite place named " + name + " already exists.");
        }
        // Only one place is the default start, one the default end, one home and one work.
        for (JsonObject o : store.recordsOf(moduleId).values()) {
            if (o.get("record_id").getAsLong() == exceptId) continue;
            for (String flag : new String[]{"Default_Start_Point", "Default_End_Point"})
                if (Store.bool(rec, flag)) o.addProperty(flag, false);
            String sys = Store.str(rec, "system_name", "CUSTOM");
            if (!sys.equals("CUSTOM") && sys.equals(Store.str(o, "system_name", ""))) o.addProperty("system_name", "CUSTOM");
        }
    }

    private Object recordAdd(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        JsonObject values = r.jsonObject("record_obj");
        if (values == null) throw new Store.Failure(400, "The parameter record_obj is missing.");
        JsonObject rec = new JsonObject();
        long id = store.newId();
        rec.addProperty("record_id", id);
        rec.addProperty("crm_record_id", id + 5000000000L);
        rec.addProperty("owner_id", r.userId());
        rec.addProperty("Created_Time", store.now());
        store.applyFields(moduleId, rec, values);
        String nameField = store.nameField(moduleId);
        if (nameField != null && Store.str(rec, nameField, "").trim().isEmpty()) throw new Store.Failure(400, "Enter a name.");
        checkFavourite(moduleId, rec, id);
        store.recordsOf(moduleId).put(id, rec);
        JsonObject o = new JsonObject();
        o.addProperty("record_id", id);
        return o;
    }

    private Object recordUpdate(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        JsonObject rec = needRecord(r, moduleId);
        JsonObject values = r.jsonObject("record_obj");
        if (values == null) return new JsonObject();
        JsonObject next = rec.deepCopy();
        store.applyFields(moduleId, next, values);
        String nameField = store.nameField(moduleId);
        if (nameField != null && Store.str(next, nameField, "").trim().isEmpty()) throw new Store.Failure(400, "Enter a name.");
        checkFavourite(moduleId, next, rec.get("record_id").getAsLong());
        store.recordsOf(moduleId).put(rec.get("record_id").getAsLong(), next);
        return new JsonObject();
    }

    private Object recordDelete(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        JsonObject rec = needRecord(r, moduleId);
        store.recordsOf(moduleId).remove(rec.get("record_id").getAsLong());
        return new JsonObject();
    }

    // ---- routes

    private long routesModuleId(long orgId) {
        JsonObject m = store.defaultModule(orgId, Store.DEF_ROUTES);
        if (m == null) throw new Store.Failure(400, "This portal has no routes module.");
        return m.get("module_id").getAsLong();
    }

    private Object routeList(Req r) {
        long orgId = r.orgId();
        long moduleId = routesModuleId(orgId);
        String system = null;
        Long viewId = r.optLong("view_id");
        if (viewId != null) {
            JsonObject v = store.view(moduleId, viewId);
            if (v == null || !Store.bool(v, "riq_view_enabled")) throw new Store.Failure(471, "The view " + viewId + " cannot be used to list routes.");
            system = Store.str(v, "system_name", null);
        }
        Long owner = r.optLong("owner_filter_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject route : store.routes.routes.values()) {
            if (route.get("module_id").getAsLong() != moduleId) continue;
            if (owner != null && route.get("owner_id").getAsLong() != owner) continue;
            if (!store.routes.inView(route, system)) continue;
            list.add(store.routes.json(route, baseUrl, false));
        }
        String api = "start_time";
        Long sortField = r.optLong("sortby_field_id");
        if (sortField != null) {
            JsonObject f = store.fieldById(moduleId, sortField);
            if (f == null) throw new Store.Failure(400, "The sort field " + sortField + " was not found.");
            api = Store.str(f, "api_name", api);
        }
        String key = api;
        boolean desc = "desc".equalsIgnoreCase(r.opt("sortby_order")) || (sortField == null && "PAST_ROUTES".equals(system));
        Comparator<JsonObject> c = (a, b) -> Store.compareValues(Store.str(a, key, ""), Store.str(b, key, ""));
        list.sort(desc ? c.reversed() : c);
        return page(r, moduleId, list, 200);
    }

    private Object routeOut(JsonObject route) {
        return obj("records", array(List.of(store.routes.json(route, baseUrl, true))));
    }

    private Object routeDetails(Req r) {
        r.org();
        return routeOut(store.routes.route(r.needLong("record_id")));
    }

    private JsonArray waypoints(Req r) {
        JsonElement e = r.json("waypoint_meta");
        if (e == null) return null;
        if (!e.isJsonArray()) throw new Store.Failure(400, "The parameter waypoint_meta must be a list.");
        return e.getAsJsonArray();
    }

    private void checkStopLimit(JsonObject route) {
        int max = store.planInfo.get("max_stops_per_route").getAsInt();
        if (route.getAsJsonArray("waypoints").size() > max) throw new Store.Failure(400, "A route can have at most " + max + " stops.");
    }

    private Object routeCreate(Req r) {
        long orgId = r.orgId();
        String type = r.opt("route_type") == null ? "flexible" : r.opt("route_type");
        Long owner = r.optLong("route_owner");
        JsonObject route = store.routes.create(routesModuleId(orgId), r.need("name"), type, owner == null ? r.userId() : owner, r.opt("start_time"),
                r.jsonObject("origin"), r.jsonObject("destination"), waypoints(r));
        route.addProperty("created_by", r.userId());
        checkStopLimit(route);
        return routeOut(route);
    }

    private Object routeUpdate(Req r) {
        r.org();
        // The change is made on a copy that replaces the route only when it succeeds.
        JsonObject route = store.routes.route(r.needLong("record_id")).deepCopy();
        String action = r.opt("waypoint_action");
        RouteBook book = store.routes;
        if (action == null) {
            book.rename(route, r.need("name"));
        } else if (action.equals("alter_position")) {
            book.moveStop(route, r.intOr("from_position", -1), r.intOr("to_position", -1));
        } else if (action.equals("delete")) {
            book.deleteStop(route, r.need("waypoint_position"));
        } else if (r.p.containsKey("route_owner") || r.p.containsKey("route_type")) {
            book.edit(route, r.opt("name"), r.opt("route_type"), r.opt("start_time"), r.optLong("route_owner"),
                    r.jsonObject("origin"), r.jsonObject("destination"), r.p.containsKey("origin"), r.p.containsKey("destination"), waypoints(r));
        } else if (r.p.containsKey("origin") || r.p.containsKey("destination") || (r.opt("start_time") != null && r.opt("waypoint_meta") == null)) {
            book.setEnds(route, r.opt("start_time"), r.jsonObject("origin"), r.jsonObject("destination"));
        } else if (action.equals("add")) {
            JsonArray w = waypoints(r);
            if (w == null) throw new Store.Failure(400, "The parameter waypoint_meta is missing.");
            book.addStops(route, w);
        } else if (action.equals("edit")) {
            JsonArray w = waypoints(r);
            if (w == null) throw new Store.Failure(400, "The parameter waypoint_meta is missing.");
            book.editStops(route, w);
        } else {
            throw new Store.Failure(400, "Unknown waypoint_action " + action + ".");
        }
        checkStopLimit(route);
        store.routes.routes.put(route.get("record_id").getAsLong(), route);
        return routeOut(route);
    }

    private Object routeDelete(Req r) {
        r.org();
        List<Long> ids = new ArrayList<>();
        if (r.opt("record_ids") != null) {
            for (String s : r.opt("record_ids").replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!s.isEmpty()) ids.add(Long.parseLong(s));
        } else {
            ids.add(r.needLong("record_id"));
        }
        for (long id : ids) store.routes.route(id);
        for (long id : ids) store.routes.routes.remove(id);
        return new JsonObject();
    }

    private Object polylines(Req r) {
        r.org();
        JsonElement ids = r.json("record_ids");
        List<JsonObject> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                JsonObject route = store.routes.routes.get(Long.parseLong(e.getAsString()));
                if (route == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("record_id", route.get("record_id").getAsLong());
                o.addProperty("precise_polyline", Store.str(store.routes.json(route, baseUrl, false), "precise_polyline", ""));
                list.add(o);
            }
        }
        return obj("records", array(list));
    }

    private RouteBook.RouteRules rules(Req r) {
        JsonObject s = settings(r);
        long orgId = r.orgId();
        boolean restricted = feature("restricted_check_in_out");
        JsonObject inout = s.getAsJsonObject("restricted_checkinout_obj"), startEnd = s.getAsJsonObject("restricted_route_start_end_obj");
        JsonObject events = store.defaultModule(orgId, Store.DEF_EVENTS);
        return new RouteBook.RouteRules() {
            private double radius(JsonObject o, String flag, String key) {
                return restricted && o != null && Store.bool(o, flag) && Store.dbl(o, key) != null ? Store.dbl(o, key) : -1;
            }

            public double checkInRadiusKm() {
                return radius(inout, "is_restricted_checkin_enabled", "radius_km");
            }

            public double checkOutRadiusKm() {
                return radius(inout, "is_restricted_checkout_enabled", "radius_km");
            }

            public double routeStartRadiusKm() {
                return radius(startEnd, "is_restricted_route_start_enabled", "route_start_radius_km");
            }

            public double routeEndRadiusKm() {
                return radius(startEnd, "is_restricted_route_end_enabled", "route_end_radius_km");
            }

            public String metric() {
                return Store.str(s, "metric_system", "km");
            }

            public long eventsModuleId() {
                return events == null ? -1 : events.get("module_id").getAsLong();
            }

            public String missingVisitOutcome(JsonObject stop) {
                JsonObject vo = s.getAsJsonObject("visit_outcome_config");
                if (!feature("visit_outcome") || vo == null || !Store.bool(vo, "is_enabled") || !stop.has("check_in_event_id") || events == null) return null;
                JsonObject event = store.record(eventsModuleId(), stop.get("check_in_event_id").getAsLong());
                for (JsonObject f : visitOutcomeFields(s)) {
                    if (!Store.bool(f, "is_mandatory")) continue;
                    String api = Store.str(f, "field_api_name", "");
                    String v = event == null ? null : store.valueText(event, api);
                    if (v == null || v.trim().isEmpty()) {
                        JsonObject meta = store.field(eventsModuleId(), api);
                        return meta == null ? api : Store.str(meta, "field_name", api);
                    }
                }
                return null;
            }
        };
    }

    private static List<JsonObject> visitOutcomeFields(JsonObject settings) {
        JsonObject vo = settings.getAsJsonObject("visit_outcome_config");
        JsonObject fields = vo == null ? null : vo.getAsJsonObject("fields");
        if (fields == null || fields.size() == 0) return new ArrayList<>();
        return Store.objects(fields.getAsJsonArray(fields.keySet().iterator().next()));
    }

    private JsonObject status() {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", "200");
        o.addProperty("status", "SUCCESS");
        return o;
    }

    private Object routeStart(Req r) {
        JsonObject route = store.routes.route(r.needLong("record_id"));
        store.routes.start(route, r.needDouble("lat"), r.needDouble("lon"), rules(r));
        JsonObject o = status();
        o.addProperty("message", "The route has started.");
        return o;
    }

    private Object stopCheckIn(Req r) {
        JsonObject route = store.routes.route(r.needLong("record_id"));
        JsonObject stop = store.routes.stopById(route, r.needLong("stop_id"));
        JsonObject at = r.jsonObject("check_in_obj");
        if (at == null || Store.dbl(at, "lat") == null) throw new Store.Failure(400, "The check-in needs lat and lon.");
        RouteBook.RouteRules rules = rules(r);
        long event = store.routes.checkIn(route, stop, Store.dbl(at, "lat"), Store.dbl(at, "lon"), rules, rules.eventsModuleId(), r.userId());
        JsonObject o = status();
        o.addProperty("check_in_event_id", event);
        return o;
    }

    private Object stopCheckOut(Req r, boolean force) {
        JsonObject route = store.routes.route(r.needLong("record_id"));
        JsonObject stop = store.routes.stopById(route, r.needLong("stop_id"));
        JsonObject me = r.user();
        if (force && !Store.bool(me, "is_admin") && route.get("owner_id").getAsLong() != me.get("id").getAsLong())
            throw new Store.Failure(400, "Only an administrator or the route owner can force a check-out.");
        JsonObject at = r.jsonObject("check_out_obj");
        store.routes.checkOut(route, stop, at == null ? null : Store.dbl(at, "lat"), at == null ? null : Store.dbl(at, "lon"), rules(r), force);
        return status();
    }

    private Object routeEnd(Req r) {
        JsonObject route = store.routes.route(r.needLong("record_id"));
        store.routes.end(route, r.needDouble("lat"), r.needDouble("lon"), rules(r));
        JsonObject o = status();
        o.addProperty("message", "The route has ended.");
        return o;
    }

    private Object recordCheckIn(Req r) {
        long moduleId = r.module("module_id").get("module_id").getAsLong();
        JsonObject rec = needRecord(r, moduleId);
        JsonObject at = r.jsonObject("check_in_obj");
        if (at == null || Store.dbl(at, "lat") == null) throw new Store.Failure(400, "The check-in needs lat and lon.");
        RouteBook.RouteRules rules = rules(r);
        if (store.lat(rec) == null) throw new Store.Failure(400, store.displayName(moduleId, rec) + " has no location.");
        double away = RouteBook.meters(Store.dbl(at, "lat"), Store.dbl(at, "lon"), store.lat(rec), store.lon(rec));
        double limit = rules.checkInRadiusKm();
        if (limit >= 0 && away > limit * 1000)
            throw new Store.Failure(807, "You are " + store.routes.distanceText(away, rules.metric()) + " from " + store.displayName(moduleId, rec)
                    + ". Check-in is allowed only within " + store.routes.distanceText(limit * 1000, rules.metric()) + " of it.");
        JsonObject place = new JsonObject();
        place.addProperty("record_id", rec.get("record_id").getAsLong());
        place.addProperty("module_id", moduleId);
        place.addProperty("lat", store.lat(rec));
        place.addProperty("lon", store.lon(rec));
        long event = store.routes.meeting(rules.eventsModuleId(), "Check-in: " + store.displayName(moduleId, rec), place, r.userId());
        JsonObject o = status();
        o.addProperty("check_in_event_id", event);
        return o;
    }

    private Object visitOutcomeGet(Req r) {
        JsonObject route = store.routes.route(r.needLong("route_id"));
        JsonObject stop = store.routes.stopById(route, r.needLong("stop_id"));
        JsonObject s = settings(r);
        RouteBook.RouteRules rules = rules(r);
        JsonObject event = stop.has("check_in_event_id") ? store.record(rules.eventsModuleId(), stop.get("check_in_event_id").getAsLong()) : null;
        JsonArray fields = new JsonArray();
        for (JsonObject f : visitOutcomeFields(s)) {
            String api = Store.str(f, "field_api_name", "");
            JsonObject o = new JsonObject();
            o.addProperty("field_api_name", api);
            o.add("value", event != null && event.has(api) ? event.get(api).deepCopy() : JsonNull.INSTANCE);
            JsonObject meta = store.field(rules.eventsModuleId(), api);
            if (meta != null && "currency".equals(Store.str(meta, "data_type", ""))) o.addProperty("$currency_symbol", store.currencySymbol);
            fields.add(o);
        }
        JsonObject out = obj("fields", fields);
        JsonObject redirect = s.getAsJsonObject("visit_outcome_config").getAsJsonObject("vo_redirect_config");
        if (redirect != null && Store.bool(redirect, "is_enabled")) {
            JsonObject rd = new JsonObject();
            String api = Store.str(redirect, "field_api_name", null);
            rd.addProperty("redirect_type", Store.str(redirect, "redirect_type", ""));
            if (api != null) rd.addProperty("field_api_name", api);
            String url = Store.str(redirect, "url", null);
            if (api != null && event != null && store.valueText(event, api) != null) url = store.valueText(event, api);
            if (url != null) rd.addProperty("url", url);
            out.add("redirect", rd);
        }
        return out;
    }

    private Object visitOutcomeUpdate(Req r) {
        JsonObject route = store.routes.route(r.needLong("route_id"));
        JsonObject stop = store.routes.stopById(route, r.needLong("stop_id"));
        RouteBook.RouteRules rules = rules(r);
        if (!stop.has("check_in_event_id")) throw new Store.Failure(400, "Check in to the stop before filling in its visit outcome.");
        JsonObject event = store.record(rules.eventsModuleId(), stop.get("check_in_event_id").getAsLong());
        if (event == null) throw new Store.Failure(400, "The meeting of this stop was not found.");
        JsonElement body = r.json("json_object");
        if (body == null) body = r.json("data") == null ? null : obj("data", r.json("data"));
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("data")) throw new Store.Failure(400, "The parameter json_object is missing.");
        JsonArray data = body.getAsJsonObject().getAsJsonArray("data");
        List<String> allowed = new ArrayList<>();
        for (JsonObject f : visitOutcomeFields(settings(r))) allowed.add(Store.str(f, "field_api_name", ""));
        for (JsonObject values : Store.objects(data)) {
            for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                if (!allowed.contains(e.getKey())) throw new Store.Failure(400, "The field " + e.getKey() + " is not part of the visit outcome.");
                if (e.getValue().isJsonNull()) event.remove(e.getKey());
                else event.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonObject o = status();
        o.addProperty("message", "The visit outcome has been saved.");
        return o;
    }

    private Object export(Req r, boolean csv) {
        r.org();
        JsonObject route = store.routes.route(r.needLong("record_id"));
        JsonObject shown = store.routes.json(route, baseUrl, true);
        byte[] file = csv ? RouteExport.csv(shown, store.routes, route) : RouteExport.pdf(shown, store.routes, route);
        JsonObject o = new JsonObject();
        o.addProperty("filename", RouteExport.fileName(shown) + (csv ? ".csv" : ".pdf"));
        o.addProperty("content", Base64.getEncoder().encodeToString(file));
        return o;
    }

    // ---- places for the map SDK stand-in

    private Object placesSearch(Req r) {
        String q = r.opt("q") == null ? "" : r.opt("q").toLowerCase(Locale.ROOT).trim();
        int size = r.intOr("size", 5);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.places) {
            if (found.size() >= size) break;
            if (Store.str(p, "name", "").toLowerCase(Locale.ROOT).contains(q) || Store.str(p, "address", "").toLowerCase(Locale.ROOT).contains(q))
                found.add(p.deepCopy());
        }
        return obj("places", array(found));
    }

    private Object placeGet(Req r) {
        JsonObject p = store.place(r.need("place_id"));
        if (p == null) throw new Store.Failure(404, "No place with id " + r.opt("place_id") + ".");
        return p.deepCopy();
    }

    private Object placeReverse(Req r) {
        double lat = r.needDouble("lat"), lon = r.needDouble("lon");
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonObject p : store.places) {
            double d = RouteBook.meters(lat, lon, Store.dbl(p, "lat"), Store.dbl(p, "lon"));
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        if (best == null) throw new Store.Failure(404, "No places are known.");
        return best.deepCopy();
    }
}
