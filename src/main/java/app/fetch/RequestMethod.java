package app.fetch;

/**
 * Which client a post goes through: YES the Graph API client (UTF-8, OAuth), NO the page client
 * (EUC-JP, cookies).
 */
public enum RequestMethod {
    YES,
    NO
}
