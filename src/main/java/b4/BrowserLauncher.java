/*
 * Hands a web address to the system as an ACTION_VIEW intent, and the system picks the app that
 * shows it.
 */
package b4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the user's browser.
 */
public class BrowserLauncher {
    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
