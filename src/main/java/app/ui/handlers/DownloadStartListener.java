package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import tkmv.ui.DetailActivity;

public final class DownloadStartListener implements DownloadListener {
    public final DetailActivity activity;

    public DownloadStartListener(DetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Only url and mimeType are used; the user agent, content disposition and content length are
     * ignored.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Context activity = this.activity;
        // Hand the download over to an external viewer
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(url), mimeType);
        // Started from the activity context, so no new-task flag is needed.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can open this URL or MIME type; nothing to hand over to.
        }
    }
}
