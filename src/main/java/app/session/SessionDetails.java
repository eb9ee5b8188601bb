/*
 * An immutable wrapper around a session id. Equality, hash code and text are all derived from that
 * id alone.
 */
package app.session;

import f3.Intrinsics;

public final class SessionDetails {
    public final String sessionId;

    public SessionDetails(String str) {
        // The id is checked with checkNotNullParameter before it is stored, and hashCode
        // dereferences it directly.
        Intrinsics.checkNotNullParameter(str, "sessionId");
        this.sessionId = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SessionDetails) && Intrinsics.areEqual(this.sessionId, ((SessionDetails) obj).sessionId);
    }

    public final int hashCode() {
        return this.sessionId.hashCode();
    }

    public final String toString() {
        return "SessionDetails(sessionId=" + this.sessionId + ')';
    }
}
