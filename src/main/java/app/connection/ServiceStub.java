/*
 * Server-side binder stub for RemoteDataService that answers transaction codes 1 and 2 and leaves
 * every other code unhandled.
 */
package app.connection;

import android.os.Parcel;

import remote.VersionedStub;
import stub.BinderStub;
import stub.ParcelUtil;
import wrapper.RemoteObject;

public abstract class ServiceStub extends BinderStub implements RemoteDataService {
    public static final int DEFAULT_VALUE = 0;

    public ServiceStub(String token) {
        super(token);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        VersionedStub stub;
        RemoteObject result;
        switch (code) {
            case 1:
                // The cast requires every concrete subclass to also be a VersionedStub, or these
                // codes throw ClassCastException.
                stub = (VersionedStub) this;
                result = stub.getService();
                // The no-exception header is written before the payload, matching the order in
                // which ConnectorProxyImpl reads the reply.
                reply.writeNoException();
                ParcelUtil.writeInterface(reply, result);
                break;
            case 2:
                stub = (VersionedStub) this;
                reply.writeNoException();
                reply.writeInt(stub.version);
                break;
            default:
                // Returning false tells the caller this code was not handled here.
                return false;
        }
        return true;
    }
}
