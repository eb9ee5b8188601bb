/*
 * Runs one request by casting owner.c_3 to h1.l_2 and passing its g method a new h1.g_2 built from
 * that object, the request and a flag chosen by mode.
 */
package app.tasks;

public final class QueryTask implements i1.b_2 {
    public final b1.i_2 request;
    public final i_2 owner;
    public final int mode;

    public QueryTask(i_2 owner, b1.i_2 request, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final Object execute() {
        b1.i_2 request;
        i_2 owner;
        h1.l_2 eventStore;
        int mode;
        mode = this.mode;
        request = this.request;
        owner = this.owner;
        switch(mode) {
            default: {
                final h1.l_2 eventStore2 = (h1.l_2)owner.c_3;
                return (Iterable)eventStore2.g(new h1.g_2(eventStore2, request, 0));
            }
            // Mode 0 passes flag 1 and returns a Boolean, while every other mode passes flag 0 and
            // returns an Iterable.
            case 0: {
                eventStore = (h1.l_2)owner.c_3;
                final Boolean result = (Boolean)eventStore.g(new h1.g_2(eventStore, request, 1));
                return result;
            }
        }
    }
}
