package app.toppage;

import X1.m0_2;
import app.viewer.MainActivityBase;
import f3.q_2;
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
                q_2.E(m0_2.v(activity), null, new UnreadSettingRefresher(this, null), 3);
                return;
            default:
                // Only this path checks topic. Type 0 launches even when topic is null.
                if (this.topic != null) {
                    q_2.E(m0_2.v(activity), null, new HiddenSettingRefresher(this, null), 3);
                }
                return;
        }
    }
}
