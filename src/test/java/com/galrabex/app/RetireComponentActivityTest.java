/*
 * Robolectric tests for the retire component screen, against the per-test backend stub. The screen
 * loads a component, lists its children as checkboxes and shows a disclaimer when the component
 * has targets. Its retire button sends the ticked children along with the component. The tests
 * check the stub's stored dates and targets, the hidden sections for a plain component, and a
 * failed load that ends the screen as cancelled.
 */
package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.app.presentation.retire_components.RetireComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetireComponentActivityTest extends Screens {
    @Test
    public void retiresTheComponentWithTheTickedChild() throws Exception {
        // Component c5 has two children and has targets, so the disclaimer shows.
        RetireComponentActivity screen = Screens.open(RetireComponentActivity.class, "component-id", "c5");
        RecyclerView list = screen.findViewById(R.id.rv_children);
        Screens.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Alloy wheelset", screen.getSupportActionBar().getSubtitle());
        assertTrue(screen.findViewById(R.id.tv_remove_from_targets_disclaimer).isShown());
        CheckBox front = (CheckBox) list.getChildAt(0);
        assertEquals("Front tyre", front.getText().toString());
        assertEquals("Rear tyre", ((CheckBox) list.getChildAt(1)).getText().toString());
        front.performClick();

        // The retire button becomes enabled only once the screen is ready, so the click waits for
        // it.
        Screens.waitUntil(() -> screen.findViewById(R.id.retire_action).isEnabled());
        synchronized (stub) { // holds the stub's answer while the retire runs
            screen.findViewById(R.id.retire_action).performClick();
            // Inside the lock the request is pending. The button has to turn disabled then;
            // leaving the block lets the stub answer and the screen finish.
            Screens.waitUntil(() -> !screen.findViewById(R.id.retire_action).isEnabled());
        }
        Screens.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String date = stub.find("components", "c5").getString("retired_at");
        // The ticked Front tyre is c7. It gets the same date as c5, while c6 stays active and c5
        // loses all its targets.
        assertEquals(date, stub.find("components", "c7").getString("retired_at"));
        assertFalse(stub.find("components", "c6").has("retired_at"));
        assertEquals(0, stub.find("components", "c5").getJSONArray("targets").length());
    }

    @Test
    public void componentWithoutTargetsOrChildrenHidesDisclaimerAndChildren() throws Exception {
        // Component c3 has neither targets nor children, so both sections must be gone rather than
        // just empty.
        RetireComponentActivity screen = Screens.open(RetireComponentActivity.class, "component-id", "c3");
        Screens.waitUntil(() -> screen.findViewById(R.id.sv_main).isShown());

        assertEquals(View.GONE, screen.findViewById(R.id.tv_remove_from_targets_disclaimer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_retire_children).getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorAndEndsTheScreen() throws Exception {
        // No component "nope" exists. The load fails with a dialog, and the main view stays hidden
        // behind it.
        RetireComponentActivity screen = Screens.open(RetireComponentActivity.class, "component-id", "nope");
        AlertDialog dialog = Screens.dialog(screen.getString(R.string.load_failed_message));
        assertFalse(screen.findViewById(R.id.sv_main).isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
