/*
 * Robolectric tests for the service interval form, against the per-test backend stub. New
 * intervals are opened on a component id and edited ones on an interval id. The tests fill the
 * form, switch the interval type through its spinner, save through the menu and check the stub's
 * stored JSON. The edit test also shows that the value is read in the unit of the newly chosen
 * type and stored in its base unit. Other tests cover a zero value blocking the save, and backend
 * errors when saving and when loading.
 */
package com.galrabex.app;

import static com.galrabex.app.Screens.spinner;
import static com.galrabex.app.Screens.text;
import static com.galrabex.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrabex.app.presentation.CreateServiceIntervalActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateServiceIntervalActivityTest extends Screens {
    /** Picks a type in the interval's spinner, as a tap would, and lets the view take it. */
    private static void pickType(Activity screen, int position) throws Exception {
        // The spinner's listener runs through the main looper. Waiting until the value field's
        // hint shows the chosen type ensures the screen has switched units before a value is
        // typed.
        Spinner spinner = spinner(screen, R.id.sil_type);
        TextInputLayout value = screen.findViewById(R.id.til_value);
        spinner.setSelection(position);
        Screens.waitUntil(() -> value.getHint().equals(spinner.getSelectedItem()));
    }

    private int intervalCount() throws Exception {
        // The stub starts with a single interval, so a count of one after a save attempt means
        // nothing was created.
        return stub.data().getJSONArray("service_intervals").length();
    }

    @Test
    public void newIntervalOnAComponentIsStored() throws Exception {
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "component-id", "c1");
        assertEquals("New service interval", screen.getSupportActionBar().getTitle());

        // The padded title must be stored trimmed.
        type(screen, R.id.til_title, " Replace chain ");
        // Position 3 is the type stored as "rides".
        pickType(screen, 3);
        type(screen, R.id.til_value, "40");
        // The repeat box starts ticked, so this click leaves repeat stored as false.
        screen.findViewById(R.id.cb_repeat).performClick();
        type(screen, R.id.til_notes, "Check wear");
        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.waitUntil(screen::isFinishing);

        // The new interval is appended after the stub's one existing interval, at index 1.
        JSONObject interval = stub.data().getJSONArray("service_intervals").getJSONObject(1);
        assertEquals("c1", interval.getString("component_id"));
        assertEquals("Replace chain", interval.getString("title"));
        assertEquals("rides", interval.getString("type"));
        assertEquals(40, interval.getInt("value"));
        assertFalse(interval.getBoolean("repeat"));
        assertEquals("Check wear", interval.getString("notes"));
    }

    @Test
    public void editingReadsTheValueInTheNewTypesUnit() throws Exception {
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "service-interval-id", "si1");
        // The loaded interval shows 300 in km; the wait covers the asynchronous load.
        Screens.waitUntil(() -> text(screen, R.id.til_value).equals("300"));
        assertEquals("Wax chain", text(screen, R.id.til_title));
        assertEquals("km", ((TextView) screen.findViewById(R.id.tv_unit)).getText().toString());

        // Switching to position 2 clears the old value rather than converting it, and the unit
        // label becomes hours.
        pickType(screen, 2);
        assertEquals("", text(screen, R.id.til_value));
        assertEquals("hours", ((TextView) screen.findViewById(R.id.tv_unit)).getText().toString());
        type(screen, R.id.til_value, "12.5");
        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.waitUntil(screen::isFinishing);

        JSONObject interval = stub.find("service_intervals", "si1");
        assertEquals("moving-time", interval.getString("type"));
        // 12.5 hours is stored in seconds: 12.5 × 3600 = 45000.
        assertEquals(45000, interval.getInt("value"));
        assertEquals("Wax chain", interval.getString("title"));
        assertEquals("Hot wax", interval.getString("notes"));
        // Fields the test left alone, and the interval's existing service, survive the edit.
        assertEquals(1, interval.getJSONArray("services").length());
    }

    @Test
    public void zeroValueBlocksSaving() throws Exception {
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "component-id", "c1");
        type(screen, R.id.til_title, "Wax chain");
        // Zero is refused before anything is sent, so the check uses settle rather than a wait.
        type(screen, R.id.til_value, "0");

        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.settle();

        assertEquals("Enter a value above zero", ((TextInputLayout) screen.findViewById(R.id.til_value)).getError());
        assertFalse(screen.isFinishing());
        assertEquals(1, intervalCount());
    }

    @Test
    public void backendFailuresAreShown() throws Exception {
        // The stub has no component c9. Its "Unknown id: c9" message must reach the toast after
        // the screen's own prefix.
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "component-id", "c9");
        type(screen, R.id.til_title, "Wax chain");
        type(screen, R.id.til_value, "250");
        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to create the service interval: Unknown id: c9", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, intervalCount());

        CreateServiceIntervalActivity edit = Screens.open(CreateServiceIntervalActivity.class, "service-interval-id", "si9");
        // The text is compared exactly, because the toast from the failed save is still the latest
        // one until this new one appears.
        Screens.waitUntil(() -> "Error loading service interval".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.sv_main).getVisibility());
    }
}
