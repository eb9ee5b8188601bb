package app.toppage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ToggleTopicContinuation extends ContinuationImpl {
    public ToppageFetcher caller;
    public long startedAt;
    public Object result;
    public int label;
    public final ToppageFetcher fetcher;

    public ToggleTopicContinuation(ToppageFetcher fetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters fetchTopPage with this object. Only nulls are
        // passed, so the resumed state has to come from these fields.
        this.label |= Integer.MIN_VALUE;
        return ToppageFetcher.fetchTopPage(this.fetcher, null, null, this);
    }
}
