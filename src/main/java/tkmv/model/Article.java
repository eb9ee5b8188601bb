/*
 * Mutable record of one article's text, date, link, rating and icon.
 */
package tkmv.model;

public final class Article {
    public String body;
    public String date;
    public String memo;
    public String name;
    public String url;
    public float rating;
    public String iconUrl;
}
