package app.fetch;

/**
 * HTTP method of a request. A form post and a plain post both go out as Post.
 */
public enum HttpMethod {
    Get,
    Post,
    Put
}
