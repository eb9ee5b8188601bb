/*
 * Resumption object for owner.a: invokeSuspend stores the resumed value in result, sets the top
 * bit of label, and calls owner.a again with itself.
 */
package app.net;

public final class SuspendContinuation extends j3.c_2 {

    public final x_2 owner;

    public Object result;
    public int label;

    public SuspendContinuation(x_2 owner, h3.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(null, this);
    }
}
