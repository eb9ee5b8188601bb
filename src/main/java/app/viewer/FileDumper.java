package app.viewer;

import X1.m0_2;

public final class FileDumper {

    public final y.p_2 activity;

    // kind によらず初期化内容は同じ
    public FileDumper(y.p_2 activity, int kind) {
        // All three branches do the same thing, so kind has no effect on the instance.
        if (kind != 1) {
            if (kind != 2) {
                this.activity = activity;
                return;
            }
            this.activity = activity;
            return;
        }
        this.activity = activity;
    }

    public final void dumpToFile(String name, String content) {
        // Only content must be non-null; name is passed through unchecked.
        f3.q_2.E(m0_2.v(this.activity), A3.I_2.b, new DumpFileCoroutine(this, name, content, null), 2);
    }
}
