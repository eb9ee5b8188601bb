/*
 * Supplies parameterless callbacks whose behaviour is picked by an int kind fixed at construction,
 * with one shared instance for each kind from 0 to 4. Kinds 1 and 2 act as factories, building a
 * new MyLogger or SearchController on every call; kinds 0, 3 and 4 return Unit, and kind 4 also
 * logs a storage-permission warning. DownloadConfirmListener passes defaultInstance to the icon
 * picker as a callback that does nothing.
 */
package app.ui.handlers;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.MyLogger;

import app.detail.SearchController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultValueProvider extends Lambda implements Function0 {
    public static final DefaultValueProvider defaultInstance = new DefaultValueProvider(0);
    public static final DefaultValueProvider loggerProvider = new DefaultValueProvider(1);
    public static final DefaultValueProvider searchControllerProvider = new DefaultValueProvider(2);
    public static final DefaultValueProvider emptyInstance = new DefaultValueProvider(3);
    public static final DefaultValueProvider permissionDeniedLogger = new DefaultValueProvider(4);
    /**
     * Any value outside 0 to 3 takes the default branch and behaves like kind 4.
     */
    public final int kind;

    public DefaultValueProvider(int kind) {
        super(0);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int kind = this.kind;
        // Kinds 0, 3 and 4 share one body; only kind 4 logs the denial
        switch (kind) {
            case 0:
                switch (kind) {
                    case 0:
                    case 3:
                        break;
                    default:
                        MyLog.ww("External storage permission denied");
                        break;
                }
                return unit;
            case 1:
                return new MyLogger("");
            case 2:
                {
                    // A new controller per call, with lastQuery set before it is returned, so
                    // callers never share search state.
                    SearchController controller = new SearchController();
                    controller.lastQuery = "";
                    return controller;
                }
            case 3:
                switch (kind) {
                    case 0:
                    case 3:
                        break;
                    default:
                        MyLog.ww("External storage permission denied");
                        break;
                }
                return unit;
            default:
                switch (kind) {
                    case 0:
                    case 3:
                        break;
                    default:
                        MyLog.ww("External storage permission denied");
                        break;
                }
                return unit;
        }
    }
}
