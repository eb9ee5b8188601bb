/*
 * Wraps one string that a chain of steps rewrites in place. Each step replaces the held value with
 * the result of a StringUtil or MZ3ParserUtil transform and returns the same object, so calls run
 * left to right and each sees the previous result. A chain ends with toString or with the date
 * formatter. Because the value is shared mutable state, one instance carries one chain.
 */
package tkmv.parser;

import jp.quasatro.util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public final class MyExtractor {

    /**
     * The current value of the chain; it may be null until a step that maps null to an empty
     * string runs.
     */
    @Nullable
    private String mTarget;

    public MyExtractor(@Nullable String target) {
        mTarget = target;
    }

    @NotNull
    public final MyExtractor between(@NotNull String left, @NotNull String right) {

        mTarget = StringUtil.INSTANCE.extractBetweenString(mTarget, left, right);
        return this;
    }

    @NotNull
    public final MyExtractor match(@NotNull String regex) {

        mTarget = StringUtil.extractMatchString(regex, mTarget);
        return this;
    }

    @NotNull
    public final MyExtractor replace(@NotNull String regex, @NotNull String replace) {

        mTarget = StringUtil.INSTANCE.replaceAllIncludeLn(mTarget, regex, replace);
        return this;
    }

    @NotNull
    public final MyExtractor stripTags() {

        mTarget = StringUtil.INSTANCE.stripTags(mTarget);
        return this;
    }

    @NotNull
    public final MyExtractor decode() {

        StringUtil stringUtil = StringUtil.INSTANCE;
        String str = mTarget;
        // Null becomes an empty string before unescaping, so after this step the target is never
        // null.
        if (str == null) {
            str = "";
        }
        mTarget = stringUtil.unescapeHtmlSpecialChars(str);
        return this;
    }

    @NotNull
    public final MyExtractor replaceEmojiImgToMixiInternalCode() {

        mTarget = MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(mTarget);
        return this;
    }

    @NotNull
    public final MyExtractor complementMixiUrl(@NotNull String baseUrl) {

        String str = mTarget;
        if (str == null) {
            str = "";
        } else if (!str.startsWith("http:") && !str.startsWith("https:")) {
            str = baseUrl.concat(str);
        }
        mTarget = str;
        return this;
    }

    @NotNull
    public final MyExtractor complementMixiUrl() {

        String str = mTarget;
        if (str == null) {
            str = "";
        } else if (!str.startsWith("http:") && !str.startsWith("https:")) {
            String prefix;
            if (str.startsWith("/")) {
                prefix = "https://mixi.jp";
            } else {
                prefix = "https://mixi.jp/";
            }
            str = prefix.concat(str);
        }
        mTarget = str;
        return this;
    }

    @NotNull
    public final String formatRpcDateTimeAsPosixTime() {

        long posixTime;
        try {
            String str = mTarget;
            // A null or non-numeric target makes parseLong throw, and the method then returns an
            // empty string.
            posixTime = Long.parseLong(str);
        } catch (Exception e) {
            return "";
        }
        // Seconds are converted to milliseconds, e.g. 1000 becomes 1000000. Values above
        // Long.MAX_VALUE / 1000 wrap around.
        return MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(posixTime * 1000);
    }

    @NotNull
    public String toString() {
        // A null target prints as "null" here, not as an empty string.
        return String.valueOf(mTarget);
    }
}
