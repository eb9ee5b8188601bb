/*
 * Immutable link and its label. Both are checked non-null when constructed, so neither field is
 * ever null.
 */
package tkmv.model;

import kotlin.jvm.internal.Intrinsics;

public final class UrlText {
    public final String url;
    public final String text;

    public UrlText(String url, String text) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(text, "text");
        this.url = url;
        this.text = text;
    }
}
