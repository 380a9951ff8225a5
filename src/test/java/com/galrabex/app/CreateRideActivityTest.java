/*
 * Robolectric tests for the create and edit ride screen. Without a bike-id the screen loads the
 * bike list into a spinner, and with a ride-id it loads that ride first. Tests therefore wait for
 * the form to show, and for the bikes to arrive, before typing. Each save goes through the save
 * menu item. The stored ride is then found in the stub by the id the screen returns, or checked by
 * count when nothing should be saved.
 */
package com.galrabex.app;

import static com.galrabex.app.Screens.spinner;
import static com.galrabex.app.Screens.text;
import static com.galrabex.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.galrabex.app.presentation.CreateRideActivity;
import com.galrabex.app.presentation.DateFormatter;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import core.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class CreateRideActivityTest extends Screens {
    private static boolean formShown(CreateRideActivity screen) {
        // The main form's visibility shows whether loading has finished; a failed ride load leaves
        // it hidden.
        return screen.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE;
    }

    private static void save(CreateRideActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.save_ride_action);
    }

    /** The ride the stub stored under the id the screen returned. */
    private JSONObject returned(CreateRideActivity screen) {
        return stub.find("rides", shadowOf(screen).getResultIntent().getStringExtra("ride-id"));
    }

    /** Clicks OK in the open picker and lets its callback run. */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click queued, so the date or time field is set
        // before the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsRideOnBikePickedFromTheList() throws Exception {
        CreateRideActivity screen = Screens.open(CreateRideActivity.class);
        // The bike spinner fills asynchronously; two entries means the bike list has arrived.
        Screens.waitUntil(() -> formShown(screen) && spinner(screen, R.id.sil_bike).getCount() == 2);
        assertEquals("New ride", screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sil_bike).getVisibility());

        // Position 1 picks the second bike, b2.
        spinner(screen, R.id.sil_bike).setSelection(1);
        type(screen, R.id.til_title, "Evening loop");
        type(screen, R.id.til_distance, "42.5");
        type(screen, R.id.til_moving_time_hours, "1");
        type(screen, R.id.til_moving_time_minutes, "30");
        // Extra spaces between and around tags are dropped; the stored tags are road and race
        // only.
        type(screen, R.id.til_tags, " road  race ");
        ((TextInputLayout) screen.findViewById(R.id.til_date)).getEditText().performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 5, 15);
        // Months in updateDate count from zero, so 5 picks the sixth month, as the date check
        // below expects.
        confirmDialog();
        ((TextInputLayout) screen.findViewById(R.id.til_time)).getEditText().performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 5);
        confirmDialog();
        save(screen);
        Screens.waitUntil(screen::isFinishing);

        JSONObject ride = returned(screen);
        assertEquals("Evening loop", ride.getString("title"));
        assertEquals("b2", ride.getString("bike_id"));
        // 42.5 read as kilometers gives 42500 meters; 1 hour 30 minutes gives 5400 seconds.
        assertEquals(42500, ride.getInt("distance"));
        assertEquals(5400, ride.getInt("moving_time"));
        assertEquals("[\"road\",\"race\"]", ride.getJSONArray("tags").toString());
        // started_at is parsed and formatted in the default time zone, so it matches the date and
        // time picked.
        assertEquals("2024-06-15 18:05", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(ApiClient.parseDate(ride.getString("started_at"))));
    }

    @Test
    public void newRideIsSavedOnTheBikeThePickerShows() throws Exception {
        CreateRideActivity screen = Screens.open(CreateRideActivity.class);
        Screens.waitUntil(() -> formShown(screen) && spinner(screen, R.id.sil_bike).getCount() == 2);

        type(screen, R.id.til_title, "Lunch loop");
        type(screen, R.id.til_distance, "7.5");
        save(screen);
        Screens.waitUntil(screen::isFinishing);

        // With no selection made, the save uses the first bike the spinner shows, b1.
        assertEquals("b1", returned(screen).getString("bike_id"));
    }

    @Test
    public void presetBikeLoadsNoList() throws Exception {
        // A preset bike-id shows the form at once and hides the bike spinner.
        CreateRideActivity screen = Screens.open(CreateRideActivity.class, "bike-id", "b1");
        assertTrue(formShown(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.sil_bike).getVisibility());
        // Moving time defaults to 1 hour 0 minutes, which is saved as 3600 seconds.
        assertEquals("1", text(screen, R.id.til_moving_time_hours));
        assertEquals("0", text(screen, R.id.til_moving_time_minutes));

        type(screen, R.id.til_distance, "20");
        save(screen);
        Screens.waitUntil(screen::isFinishing);

        // Still zero after saving: with a preset bike, the bike list is never loaded.
        assertEquals(0, spinner(screen, R.id.sil_bike).getCount());
        JSONObject ride = returned(screen);
        // An untouched title is saved as Ride, empty tags as an empty array, and 20 km as 20000
        // meters.
        assertEquals("Ride", ride.getString("title"));
        assertEquals("b1", ride.getString("bike_id"));
        assertEquals(20000, ride.getInt("distance"));
        assertEquals(3600, ride.getInt("moving_time"));
        assertEquals(0, ride.getJSONArray("tags").length());
    }

    @Test
    public void editsRideIncludingItsBikeMissingFromTheList() throws Exception {
        CreateRideActivity screen = Screens.open(CreateRideActivity.class, "ride-id", "r1");
        Screens.waitUntil(() -> formShown(screen));
        assertEquals("Edit ride", screen.getSupportActionBar().getTitle());
        assertEquals("Morning commute", text(screen, R.id.til_title));
        assertEquals("12.5", text(screen, R.id.til_distance));
        assertEquals("0", text(screen, R.id.til_moving_time_hours));
        assertEquals("45", text(screen, R.id.til_moving_time_minutes));
        assertEquals("commute", text(screen, R.id.til_tags));
        assertEquals(new DateFormatter(screen).format(ApiClient.parseDate("2024-02-10T07:30:00Z")),
                text(screen, R.id.til_date));
        // The ride's bike b3 is not among the two listed bikes, so it appears as a third entry and
        // is selected at position 2.
        assertEquals(3, spinner(screen, R.id.sil_bike).getCount());
        assertEquals(2, spinner(screen, R.id.sil_bike).getSelectedItemPosition());

        type(screen, R.id.til_title, "Commute home");
        type(screen, R.id.til_distance, "13");
        type(screen, R.id.til_tags, "commute rain");
        save(screen);
        Screens.waitUntil(screen::isFinishing);

        JSONObject ride = stub.find("rides", "r1");
        assertEquals("Commute home", ride.getString("title"));
        assertEquals("b3", ride.getString("bike_id"));
        assertEquals(13000, ride.getInt("distance"));
        // Untouched fields keep their loaded values: 45 minutes is 2700 seconds, and started_at
        // stays the same string.
        assertEquals(2700, ride.getInt("moving_time"));
        assertEquals("[\"commute\",\"rain\"]", ride.getJSONArray("tags").toString());
        assertEquals("2024-02-10T07:30:00Z", ride.getString("started_at"));
    }

    @Test
    public void zeroOrNonNumericDistanceShowsErrorAndSendsNothing() throws Exception {
        CreateRideActivity screen = Screens.open(CreateRideActivity.class, "bike-id", "b1");
        // Both "0" and an unparseable "." give the error as soon as they are typed, and saving
        // either must not finish the screen or store a ride.
        for (String distance : new String[]{"0", "."}) {
            type(screen, R.id.til_distance, distance);
            assertEquals("Enter a distance above zero", ((TextInputLayout) screen.findViewById(R.id.til_distance)).getError());
            save(screen);
            Screens.settle();
        }
        assertFalse(screen.isFinishing());
        // One ride, r1, exists beforehand; the count stays at one.
        assertEquals(1, stub.data().getJSONArray("rides").length());
    }

    @Test
    public void backendFailuresShowToast() throws Exception {
        // r9 is unknown, so the load fails with a retry toast and the form stays hidden.
        CreateRideActivity unknownRide = Screens.open(CreateRideActivity.class, "ride-id", "r9");
        Screens.waitUntil(() -> "Failed to load ride. Retry ...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(formShown(unknownRide));

        // An unknown preset bike lets the form show; the failure comes only when saving, after
        // which the form shows again and nothing is stored.
        CreateRideActivity unknownBike = Screens.open(CreateRideActivity.class, "bike-id", "b9");
        type(unknownBike, R.id.til_distance, "10");
        save(unknownBike);
        Screens.waitUntil(() -> "Failed to save the ride".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(formShown(unknownBike));
        assertFalse(unknownBike.isFinishing());
        assertEquals(1, stub.data().getJSONArray("rides").length());
    }
}
