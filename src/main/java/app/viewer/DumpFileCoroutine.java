package app.viewer;

import X1.m0_2;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;

/**
 * Writes one text file into the app's internal files directory, then logs how long it took.
 */
public final class DumpFileCoroutine extends j3.i_2 implements q3.p_2 {

    public final String content;
    public final String fileName;
    public final FileDumper host;

    public DumpFileCoroutine(FileDumper fileDumper, String fileName, String content, h3.e_2 continuation) {
        super(2, continuation);
        this.host = fileDumper;
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public final h3.e_2 create(Object value, h3.e_2 continuation) {
        return new DumpFileCoroutine(host, fileName, content, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call builds a fresh copy and runs the body once. The body never suspends, so the
        // unit value is returned directly.
        DumpFileCoroutine coroutine = (DumpFileCoroutine) create((A3.y_2) scope, (h3.e_2) continuation);
        e3.k_2 unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        i3.a_2 singletons = i3.a_2.COROUTINE_SUSPENDED;
        m0_2.H(result);

        // The start time is taken just before the write, so the logged time covers only the file
        // dump.
        final long startTime = System.currentTimeMillis();
        IOUtil into = IOUtil.INSTANCE;
        y.p_2 activity = host.activity;
        String content = this.content;
        String fileName = this.fileName;

        into.dumpFileToInternalStorageAppFilesDirectory(activity, fileName, content);


        MyLog.dWithElapsedTime("dump task done [{elapsed}ms][" + fileName + "]", startTime);
        
        return kotlin.Unit.INSTANCE;
    }
}
