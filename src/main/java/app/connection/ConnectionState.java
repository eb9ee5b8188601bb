/*
 * Tracks one service binding for a component key, using the supervisor's connection map as its
 * lock and the supervisor's handler and binding tracker. bindService starts the bind and schedules
 * a timeout message. onServiceConnected or onServiceDisconnected cancels that message and passes
 * the event on to every registered callback. The int state moves from 2 (idle) to 3 (binding) to 1
 * (connected), and the supervisor's handler reads it when deciding on timeouts and unbinding.
 */
package app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class ConnectionState implements ServiceConnection {

    public final ComponentKey key;
    public final BindingSupervisor supervisor;
    /**
     * 2 when idle or disconnected, 3 while a bind is pending, 1 once connected.
     */
    public int state;
    public IBinder binder;
    /**
     * Registered ServiceConnection callbacks. When this map is empty, the supervisor's handler
     * unbinds the connection and drops it.
     */
    public final HashMap callbacks;
    public boolean bound;
    public ComponentName componentName;

    public ConnectionState(BindingSupervisor supervisor, ComponentKey key) {
        this.supervisor = supervisor;
        this.key = key;
        callbacks = new HashMap();
        state = 2;
    }

    public final void bindService(String serviceName, Executor executor) {
        state = 3;
        // On API 31 and above, StrictMode's unsafe intent launch check is relaxed for the bind
        // call only. The finally block restores the caller's policy even if binding throws.
        StrictMode.VmPolicy originalPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= 31) {
            StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder(originalPolicy)).permitUnsafeIntentLaunch().build());
        }

        try {
            boolean connected = supervisor.bindingTracker.bindService(supervisor.context, serviceName, key.buildIntent(supervisor.context), this, 4225, executor);
            bound = connected;
            if (connected) {
                // Message 1, keyed by this component, fires after bindTimeoutMillis. If the state
                // is still 3 at that point, the handler logs a timeout and forces a disconnect.
                Message message = supervisor.handler.obtainMessage(1, key);
                supervisor.handler.sendMessageDelayed(message, supervisor.bindTimeoutMillis);
            } else {
                // On failure the state returns to idle and the connection is unbound anyway. The
                // IllegalArgumentException thrown for a connection that was never registered is
                // swallowed.
                state = 2;
                try {
                    supervisor.bindingTracker.unbindService(supervisor.context, this);
                } catch (IllegalArgumentException e) {
                    // ignored
                }
            }
        } finally {
            StrictMode.setVmPolicy(originalPolicy);
        }
    }

    /**
     * A dead binding is handled exactly like a disconnect.
     */
    @Override
    public final void onBindingDied(ComponentName componentName) {
        onServiceDisconnected(componentName);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        synchronized (supervisor.connections) {
            // Cancels the pending timeout so a late message 1 cannot disconnect a connection that
            // has succeeded.
            supervisor.handler.removeMessages(1, key);
            this.binder = binder;
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) callbacks.values()) {
                connection.onServiceConnected(componentName, binder);
            }
            // Set after the callbacks run, so callbacks still see the binding state while they
            // execute.
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (supervisor.connections) {
            supervisor.handler.removeMessages(1, key);
            binder = null;
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) callbacks.values()) {
                connection.onServiceDisconnected(componentName);
            }
            state = 2;
        }
    }
}
