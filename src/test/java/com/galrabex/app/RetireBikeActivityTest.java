/*
 * Robolectric tests for the retire bike screen, against the per-test backend stub. The screen
 * loads a bike and lists its components as checkboxes, with a date input for the retirement. The
 * retire menu item sends the bike and the ticked components. The tests check the stub's retired_at
 * values, the notice for a bike that can't be retired, the refusal of a future date, and a backend
 * refusal shown in a dialog while the form stays up.
 */
package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.app.presentation.DateTimeInputView;
import com.galrabex.app.presentation.retire_components.RetireBikeActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import core.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class RetireBikeActivityTest extends Screens {
    /** Opens the screen for bike b1 and waits until its two components are listed. */
    private RetireBikeActivity openRoadBike() throws Exception {
        // Bike b1 has two components in the stub, and the list fills in only after the
        // asynchronous load.
        RetireBikeActivity screen = Screens.open(RetireBikeActivity.class, "bike-id", "b1");
        RecyclerView list = screen.findViewById(R.id.rv_components);
        Screens.waitUntil(() -> list.getChildCount() == 2);
        return screen;
    }

    @Test
    public void retiresTheBikeWithTheTickedComponent() throws Exception {
        RetireBikeActivity screen = openRoadBike();
        assertEquals("Road bike", screen.getSupportActionBar().getSubtitle());
        RecyclerView list = screen.findViewById(R.id.rv_components);
        // Each list row is itself the CheckBox; the first one is the chain, component c1.
        CheckBox chain = (CheckBox) list.getChildAt(0);
        assertEquals("Ultegra chain", chain.getText().toString());
        chain.performClick();
        // The form's default date is read here, so the stored value can be compared through the
        // same ApiClient.formatDate.
        Date date = ((DateTimeInputView) screen.findViewById(R.id.dti_retired_at)).getDate();

        shadowOf(screen).clickMenuItem(R.id.retire_action);
        Screens.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The bike and the ticked component share the same date, and the unticked c2 is left
        // without retired_at.
        assertEquals(ApiClient.formatDate(date), stub.find("bikes", "b1").getString("retired_at"));
        assertEquals(ApiClient.formatDate(date), stub.find("components", "c1").getString("retired_at"));
        assertFalse(stub.find("components", "c2").has("retired_at"));
    }

    @Test
    public void bikeThatCannotBeRetiredEndsWithTheNotice() throws Exception {
        // Bike b3 can't be retired, so the screen opens straight onto the notice. Confirming it
        // ends the screen as cancelled.
        RetireBikeActivity screen = Screens.open(RetireBikeActivity.class, "bike-id", "b3");

        dialog(screen.getString(R.string.retire_bike_notice)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void futureDateShowsItsErrorAndSendsNothing() throws Exception {
        RetireBikeActivity screen = openRoadBike();
        DateTimeInputView input = screen.findViewById(R.id.dti_retired_at);
        // One day ahead is always in the future.
        input.setDate(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));

        shadowOf(screen).clickMenuItem(R.id.retire_action);
        Screens.settle();

        // The error sits on the til_date layout inside the DateTimeInputView, not on the input
        // view itself.
        TextInputLayout dateLayout = input.findViewById(R.id.til_date);
        assertEquals(screen.getString(R.string.retired_at_in_future_error), dateLayout.getError().toString());
        assertFalse(stub.find("bikes", "b1").has("retired_at"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedRetireShowsTheErrorAndKeepsTheForm() throws Exception {
        RetireBikeActivity screen = openRoadBike();
        // Marking b1 as retired in the stub after the load means the form still offers the retire,
        // but the backend refuses it.
        stub.find("bikes", "b1").put("retired_at", "2024-01-01T00:00:00Z");

        shadowOf(screen).clickMenuItem(R.id.retire_action);

        // The stub's refusal text appears inside the screen's failure message; dialog also checks
        // the text.
        dialog(screen.getString(R.string.retire_bike_failed_message, "Road bike is retired already"));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.sv_main).isShown());
    }
}
