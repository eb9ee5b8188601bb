/*
 * Keeps the local state of HttpFetcher.readStream in fields so it survives while the coroutine is
 * suspended: the stream, the output buffer, the byte array and index, the reload mode, the
 * reporter and the byte counters. invokeSuspend re-enters readStream with null arguments and this
 * object.
 */
package app.fetch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;
import app.ui.handlers.ReloadMode;

/**
 * ストリームからの読取処理。
 *
 */
public final class DownloadContinuation extends ContinuationImpl {
    public byte[] bytes;
    public int index;

    public InputStream stream;
    public ByteArrayOutputStream buffer;
    public ReloadMode mode;
    public ProgressReporter reporter;

    /**
     * Longs keep byte counts above Integer.MAX_VALUE from overflowing.
     */
    public long bytesRead, totalBytes;
    public Object result;
    public int label;
    public final HttpFetcher fetcher;

    public DownloadContinuation(HttpFetcher fetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return fetcher.readStream(null, null, this);
    }

    public HttpFetcher savedFetcher;
}
