package app.fetch;

import basics.Lazy;
import app.viewer.util.ViewerUtils;

public final class ServiceHolder {
    /**
     * Static, so all holders share it; lazyWorker is per instance.
     */
    public static final Lazy lazyDefault = ViewerUtils.createInitializer(FactoryFunction.defaultInstance);
    public final Lazy lazyWorker = ViewerUtils.createInitializer(FactoryFunction.tunedInstance);
}
