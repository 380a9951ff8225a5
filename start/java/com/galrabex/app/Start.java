/*
 * Opens a single screen, chosen through system properties, against a fresh backend stub. It gives
 * the screen a fixed time to load, then prints its title and visible texts. It also prints any
 * showing dialog, the latest toast, any activity it started, and its result if it finished. The
 * class name is looked up across the presentation packages, and every property of the form
 * extra.NAME becomes an Intent extra. The output goes to standard out.
 */
package com.galrabex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.BackendStub;

/**
 * The start: opens one screen under Robolectric against the backend stub, lets it load and prints
 * what it shows. Run only when asked (see the README):
 * mvn test -Dtest=Start -Dscreen=CreateRideActivity -Dextra.ride-id=r1
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The packages under com.galrabex.app.presentation are tried in this order; the empty entry
     * stands for that package itself.
     */
    private static final String[] PACKAGES = {"", "components.", "retire_components.", "shopping."};

    @Test
    public void show() throws Exception {
        BackendStub stub = Screens.startBackend();
        // Without a screen property, CreateBikeActivity is shown.
        Class<? extends Activity> screen = find(System.getProperty("screen", "CreateBikeActivity"));
        List<String> extras = new ArrayList<>();
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            String key = property.getKey().toString();
            if (key.startsWith("extra.")) {
                // Six characters is the length of "extra.", so -Dextra.ride-id=r1 adds the pair
                // ride-id and r1.
                extras.add(key.substring(6));
                extras.add(property.getValue().toString());
            }
        }
        Activity activity = Screens.open(screen, extras.toArray(new String[0]));
        // No condition is known here, so the screen simply gets 60 rounds of 25 ms, about 1.5 s,
        // to load.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        StringBuilder out = new StringBuilder("\n=== " + screen.getSimpleName() + " " + activity.getIntent().getExtras() + "\n");
        // The support action bar's title is used when there is one, otherwise the activity's own
        // title.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        out.append("title: ").append(title).append('\n');
        print(activity.getWindow().getDecorView(), "", out);
        // Only a dialog still showing is printed; a dismissed one would mislead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            print(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // Robolectric hands back the earliest started activity not yet taken, or null if none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            out.append("started: ").append(started).append('\n');
        }
        if (activity.isFinishing()) {
            // A missing result Intent prints as empty rather than failing.
            out.append("finished with result ").append(shadowOf(activity).getResultCode())
                    .append(' ').append(shadowOf(activity).getResultIntent() == null ? "" : shadowOf(activity).getResultIntent().getExtras()).append('\n');
        }
        System.out.println(out);
        stub.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> find(String name) throws ClassNotFoundException {
        // The first package that holds the class wins. If none does, the name is tried as a full
        // class name, and a failure there propagates.
        for (String pkg : PACKAGES) {
            try {
                return (Class<? extends Activity>) Class.forName("com.galrabex.app.presentation." + pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Prints the visible texts of the view tree, indented by depth. */
    private static void print(View view, String indent, StringBuilder out) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextInputLayout becomes a single line of hint and text, with its error if enabled.
        // Returning here keeps its inner EditText from being printed again.
        if (view instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) view;
            out.append(indent).append(layout.getHint()).append(": ").append(layout.getEditText().getText());
            if (layout.isErrorEnabled() && layout.getError() != null) {
                out.append("  [error: ").append(layout.getError()).append(']');
            }
            out.append('\n');
            return;
        }
        if (view instanceof ProgressBar) {
            out.append(indent).append("(loading)\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent);
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
            }
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent grows only under groups with several children, so chains of
                // single-child wrappers don't push the text to the right.
                print(group.getChildAt(i), indent + (group.getChildCount() > 1 ? "  " : ""), out);
            }
        }
    }
}
