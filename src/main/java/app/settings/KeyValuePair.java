/*
 * Plain holder for a label and its text, both public mutable fields.
 */
package app.settings;

public final class KeyValuePair {
    public String label;
    public String text;
}
