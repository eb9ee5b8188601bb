/*
 * Zero-argument function object that creates a new MyLogger with a fixed prefix. Its single
 * INSTANCE is passed to LazyKt.lazy by EmojiImageGetter.
 */
package app.image;

import kotlin.jvm.internal.Lambda;
import jp.quasatro.util.MyLogger;

import kotlin.jvm.functions.Function0;

// ロガーの遅延生成
public final class LoggerFactory extends Lambda implements Function0 {
    public static final LoggerFactory INSTANCE = new LoggerFactory(0);

    @Override
    public final Object invoke() {
        return new MyLogger("MyImageGetter: ");
    }

    public LoggerFactory(int arity) {
        super(arity);
    }
}
