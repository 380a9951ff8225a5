/*
 * Robolectric tests for the component offers screen, which opens on a component type plus a JSON
 * query of filters. Each test opens the screen through open, which waits for the progress bar to
 * hide, and then reads the shown rows and filter chips. Any action that reloads, such as adding,
 * editing or removing a filter or refreshing, is followed by waitLoaded before checking. Data
 * comes from the stub inherited from Screens, which some tests change or stop to force new
 * results.
 */
package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.app.presentation.shopping.ComponentOffersActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentOffersActivityTest extends Screens {
    /** Opens the screen on a type and query and waits for the first load. */
    private ComponentOffersActivity open(String type, String query) throws Exception {
        ComponentOffersActivity screen = Screens.open(ComponentOffersActivity.class,
                "extra-component-type", type, "extra-query", query);
        waitLoaded(screen);
        return screen;
    }

    private static void waitLoaded(ComponentOffersActivity screen) throws Exception {
        // The loading bar signals that a request has finished; checking rows before it hides would
        // read the previous list.
        Screens.waitUntil(() -> screen.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
    }

    /** The titles of the rows shown. */
    private static List<String> rows(ComponentOffersActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_products);
        List<String> titles = new ArrayList<>();
        // Stops at once when the list is hidden, so an empty or failed load reads as no rows; only
        // rows attached as children are read.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_offer_title)).getText().toString());
        }
        return titles;
    }

    /** The texts of the chips, the add chip first when there is one. */
    private static List<String> chips(ComponentOffersActivity screen) {
        ChipGroup group = screen.findViewById(R.id.cg_filters);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((Chip) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static Chip chip(ComponentOffersActivity screen, int index) {
        return (Chip) ((ChipGroup) screen.findViewById(R.id.cg_filters)).getChildAt(index);
    }

    /** Types the value into the open filter dialog, picking the key label first if given, and confirms. */
    private static void answerDialog(String keyLabel, String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner keys = dialog.findViewById(R.id.sp_filter_key);
        // A null label leaves the spinner on its current key, as when an existing chip is edited;
        // the loop does not stop, so the last matching label wins.
        for (int i = 0; keyLabel != null && i < keys.getCount(); i++) {
            if (keys.getItemAtPosition(i).equals(keyLabel)) {
                keys.setSelection(i);
            }
        }
        ((EditText) dialog.findViewById(R.id.et_filter_value)).setText(value);
        // button1 is the dialog's positive button, which confirms the typed value.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void listsTheTypesOffersWithTheQueryFilters() throws Exception {
        // The query's brand key becomes a chip labelled by its key label, while the type gives the
        // title and limits the list to chain offers.
        ComponentOffersActivity screen = open("chain", "{\"brand\":\"Shimano\"}");

        assertEquals("Chain offers", screen.getSupportActionBar().getTitle());
        assertEquals(List.of("Shimano CN-HG701", "Shimano CN-M8100"), rows(screen));
        assertEquals(List.of("Add filter", "Brand: Shimano"), chips(screen));
    }

    @Test
    public void addedFilterNarrowsTheList() throws Exception {
        ComponentOffersActivity screen = open("chain", "{\"brand\":\"Shimano\"}");

        // Chip 0 is the add chip; the new filter joins the existing one, and its chip goes after
        // it.
        chip(screen, 0).performClick();
        answerDialog("Speeds", "12");
        waitLoaded(screen);

        assertEquals(List.of("Shimano CN-M8100"), rows(screen));
        assertEquals(List.of("Add filter", "Brand: Shimano", "Speeds: 12"), chips(screen));
    }

    @Test
    public void editedAndRemovedFiltersReload() throws Exception {
        ComponentOffersActivity screen = open("chain", "{\"brand\":\"Shimano\"}");

        // Clicking chip 1 edits the brand filter in place, so no key is picked and only its value
        // changes.
        chip(screen, 1).performClick();
        answerDialog(null, "kmc");
        waitLoaded(screen);
        assertEquals(List.of("KMC X11 chain"), rows(screen));
        assertEquals(List.of("Add filter", "Brand: kmc"), chips(screen));

        // Removing the last filter reloads with none, so every chain offer shows, three rows.
        chip(screen, 1).performCloseIconClick();
        waitLoaded(screen);
        assertEquals(List.of("KMC X11 chain", "Shimano CN-HG701", "Shimano CN-M8100"), rows(screen));
        assertEquals(List.of("Add filter"), chips(screen));
    }

    @Test
    public void queryThatIsNotJsonStillListsTheType() throws Exception {
        // A query that does not parse as JSON yields no filters rather than an error, so only the
        // add chip shows.
        ComponentOffersActivity screen = open("tyre", "brand=Continental");

        assertEquals("Tyre offers", screen.getSupportActionBar().getTitle());
        assertEquals(List.of("Continental GP5000 28"), rows(screen));
        assertEquals(List.of("Add filter"), chips(screen));
    }

    @Test
    public void tappedOfferOpensItsLink() throws Exception {
        ComponentOffersActivity screen = open("cassette", "{}");

        ((RecyclerView) screen.findViewById(R.id.rv_products)).getChildAt(0).performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/105-cassette", intent.getDataString());
    }

    @Test
    public void emptyAndFailedLoadsShowTheirMessage() throws Exception {
        // No chain offer has this color, so the load succeeds but comes back empty and shows the
        // not-found message.
        ComponentOffersActivity screen = open("chain", "{\"color\":\"gold\"}");
        TextView message = screen.findViewById(R.id.tv_products_not_found);

        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No offers found", message.getText().toString());
        assertEquals(List.of(), rows(screen));

        // Stopping the stub makes the refresh fail; the same message view then shows the failure
        // text, and the filter chips hide.
        stub.stop();
        shadowOf(screen).clickMenuItem(R.id.refresh_action);
        waitLoaded(screen);
        assertEquals("Failed to load offers", message.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cg_filters).getVisibility());
    }

    @Test
    public void refreshReloadsAndAboutOpens() throws Exception {
        ComponentOffersActivity screen = open("cassette", "{}");
        // Copies o4 through its string form so the stored o4 stays unchanged, then adds the copy
        // under a new id and title; the screen sees it only after refresh.
        stub.data().getJSONArray("offers").put(new JSONObject(stub.find("offers", "o4").toString())
                .put("id", "o6").put("title", "SRAM PG-1130"));

        shadowOf(screen).clickMenuItem(R.id.refresh_action);
        waitLoaded(screen);
        assertEquals(List.of("Shimano 105 11-32", "SRAM PG-1130"), rows(screen));

        shadowOf(screen).clickMenuItem(R.id.about_action);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(screen.getString(R.string.offers_about_message),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }
}
