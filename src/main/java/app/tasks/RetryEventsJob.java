/*
 * Bundles an owner, a value, a batch object and a delay so that one instance can serve three
 * interfaces, with each method casting the fields to its own types. execute raises the attempt
 * count of the given event ids and then submits an h1.f_2 carrying a computed value. b schedules a
 * Callable or Runnable after the delay, and a forwards the fields to a d call.
 */
package app.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RetryEventsJob implements i1.b_2, Q1.g_2, m2.a_2 {
    /**
     * The fields are untyped, their types depend on which method will be called, and mode matters
     * only to b.
     */
    public final long delay;
    public final Object batch;
    public final Object owner;
    public final Object value;
    public final int mode;

    /**
     * This constructor sets mode 0, which b treats like any mode other than 1.
     */
    public RetryEventsJob(i_2 owner, Iterable value, b1.i_2 batch, long delay) {
        this.mode = 0;
        this.owner = owner;
        this.value = value;
        this.batch = batch;
        this.delay = delay;
    }

    public RetryEventsJob(Object owner, Object value, long delay, Object batch, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
        this.delay = delay;
        this.batch = batch;
    }

    @Override
    public final void a(m2.c_2 holder) {
        S1.a_2 storeProvider = (S1.a_2) holder.get();
        String tableName = (String) owner;
        String key = (String) value;
        X1.d0_2 data = (X1.d0_2) batch;
        ((S1.b_2) storeProvider).d(tableName, key, delay, data);
    }

    @Override
    public final ScheduledFuture b(R1.d_2 request) {
        switch (this.mode) {
            default: {
                Callable callable = (Callable) value;
                TimeUnit unit = (TimeUnit) batch;
                Q1.f_2 scheduler = (Q1.f_2) owner;
                return scheduler.b.schedule(new Q1.d_2(scheduler, callable, request), delay, unit);
            }
            case 1: {
                Runnable runnable = (Runnable) value;
                TimeUnit unit = (TimeUnit) batch;
                Q1.f_2 scheduler = (Q1.f_2) owner;
                return scheduler.b.schedule(new Q1.c_2(scheduler, runnable, request, 1), delay, unit);
            }
        }
    }

    @Override
    public final Object execute() {
        i_2 parent = (i_2) owner;
        Iterable eventIds = (Iterable) value;
        b1.i_2 eventBatch = (b1.i_2) batch;
        h1.l_2 eventStore = (h1.l_2) parent.c_3;
        // With no ids the UPDATE is skipped, but the h1.f_2 request below is still submitted.
        if (eventIds.iterator().hasNext()) {
            // The update and a count of events with 16 or more attempts per transport_name travel
            // together in one f1.a_2 request.
            String query = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + h1.l_2.s(eventIds);
            eventStore.g(new f1.a_2(eventStore, query,
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", 1));
        }
        // The value passed on is parent.g's a() plus this.delay, so 1000 with a delay of 500 gives
        // 1500.
        long delay = ((j1.c_2) parent.g).a() + this.delay;
        h1.f_2 attemptRequest = new h1.f_2(delay, eventBatch);
        eventStore.g(attemptRequest);
        return null;
    }
}
