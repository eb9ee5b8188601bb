package app.toppage;

import app.activity.ReadHistory;
import app.viewer.MainActivityBase;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import tkmv.model.ListItem;
import tkmv.parser.MZ3ParserUtil;

// Updates the stored read count or hidden state of a community topic
public final class TopicVisibilityUpdater extends SuspendLambda implements Function2<Object, Continuation<? super Unit>, Object> {
    public final ReadStatusAction readStatusAction;

    public TopicVisibilityUpdater(ReadStatusAction readStatusAction, Continuation continuation) {
        super(2, continuation);
        this.readStatusAction = readStatusAction;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new TopicVisibilityUpdater(this.readStatusAction, completion);
    }

    @Override
    public final Object invoke(Object obj, Continuation<? super Unit> obj2) {
        return ((TopicVisibilityUpdater) create(obj, obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        long currentTimeMillis = System.currentTimeMillis();
        MZ3ParserUtil util = MZ3ParserUtil.INSTANCE;
        ReadStatusAction action = this.readStatusAction;
        // The topic URL is read before any branch, so every mode needs a non-null topic at this
        // point.
        long topicId = util.extractTopicIdFromBbsUrl(action.topic.url);
        ReadStatusMode mode = action.mode;
        int ordinal = mode.ordinal();
        MainActivityBase activity = action.activity;
        // -1 is the unread value. It is also what the read count falls back to when no number is
        // found.
        int defaultCount = -1;
        String message;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        // Any mode outside the four handled ordinals throws instead of writing.
                        throw new NoWhenBranchMatchedException();
                    }
                    // Writing 0 replaces both the hidden mark (-2) and any stored read count.
                    ReadHistory.setTopicCount(activity, topicId, 0);
                    message = "\u8868\u793a\u306b\u623b\u3057\u307e\u3057\u305f\u3002\u6b21\u56de\u4ee5\u964d\u3001\u3053\u306e\u30c8\u30d4\u30c3\u30af\u306f\u901a\u5e38\u306e\u4f4d\u7f6e\u306b\u8868\u793a\u3055\u308c\u307e\u3059\u3002";
                } else {
                    // -2 marks the topic as hidden
                    ReadHistory.setTopicCount(activity, topicId, -2);
                    message = "\u975e\u8868\u793a\u306b\u3057\u307e\u3057\u305f\u3002\u6b21\u56de\u4ee5\u964d\u3001\u3053\u306e\u30c8\u30d4\u30c3\u30af\u306f\u5f8c\u65b9\u306b\u8868\u793a\u3055\u308c\u307e\u3059\u3002";
                }
            } else {
                ListItem topic = action.topic;
                // Comment count comes from the URL parameter, else from "(n)" in the title
                int readCount = topic != null
                        ? topic.url.contains("comment_count=")
                        ? Integer.parseInt(StringUtil.INSTANCE.extractMatchStringNN("[?&]comment_count=([0-9]+)", topic.url,
                        "-1"))
                        : Integer.parseInt(StringUtil.INSTANCE.extractMatchStringNN(".*\\(([0-9]+)\\)", topic.title, "-1")) : defaultCount;
                // For example, a URL with comment_count=12 stores 12, and a title ending "(34)"
                // stores 34. Digits beyond int range make parseInt throw NumberFormatException.
                ReadHistory.setTopicCount(activity, topicId, readCount);
                message = "\u65e2\u8aad\u306b\u3057\u307e\u3057\u305f";
            }
        } else {
            ReadHistory.setTopicCount(activity, topicId, -1);
            message = "\u672a\u8aad\u306b\u3057\u307e\u3057\u305f";
        }
        MyLog.dWithElapsedTime("\u672a\u8aad\u30fb\u65e2\u8aad\u30fb\u975e\u8868\u793a\u8a2d\u5b9a\u5909\u66f4\u5b8c\u4e86 ["
                + mode + "] [{elapsed}ms]", currentTimeMillis);
        return message;
    }
}
