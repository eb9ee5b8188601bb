/*
 * Handles a dialog item click in one of two ways, chosen by kind. Kind 0 quotes a community
 * comment. It builds a header such as ">>[3] Aさん" from the comment number and the poster's
 * nickname, and converts the comment body to plain text. Depending on the clicked position, it
 * hands the header alone or the body with the header to a runnable on the UI thread. Any other
 * kind treats the clicked position as a toolbar action choice. It stores that action's code in the
 * default shared preferences under the given key, then rebinds the toolbar buttons.
 */
package app.compose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import tkmv.model.BbsComment;
import app.toppage.ToolbarButtonBinder2;
import app.core.DispatchRunnable;
import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.StringUtil;
import app.activity.ToolbarAction;

import tkmv.compose.ComposeActivityForCommunityComment;

public final class CommentDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final int mode;
    public final Object second;

    /**
     * The first int argument becomes mode and the second becomes kind. Mode is the comment number
     * for kind 0 and the preference index for other kinds. What first and second must be also
     * depends on kind.
     */
    public CommentDialogClickListener(int i, int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.mode = i;
        this.second = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ToolbarAction toolbarAction;
        // Only 0 selects the comment-quote path; every other kind value takes the
        // toolbar-preference path.
        switch (this.kind) {
            case 0:
                BbsComment bbsComment = (BbsComment) this.first;
                int number = this.mode;
                ComposeActivityForCommunityComment composeActivityForCommunityComment = (ComposeActivityForCommunityComment) this.second;
                String[] strArr = ComposeActivityForCommunityComment.communityIds;
                Intrinsics.checkNotNullParameter(composeActivityForCommunityComment, "this$0");
                // trimIndent drops the blank first and last lines and the shared 16-space indent.
                // For number 3 and nickname "A", the header is ">>[3] Aさん" followed by a newline.
                String trimIndent = kotlin.text.StringsKt.trimIndent("\n                >>[" + number + "] " + bbsComment.user.nickname + "さん\n                \n                ");
                StringUtil util = StringUtil.INSTANCE;
                // Unescaping runs before tag stripping, so an escaped tag such as &lt;b&gt;
                // becomes a real tag and is then removed too.
                String stripTags = util.stripTags(util.unescapeHtmlSpecialChars(bbsComment.body));
                // i is the clicked position: 0 uses the header alone, 1 uses the plain body with
                // the header, and any other position does nothing.
                if (i == 0) {
                    composeActivityForCommunityComment.runOnUiThread(new CommentTextRunnable(composeActivityForCommunityComment, trimIndent, 0));
                    return;
                } else if (i == 1) {
                    composeActivityForCommunityComment.runOnUiThread(new DispatchRunnable(stripTags, trimIndent, composeActivityForCommunityComment, 8));
                    return;
                } else {
                    return;
                }
            default:
                ToolbarButtonBinder2 binder = (ToolbarButtonBinder2) this.first;
                int index = this.mode;
                String str = (String) this.second;
                Intrinsics.checkNotNullParameter(binder, "this$0");
                Intrinsics.checkNotNullParameter(str, "$preferenceKey");
                // Positions 0 to 5 map to the six actions in list order; any other value falls
                // back to SCROLL_TO_TOP, so a bad index still stores a valid code.
                switch (index) {
                    case 0:
                        toolbarAction = ToolbarAction.SCROLL_TO_TOP;
                        break;
                    case 1:
                        toolbarAction = ToolbarAction.SCROLL_TO_BOTTOM;
                        break;
                    case 2:
                        toolbarAction = ToolbarAction.RELOAD;
                        break;
                    case 3:
                        toolbarAction = ToolbarAction.SHARE_BY_BROWSER;
                        break;
                    case 4:
                        toolbarAction = ToolbarAction.EXIT;
                        break;
                    case 5:
                        toolbarAction = ToolbarAction.TOP_OR_PAGES;
                        break;
                    default:
                        toolbarAction = ToolbarAction.SCROLL_TO_TOP;
                        break;
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. bindAll() runs after it so the buttons can reflect the new choice.
                Context context = MyContext.INSTANCE.getContext();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt(str, toolbarAction.code);
                edit.apply();
                binder.bindAll();
                return;
        }
    }
}
