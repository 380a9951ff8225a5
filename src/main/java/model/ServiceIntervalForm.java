/*
 * Holds the editable fields of a service interval for the interval screen: fromServiceInterval
 * seeds it from a loaded interval, the setters change it, and toJson writes it out using the same
 * keys the ServiceInterval constructor reads.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the interval screen sends to create or update a service interval.
 */
public class ServiceIntervalForm {
    private String title;
    private String type;
    private int value;
    private boolean repeat;
    private String notes;

    public static ServiceIntervalForm fromServiceInterval(ServiceInterval interval) {
        // Copies only the five scalar fields; the interval's logged services stay out of the form
        // and out of the JSON it sends.
        ServiceIntervalForm form = new ServiceIntervalForm();
        form.title = interval.getTitle();
        form.type = interval.getType();
        form.value = interval.getValue();
        form.repeat = interval.isRepeat();
        form.notes = interval.getNotes();
        return form;
    }

    public JSONObject toJson() throws JSONException {
        // Chained puts build one object; its keys must match those ServiceInterval reads so an
        // edited interval can be read back.
        return new JSONObject().put("title", title).put("type", type).put("value", value)
                .put("repeat", repeat).put("notes", notes);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
