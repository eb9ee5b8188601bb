package tkmv.model;

/**
 * What the detail parsers build their HTML for.
 */
public enum ParseTarget {
    ForDetailView,
    ForComposeActivity
}
