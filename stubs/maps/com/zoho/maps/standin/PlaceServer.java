// Stand-in internal for the map SDK: asks the backend stand-in (base URL from the system property riq.domain) for the places it stores, over HTTP on a background thread, and answers on the main thread.
package com.zoho.maps.standin;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends text search, place-by-id and nearest-place queries as OkHttp GETs to paths under the URL
 * in the system property riq.domain, run on daemon worker threads, and posts each outcome to the
 * main looper. A missing or unparsable base URL or an I/O failure reports code -1, a status other
 * than 200 reports that status with the body as reason, and unparsable JSON reports the status.
 * toResult turns an answer into result entries whose label joins name and address.
 */
public final class PlaceServer {

    /** Gets the outcome of one request, on the main thread. */
    public interface Answer {
        void onPlaces(JSONObject body);

        void onError(int statusCode, String reason);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "zmaps-places");
        t.setDaemon(true);
        return t;
    });

    private PlaceServer() {
    }

    /** Text search: {"places":[...]} for the places whose name or address match. */
    public static void search(String text, int size, Answer answer) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("q", text == null ? "" : text);
        q.put("size", String.valueOf(size));
        get("stub/places/search", q, answer);
    }

    /** One place by id. */
    public static void byId(String placeId, Answer answer) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("place_id", placeId == null ? "" : placeId);
        get("stub/places/get", q, answer);
    }

    /** The stored place nearest to a point. */
    public static void nearest(double lat, double lon, Answer answer) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("lat", String.valueOf(lat));
        q.put("lon", String.valueOf(lon));
        get("stub/places/reverse", q, answer);
    }

    private static void get(String path, Map<String, String> query, Answer answer) {
        Handler main = new Handler(Looper.getMainLooper());
        String base = System.getProperty("riq.domain");
        HttpUrl parsed = base == null ? null : HttpUrl.parse(base.endsWith("/") ? base + path : base + "/" + path);
        if (parsed == null) {
            main.post(() -> answer.onError(-1, "No place server: the system property riq.domain is not a URL (" + base + ")"));
            return;
        }
        HttpUrl.Builder url = parsed.newBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        WORKER.execute(() -> {
            int code;
            String text;
            try (Response response = CLIENT.newCall(request).execute()) {
                code = response.code();
                ResponseBody body = response.body();
                text = body == null ? "" : body.string();
            } catch (IOException e) {
                main.post(() -> answer.onError(-1, String.valueOf(e.getMessage())));
                return;
            }
            if (code != 200) {
                int c = code;
                String reason = text;
                main.post(() -> answer.onError(c, reason));
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                main.post(() -> answer.onError(code, "Not JSON: " + e.getMessage()));
                return;
            }
            main.post(() -> answer.onPlaces(json));
        });
    }

    /** The places of an answer ({"places":[...]} or one place object) as the search result JSON: {"result":[{label, place_id, lat, lon, name, address}]}. */
    public static JSONObject toResult(JSONObject body) throws JSONException {
        JSONArray places = body.optJSONArray("places");
        if (places == null) {
            places = new JSONArray();
            if (body.has("place_id")) {
                places.put(body);
            }
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            String name = p.optString("name", "");
            String address = p.optString("address", "");
            String label;
            if (address.isEmpty()) {
                label = name;
            } else if (name.isEmpty() || address.startsWith(name)) {
                label = address;
            } else {
                label = name + ", " + address;
            }
            JSONObject r = new JSONObject();
            r.put("label", label);
            r.put("place_id", p.optString("place_id"));
            r.put("lat", p.getDouble("lat"));
            r.put("lon", p.getDouble("lon"));
            r.put("name", name);
            r.put("address", address);
            result.put(r);
        }
        return new JSONObject().put("result", result);
    }
}
