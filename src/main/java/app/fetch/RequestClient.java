package app.fetch;

/**
 * Receives the progress of a running request.
 */
public interface RequestClient {
    void setProgressMessage(int progress, String messageText);
}
