/*
 * Holds the five editable fields of a component and writes them into a JSONObject. A draft is
 * either copied from an existing component through from, so editing starts from its stored values,
 * or left empty and filled through the setters. toJson then writes each field under a snake_case
 * key.
 */
package a4;

import org.json.JSONException;
import org.json.JSONObject;

import model.CatalogComponentDetails;

/**
 * The fields of the component form: distance in meters, moving time in seconds.
 */
public class ComponentDraft {
    private String name;
    private String type;
    private String notes;
    private int initialDistance;
    private int initialMovingTime;

    /**
     * Copies all five values. Later setter calls therefore change only the draft, never the given
     * component. A null component throws NullPointerException at the first getter.
     */
    public static ComponentDraft from(CatalogComponentDetails component) {
        ComponentDraft draft = new ComponentDraft();
        draft.name = component.getName();
        draft.type = component.getType();
        draft.notes = component.getNotes();
        draft.initialDistance = component.getInitialDistance();
        draft.initialMovingTime = component.getInitialMovingTime();
        return draft;
    }

    /**
     * Each put returns the same object, which is what lets the calls chain. An int that was never
     * set is written as 0. In org.json, putting a null string removes that key rather than writing
     * a null value.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("name", name)
                .put("type", type)
                .put("notes", notes)
                .put("initial_distance", initialDistance)
                .put("initial_moving_time", initialMovingTime);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getInitialDistance() {
        return initialDistance;
    }

    public void setInitialDistance(int initialDistance) {
        this.initialDistance = initialDistance;
    }

    public int getInitialMovingTime() {
        return initialMovingTime;
    }

    public void setInitialMovingTime(int initialMovingTime) {
        this.initialMovingTime = initialMovingTime;
    }
}
