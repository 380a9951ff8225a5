/*
 * Robolectric tests for the component picker. The picker is a RecyclerView whose first row holds
 * category, group and subgroup selectors; the rows after it are matching components or a message.
 * The helpers force a layout pass to reach the rows, then join their texts into one string to
 * compare. The tests cover the preselected subgroup, reloading when a selector changes, the empty
 * and failure messages, a pull-to-refresh recovery, and returning the tapped component as the
 * result.
 */
package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrabex.app.presentation.SpinnerInputLayout;
import com.galrabex.app.presentation.components.SelectComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectComponentActivityTest extends Screens {
    /** Lays the list out and gives its row views after the selectors' header. */
    private static List<View> rows(SelectComponentActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_components);
        // Without an explicit measure and layout the list has created no view holders, so
        // findViewHolderForAdapterPosition would return null. The large fixed size makes room for
        // every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<View> rows = new ArrayList<>();
        // Position 0 is the selectors' header, so rows start at 1. Message rows are TextViews too,
        // and are returned like components.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static String texts(SelectComponentActivity screen) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen)) {
            texts.add(((TextView) row).getText().toString());
        }
        // Two rows give for example "105 cassette, PG-1130 cassette"; a single message row gives
        // just its text.
        return String.join(", ", texts);
    }

    private static void waitForRows(SelectComponentActivity screen, String expected) throws InterruptedException {
        // The list has to be visible as well, so text left in a hidden list doesn't count.
        Screens.waitUntil(() -> screen.findViewById(R.id.rv_components).getVisibility() == View.VISIBLE
                && texts(screen).equals(expected));
    }

    private static Spinner selector(SelectComponentActivity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.rv_components);
        // The selectors live inside the header row, so they are looked up through its view holder.
        return ((SpinnerInputLayout) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getSpinner();
    }

    @Test
    public void listsThePreselectedSubgroup() throws Exception {
        // Opened without extras, the picker starts on Drivetrain, Road and Cassette.
        SelectComponentActivity screen = Screens.open(SelectComponentActivity.class);

        waitForRows(screen, "105 cassette, PG-1130 cassette");
        assertEquals("Select component...", screen.getSupportActionBar().getTitle());
        assertEquals("Drivetrain", selector(screen, R.id.sil_category).getSelectedItem().toString());
        assertEquals("Road", selector(screen, R.id.sil_group).getSelectedItem().toString());
        assertEquals("Cassette", selector(screen, R.id.sil_subgroup).getSelectedItem().toString());
    }

    @Test
    public void changedSelectorsReloadTheList() throws Exception {
        SelectComponentActivity screen = Screens.open(SelectComponentActivity.class);
        waitForRows(screen, "105 cassette, PG-1130 cassette");

        selector(screen, R.id.sil_subgroup).setSelection(0);
        waitForRows(screen, "Ultegra chain");

        // Another category brings its own subgroups, the first one taken.
        selector(screen, R.id.sil_category).setSelection(1);
        // The first subgroup of the new category, Wheelset, is chosen on its own and its list
        // loads.
        waitForRows(screen, "Alloy wheelset");
        Spinner subgroups = selector(screen, R.id.sil_subgroup);
        assertEquals(2, subgroups.getCount());
        assertEquals("Wheelset", subgroups.getSelectedItem().toString());
        assertEquals("Tyre", subgroups.getItemAtPosition(1).toString());

        selector(screen, R.id.sil_subgroup).setSelection(1);
        // The order follows what the backend returns, not alphabetical order.
        waitForRows(screen, "Rear tyre, Front tyre");
    }

    @Test
    public void nothingMatchingShowsTheEmptyMessage() throws Exception {
        SelectComponentActivity screen = Screens.open(SelectComponentActivity.class);
        waitForRows(screen, "105 cassette, PG-1130 cassette");

        selector(screen, R.id.sil_group).setSelection(1);
        waitForRows(screen, "XT cassette");

        // This subgroup has no components in the second group, so only the message row is left.
        selector(screen, R.id.sil_subgroup).setSelection(0);
        waitForRows(screen, "No components found");
    }

    @Test
    public void failedLoadShowsTheMessageUntilARefreshLoads() throws Exception {
        // The app is pointed at port 1 on the loopback address, so the first load fails.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_api_url", "http://127.0.0.1:1/").commit();
        SelectComponentActivity screen = Screens.open(SelectComponentActivity.class);
        waitForRows(screen, "Failed to load components");

        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("pref_api_url", stub.url()).commit();
        SwipeRefreshLayout refresh = screen.findViewById(R.id.srl_swipe_refresh);
        // SwipeRefreshLayout offers no public way to trigger a refresh, so its private listener is
        // fetched and called as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();

        waitForRows(screen, "105 cassette, PG-1130 cassette");
        // The refresh spinner has to stop once the reload has finished.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappedRowIsReturned() throws Exception {
        SelectComponentActivity screen = Screens.open(SelectComponentActivity.class);
        waitForRows(screen, "105 cassette, PG-1130 cassette");

        // The second row is PG-1130 cassette, component c3. The click finishes the screen at once,
        // so no wait is needed.
        rows(screen).get(1).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("c3", shadowOf(screen).getResultIntent().getStringExtra("component-id"));
        assertEquals("PG-1130 cassette", shadowOf(screen).getResultIntent().getStringExtra("component-name"));
    }
}
