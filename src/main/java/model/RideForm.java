/*
 * Mutable counterpart of Ride, filled through setters or copied from an existing ride by fromRide.
 * toJson produces the body that ApiClient.createRide and updateRide send.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;

import core.ApiClient;

/**
 * What the ride form sends to create or update a ride.
 */
public class RideForm {
    private String title;
    private String bikeId;
    private int distance;
    private int movingTime;
    private Date startedAt;
    /**
     * Starts empty so toJson can build the tags array even if setTags is never called.
     */
    private String[] tags = new String[0];

    public static RideForm fromRide(Ride ride) {
        RideForm form = new RideForm();
        form.title = ride.getTitle();
        // Only the id of the embedded bike is kept, as the body refers to the bike by "bike_id".
        form.bikeId = ride.getBike().getId();
        form.distance = ride.getDistance();
        form.movingTime = ride.getMovingTime();
        form.startedAt = ride.getStartedAt();
        // Shares the ride's tags array rather than copying it, so changing an element here also
        // changes the ride's tags.
        form.tags = ride.getTags();
        return form;
    }

    public JSONObject toJson() throws JSONException {
        // A null title, bike id or date leaves its key out, since JSONObject.put with null removes
        // it. Distance and moving time are always sent, as 0 when unset.
        return new JSONObject().put("title", title).put("bike_id", bikeId).put("distance", distance)
                .put("moving_time", movingTime).put("started_at", ApiClient.formatDate(startedAt))
                .put("tags", new JSONArray(Arrays.asList(tags)));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBikeId() {
        return bikeId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(int movingTime) {
        this.movingTime = movingTime;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
