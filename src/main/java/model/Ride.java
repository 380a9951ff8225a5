/*
 * Parses a ride from JSON. The bike object is required and is built as a Bike; every other field
 * gets a default when absent. RideForm.fromRide copies these values back into an editable form.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import core.ApiClient;

/**
 * A ride as the backend gives it, with its bike embedded: distance in meters, moving time in
 * seconds.
 */
public class Ride {
    private final String id;
    private final String title;
    private final Bike bike;
    private final int distance;
    private final int movingTime;
    private final Date startedAt;
    private final String[] tags;

    public Ride(JSONObject json) throws JSONException {
        id = json.optString("id");
        title = json.optString("title");
        // getJSONObject throws JSONException when "bike" is missing or not an object, so a
        // constructed ride always has a bike.
        bike = new Bike(json.getJSONObject("bike"));
        // 0 when the key is missing.
        distance = json.optInt("distance");
        movingTime = json.optInt("moving_time");
        // Null when the date is missing or unparsable.
        startedAt = ApiClient.parseDate(json.optString("started_at"));
        JSONArray tagArray = json.optJSONArray("tags");
        // A missing tags key gives an empty array rather than null, so callers and RideForm can
        // loop over it without a check.
        tags = new String[tagArray == null ? 0 : tagArray.length()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = tagArray.getString(i);
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Bike getBike() {
        return bike;
    }

    public int getDistance() {
        return distance;
    }

    public int getMovingTime() {
        return movingTime;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public String[] getTags() {
        // Returns the array itself, so a change to an element by a caller is seen by this ride.
        return tags;
    }
}
