/*
 * Stand-in for the Ad Generation SDK constants (ADGConsts): the error codes a listener receives.
 */
package com.socdm.adgeneration;

public final class ADGConsts {
    public enum ADGErrorCode {
        NEED_CONNECTION, NO_AD, COMMUNICATION_ERROR, UNKNOWN
    }
}
