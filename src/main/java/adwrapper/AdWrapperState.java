package adwrapper;

/**
 * Where an AdWrapper's banner stands.
 */
public enum AdWrapperState {
    Unknown,
    Loading,
    Loaded,
    Failed,
    Stopped
}
