package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the app's backend server, which can't be had here. It keeps its data in memory,
 * seeded from stubs/backend-data.json: the user's bikes, the gear of the outside bike-sync service
 * (not rebuilt: the sync only adds the gear not yet among the bikes), catalog components, rides,
 * service intervals and shop offers. It stores what is posted, filters and sorts what is asked,
 * answers an unknown id with 404 and retiring what is retired with 409.
 */
public class BackendStub {
    private final HttpServer server;
    private final JSONObject data;
    private int lastId = 100;

    private BackendStub(int port) throws IOException, JSONException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stub on the port, or on any free one for 0. */
    public static BackendStub start(int port) throws IOException, JSONException {
        return new BackendStub(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stub's whole data, for reading and changing what it holds. */
    public JSONObject data() {
        return data;
    }

    /** The item with this id in a list of the data ("bikes", "components", ...), or null. */
    public synchronized JSONObject find(String list, String id) {
        return byId(data.optJSONArray(list), id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] bytes = read(exchange.getRequestBody());
            JSONObject body = bytes.length == 0 ? new JSONObject() : new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            answer = route(method, path, query, body);
            if (method.equals("POST") && !(path.length == 3 && path[2].equals("retire")) && !path[0].equals("strava")) {
                status = 201;
            }
        } catch (StubError e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object route(String method, String[] p, Map<String, String> query, JSONObject body) throws JSONException {
        String route = method + " " + p[0] + (p.length > 1 ? "/{id}" : "") + (p.length > 2 ? "/" + p[2] : "") + (p.length > 3 ? "/{id}" : "");
        switch (route) {
            case "GET bikes":
                return list("bikes", new LinkedHashMap<>(), null);
            case "POST strava/{id}":
                return sync();
            case "GET bikes/{id}/retirement":
                return retirement(existing("bikes", p[1]));
            case "POST bikes/{id}/retire":
                return retire(existing("bikes", p[1]), body);
            case "GET rides/{id}":
                return withBike(existing("rides", p[1]));
            case "POST rides":
                existing("bikes", body.optString("bike_id"));
                return withBike(add("rides", body));
            case "PUT rides/{id}":
                existing("bikes", body.optString("bike_id", existing("rides", p[1]).optString("bike_id")));
                return withBike(merge(existing("rides", p[1]), body));
            case "GET components": {
                String sort = query.remove("sort");
                return list("components", query, sort);
            }
            case "POST components":
                return add("components", body);
            case "GET components/{id}":
                return existing("components", p[1]);
            case "PUT components/{id}":
                return merge(existing("components", p[1]), body);
            case "POST components/{id}/retire":
                return retire(existing("components", p[1]), body);
            case "POST components/{id}/service-intervals":
                existing("components", p[1]);
                return add("service_intervals", body.put("component_id", p[1]).put("services", new JSONArray()));
            case "GET service-intervals/{id}":
                return existing("service_intervals", p[1]);
            case "PUT service-intervals/{id}":
                body.remove("services");
                return merge(existing("service_intervals", p[1]), body);
            case "POST service-intervals/{id}/services": {
                JSONObject service = body.put("id", nextId());
                existing("service_intervals", p[1]).getJSONArray("services").put(service);
                return service;
            }
            case "PUT service-intervals/{id}/services/{id}":
                return merge(existing(existing("service_intervals", p[1]).getJSONArray("services"), p[3]), body);
            case "GET offers":
                return offers(query);
            default:
                throw new StubError(404, "Not found: " + method + " " + String.join("/", p));
        }
    }

    /** Brings in the sync service's gear that is not among the bikes yet. */
    private JSONObject sync() throws JSONException {
        JSONObject strava = data.getJSONObject("strava");
        if (!strava.optBoolean("connected")) {
            throw new StubError(409, "Strava is not connected");
        }
        JSONArray gear = strava.getJSONArray("gear");
        int added = 0;
        for (int i = 0; i < gear.length(); i++) {
            JSONObject item = gear.getJSONObject(i);
            if (find("bikes", item.getString("id")) == null) {
                data.getJSONArray("bikes").put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name")));
                added++;
            }
        }
        return new JSONObject().put("added", added);
    }

    private JSONObject retirement(JSONObject bike) throws JSONException {
        JSONArray components = new JSONArray();
        for (JSONObject component : items("components")) {
            if (!component.has("retired_at") && contains(component.optJSONArray("targets"), bike.getString("id"))) {
                components.put(component);
            }
        }
        return new JSONObject().put("id", bike.getString("id")).put("name", bike.optString("name"))
                .put("retired_at", now()).put("can_be_retired", !bike.has("retired_at"))
                .put("components", components);
    }

    /**
     * Marks the bike or component and the listed components retired at the given date, and takes
     * the retired components off the bikes they are installed on (a bike has no targets).
     */
    private JSONObject retire(JSONObject item, JSONObject body) throws JSONException {
        if (item.has("retired_at")) {
            throw new StubError(409, item.optString("name") + " is retired already");
        }
        String date = body.getString("retired_at");
        JSONArray ids = body.optJSONArray("component_ids");
        List<JSONObject> components = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject component = existing("components", ids.getString(i));
            if (component.has("retired_at")) {
                throw new StubError(409, component.optString("name") + " is retired already");
            }
            components.add(component);
        }
        item.put("retired_at", date);
        if (item.has("targets")) {
            item.put("targets", new JSONArray());
        }
        for (JSONObject component : components) {
            component.put("retired_at", date).put("targets", new JSONArray());
        }
        return item;
    }

    private JSONObject offers(Map<String, String> query) throws JSONException {
        String type = query.remove("type");
        JSONArray offers = new JSONArray();
        for (JSONObject offer : items("offers")) {
            boolean matches = offer.optString("type").equals(type);
            JSONObject attributes = offer.optJSONObject("attributes");
            for (Map.Entry<String, String> filter : query.entrySet()) {
                matches &= attributes != null && attributes.optString(filter.getKey()).equalsIgnoreCase(filter.getValue());
            }
            if (matches) {
                offers.put(offer);
            }
        }
        return new JSONObject().put("offers", offers).put("filters", new JSONObject(query));
    }

    /** The items that are not retired and whose fields equal the filters, sorted by a field if asked. */
    private JSONArray list(String name, Map<String, String> filters, String sort) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items(name)) {
            boolean matches = !item.has("retired_at");
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                matches &= item.optString(filter.getKey()).equals(filter.getValue());
            }
            if (matches) {
                found.add(item);
            }
        }
        if (sort != null) {
            found.sort(Comparator.comparing(item -> item.optString(sort)));
        }
        return new JSONArray(found);
    }

    private JSONObject withBike(JSONObject ride) throws JSONException {
        return new JSONObject(ride.toString()).put("bike", find("bikes", ride.optString("bike_id")));
    }

    private JSONObject add(String list, JSONObject item) throws JSONException {
        item.put("id", nextId());
        data.getJSONArray(list).put(item);
        return item;
    }

    private JSONObject merge(JSONObject item, JSONObject changes) throws JSONException {
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id")) {
                item.put(key, changes.get(key));
            }
        }
        return item;
    }

    private JSONObject existing(String list, String id) {
        return existing(data.optJSONArray(list), id);
    }

    private JSONObject existing(JSONArray items, String id) {
        JSONObject item = byId(items, id);
        if (item == null) {
            throw new StubError(404, "Unknown id: " + id);
        }
        return item;
    }

    private static JSONObject byId(JSONArray items, String id) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("id").equals(id)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> items(String list) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private String nextId() {
        return "n" + (++lastId);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class StubError extends RuntimeException {
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
