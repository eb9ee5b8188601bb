package app.toppage;

import android.view.View;
import app.activity.ToolbarAction;
import app.viewer.ActionDispatcher;

// Every variant forwards the button's action to the dispatcher
public final class ToolbarButtonClickListener implements View.OnClickListener {
    public final int variant;
    public final ToolbarActionHandler toolbarButtonClickListener;
    public final ToolbarAction action;

    @Override
    public final void onClick(View view) {
        int variant = this.variant;
        ToolbarAction action = this.action;
        // The handler is cast to ActionDispatcher on every click. A handler of any other type
        // throws ClassCastException here, not at construction.
        ToolbarActionHandler listener = this.toolbarButtonClickListener;
        switch (variant) {
            case 0:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            case 1:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            case 2:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            case 3:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            case 4:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            case 5:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            case 6:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
                return;
            default:
                ((ActionDispatcher) listener).onToolbarButtonClick(action);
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
