/*
 * Static URL-comparison helpers with receiver-style parameters. Two delegate to
 * UrlController.INSTANCE, and startsWithDomainPath is computed here.
 */
package tkmv.parser;

import kotlin.text.StringsKt;

public final class UrlControllerKt {

    public static final boolean equalsWithoutHttps(String $this$equalsWithoutHttps, String url) {
        return UrlController.INSTANCE.equalsWithoutHttps($this$equalsWithoutHttps, url);
    }

    public static final boolean isSameDomainPath(String $this$isSameDomainPath, String url) {
        return UrlController.INSTANCE.isSameDomainPath($this$isSameDomainPath, url);
    }

    /**
     * A null url always gives false. Both strings are cut after "://" before they are compared.
     */
    public static final boolean startsWithDomainPath(String $this$startsWithDomainPath, String url) {
        if (url != null) {
            return StringsKt.substringAfter($this$startsWithDomainPath, "://", $this$startsWithDomainPath)
                    .startsWith(StringsKt.substringAfter(url, "://", url));
        }
        return false;
    }
}
