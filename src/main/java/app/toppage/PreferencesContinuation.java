package app.toppage;

import android.content.SharedPreferences;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PreferencesContinuation extends ContinuationImpl {
    public Object state;
    public SharedPreferences preferences;
    public long startedAt;
    public long lastTrimAt;
    public Object result;
    public int label;
    public final CacheCleaner cleaner;

    public PreferencesContinuation(CacheCleaner cleaner, Continuation continuation) {
        super(continuation);
        this.cleaner = cleaner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters cleanOldFiles with this object.
        // The preferences and both timestamps are kept here across suspensions.
        this.label |= Integer.MIN_VALUE;
        return this.cleaner.cleanOldFiles(this);
    }
}
