// Stand-in for EasyBLE's WriteCharacteristicBuilder (not served here): builds a characteristic write.
package cn.wandersnail.ble;

import java.util.UUID;

public class WriteCharacteristicBuilder extends RequestBuilder {
    WriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        super(Request.Type.WRITE_CHARACTERISTIC, service, characteristic, value, false);
    }

    public WriteCharacteristicBuilder setWriteOptions(WriteOptions writeOptions) {
        this.writeOptions = writeOptions;
        return this;
    }
}
