package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrabex.app.presentation.CreateServiceIntervalActivity;
import com.galrabex.app.presentation.SpinnerInputLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class CreateServiceIntervalActivityTest {
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = Screens.startBackend();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static EditText field(Activity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getEditText();
    }

    /** Picks a type in the interval's spinner, as a tap would, and lets the view take it. */
    private static void pickType(Activity screen, int position) throws Exception {
        Spinner spinner = ((SpinnerInputLayout) screen.findViewById(R.id.sil_type)).getSpinner();
        TextInputLayout value = screen.findViewById(R.id.til_value);
        spinner.setSelection(position);
        Screens.waitUntil(() -> value.getHint().equals(spinner.getSelectedItem()));
    }

    private int intervalCount() throws Exception {
        return stub.data().getJSONArray("service_intervals").length();
    }

    @Test
    public void newIntervalOnAComponentIsStored() throws Exception {
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "component-id", "c1");
        assertEquals("New service interval", screen.getSupportActionBar().getTitle());

        field(screen, R.id.til_title).setText(" Replace chain ");
        pickType(screen, 3);
        field(screen, R.id.til_value).setText("40");
        screen.findViewById(R.id.cb_repeat).performClick();
        field(screen, R.id.til_notes).setText("Check wear");
        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.waitUntil(screen::isFinishing);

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
        Screens.waitUntil(() -> field(screen, R.id.til_value).getText().toString().equals("300"));
        assertEquals("Wax chain", field(screen, R.id.til_title).getText().toString());
        assertEquals("km", ((TextView) screen.findViewById(R.id.tv_unit)).getText().toString());

        pickType(screen, 2);
        assertEquals("", field(screen, R.id.til_value).getText().toString());
        assertEquals("hours", ((TextView) screen.findViewById(R.id.tv_unit)).getText().toString());
        field(screen, R.id.til_value).setText("12.5");
        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.waitUntil(screen::isFinishing);

        JSONObject interval = stub.find("service_intervals", "si1");
        assertEquals("moving-time", interval.getString("type"));
        assertEquals(45000, interval.getInt("value"));
        assertEquals("Wax chain", interval.getString("title"));
        assertEquals("Hot wax", interval.getString("notes"));
        assertEquals(1, interval.getJSONArray("services").length());
    }

    @Test
    public void zeroValueBlocksSaving() throws Exception {
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "component-id", "c1");
        field(screen, R.id.til_title).setText("Wax chain");
        field(screen, R.id.til_value).setText("0");

        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.settle();

        assertEquals("Enter a value above zero", ((TextInputLayout) screen.findViewById(R.id.til_value)).getError());
        assertFalse(screen.isFinishing());
        assertEquals(1, intervalCount());
    }

    @Test
    public void backendFailuresAreShown() throws Exception {
        CreateServiceIntervalActivity screen = Screens.open(CreateServiceIntervalActivity.class, "component-id", "c9");
        field(screen, R.id.til_title).setText("Wax chain");
        field(screen, R.id.til_value).setText("250");
        shadowOf(screen).clickMenuItem(R.id.save_service_interval_action);
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to create the service interval: Unknown id: c9", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, intervalCount());

        CreateServiceIntervalActivity edit = Screens.open(CreateServiceIntervalActivity.class, "service-interval-id", "si9");
        Screens.waitUntil(() -> "Error loading service interval".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.sv_main).getVisibility());
    }
}
