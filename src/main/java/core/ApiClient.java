/*
 * Wraps each backend endpoint in a typed method that builds a relative path, turns any form or
 * draft into JSON, and hands both to request. request performs one HTTP exchange and returns the
 * parsed JSON value. Each typed method then casts that value to the object or array it expects and
 * wraps it in a model class, or discards it for calls that return nothing. Query strings are built
 * by chaining query, and dates pass through formatDate and parseDate on both sides, so every model
 * shares one wire format. The client holds only the base URL and keeps no per-request state.
 */
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import a4.ComponentDraft;
import model.Bike;
import model.BikeRetirement;
import model.CatalogComponentDetails;
import model.OffersResult;
import model.RetireBikeRequest;
import model.RetireComponentRequest;
import model.Ride;
import model.RideForm;
import model.Service;
import model.ServiceForm;
import model.ServiceInterval;
import model.ServiceIntervalForm;

/**
 * Client of the app's backend: JSON over HTTP. Dates travel as ISO-8601 UTC strings, distances in
 * meters and times in seconds. A non-2xx answer throws an IOException carrying the server's error.
 */
public class ApiClient {
    /**
     * Always ends with a slash, so relative paths such as "bikes" are appended directly.
     */
    private final String baseUrl;

    public ApiClient(String baseUrl) {
        // A base ending in "api" gets a "/" added, so "bikes" joins as "api/bikes" rather than
        // "apibikes". A base that already ends in "/" is kept unchanged.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public void syncStrava() throws IOException, JSONException {
        // The answer value is discarded; only a non-2xx status reaches the caller, as an
        // IOException.
        request("POST", "strava/sync", new JSONObject());
    }

    public CatalogComponentDetails getComponent(String id) throws IOException, JSONException {
        return new CatalogComponentDetails((JSONObject) request("GET", "components/" + id, null));
    }

    public CatalogComponentDetails[] getComponents(String category, String group, String subgroup)
            throws IOException, JSONException {
        // query skips each null filter, so the first present parameter takes the "?". For example,
        // with only group "drivetrain" set, the path is "components?group=drivetrain".
        String path = query(query(query("components", "category", category), "group", group), "subgroup", subgroup);
        return CatalogComponentDetails.fromJsonArray((JSONArray) request("GET", path, null));
    }

    public CatalogComponentDetails[] getChildComponents(String parentId, String sort) throws IOException, JSONException {
        // A null sort is left out, giving "components?parent=<id>" alone.
        String path = query(query("components", "parent", parentId), "sort", sort);
        return CatalogComponentDetails.fromJsonArray((JSONArray) request("GET", path, null));
    }

    public OffersResult getOffers(String type, Map<?, ?> filters) throws IOException, JSONException {
        String path = query("offers", "type", type);
        // Filters are appended in the map's iteration order, with keys and values passed through
        // toString. A null value leaves its pair out.
        for (Map.Entry<?, ?> filter : filters.entrySet()) {
            path = query(path, filter.getKey().toString(), filter.getValue());
        }
        return new OffersResult((JSONObject) request("GET", path, null));
    }

    public CatalogComponentDetails createComponent(ComponentDraft draft) throws IOException, JSONException {
        // draft.toJson supplies the body, and the server's answer is parsed as the stored
        // component.
        return new CatalogComponentDetails((JSONObject) request("POST", "components", draft.toJson()));
    }

    public CatalogComponentDetails updateComponent(String id, ComponentDraft draft) throws IOException, JSONException {
        return new CatalogComponentDetails((JSONObject) request("PUT", "components/" + id, draft.toJson()));
    }

    public BikeRetirement getBikeRetirement(String id) throws IOException, JSONException {
        return new BikeRetirement((JSONObject) request("GET", "bikes/" + id + "/retirement", null));
    }

    public void retireBike(String id, RetireBikeRequest retirement) throws IOException, JSONException {
        request("POST", "bikes/" + id + "/retire", retirement.toJson());
    }

    public void retireComponent(String id, RetireComponentRequest retirement) throws IOException, JSONException {
        request("POST", "components/" + id + "/retire", retirement.toJson());
    }

