package app.viewer;

public final class UrlTitlePair {

    public final String title;

    public final String url;

    /**
     * Arguments come url first and title second; both must be non-null.
     */
    public UrlTitlePair(String url, String title) {
        f3.q_2.p(url, "url");
        f3.q_2.p(title, "title");
        this.url = url;
        this.title = title;
    }
}
