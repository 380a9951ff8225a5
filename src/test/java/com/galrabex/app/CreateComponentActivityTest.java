/*
 * Robolectric tests for the create and edit component screen, checking what the stub stores after
 * each save. A screen opened with a component-id loads that component first, so tests wait for the
 * name field to fill before typing. Saving runs through the save menu item, after which tests wait
 * for the screen to finish. Numbers typed in the preferred unit and in hours are stored as meters
 * and seconds.
 */
package com.galrabex.app;

import static com.galrabex.app.Screens.spinner;
import static com.galrabex.app.Screens.text;
import static com.galrabex.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galrabex.app.presentation.CreateComponentActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateComponentActivityTest extends Screens {
    @Test
    public void createsComponentReadInThePreferredUnit() throws Exception {
        // The unit preference is written before the screen opens, so the screen sees miles when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_distance_unit", "mi").commit();
        CreateComponentActivity screen = Screens.open(CreateComponentActivity.class);
        assertEquals("New component", screen.getSupportActionBar().getTitle());
        assertEquals("mi", ((TextView) screen.findViewById(R.id.tv_initial_distance_unit)).getText().toString());

        // The surrounding spaces check that the name is trimmed before it is stored.
        type(screen, R.id.til_name, "  Gravel tyre ");
        // Position 3 of the type spinner is the tyre type, as the stored type below shows.
        spinner(screen, R.id.sil_type).setSelection(3);
        type(screen, R.id.til_notes, "Tubeless");
        type(screen, R.id.til_initial_distance, "10");
        type(screen, R.id.til_initial_moving_time, "1.5");
        shadowOf(screen).clickMenuItem(R.id.save_component_action);
        Screens.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String id = shadowOf(screen).getResultIntent().getStringExtra("component-id");
        JSONObject stored = stub.find("components", id);
        assertEquals("Gravel tyre", stored.getString("name"));
        assertEquals("tyre", stored.getString("type"));
        assertEquals("Tubeless", stored.getString("notes"));
        // 10 miles times 1609.344 is 16093.44 meters, rounded to 16093; 1.5 hours is 5400 seconds.
        assertEquals(16093, stored.getInt("initial_distance"));
        assertEquals(5400, stored.getInt("initial_moving_time"));
    }

    @Test
    public void editFillsTheFormAndSavesTheChanges() throws Exception {
        // Setting the type before opening checks that an existing type selects its spinner
        // position, 2 for brake-pads, and is saved back unchanged.
        stub.find("components", "c1").put("type", "brake-pads");
        CreateComponentActivity screen = Screens.open(CreateComponentActivity.class, "component-id", "c1");
        assertEquals("Edit component", screen.getSupportActionBar().getTitle());
        Screens.waitUntil(() -> !text(screen, R.id.til_name).isEmpty());
        assertEquals("Ultegra chain", text(screen, R.id.til_name));
        assertEquals(2, spinner(screen, R.id.sil_type).getSelectedItemPosition());
        assertEquals("Waxed", text(screen, R.id.til_notes));
        assertEquals("120", text(screen, R.id.til_initial_distance));
        assertEquals("5", text(screen, R.id.til_initial_moving_time));

        type(screen, R.id.til_name, "Dura-Ace chain");
        type(screen, R.id.til_initial_distance, "150.5");
        shadowOf(screen).clickMenuItem(R.id.save_component_action);
        Screens.waitUntil(screen::isFinishing);

        JSONObject stored = stub.find("components", "c1");
        assertEquals("Dura-Ace chain", stored.getString("name"));
        assertEquals("brake-pads", stored.getString("type"));
        assertEquals("Waxed", stored.getString("notes"));
        // With no unit preference set, 150.5 becomes 150.5 times 1000, or 150500 meters.
        assertEquals(150500, stored.getInt("initial_distance"));
        // The moving time, shown as 5 and not retyped, is saved as 18000 seconds, five hours.
        assertEquals(18000, stored.getInt("initial_moving_time"));
    }

    @Test
    public void editsSurviveLeavingTheScreenAndComingBack() throws Exception {
        ActivityController<CreateComponentActivity> controller =
                Screens.launch(CreateComponentActivity.class, "component-id", "c2");
        CreateComponentActivity screen = controller.get();
        Screens.waitUntil(() -> !text(screen, R.id.til_name).isEmpty());
        type(screen, R.id.til_name, "Ultegra R8000 cassette 11-30");
        type(screen, R.id.til_initial_moving_time, "7.5");

        // Takes the screen through being hidden and shown again without recreating it; the typed
        // edits must still be in the form and be saved.
        controller.pause().stop().restart().start().resume();
        Screens.settle();
        assertEquals("Ultegra R8000 cassette 11-30", text(screen, R.id.til_name));
        shadowOf(screen).clickMenuItem(R.id.save_component_action);
        Screens.waitUntil(screen::isFinishing);

        JSONObject stored = stub.find("components", "c2");
        assertEquals("Ultegra R8000 cassette 11-30", stored.getString("name"));
        // 7.5 hours saved as 27000 seconds shows that the retyped moving time also survived.
        assertEquals(27000, stored.getInt("initial_moving_time"));
    }

    @Test
    public void blankNameShowsTheRequiredErrorAndSendsNothing() throws Exception {
        int count = stub.data().getJSONArray("components").length();
        CreateComponentActivity screen = Screens.open(CreateComponentActivity.class);

        // Spaces only count as blank once trimmed, so the required error shows.
        type(screen, R.id.til_name, "   ");
        shadowOf(screen).clickMenuItem(R.id.save_component_action);
        // Uses settle rather than waitUntil, since a rejected save never finishes the screen.
        Screens.settle();

        assertEquals("This field is required", ((TextInputLayout) screen.findViewById(R.id.til_name)).getError().toString());
        assertEquals(count, stub.data().getJSONArray("components").length());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loadAndSaveFailuresKeepTheScreenOpen() throws Exception {
        // c404 is not in the stub, so the load fails: a toast shows, saving stays disabled and the
        // progress bar stays up.
        CreateComponentActivity missing = Screens.open(CreateComponentActivity.class, "component-id", "c404");
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load the component", ShadowToast.getTextOfLatestToast());
        assertFalse(missing.findViewById(R.id.save_component_action).isEnabled());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.pb_loading).getVisibility());

        CreateComponentActivity screen = Screens.open(CreateComponentActivity.class, "component-id", "c1");
        Screens.waitUntil(() -> !text(screen, R.id.til_name).isEmpty());
        // Removing the first stored component deletes c1 behind the loaded screen, so the
        // following update fails on the backend.
        stub.data().getJSONArray("components").remove(0);
        shadowOf(screen).clickMenuItem(R.id.save_component_action);
        // The form becomes visible again once the failed save returns; waiting on both conditions
        // avoids reading an earlier toast.
        Screens.waitUntil(() -> screen.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE
                && ShadowToast.getTextOfLatestToast().startsWith("Failed to update"));
        // The toast carries the backend's error text after the screen's own message.
        assertEquals("Failed to update the component: Unknown id: c1", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(stub.find("components", "c1"));
    }
}
