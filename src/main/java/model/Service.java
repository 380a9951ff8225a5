/*
 * Reads a logged service from JSON; text fields default to "" and the date to null when absent or
 * unparsable. ApiClient.createService wraps its answer in one, and ServiceForm.fromService copies
 * one back for editing.
 */
package model;

import org.json.JSONObject;

import java.util.Date;

import core.ApiClient;

/**
 * A service logged in a service interval.
 */
public class Service {
    private final String id;
    private final String title;
    private final Date servicedAt;
    private final String notes;

    public Service(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        // parseDate gives null for an empty or unparsable date.
        servicedAt = ApiClient.parseDate(json.optString("serviced_at"));
        notes = json.optString("notes");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getServicedAt() {
        return servicedAt;
    }

    public String getNotes() {
        return notes;
    }
}
