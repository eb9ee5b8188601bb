package app.fetch;

import app.activity.MixiUrl;
import coroutines.internal.ContinuationImpl;
import intrinsics.Intrinsics;
import scheduling.IoDispatcher;
import scopes.Dispatchers;
import mainthread.MainContext;
import basics.Unit;
import suspension.CoroutineSingletons;

/**
 * 1回分の取得処理の状態。
 *
 */
public final class FetchSession {
    public String statusText;
    public final RequestClient callback;
    public int lastCode;
    public int retryCount;
    public final String requestUrl;
    public final ProgressReporter pending;
    public final Object lock;
    /**
     * A boxed Boolean, read under lock here and in NotifyTask; it starts false and must never
     * become null, or unboxing throws.
     */
    public Boolean finished;

    public FetchSession(String mRequestUrl, RequestClient callback) {
        Intrinsics.checkNotNullParameter(mRequestUrl, "mRequestUrl");
        this.requestUrl = mRequestUrl;
        this.callback = callback;
        this.pending = new ProgressReporter(this);
        this.statusText = "送信中です...";
        this.lock = new Object();
        this.finished = false;
    }

    public final FetchResult buildResult(FetchResultType type, String responseText, String headersText) {
        Intrinsics.checkNotNullParameter(responseText, "responseText");
        Intrinsics.checkNotNullParameter(headersText, "headersText");
        Object result = this.lock;
        synchronized (result) {
            // Once finished, returns null so a late response yields no result.
            return this.finished ? null : new FetchResult(responseText, headersText, new MixiUrl(this.requestUrl), type);
        }
    }

    public final Object notifyProgress(String message, int code, ContinuationImpl continuation) {
        String text = message;
        int code2 = code;

        IoDispatcher context = Dispatchers.IO;
        // Runs the task on the main context; COROUTINE_SUSPENDED is passed up as is, and any other
        // outcome becomes Unit.
        Object result = Intrinsics.withContext(continuation, MainContext.instance, new NotifyTask(this, text, code2, null));
        if(result != CoroutineSingletons.COROUTINE_SUSPENDED) {
            return Unit.INSTANCE;
        }

        return result;
    }
}
