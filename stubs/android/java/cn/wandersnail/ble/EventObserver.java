// Stand-in for EasyBLE's EventObserver (not served here): hears connections, on the thread mode set in the builder.
package cn.wandersnail.ble;

import java.util.UUID;

public interface EventObserver {
    default void onConnectionStateChanged(Device device) {
    }

    /** A notification or indication from the device. */
    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }

    /** A set-notification request has succeeded. */
    default void onNotificationChanged(Request request, boolean isEnabled) {
    }

    /** A write request has been written in full. */
    default void onCharacteristicWrite(Request request, byte[] value) {
    }
}
