/*
 * Builds objects and runs actions for a DetailActivity on demand, one kind per mode fixed at
 * construction. Mode 0 binds the detail screen's layout into a DetailViews, checking required
 * views one by one in a fixed order and throwing NullPointerException that names the first missing
 * one. Modes 1, 2 and 3 create a DetailCommentController, a DetailJsBridge and a
 * ProgressMessageSink, and any other unlisted mode creates a VoiceCommentHelper. Modes 4 and 5
 * report a denied storage permission through showStoragePermissionDenied and return Unit.
 */
package app.ui.handlers;

import tkmv.R;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tkmv.core.ui.MyGestureOverlayView;
import tkmv.ui.DetailActivity;

import binding.ActivityBindings;
import app.keymap.DialogClickListener2;
import app.tracking.MixiUtils;
import app.viewer.ProgressMessageSink;
import kotlin.Unit;
import layouts.DetailViews;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewBindingFactory extends Lambda implements Function0 {
    /**
     * Every invoke call in a building mode returns a new object; this class keeps no cache.
     */
    public final int mode;
    public final DetailActivity activity;

    public ViewBindingFactory(DetailActivity activity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Called by invoke for modes 4 and 5: mode 4 only logs a warning, and every other mode logs
     * the never-ask variant and shows a dialog.
     */
    public final void showStoragePermissionDenied() {
        int mode = this.mode;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 4:
                activity.getLogger().ww("External storage permission denied");
                return;
            default:
                {
                    activity.getLogger().ww("External storage permission denied (never ask)");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.error_write_external_storage_permission);
                    // Not cancelable, so the dialog can be left only through the OK button and its
                    // DialogClickListener2.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogClickListener2(activity, 0));
                    builder.show();
                    return;
                }
        }
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    // Bind the detail layout; a missing required view throws with its resource name
                    View contentView = activity.findViewById(android.R.id.content);
                    // The layout root is the first child of the activity's content frame, and
                    // every top-level lookup below searches under it.
                    View root = MixiUtils.getFirstChildOrThrow((ViewGroup) contentView);
                    // missingId is set to each ID just before that ID is looked up, so when a
                    // lookup returns null, control falls out of the nested ifs with missingId
                    // naming exactly that view.
                    int missingId = R.id.button_main_menu;
                    // Example: if adarea is absent, missingId is R.id.adarea when its check fails,
                    // no deeper check runs, and the throw after this block reports the resource
                    // name of adarea. Views checked earlier, such as button_main_menu, are
                    // reported first if they are missing too.
                    bindingCheck: {
                        if ((ImageButton) MixiUtils.findChildViewById(root, R.id.button_main_menu) != null) {
                            missingId = R.id.adarea;
                            if ((RelativeLayout) MixiUtils.findChildViewById(root, R.id.adarea) != null) {
                                missingId = R.id.back_button;
                                // back_button is one of only three results kept for DetailViews;
                                // the other top-level views are checked for presence and then
                                // dropped.
                                ImageButton button = (ImageButton) MixiUtils.findChildViewById(root, R.id.back_button);
                                if (button != null) {
                                    missingId = R.id.layoutAGroupView;
                                    if ((LinearLayout) MixiUtils.findChildViewById(root, R.id.layoutAGroupView) != null) {
                                        missingId = R.id.topic_viewer_gesture_indicator_text_view;
                                        if ((TextView) MixiUtils.findChildViewById(root, R.id.topic_viewer_gesture_indicator_text_view) != null) {
                                            missingId = R.id.topic_viewer_gesture_overlay_view;
                                            if ((MyGestureOverlayView) MixiUtils.findChildViewById(root, R.id.topic_viewer_gesture_overlay_view) != null) {
                                                missingId = R.id.toolbar_button_1;
                                                if ((ImageButton) MixiUtils.findChildViewById(root, R.id.toolbar_button_1) != null) {
                                                    missingId = R.id.toolbar_button_2;
                                                    if ((ImageButton) MixiUtils.findChildViewById(root, R.id.toolbar_button_2) != null) {
                                                        missingId = R.id.toolbar_button_3;
                                                        if ((ImageButton) MixiUtils.findChildViewById(root, R.id.toolbar_button_3) != null) {
                                                            missingId = R.id.toolbar_button_4;
                                                            if ((ImageButton) MixiUtils.findChildViewById(root, R.id.toolbar_button_4) != null) {
                                                                missingId = R.id.search_area;
                                                                // The search area is looked up under root, but its
                                                                // buttons and text field are looked up inside it,
                                                                // tracked by a separate missingChildId.
                                                                View inner = MixiUtils.findChildViewById(root, R.id.search_area);
                                                                if (inner != null) {
                                                                    LinearLayout innerLayout = (LinearLayout) inner;
                                                                    int missingChildId = R.id.search_close;
                                                                    Button button1 = (Button) MixiUtils.findChildViewById(inner,
                                                                            R.id.search_close);
                                                                    if (button1 != null) {
                                                                        missingChildId = R.id.search_next;
                                                                        Button button2 = (Button) MixiUtils.findChildViewById(inner,
                                                                                R.id.search_next);
                                                                        if (button2 != null) {
                                                                            missingChildId = R.id.search_prev;
                                                                            Button button3 = (Button) MixiUtils.findChildViewById(inner,
                                                                                    R.id.search_prev);
                                                                            if (button3 != null) {
                                                                                missingChildId = R.id.search_text;
                                                                                EditText text = (EditText) MixiUtils.findChildViewById(inner,
                                                                                        R.id.search_text);
                                                                                if (text != null) {
                                                                                    // innerLayout fills both of the first two
                                                                                    // parameters, followed by the close, next and prev
                                                                                    // buttons and the text field.
                                                                                    ActivityBindings bindings = new ActivityBindings(innerLayout, innerLayout, button1,
                                                                                            button2, button3, text, 8);
                                                                                    // web_view is looked up only after the whole search
                                                                                    // area passed, so a missing search child is reported
                                                                                    // ahead of a missing web view.
                                                                                    WebView webView = (WebView) MixiUtils.findChildViewById(root,
                                                                                            R.id.web_view);
                                                                                    if (webView != null) {
                                                                                        // root must be a RelativeLayout, or this cast throws
                                                                                        // ClassCastException even when every view was found.
                                                                                        RelativeLayout rootLayout = (RelativeLayout) root;
                                                                                        return new DetailViews(button, bindings, webView);
                                                                                    }
                                                                                    // A missing web view leaves the nesting with break,
                                                                                    // reaching the same throw as the top-level checks.
                                                                                    missingId = R.id.web_view;
                                                                                    break bindingCheck;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    // The message uses inner's resources and
                                                                    // missingChildId, so it names the search child that
                                                                    // was absent, e.g. search_next when only
                                                                    // search_close was found.
                                                                    String missingChildMessage = "Missing required view with ID: "
                                                                            .concat(inner.getResources()
                                                                            .getResourceName(missingChildId));
                                                                    throw new NullPointerException(missingChildMessage);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached only through a failed top-level check or the web_view break; a
                    // successful bind returns from inside the nesting.
                    String missingIdMessage = "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId));
                    throw new NullPointerException(missingIdMessage);
                }
            case 1:
                return new DetailCommentController(activity);
            case 2:
                return new DetailJsBridge(activity);
            case 3:
                return new ProgressMessageSink(activity, 4);
            // Modes 4 and 5 share this body; showStoragePermissionDenied reads mode again to
            // choose between the plain log and the dialog.
            case 4:
                showStoragePermissionDenied();
                return unit;
            case 5:
                showStoragePermissionDenied();
                return unit;
            // Any mode not listed, including values above 5 or below 0, builds a
            // VoiceCommentHelper.
            default:
                return new VoiceCommentHelper(activity);
        }
    }
}
