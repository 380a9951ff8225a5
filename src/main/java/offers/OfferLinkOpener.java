/*
 * Keeps a Context and passes it, with the offer's link, to BrowserLauncher.open each time an offer
 * is opened.
 */
package offers;

import android.content.Context;

import b4.BrowserLauncher;
import model.Offer;

/**
 * Opens an offer's page in the browser.
 */
public class OfferLinkOpener {
    private final Context context;

    public OfferLinkOpener(Context context) {
        this.context = context;
    }

    public void open(Offer offer) {
        BrowserLauncher.open(context, offer.getLink());
    }
}
