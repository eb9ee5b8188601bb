/*
 * Creates a single Loader lazily for the whole process and hands it out. The first getLoader call
 * builds it from the application context, under a lock on the holder; every later call returns
 * that same instance, whatever context is passed.
 */
package app.loader;

import android.content.Context;

import C1.Loader;

public final class LoaderHolder {
    public static final LoaderHolder instance;
    public Loader loader;

    static {
        LoaderHolder loaderHolder = new LoaderHolder();
        loaderHolder.loader = null;
        instance = loaderHolder;
    }

    public static Loader getLoader(Context context) {
        Loader loader;
        LoaderHolder loaderHolder = instance;
        // Locking the holder makes concurrent first calls create only one Loader.
        synchronized (loaderHolder) {
            if (loaderHolder.loader == null) {
                // The application context is preferred so the process-wide Loader holds no
                // Activity; the passed context is used only when that is null.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                loaderHolder.loader = new Loader(context, 1);
            }
            loader = loaderHolder.loader;
        }
        return loader;
    }
}
