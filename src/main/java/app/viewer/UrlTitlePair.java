/*
 * Holds a URL pattern and its display title as final fields for UrlRegistry.
 */
package app.viewer;

public final class UrlTitlePair {

    public final String title;

    public final String url;

    public UrlTitlePair(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
