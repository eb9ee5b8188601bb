/*
 * Holds one process-wide application Context in a static field; setContext must run before
 * getContext, which throws through a Kotlin null check while the field is unset.
 */
package jp.quasatro.util;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class MyContext {

    public static final MyContext INSTANCE = new MyContext();

    private MyContext() {
    }

    private static Context sApplicationContext = null;

    public static Context getContext() {
        Intrinsics.checkNotNull(sApplicationContext);
        return sApplicationContext;
    }

    public static void setContext(Context context) {
        MyContext.sApplicationContext = context;
    }
}
