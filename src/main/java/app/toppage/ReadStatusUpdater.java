package app.toppage;

import app.activity.ReadHistory;
import app.core.MixiIdPair;
import app.viewer.util.ViewerUtils;
import jp.quasatro.util.MyLog;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import tkmv.model.ListItem;

// Updates the stored read state of the diary, voice or news entry behind the item's URL
public final class ReadStatusUpdater extends SuspendLambda implements Function2<Object, Continuation<? super Unit>, Object> {
    public final ReadStatusAction readStatusAction;

    public ReadStatusUpdater(ReadStatusAction readStatusAction, Continuation continuation) {
        super(2, continuation);
        this.readStatusAction = readStatusAction;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ReadStatusUpdater(this.readStatusAction, completion);
    }

    @Override
    public final Object invoke(Object obj, Continuation<? super Unit> obj2) {
        return ((ReadStatusUpdater) create(obj, obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ReadStatusAction action = this.readStatusAction;
        long currentTimeMillis = System.currentTimeMillis();
        ListItem topic = action.topic;
        String url = topic.url;
        ReadStatusMode mode = action.mode;
        // Ordinal 0 and every ordinal above 1 take the same unread path. Only ordinal 1 marks the
        // entry as read.
        int ordinal = mode.ordinal();
        // This default message is kept on both unread paths. Only the read branch replaces it.
        String message = "\u672a\u8aad\u306b\u3057\u307e\u3057\u305f";
        if (ordinal != 0) {
            if (ordinal != 1) {
                // The three URL checks are separate ifs, not else-if. A URL passing more than one
                // check updates each store.
                if (url.matches("https?://mixi\\.jp/view_diary\\.pl.*")) {
                    MixiIdPair ids = ViewerUtils.Companion.parseOwnerAndId(url);
                    if (ids != null) {
                        // -1 is written as the unread value for diary and voice counts. News uses
                        // a boolean instead.
                        ReadHistory.setVoiceCount(action.activity, ids.getOwnerId(), ids.getId(), -1);
                    }
                }
                if (url.matches("https?://mixi\\.jp/view_voice\\.pl.*")) {
                    MixiIdPair ids = ViewerUtils.Companion.parseOwnerAndPostTime(url);
                    if (ids != null) {
                        ReadHistory.setContentCount(action.activity, ids.getOwnerId(), ids.getId(), -1);
                    }
                }
                if (url.matches("https?://news\\.mixi\\.jp/view_news\\.pl.*")) {
                    MixiIdPair ids = ViewerUtils.Companion.parseMediaIds(url);
                    if (ids != null) {
                        ReadHistory.setFlagged(action.activity, ids.getOwnerId(), ids.getId(), false);
                    }
                }
            } else {
                // A count of -1 leaves diary and voice unchanged on this path. News is still
                // marked read, because it stores no count.
                int commentCount = topic.index;
                if (url.matches("https?://mixi\\.jp/view_diary\\.pl.*")) {
                    MixiIdPair ids = ViewerUtils.Companion.parseOwnerAndId(url);
                    if (ids != null && commentCount != -1) {
                        // Stores the item's comment count as the read count; for example, 7
                        // comments stores 7.
                        ReadHistory.setVoiceCount(action.activity, ids.getOwnerId(), ids.getId(), commentCount);
                    }
                }
                if (url.matches("https?://mixi\\.jp/view_voice\\.pl.*")) {
                    MixiIdPair ids = ViewerUtils.Companion.parseOwnerAndPostTime(url);
                    if (ids != null && commentCount != -1) {
                        ReadHistory.setContentCount(action.activity, ids.getOwnerId(), ids.getId(), commentCount);
                    }
                }
                if (url.matches("https?://news\\.mixi\\.jp/view_news\\.pl.*")) {
                    MixiIdPair ids = ViewerUtils.Companion.parseMediaIds(url);
                    if (ids != null) {
                        ReadHistory.setFlagged(action.activity, ids.getOwnerId(), ids.getId(), true);
                    }
                }
                message = "\u65e2\u8aad\u306b\u3057\u307e\u3057\u305f";
            }
        } else {
            if (url.matches("https?://mixi\\.jp/view_diary\\.pl.*")) {
                MixiIdPair ids = ViewerUtils.Companion.parseOwnerAndId(url);
                if (ids != null) {
                    ReadHistory.setVoiceCount(action.activity, ids.getOwnerId(), ids.getId(), -1);
                }
            }
            if (url.matches("https?://mixi\\.jp/view_voice\\.pl.*")) {
                MixiIdPair ids = ViewerUtils.Companion.parseOwnerAndPostTime(url);
                if (ids != null) {
                    ReadHistory.setContentCount(action.activity, ids.getOwnerId(), ids.getId(), -1);
                }
            }
            if (url.matches("https?://news\\.mixi\\.jp/view_news\\.pl.*")) {
                MixiIdPair ids = ViewerUtils.Companion.parseMediaIds(url);
                if (ids != null) {
                    ReadHistory.setFlagged(action.activity, ids.getOwnerId(), ids.getId(), false);
                }
            }
        }
        MyLog.ddWithElapsedTime("\u672a\u8aad\u30fb\u65e2\u8aad\u30fb\u975e\u8868\u793a\u8a2d\u5b9a\u5909\u66f4\u5b8c\u4e86 ["
                + mode + "] [{elapsed}ms]", currentTimeMillis);
        // The message is returned as the coroutine's result and is not shown from here.
        return message;
    }
}
