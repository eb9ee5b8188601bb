/*
 * Supplies a MyLogger whose messages carry the parseMixiHomeByOrder prefix; INSTANCE is a shared
 * zero-argument function that creates a new logger on every invoke call.
 */
package tkmv.parser;

import jp.quasatro.util.MyLogger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MZ3HomeOrderedSectionParser$logger$2 extends Lambda<MyLogger> implements Function0<MyLogger> {
    public static final MZ3HomeOrderedSectionParser$logger$2 INSTANCE = new MZ3HomeOrderedSectionParser$logger$2();

    @Override
    public final MyLogger invoke() {
        MyLogger myLogger = new MyLogger("   parseMixiHomeByOrder: ");
        return myLogger;
    }

    public MZ3HomeOrderedSectionParser$logger$2() {
        super(0);
    }
}
