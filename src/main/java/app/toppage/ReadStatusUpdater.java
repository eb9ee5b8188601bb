package app.toppage;

import A3.t0_2;
import X1.m0_2;
import app.activity.ReadHistory;
import app.core.MixiIdPair;
import app.viewer.util.ViewerUtils;
import jp.quasatro.util.MyLog;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import tkmv.model.ListItem;

// Updates the stored read state of the diary, voice or news entry behind the item's URL
public final class ReadStatusUpdater extends SuspendLambda implements Function2 {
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
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadStatusUpdater) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m0_2.H(obj);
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
                if (t0_2.s("https?://mixi\\.jp/view_diary\\.pl.*", "compile(...)", url, "input", url)) {
                    MixiIdPair ids = ViewerUtils.parseDiaryUrl(url);
                    if (ids != null) {
                        // -1 is written as the unread value for diary and voice counts. News uses
                        // a boolean instead.
                        ReadHistory.setDiaryReadCount(action.activity, ids.first, ids.second, -1);
                    }
                }
                if (t0_2.r("https?://mixi\\.jp/view_voice\\.pl.*", "compile(...)", url)) {
                    MixiIdPair ids = ViewerUtils.parseVoiceUrl(url);
                    if (ids != null) {
                        ReadHistory.setVoiceReadCount(action.activity, ids.first, ids.second, -1);
                    }
                }
                if (t0_2.r("https?://news\\.mixi\\.jp/view_news\\.pl.*", "compile(...)", url)) {
                    MixiIdPair ids = ViewerUtils.parseNewsUrl(url);
                    if (ids != null) {
                        ReadHistory.setNewsRead(action.activity, ids.first, ids.second, false);
                    }
                }
            } else {
                // A count of -1 leaves diary and voice unchanged on this path. News is still
                // marked read, because it stores no count.
                int commentCount = topic.commentCount;
                if (t0_2.s("https?://mixi\\.jp/view_diary\\.pl.*", "compile(...)", url, "input", url)) {
                    MixiIdPair ids = ViewerUtils.parseDiaryUrl(url);
                    if (ids != null && commentCount != -1) {
                        // Stores the item's comment count as the read count; for example, 7
                        // comments stores 7.
                        ReadHistory.setDiaryReadCount(action.activity, ids.first, ids.second, commentCount);
                    }
                }
                if (t0_2.r("https?://mixi\\.jp/view_voice\\.pl.*", "compile(...)", url)) {
                    MixiIdPair ids = ViewerUtils.parseVoiceUrl(url);
                    if (ids != null && commentCount != -1) {
                        ReadHistory.setVoiceReadCount(action.activity, ids.first, ids.second, commentCount);
                    }
                }
                if (t0_2.r("https?://news\\.mixi\\.jp/view_news\\.pl.*", "compile(...)", url)) {
                    MixiIdPair ids = ViewerUtils.parseNewsUrl(url);
                    if (ids != null) {
                        ReadHistory.setNewsRead(action.activity, ids.first, ids.second, true);
                    }
                }
                message = "\u65e2\u8aad\u306b\u3057\u307e\u3057\u305f";
            }
        } else {
            if (t0_2.s("https?://mixi\\.jp/view_diary\\.pl.*", "compile(...)", url, "input", url)) {
                MixiIdPair ids = ViewerUtils.parseDiaryUrl(url);
                if (ids != null) {
                    ReadHistory.setDiaryReadCount(action.activity, ids.first, ids.second, -1);
                }
            }
            if (t0_2.r("https?://mixi\\.jp/view_voice\\.pl.*", "compile(...)", url)) {
                MixiIdPair ids = ViewerUtils.parseVoiceUrl(url);
                if (ids != null) {
                    ReadHistory.setVoiceReadCount(action.activity, ids.first, ids.second, -1);
                }
            }
            if (t0_2.r("https?://news\\.mixi\\.jp/view_news\\.pl.*", "compile(...)", url)) {
                MixiIdPair ids = ViewerUtils.parseNewsUrl(url);
                if (ids != null) {
                    ReadHistory.setNewsRead(action.activity, ids.first, ids.second, false);
                }
            }
        }
        MyLog.ddWithElapsedTime("\u672a\u8aad\u30fb\u65e2\u8aad\u30fb\u975e\u8868\u793a\u8a2d\u5b9a\u5909\u66f4\u5b8c\u4e86 ["
                + mode + "] [{elapsed}ms]", currentTimeMillis);
        // The message is returned as the coroutine's result and is not shown from here.
        return message;
    }
}
