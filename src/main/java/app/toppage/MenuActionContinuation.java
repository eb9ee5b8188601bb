package app.toppage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MenuActionContinuation extends ContinuationImpl {
    public JsonApiFetcher calledAction;
    public long startedAt;
    public Object result;
    public int label;
    public final JsonApiFetcher fetcher;

    public MenuActionContinuation(JsonApiFetcher fetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters fetchJson with this object. Only nulls are
        // passed, so the resumed call's state has to come from these fields.
        this.label |= Integer.MIN_VALUE;
        return this.fetcher.fetchJson(null, null, null, this);
    }
}
