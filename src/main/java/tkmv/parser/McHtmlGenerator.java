/*
 * Builds an HTML thumbnail anchor whose click calls tkmv.MM_openBrWindow with the full image URL;
 * both URLs are inserted as given.
 */
package tkmv.parser;

public final class McHtmlGenerator {
    public static final McHtmlGenerator INSTANCE = new McHtmlGenerator();

    private McHtmlGenerator() {}

    public static final String imageLink(String thumbnailUrl, String imageUrl) {

        return "<a href=\"javascript:void(0);\" onClick=\"tkmv.MM_openBrWindow('" + imageUrl + "', 'pict', '')\"><img src=\"" + thumbnailUrl + "\" /></a>";
    }
}
