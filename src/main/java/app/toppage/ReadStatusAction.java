package app.toppage;

import androidx.lifecycle.LifecycleOwnerKt;
import app.viewer.MainActivityBase;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import tkmv.model.ListItem;

/**
 * Holds the inputs for a read-state change. type picks which refresher launch() starts.
 */
public final class ReadStatusAction {
    public final int type;
    public final MainActivityBase activity;
    public final ListItem topic;
    public final ReadStatusMode mode;

    public ReadStatusAction(MainActivityBase activity, ListItem topic, ReadStatusMode mode, int type) {
        this.type = type;
        if (type != 1) {
            this.activity = activity;
            this.topic = topic;
            this.mode = mode;
            return;
        }
        this.activity = activity;
        this.topic = topic;
        this.mode = mode;
    }

    // Starts the update for this action's type on the activity's lifecycle scope
    public final void launch() {
        int type = this.type;
        MainActivityBase activity = this.activity;
        switch (type) {
            case 0:
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new UnreadSettingRefresher(this).run(continuation));
                return;
            default:
                // Only this path checks topic. Type 0 launches even when topic is null.
                if (this.topic != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new HiddenSettingRefresher(this).run(continuation));
                }
                return;
        }
    }
}
