package app.fetch;

import app.activity.MixiUrl;
import kotlin.jvm.internal.Intrinsics;

/**
 * 1回分の取得処理の状態。
 *
 */
public final class FetchSession {
    public String statusText;
    public final RequestClient callback;
    public int progressStart;
    public int progressEnd;
    public final String requestUrl;
    public final ProgressReporter pending;
    public final Object lock;
    /**
     * A boxed Boolean, set and read under lock (here and in notifyProgress); it starts false and
     * must never become null, or unboxing throws.
     */
    public Boolean cancelled;

    public FetchSession(String mRequestUrl, RequestClient callback) {
        Intrinsics.checkNotNullParameter(mRequestUrl, "mRequestUrl");
        this.requestUrl = mRequestUrl;
        this.callback = callback;
        this.pending = new ProgressReporter(this);
        this.statusText = "送信中です...";
        this.lock = new Object();
        this.cancelled = false;
    }

    public final FetchResult buildResult(FetchResultType type, String responseText, String headersText) {
        Intrinsics.checkNotNullParameter(responseText, "responseText");
        Intrinsics.checkNotNullParameter(headersText, "headersText");
        Object result = this.lock;
        synchronized (result) {
            // Once cancelled, returns null so a late response yields no result.
            return this.cancelled ? null : new FetchResult(responseText, headersText, new MixiUrl(this.requestUrl), type);
        }
    }
}
