/*
 * Client-side binder proxy for StatusService, built from a binder, token and id.
 */
package app.connection;

import android.os.IBinder;

import ipc.RemoteProxy;

public final class ConnectorProxy extends RemoteProxy implements StatusService {
    public ConnectorProxy(IBinder binder, String token, int id) {
        super(binder, token, id);
    }
}
