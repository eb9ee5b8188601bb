/*
 * Holds the resume state for AdDialogHelper.postJsonRpcAndAwait as a Kotlin continuation. Resuming
 * stores the result, sets the top label bit and re-enters that function with this object and null
 * for its other argument.
 */
package app.toppage;

import app.detail.AdDialogHelper;
import app.fetch.HttpFetcher;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestContinuation extends ContinuationImpl {

    public int labelBits;

    public long cachedLength;

    public Object input;

    public HttpFetcher cachedItem;

    public final AdDialogHelper owner;

    public RequestContinuation(AdDialogHelper adDialogHelper, Continuation completion) {
        super(completion);
        this.owner = adDialogHelper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        // flags a resumed call for the suspend function's state machine
        this.labelBits |= 0x80000000;
        return AdDialogHelper.postJsonRpcAndAwait(this.owner, null, this);
    }
}
