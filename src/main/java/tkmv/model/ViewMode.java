package tkmv.model;

/**
 * How a row opens. ViewIntents sends ordinals 0 to 2 to the detail view, so the main view is
 * declared after them.
 */
public enum ViewMode {
    ViewWithDetailViewRaw,
    ViewWithDetailViewParsed,
    ViewWithCustomTabs,
    ViewWithMainView,
    ViewWithExternalBrowser
}
