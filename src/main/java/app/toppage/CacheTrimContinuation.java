package app.toppage;

import java.io.File;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheTrimContinuation extends ContinuationImpl {
    public long timestamp;
    public File[] files;
    public int index;
    public int size;
    public Object result;
    public int label;
    public final CacheCleaner cleaner;

    public CacheTrimContinuation(CacheCleaner cleaner, Continuation continuation) {
        super(continuation);
        this.cleaner = cleaner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters deleteOldInternalFiles with 0L. The file
        // array, index, size and timestamp live on this object, so they survive a suspension.
        this.label |= Integer.MIN_VALUE;
        return this.cleaner.deleteOldInternalFiles(0L, this);
    }
}
