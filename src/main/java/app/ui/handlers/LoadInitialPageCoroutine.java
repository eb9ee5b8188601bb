package app.ui.handlers;

import tkmv.ui.DetailActivity;

/**
 * Converts the activity's responseText into view HTML (RenderPageCoroutine runs it on the IO
 * dispatcher). Its result is the HTML string.
 */
public final class LoadInitialPageCoroutine {
    public final DetailActivity activity;

    public LoadInitialPageCoroutine(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public final String run() {
        DetailActivity detailActivity = this.activity;
        detailActivity.getLogger().dd("loadInitialPageFromResponseTextOrUrl: parse start");
        String convertToViewHtml = detailActivity.convertToViewHtml(detailActivity.responseText);
        detailActivity.getLogger().dd("loadInitialPageFromResponseTextOrUrl: parse done");
        return convertToViewHtml;
    }
}
