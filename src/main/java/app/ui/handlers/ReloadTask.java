/*
 * Reloads or leaves the detail page, picked by a kind code fixed at construction. Every kind
 * except 6 reloads the activity's currentUrl with ReloadMode.AUTO_RELOAD; kind 0 logs a
 * forced-logout message first. Kind 6 calls goBackOrFinish instead when the current URL contains
 * view_voice.pl, and reloads otherwise.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.MyLog;

import tkmv.ui.DetailActivity;

public final class ReloadTask implements Runnable {
    /**
     * Every value other than 6, including negatives and values above 6, ends in the plain reload.
     */
    public final int kind;
    public final VoiceCommentHelper owner;

    /**
     * Stores both values without checks; a null owner is caught by the Kotlin check inside run.
     */
    public ReloadTask(VoiceCommentHelper owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                // Kind 0 differs from the plain reload only by this log line.
                MyLog.d("force logout, reload");
                DetailActivity detailActivity = listItemActions.activity;
                // Reads the currentUrl field when the task runs, so it reloads the URL the
                // activity holds at that moment, not the one current when the task was created.
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
            case 1: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
            case 2: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
            case 3: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
            case 4: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
            case 5: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
            case 6: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                // A null URL skips the contains test and falls through to the reload branch.
                String currentUrl = detailActivity.getCurrentUrl();
                // Example: a current URL containing view_voice.pl leads to goBackOrFinish rather
                // than reloading that same page.
                if (currentUrl != null && currentUrl.contains("view_voice.pl")) {
                    detailActivity.goBackOrFinish();
                    return;
                } else {
                    detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                    return;
                }
            }
            // Covers every kind not listed, including 7 and above and negative values, with the
            // same reload as kinds 1 to 5.
            default: {
                VoiceCommentHelper listItemActions = this.owner;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                DetailActivity detailActivity = listItemActions.activity;
                detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                return;
            }
        }
    }
}
