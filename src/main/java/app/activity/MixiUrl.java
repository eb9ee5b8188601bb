/*
 * Wraps a URL string as a value: equals and hashCode use the exact string, and the helpers compare
 * it with other URLs in different ways. isSameHostAndPath parses both strings with Uri and ignores
 * scheme, query and fragment. isSameAfterScheme compares the text after the first "://"
 * case-sensitively, and matchesPattern needs the whole string to match.
 */
package app.activity;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.HashMap;

import jp.quasatro.util.TkUtil;

public final class MixiUrl {

    public final String url;

    public MixiUrl(String url) {
        super();
        this.url = url;
    }

    public static final MixiUrl defaultUrl = new MixiUrl("https://mixi.jp/");

    public final boolean startsWith(String prefix) {
        return url.startsWith(prefix);
    }

    public final HashMap<String, String> getParams() {
        return TkUtil.INSTANCE.getParamsFromUrl(url);
    }

    /** The location as the logs name it. */
    public final String getName() {
        return url;
    }

    public final boolean isSameHostAndPath(String url) {
        var u1 = Uri.parse(this.url);
        var u2 = Uri.parse(url);
        return Intrinsics.areEqual(u1.getHost(), u2.getHost())
                && Intrinsics.areEqual(u1.getPath(), u2.getPath());
    }

    public final boolean matchesPattern(Regex pattern) {
        return pattern.matches(url);
    }

    /**
     * Returns true if [otherUrl]'s contents matches [url]'s contents,
     * excluding the scheme part (http/https).
     */
    public final boolean isSameAfterScheme(String otherUrl) {
        var url1 = StringsKt.substringAfter(this.url, "://", this.url);
        var url2 = StringsKt.substringAfter(otherUrl, "://", otherUrl);
        return StringsKt.equals(url1, url2, false);
    }

    @Override
    public final String toString() {
        return "MixiUrl(url=" + url + ")";
    }

    @Override
    public final int hashCode() {
        return url.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MixiUrl otherMixiUrl)) return false;

        return Intrinsics.areEqual(url, otherMixiUrl.url);
    }
}
