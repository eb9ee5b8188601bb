/*
 * Connection client that forwards failure results, and a bind failure reported as success, to its
 * session's report callbacks.
 */
package app.connection;

import com.google.android.gms.common.ConnectionResult;

public final class SupervisorListener extends ConnectionClientBase {

    public final ClientSession supervisor;

    public SupervisorListener(ClientSession supervisor, int code) {
        super(supervisor, code, null);
        this.supervisor = supervisor;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // The failing ConnectionResult is passed through unchanged.
        supervisor.reportCallbacks.onReport(result);
        System.currentTimeMillis();
    }

    @Override
    public final boolean onBindFailed() {
        // A bind failure is reported as RESULT_SUCCESS, and the method returns true to the caller.
        supervisor.reportCallbacks.onReport(ConnectionResult.RESULT_SUCCESS);
        return true;
    }
}
