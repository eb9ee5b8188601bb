package app.fetch;

/**
 * Outcome of a fetch. Callers switch on the ordinal: 0 error, 1 success, 2 re-authorization.
 */
public enum FetchResultType {
    ERROR,
    SUCCESS,
    REFRESH_API_AUTH_CODE
}
