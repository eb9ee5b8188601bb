/*
 * Callbacks for a service connection becoming connected or being suspended with a cause code.
 */
package app.connection;

public interface ConnectionEvents {
    void onConnected();
    void onConnectionSuspended(int cause);
}
