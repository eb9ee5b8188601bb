package tkmv.parser;

import d0.w.f;

public final class UrlControllerKt {

    /**
     * Static wrapper that delegates to UrlController.
     */
    public static final boolean equalsWithoutHttps(String $this$equalsWithoutHttps, String url) {
        return UrlController.INSTANCE.equalsWithoutHttps($this$equalsWithoutHttps, url);
    }

    public static final boolean isSameDomainPath(String $this$isSameDomainPath, String url) {
        return UrlController.INSTANCE.isSameDomainPath($this$isSameDomainPath, url);
    }

    /**
     * A null url always gives false. Both strings go through f.p with "://" before they are
     * compared.
     */
    public static final boolean startsWithDomainPath(String $this$startsWithDomainPath, String url) {
        if (url != null) {
            return f.o(f.p($this$startsWithDomainPath, "://", null, 2), f.p(url, "://", null, 2), false, 2);
        }
        return false;
    }
}
