/*
 * Robolectric tests for the service form, run against the backend stub that Screens starts fresh
 * for each test. Each test opens the form with an interval id, and optionally a service id. It
 * types into the fields, saves through the menu item, then reads the stored JSON back from the
 * stub. One test checks that a future date is refused on the spot and that nothing is sent.
 * Another checks that a service id absent from its interval ends in a toast with the form hidden.
 */
package com.galrabex.app;

import static com.galrabex.app.Screens.text;
import static com.galrabex.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galrabex.app.presentation.CreateServiceActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateServiceActivityTest extends Screens {
    /**
     * The services are read from the stub on every call, so each assertion sees what the save
     * actually stored.
     */
    private JSONArray services() throws Exception {
        return stub.find("service_intervals", "si1").getJSONArray("services");
    }

    @Test
    public void newServiceInAnIntervalIsStored() throws Exception {
        // With only the interval id the screen creates a new service, so the title field starts at
        // its default "Service".
        CreateServiceActivity screen = Screens.open(CreateServiceActivity.class, "service-interval-id", "si1");
        assertEquals("New service", screen.getSupportActionBar().getTitle());
        assertEquals("Service", text(screen, R.id.til_title));

        type(screen, R.id.til_title, "Chain cleaned");
        // The spaces around the notes are there on purpose: the stored value must come back
        // trimmed.
        type(screen, R.id.til_notes, " Degreased ");
        // The minute of slack lets a serviced_at fixed a little before the click still count as
        // recent. The check only proves that the default date is about now.
        long before = System.currentTimeMillis() - 60000;
        shadowOf(screen).clickMenuItem(R.id.save_service_action);
        // The save finishes asynchronously, so the stub is read only once the screen has finished.
        Screens.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Interval si1 starts with one service in the stub, so the new one is appended at index 1
        // and the count becomes two.
        assertEquals(2, services().length());
        JSONObject service = services().getJSONObject(1);
        assertEquals("Chain cleaned", service.getString("title"));
        assertEquals("Degreased", service.getString("notes"));
        assertTrue(core.ApiClient.parseDate(service.getString("serviced_at")).getTime() > before);
    }

    @Test
    public void editedServiceIsFoundInItsIntervalAndStored() throws Exception {
        CreateServiceActivity screen = Screens.open(CreateServiceActivity.class,
                "service-interval-id", "si1", "service-id", "s1");
        // Adding a service id makes the screen load that service; its fields fill in only after
        // the load, hence the wait.
        Screens.waitUntil(() -> text(screen, R.id.til_title).equals("Waxed"));
        assertEquals("Edit service", screen.getSupportActionBar().getTitle());
        assertEquals("Full strip", text(screen, R.id.til_notes));

        // Only the notes change. The count staying at one shows that the edit replaced the service
        // instead of adding one.
        type(screen, R.id.til_notes, "Strip and wax");
        shadowOf(screen).clickMenuItem(R.id.save_service_action);
        Screens.waitUntil(screen::isFinishing);

        assertEquals(1, services().length());
        JSONObject service = services().getJSONObject(0);
        assertEquals("Waxed", service.getString("title"));
        assertEquals("Strip and wax", service.getString("notes"));
        // The date was never touched, so the stub's original timestamp must survive the save
        // unchanged.
        assertEquals("2024-05-01T18:00:00Z", service.getString("serviced_at"));
    }

    @Test
    public void servicedAtInTheFutureShowsItsErrorAndSendsNothing() throws Exception {
        CreateServiceActivity screen = Screens.open(CreateServiceActivity.class, "service-interval-id", "si1");
        TextInputLayout date = screen.findViewById(R.id.til_date);

        // Clicking the date field opens a DatePickerDialog, picked up here as the latest dialog.
        date.getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 15 of next year is in the future whatever today's date is.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error appears as soon as the date is picked, before any save is attempted.
        Screens.waitUntil(() -> date.getError() != null);
        assertEquals("The service date can't be in the future", date.getError());

        shadowOf(screen).clickMenuItem(R.id.save_service_action);
        // A fixed settle replaces the wait here, because the check is that nothing happens.
        Screens.settle();

        assertTrue(date.isErrorEnabled());
        assertFalse(screen.isFinishing());
        assertEquals(1, services().length());
    }

    @Test
    public void serviceMissingFromItsIntervalIsAFailure() throws Exception {
        // No service s9 exists under si1, so the load must fail.
        CreateServiceActivity screen = Screens.open(CreateServiceActivity.class,
                "service-interval-id", "si1", "service-id", "s9");
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Failed to load the service", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.sv_main).getVisibility());
    }
}
