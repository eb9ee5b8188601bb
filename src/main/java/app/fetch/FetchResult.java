/*
 * An immutable value object for one fetch, holding the request URL, the response body, the headers
 * and a result type. equals compares all four fields, hashCode combines them in the same order,
 * and toString prints each one.
 */
package app.fetch;

import app.activity.MixiUrl;

import kotlin.jvm.internal.Intrinsics;

/**
 * 取得結果データオブジェクト。
 *
 */
public final class FetchResult {
    public final MixiUrl requestUrl;
    public final String responseText;
    public final String headersText;


    public final FetchResultType type;

    public FetchResult(String responseText, String headersText, MixiUrl requestUrl, FetchResultType type) {
        // responseText and headersText must be non-null; requestUrl and type are not checked here.
        Intrinsics.checkNotNullParameter(responseText, "responseText");
        Intrinsics.checkNotNullParameter(headersText, "headersText");
        this.requestUrl = requestUrl;
        this.type = type;
        this.responseText = responseText;
        this.headersText = headersText;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FetchResult)) return false;
        FetchResult that = (FetchResult) other;

        if (!Intrinsics.areEqual(this.requestUrl, that.requestUrl)) return false;
        if (this.type != that.type) return false;
        if (!Intrinsics.areEqual(this.responseText, that.responseText)) return false;
        if (!Intrinsics.areEqual(this.headersText, that.headersText)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the standard multiply-by-31 combination. requestUrl, its url field and type must be
        // non-null, or a NullPointerException is thrown.
        int result = this.requestUrl.url.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + this.responseText.hashCode();
        result = 31 * result + headersText.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FetchResult(requestUrl=" + this.requestUrl + ", type=" + this.type + ", responseText=" + this.responseText + ", headersText=" + headersText + ")";
    }
}
