package app.viewer;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FileDumper {

    public final FragmentActivity activity;

    // kind によらず初期化内容は同じ
    public FileDumper(FragmentActivity activity, int kind) {
        // All three branches do the same thing, so kind has no effect on the instance.
        if (kind != 1) {
            if (kind != 2) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                this.activity = activity;
                return;
            }
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.activity = activity;
            return;
        }
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final void dumpToFile(String name, String content) {
        // Only content must be non-null; name is passed through unchecked.
        Intrinsics.checkNotNullParameter(content, "text");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new DumpFileCoroutine(this, name, content, null));
    }
}