    public ServiceInterval getServiceInterval(String id) throws IOException, JSONException {
        return new ServiceInterval((JSONObject) request("GET", "service-intervals/" + id, null));
    }

    public void createServiceInterval(String componentId, ServiceIntervalForm form) throws IOException, JSONException {
        request("POST", "components/" + componentId + "/service-intervals", form.toJson());
    }

    public void updateServiceInterval(String id, ServiceIntervalForm form) throws IOException, JSONException {
        request("PUT", "service-intervals/" + id, form.toJson());
    }

    public Service createService(String intervalId, ServiceForm form) throws IOException, JSONException {
        return new Service((JSONObject) request("POST", "service-intervals/" + intervalId + "/services", form.toJson()));
    }

    public void updateService(String intervalId, String id, ServiceForm form) throws IOException, JSONException {
        request("PUT", "service-intervals/" + intervalId + "/services/" + id, form.toJson());
    }

    public Bike[] getBikes() throws IOException, JSONException {
        return Bike.fromJsonArray((JSONArray) request("GET", "bikes", null));
    }

    public Ride getRide(String id) throws IOException, JSONException {
        return new Ride((JSONObject) request("GET", "rides/" + id, null));
    }

    public Ride createRide(RideForm form) throws IOException, JSONException {
        return new Ride((JSONObject) request("POST", "rides", form.toJson()));
    }

    public Ride updateRide(String id, RideForm form) throws IOException, JSONException {
        return new Ride((JSONObject) request("PUT", "rides/" + id, form.toJson()));
    }

    /**
     * Sends the body, if any, and returns the parsed answer: a JSONObject, a JSONArray or null.
     */
    protected Object request(String method, String path, JSONObject body) throws IOException, JSONException {
        // Opens a new connection for every call. disconnect in the finally block releases it on
        // every path, including exceptions.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // GET calls pass a null body, so no output stream is opened and no Content-Type is
            // sent.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be fully written and closed before getResponseCode, which
                // completes the request and waits for the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // Failure bodies come from the error stream, which can be null when the server sent
            // none; read turns that into an empty string.
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            // A blank body yields null. Otherwise JSONTokener reads one value, a JSONObject for
            // "{...}" or a JSONArray for "[...]", which callers cast to what they expect.
            Object value = text.trim().isEmpty() ? null : new JSONTokener(text).nextValue();
            if (!ok) {
                // A 404 with body {"error":"Not found"} throws IOException("Not found"). A 500
                // with an empty or non-object body throws IOException("HTTP 500").
                String error = value instanceof JSONObject ? ((JSONObject) value).optString("error") : "";
                throw new IOException(error.isEmpty() ? "HTTP " + status : error);
            }
            return value;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Appends "name=value" to a path, skipping null values.
     */
    protected static String query(String path, String name, Object value) {
        // A null value leaves the path unchanged, which is how optional parameters are omitted.
        if (value == null) {
            return path;
        }
        try {
            // The separator depends on whether the path already has a query:
            // query("offers","type","x") gives "offers?type=x", and a second call adds "&". Name
            // and value are both URL-encoded, so a space becomes "+".
            return path + (path.contains("?") ? "&" : "?") + URLEncoder.encode(name, "UTF-8")
                    + "=" + URLEncoder.encode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch only wraps an exception
            // that cannot occur in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String formatDate(Date date) {
        // A null date gives null, and JSONObject.put with a null value removes the key, so the
        // field is left out of the body.
        return date == null ? null : dateFormat().format(date);
    }

    public static Date parseDate(String text) {
        // Missing, empty or unparsable text all give null rather than an exception, so model
        // constructors can pass optString results straight in.
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return dateFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Builds a new formatter per call because SimpleDateFormat keeps mutable parse state and must
     * not be shared between threads such as loader threads. The pattern has whole seconds and a
     * literal Z, read and written in UTC.
     */
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // Closes the stream the connection handed over, whether reading ends normally or throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until end of stream, collecting raw bytes before any decoding.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding once over all the bytes keeps a multi-byte UTF-8 character intact when it
            // straddles two 4096-byte reads.
            return out.toString("UTF-8");
        }
    }
}
