// Stand-in for EasyBLE's ConnectionState (not served here): the states of one connection.
package cn.wandersnail.ble;

public enum ConnectionState {
    DISCONNECTED,
    /** Linking and discovering services. */
    CONNECTING,
    /** Waiting to reconnect after the link dropped. */
    SCANNING_FOR_RECONNECTION,
    /** Linked, services discovered: requests run. */
    SERVICE_DISCOVERED,
    RELEASED
}
