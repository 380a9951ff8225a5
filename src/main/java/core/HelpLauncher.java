/*
 * Opens outside help for the user: the help URL through BrowserLauncher, and a mail composer
 * addressed to the support address.
 */
package core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galrabex.app.R;

import b4.BrowserLauncher;

/**
 * Opens the help page or an e-mail to support.
 */
public class HelpLauncher {
    private final Context context;

    public HelpLauncher(Context context) {
        this.context = context;
    }

    public void learnMore() {
        BrowserLauncher.open(context, context.getString(R.string.help_url));
    }

    public void contactSupport() {
        // ACTION_SENDTO with a mailto URI targets only apps that handle that scheme; no subject or
        // body is added.
        Uri address = Uri.parse("mailto:" + context.getString(R.string.support_email));
        context.startActivity(new Intent(Intent.ACTION_SENDTO, address));
    }
}
