/*
 * Client-side proxy for RemoteDataService that sends transaction codes 1 and 2 over a binder.
 * These codes match ServiceStub's dispatch: 1 returns the service interface and 2 returns the
 * version int.
 */
package app.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.RemoteProxy;
import wrapper.RemoteObject;
import wrapper.RemoteObjectStub;

public final class ConnectorProxyImpl extends RemoteProxy implements RemoteDataService {
    public ConnectorProxyImpl(IBinder binder, String token, int id) {
        super(binder, token, id);
    }

    @Override
    public final RemoteObject getService() throws RemoteException {
        // Code 1 replies with a strong binder, which is wrapped as a RemoteObject. The reply
        // parcel is recycled only after it has been read.
        Parcel result = transact(newRequest(), 1);
        RemoteObject service = RemoteObjectStub.asInterface(result.readStrongBinder());
        result.recycle();
        return service;
    }

    @Override
    public final int getVersion() throws RemoteException {
        // Code 2 replies with a single int.
        Parcel result = transact(newRequest(), 2);
        int version = result.readInt();
        result.recycle();
        return version;
    }
}
