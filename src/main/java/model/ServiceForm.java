/*
 * Mutable form for a service, built from its three fields or copied from a Service. toJson
 * produces the body for ApiClient.createService and updateService, with the date in the API's UTC
 * format.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import core.ApiClient;

/**
 * What the service screen sends to log or update a service.
 */
public class ServiceForm {
    private String title;
    private Date servicedAt;
    private String notes;

    public ServiceForm(String title, Date servicedAt, String notes) {
        this.title = title;
        this.servicedAt = servicedAt;
        this.notes = notes;
    }

    public static ServiceForm fromService(Service service) {
        // Copies the three values; the Date object itself is shared with the service, not cloned.
        return new ServiceForm(service.getTitle(), service.getServicedAt(), service.getNotes());
    }

    public JSONObject toJson() throws JSONException {
        // A null title, date or notes drops that key from the body, because JSONObject.put with
        // null removes it.
        return new JSONObject().put("title", title).put("serviced_at", ApiClient.formatDate(servicedAt))
                .put("notes", notes);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getServicedAt() {
        return servicedAt;
    }

    public void setServicedAt(Date servicedAt) {
        this.servicedAt = servicedAt;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
