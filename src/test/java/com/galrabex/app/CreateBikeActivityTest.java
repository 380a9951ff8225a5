/*
 * Robolectric tests for the add-bike screen: syncing gear through the sync screen, handling a
 * refused sync, and the buttons and text links that leave the app. Robolectric records started
 * activities instead of running them. The sync helper therefore builds the sync screen by hand and
 * hands its result back to the add-bike screen.
 */
package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galrabex.app.presentation.CreateBikeActivity;
import com.galrabex.app.presentation.StravaSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateBikeActivityTest extends Screens {
    /** Clicks the sync button, runs the sync screen it starts and hands its result back. */
    private Activity sync(CreateBikeActivity screen) throws Exception {
        screen.findViewById(R.id.b_sync_with_strava).performClick();
        // Records the for-result request, whose intent is reused both to build the sync screen and
        // to match the result back to the request.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(StravaSyncActivity.class.getName(), request.intent.getComponent().getClassName());
        StravaSyncActivity sync = Robolectric.buildActivity(StravaSyncActivity.class, request.intent).setup().get();
        // The sync screen finishes on its own after its request; its result code and intent are
        // read only once it is finishing.
        Screens.waitUntil(sync::isFinishing);
        shadowOf(screen).receiveResult(request.intent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
        return sync;
    }

    @Test
    public void syncBringsInTheGearAndClosesTheScreen() throws Exception {
        CreateBikeActivity screen = Screens.open(CreateBikeActivity.class);
        assertEquals("Add bike", screen.getSupportActionBar().getTitle());

        sync(screen);

        // A successful sync adds g4 as a fourth bike, and the add-bike screen then closes with
        // RESULT_OK.
        assertNotNull(stub.find("bikes", "g4"));
        assertEquals(4, stub.data().getJSONArray("bikes").length());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void refusedSyncLeavesTheScreenOpen() throws Exception {
        // Setting the stub's connected flag to false before opening makes the sync refuse.
        stub.data().getJSONObject("strava").put("connected", false);
        CreateBikeActivity screen = Screens.open(CreateBikeActivity.class);

        Activity sync = sync(screen);

        // The refusal comes back as RESULT_CANCELED with a toast, and the add-bike screen stays
        // open without the new bike.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());
        assertEquals("Sync failed: Strava is not connected", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(null, stub.find("bikes", "g4"));
    }

    @Test
    public void gearPageAndLinksOpen() {
        CreateBikeActivity screen = Screens.open(CreateBikeActivity.class);

        screen.findViewById(R.id.b_add_bike_to_strava).performClick();
        // The gear button opens the gear settings page as a viewed link.
        assertEquals("https://www.strava.com/settings/gear", shadowOf(screen).getNextStartedActivity().getDataString());

        clickLink(screen.findViewById(R.id.tv_manage_bikes_disclaimer));
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(screen.getString(R.string.help_url), help.getDataString());

        clickLink(screen.findViewById(R.id.tv_contact_support));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + screen.getString(R.string.support_email), mail.getDataString());
    }

    private static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Exactly one clickable span is expected in each text; calling its onClick directly starts
        // the link's intent without simulating a touch.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
    }
}
