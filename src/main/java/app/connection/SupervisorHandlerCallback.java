/*
 * Runs on the supervisor's handler and processes the delayed messages that ConnectionState and the
 * supervisor post. Both message kinds take the connection-map lock and look up the ConnectionState
 * by the ComponentKey in message.obj. Message 1 is the bind timeout and message 0 is the request
 * to release an unused connection.
 */
package app.connection;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import util.CloseableUtils;

public final class SupervisorHandlerCallback implements Handler.Callback {

    public final BindingSupervisor supervisor;

    public SupervisorHandlerCallback(BindingSupervisor supervisor) {
        this.supervisor = supervisor;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                // Uses the same lock as the ConnectionState callbacks, so a timeout cannot
                // interleave with a connect or disconnect.
                synchronized (supervisor.connections) {
                    ComponentKey key = (ComponentKey) message.obj;
                    ConnectionState state = (ConnectionState) supervisor.connections.get(key);
                    // Acts only if the bind is still pending (state 3). A connection that has
                    // succeeded or been dropped ignores a stale timeout.
                    if (state != null && state.state == 3) {
                        // The exception is never thrown and is passed to the log only to record a
                        // stack trace.
                        Exception exception = new Exception();
                        Log.e("GmsClientSupervisor", "Timeout waiting for ServiceConnection callback " + key, exception);
                        ComponentName componentName = state.componentName;
                        if (componentName == null) {
                            componentName = null;
                        }
                        // Without a component name from an earlier callback, one is built from the
                        // key's package name with the class name "unknown", so callbacks still
                        // receive a non-null name.
                        if (componentName == null) {
                            String serviceName = key.packageName;
                            CloseableUtils.checkNotNull(serviceName);
                            componentName = new ComponentName(serviceName, "unknown");
                        }
                        state.onServiceDisconnected(componentName);
                    }
                }
                return true;
            }
            case 0: {
                synchronized (supervisor.connections) {
                    ComponentKey key = (ComponentKey) message.obj;
                    ConnectionState state = (ConnectionState) supervisor.connections.get(key);
                    // Releases the connection only when no callbacks remain. A connection that
                    // gained a callback before this message ran is kept.
                    if (state != null && state.callbacks.isEmpty()) {
                        if (state.bound) {
                            ComponentKey k = state.key;
                            // The pending timeout is removed before unbinding so it cannot fire
                            // against an unbound connection.
                            state.supervisor.handler.removeMessages(1, k);
                            BindingSupervisor svc = state.supervisor;
                            svc.bindingTracker.unbindService(svc.context, state);
                            state.bound = false;
                            state.state = 2;
                        }
                        // The entry is removed even when it was never bound.
                        supervisor.connections.remove(key);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }
}
