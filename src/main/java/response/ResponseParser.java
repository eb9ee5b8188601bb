package response;

/**
 * Turns a fetched page into the HTML the detail view shows.
 */
public interface ResponseParser {
    String convertResponseHtmlToViewHtml(String html);
}
