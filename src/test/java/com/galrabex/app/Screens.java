/*
 * Base for the screen tests. Each test gets its own backend stub, and the app's API address
 * preference points at it. A screen is opened through Robolectric with string extras. The main
 * looper is driven while background work completes, either until a condition holds or for a fixed
 * spell. Small static helpers read and fill TextInputLayout fields, reach spinners and check alert
 * dialogs. Start reuses the same helpers.
 */
package com.galrabex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galrabex.app.presentation.SpinnerInputLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.BackendStub;

/**
 * Shared by the screen tests, which extend it: the backend stub, started before each test and
 * stopped after it, opening a screen as the app does, and waiting for its loaders and tasks.
 */
public abstract class Screens {
    /**
     * Created before every test and stopped after it, so no stored data carries over between
     * tests.
     */
    protected BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = startBackend();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Starts the stub on a free port and points the app at it. */
    public static BackendStub startBackend() throws Exception {
        BackendStub stub = BackendStub.start(0);
        // The screens read the backend address from pref_api_url. commit writes it synchronously,
        // so a screen opened straight afterwards sees the new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_api_url", stub.url()).commit();
        return stub;
    }

    /** Opens a screen with an Intent carrying the extras, given as name and value pairs. */
    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        return launch(screen, extras).get();
    }

    /** Opens a screen as open does and hands back its controller, to stop and start it again. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read in name and value pairs. An odd count throws on the missing value, and
        // every extra is put as a String.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup drives the activity through create, start and resume, so the returned screen is
        // already visible and has begun loading.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Types the text into the field of the TextInputLayout with this id. */
    public static void type(Activity screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /** The text in the field of the TextInputLayout with this id. */
    public static String text(Activity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getEditText().getText().toString();
    }

    /** The spinner of the SpinnerInputLayout with this id. */
    public static Spinner spinner(Activity screen, int id) {
        return ((SpinnerInputLayout) screen.findViewById(id)).getSpinner();
    }

    /** Waits for an alert dialog, checks that it shows the message and hands it back. */
    public static AlertDialog dialog(String message) throws InterruptedException {
        // Any latest dialog is accepted and then cast, so a non-alert dialog fails the cast, and a
        // dialog left over from an earlier step can be the one checked.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after a condition check, so a condition that becomes true
        // just before the timeout still passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs work posted to the main thread, such as the results of background tasks.
            // The sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the screen");
            }
            Thread.sleep(10);
        }
    }

    /** Lets loaders and tasks run for a while, for checks that nothing happened. */
    public static void settle() throws InterruptedException {
        // Thirty rounds of idling and 10 ms sleeps give at least about 300 ms for stray work to
        // show up.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
