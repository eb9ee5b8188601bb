package app.toppage;

import android.view.View;
import app.activity.ToolbarAction;

// Every variant forwards the button's action to the handler (ActionDispatcher on the main screen)
public final class ToolbarButtonClickListener implements View.OnClickListener {
    public final int variant;
    public final ToolbarActionHandler toolbarButtonClickListener;
    public final ToolbarAction action;

    @Override
    public final void onClick(View view) {
        int variant = this.variant;
        ToolbarAction action = this.action;
        ToolbarActionHandler listener = this.toolbarButtonClickListener;
        switch (variant) {
            case 0:
                listener.onToolbarButtonClick(action);
                return;
            case 1:
                listener.onToolbarButtonClick(action);
                return;
            case 2:
                listener.onToolbarButtonClick(action);
                return;
            case 3:
                listener.onToolbarButtonClick(action);
                return;
            case 4:
                listener.onToolbarButtonClick(action);
                return;
            case 5:
                listener.onToolbarButtonClick(action);
                return;
            case 6:
                listener.onToolbarButtonClick(action);
                return;
            default:
                listener.onToolbarButtonClick(action);
                return;
        }
    }

    /**
     * The parameter order (handler, action, variant) differs from the field order, and callers
     * pass variant last.
     */
    public ToolbarButtonClickListener(ToolbarActionHandler toolbarButtonClickListener, ToolbarAction action, int variant) {
        this.variant = variant;
        this.toolbarButtonClickListener = toolbarButtonClickListener;
        this.action = action;
    }
}
