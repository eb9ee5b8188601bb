package tkmv.parser;

import jp.quasatro.util.MyLogger;

import q3.a_2;

import r3.k_2;

final class MZ3HomeOrderedSectionParser$logger$2 extends k_2 implements a_2 {
    public static final MZ3HomeOrderedSectionParser$logger$2 INSTANCE = new MZ3HomeOrderedSectionParser$logger$2();

    /**
     * Each call builds a new MyLogger whose messages start with the fixed section-parser prefix.
     */
    @Override
    public final MyLogger invoke() {
        MyLogger myLogger = new MyLogger("   parseMixiHomeByOrder: ");
        return myLogger;
    }

    public MZ3HomeOrderedSectionParser$logger$2() {
        super(0);
    }
}
