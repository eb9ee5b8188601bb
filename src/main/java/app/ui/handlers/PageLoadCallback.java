/*
 * Receives a finished page load with its URL, text, parsed URL and result type.
 */
package app.ui.handlers;

import app.activity.MixiUrl;
import app.fetch.FetchResultType;

public interface PageLoadCallback {
    void onPageLoaded(String url, String text, MixiUrl mixiUrl, FetchResultType resultType);
}
