// Stand-in for EasyBLE's RequestBuilderFactory (not served here): starts the request builders.
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilderFactory {
    public WriteCharacteristicBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        return new WriteCharacteristicBuilder(service, characteristic, value);
    }

    /** Turns notifications (or indications, when that is all the characteristic has) on or off. */
    public RequestBuilder getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        return new RequestBuilder(Request.Type.SET_NOTIFICATION, service, characteristic, null, enable);
    }
}
