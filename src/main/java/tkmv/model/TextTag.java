/*
 * Immutable pair of a text, checked non-null at construction, and a tag that may be null.
 */
package tkmv.model;

import kotlin.jvm.internal.Intrinsics;

public final class TextTag {
    public final String text;
    public final String tag;

    public TextTag(String text, String tag) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.tag = tag;
    }

}
