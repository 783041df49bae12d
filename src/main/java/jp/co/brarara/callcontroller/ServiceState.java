/*
 * Lists the call service's states. toValue returns the declaration index, so reordering or
 * inserting constants changes the numbers callers see.
 */
package jp.co.brarara.callcontroller;

enum ServiceState {
    SERVICE_DOWN,
    NETWORK_DOWN,
    AUTHENTICATING_AT_INITIALIZATION,
    CONFIGURING,
    REGISTRATION_FAILED,
    READY,
    FORCE_STOPPING,
    STOPPING_TO_CLEANUP,
    STOPPED,
    AUTHENTICATING_AT_CALL,
    CALLING,
    CALLING_RINGBACK,
    RINGING,
    ANSWERING_ATENDANT,
    ANSWERING_RECORDING,
    ANSWERING_END,
    ONCALL,
    IN3GCALL,
    ONCALL_RECORDING,
    DISCONNECTING,
    DISCONNECTED,
    AUTHENTICATING_USER;

    final int toValue() {
        return ordinal();
    }

}
