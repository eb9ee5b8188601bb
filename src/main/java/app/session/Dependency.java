/*
 * Pairs a mutex with an optional subscriber, with value equality, hashing and text. subscriber is
 * mutable and starts null, so setting it changes equals and hashCode. An instance stored in a
 * hashed collection must not have its subscriber changed afterwards.
 */
package app.session;

import I3.Mutex;
import I3.MutexImpl;
import V1.Subscriber;
import f3.Intrinsics;

public final class Dependency {
    public final Mutex mutex;
    public Subscriber subscriber;

    public Dependency(MutexImpl mutex) {
        this.mutex = mutex;
        this.subscriber = null;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dependency)) {
            return false;
        }
        Dependency dependency = (Dependency) obj;
        if (!Intrinsics.areEqual(this.mutex, dependency.mutex) || !Intrinsics.areEqual(this.subscriber, dependency.subscriber)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // mutex must be non-null because its hashCode is called directly; a null subscriber
        // contributes 0.
        int hashCode = this.mutex.hashCode() * 31;
        Subscriber subscriber = this.subscriber;
        return hashCode + (subscriber == null ? 0 : subscriber.hashCode());
    }

    public final String toString() {
        return "Dependency(mutex=" + this.mutex + ", subscriber=" + this.subscriber + ')';
    }
}
