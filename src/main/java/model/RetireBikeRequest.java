/*
 * Holds the choices for retiring a bike and turns them into the body for ApiClient.retireBike. The
 * date uses the API's UTC format, and the component ids go as a JSON array.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;

import core.ApiClient;

/**
 * Retires a bike at a date, together with the listed components.
 */
public class RetireBikeRequest {
    private final Date date;
    private final String[] componentIds;

    public RetireBikeRequest(Date date, String[] componentIds) {
        this.date = date;
        this.componentIds = componentIds;
    }

    public JSONObject toJson() throws JSONException {
        // A null date leaves "retired_at" out, since put with null removes the key; an empty id
        // array sends [].
        return new JSONObject().put("retired_at", ApiClient.formatDate(date))
                .put("component_ids", new JSONArray(Arrays.asList(componentIds)));
    }
}
