/*
 * Holds the fields that ProgressReporter.reportProgress keeps across suspensions: two int
 * counters, two long totals and a saved reporter. Resuming stores the value in result, sets the
 * sign bit of label and calls reportProgress with zero arguments and this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link ProgressReporter#reportProgress}.
 */
public final class DownloadContinuation2 extends ContinuationImpl {
    public int count;
    public int step;
    public long total, sent;

    public ProgressReporter savedReporter;
    public Object result;
    public int label;
    public final ProgressReporter reporter;

    public DownloadContinuation2(ProgressReporter reporter, Continuation continuation) {
        super(continuation);
        this.reporter = reporter;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return reporter.reportProgress(0, 0, this);
    }
}
