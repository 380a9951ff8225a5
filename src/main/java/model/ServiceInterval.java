/*
 * Builds a read-only service interval from a JSON object. Each field is read with org.json's opt
 * getters, so a missing key gives a default instead of an exception, and each entry of the
 * services array becomes a Service.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A service interval of a component, with the services logged in it. The value is in meters,
 * seconds or rides, as the type says.
 */
public class ServiceInterval {
    private final String title;
    private final String type;
    private final int value;
    private final boolean repeat;
    private final String notes;
    /**
     * Filled only in the constructor; getServices hands out this same list, so changes a caller
     * makes show in this interval.
     */
    private final List<Service> services = new ArrayList<>();

    public ServiceInterval(JSONObject json) {
        title = json.optString("title");
        type = json.optString("type");
        value = json.optInt("value");
        repeat = json.optBoolean("repeat");
        notes = json.optString("notes");
        JSONArray array = json.optJSONArray("services");
        for (int i = 0; array != null && i < array.length(); i++) {
            services.add(new Service(array.optJSONObject(i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public String getNotes() {
        return notes;
    }

    public List<Service> getServices() {
        return services;
    }
}
