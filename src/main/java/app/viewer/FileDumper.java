/*
 * Starts background file dumps tied to an activity's lifecycle. Each dumpToFile call launches a
 * DumpFileCoroutine on the IO dispatcher inside the activity's lifecycle scope, so every job
 * belongs to that scope.
 */
package app.viewer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FileDumper {

    public final AppCompatActivity activity;

    // kind によらず初期化内容は同じ
    public FileDumper(AppCompatActivity activity, int kind) {
        // All three branches assign the same field; kind only decides which branch runs.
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
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new DumpFileCoroutine(this, name, content, null));
    }
}
