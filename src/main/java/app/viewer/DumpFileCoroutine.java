/*
 * Coroutine body that writes a string to a named file in the app's internal files directory
 * through IOUtil, then logs how long the write took. FileDumper builds one with a null
 * continuation and hands it to launch on the IO dispatcher. The runtime then calls create to get a
 * fresh copy bound to the real continuation and runs invokeSuspend once; the body has no
 * suspension points.
 */
package app.viewer;

import androidx.fragment.app.FragmentActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;

public final class DumpFileCoroutine extends SuspendLambda implements Function2<Object, Continuation<? super Unit>, Object> {

    public final String content;
    public final String fileName;
    public final FileDumper host;

    public DumpFileCoroutine(FileDumper fileDumper, String fileName, String content, Continuation continuation) {
        super(2, continuation);
        this.host = fileDumper;
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DumpFileCoroutine(host, fileName, content, continuation);
    }

    @Override
    public final Object invoke(Object scope, Continuation<? super Unit> continuation) {
        // Builds a new instance through create, runs its body directly and returns Unit.
        DumpFileCoroutine coroutine = (DumpFileCoroutine) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any file is written.
        ResultKt.throwOnFailure(result);

        final long startTime = System.currentTimeMillis();
        IOUtil into = IOUtil.INSTANCE;
        FragmentActivity activity = host.activity;
        String content = this.content;
        String fileName = this.fileName;

        into.dumpFileToInternalStorageAppFilesDirectory(activity, fileName, content);


        // The message carries an {elapsed} placeholder, passed together with startTime.
        MyLog.dWithElapsedTime("dump task done [{elapsed}ms][" + fileName + "]", startTime);
        
        return Unit.INSTANCE;
    }
}
