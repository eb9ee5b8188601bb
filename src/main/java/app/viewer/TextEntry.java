/*
 * Plain holder for a label, title and URL, with index defaulting to -1.
 */
package app.viewer;

public final class TextEntry {

    public String label;

    public String title;

    public String url;

    public int index = -1;

}
