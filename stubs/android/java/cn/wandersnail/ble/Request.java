// Stand-in for EasyBLE's Request (not served here): one GATT operation, queued on a connection.
package cn.wandersnail.ble;

import java.util.UUID;

public class Request {
    enum Type { WRITE_CHARACTERISTIC, SET_NOTIFICATION }

    final Type type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;
    final boolean enable;
    final WriteOptions writeOptions;

    Request(Type type, UUID service, UUID characteristic, byte[] value, boolean enable, WriteOptions writeOptions) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.enable = enable;
        this.writeOptions = writeOptions;
    }

    public UUID getService() {
        return service;
    }

    /** Queues this request on the connection; requests run one at a time, in order. */
    public void execute(Connection connection) {
        connection.execute(this);
    }
}
