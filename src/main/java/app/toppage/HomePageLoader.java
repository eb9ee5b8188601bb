package app.toppage;

import app.viewer.MainActivityBase;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLogger;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import tkmv.parser.MZ3HomeParser;

// Loads the cached top page files and parses them into the root list item
public final class HomePageLoader extends SuspendLambda implements Function2<Object, Continuation<? super Unit>, Object> {
    public final StartupLoader startupLoader;

    public HomePageLoader(StartupLoader startupLoader, Continuation continuation) {
        super(2, continuation);
        this.startupLoader = startupLoader;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new HomePageLoader(this.startupLoader, completion);
    }

    @Override
    public final Object invoke(Object obj, Continuation<? super Unit> obj2) {
        return ((HomePageLoader) create(obj, obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        StartupLoader loader = this.startupLoader;
        loader.getLogger().getValue().d("start ----------------------------------------");
        MyLogger logger = loader.getLogger().getValue();
        // This first mark is measured from MainActivityBase.sStartedAt. The later marks use the
        // loader's own startedAt, so the two sets of numbers start from different points.
        logger.iWithElapsedTime("startupseq[{elapsed}ms] start", MainActivityBase.sStartedAt);
        IOUtil util = IOUtil.INSTANCE;
        MainActivityBase activity = loader.activity;
        // Reads the cached top page HTML from internal storage. The parse below also needs the RPC
        // JSON read after it.
        String html = util.loadInternalStorageAppFileToString(activity, "toppage.html");
        MyLogger logger1 = loader.getLogger().getValue();
        long startedAt = loader.startedAt;
        logger1.dWithElapsedTime("---------- top html loaded [{elapsed}ms]", startedAt);
        String rpcJson = util.loadInternalStorageAppFileToString(activity, "toppage_rpc.txt");
        loader.getLogger().getValue().dWithElapsedTime("---------- top rpc json loaded [{elapsed}ms]", startedAt);
        loader.getParser().getValue().parseMixiHome(html, MainActivityBase.mRoot.get("https://mixi.jp/"), rpcJson);
        loader.getLogger().getValue().iWithElapsedTime("---------- parsed [{elapsed}ms]", startedAt);
        return Unit.INSTANCE;
    }
}
