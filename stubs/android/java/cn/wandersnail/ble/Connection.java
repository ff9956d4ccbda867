// Stand-in for EasyBLE's Connection (not served here): one GATT connection running its requests one at a time, in order.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** All state is kept on the main thread: GATT callbacks and requests are posted there. */
public class Connection {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DEFAULT_MTU = 23;
    private final EasyBLE ble;
    private final Device device;
    private final ConnectionConfiguration config;
    private final Handler main;
    private final ArrayDeque<Request> queue = new ArrayDeque<>();
    private final Set<String> enabledNotifications = new HashSet<>();
    private volatile BluetoothGatt gatt;
    private volatile int mtu = DEFAULT_MTU;
    private boolean released;
    private int reconnectTimes;
    private Request current;
    private List<byte[]> packets;
    private int packetIndex;
    private boolean waitingWrite;
    private final Runnable connectTimeout = this::lost;
    private final Runnable requestTimeout = () -> finish(false);
    private final Runnable writeNextPacket = this::writePacket;
    private final Runnable executeNext = this::executeNext;
    private final Runnable reconnect = this::connect;

    Connection(EasyBLE ble, Device device, ConnectionConfiguration config) {
        this.ble = ble;
        this.device = device;
        this.config = config;
        this.main = ble.main;
    }

    public Device getDevice() {
        return device;
    }

    public ConnectionState getConnectionState() {
        return device.connectionState;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getMtu() {
        return mtu;
    }

    public boolean hasProperty(UUID service, UUID characteristic, int property) {
        BluetoothGattCharacteristic c = characteristic(service, characteristic);
        return c != null && (c.getProperties() & property) != 0;
    }

    public boolean isNotificationOrIndicationEnabled(UUID service, UUID characteristic) {
        return enabledNotifications.contains(service + "/" + characteristic);
    }

    /** Queues the request; it runs once services are discovered and the requests before it are done. */
    public void execute(Request request) {
        main.post(() -> {
            if (released) return;
            queue.add(request);
            executeNext();
        });
    }

    void connect() {
        if (released) return;
        closeGatt();
        setState(ConnectionState.CONNECTING);
        main.postDelayed(connectTimeout, config.getConnectTimeoutMillis());
        try {
            gatt = device.getOriginDevice().connectGatt(ble.getContext(), false, callback);
        } catch (SecurityException e) {
            ble.log("connectGatt: " + e);
        }
        if (gatt == null) lost();
    }

    public void disconnect() {
        if (released) return;
        stopWork();
        closeGatt();
        if (device.connectionState != ConnectionState.DISCONNECTED) setState(ConnectionState.DISCONNECTED);
    }

    public void release() {
        if (released) return;
        released = true;
        stopWork();
        closeGatt();
        setState(ConnectionState.RELEASED);
    }

    /** The link dropped or could not be made: reconnect when configured to. */
    private void lost() {
        stopWork();
        closeGatt();
        setState(ConnectionState.DISCONNECTED);
        if (config.isAutoReconnect() && reconnectTimes < config.getTryReconnectMaxTimes()) {
            reconnectTimes++;
            setState(ConnectionState.SCANNING_FOR_RECONNECTION);
            // Reconnects after a fixed second by calling connect on the stored device directly,
            // with no scan in between, even though the state reads SCANNING_FOR_RECONNECTION;
            // EasyBLE scans for the device before it reconnects.
            main.postDelayed(reconnect, 1000);
        }
    }

    private void stopWork() {
        main.removeCallbacks(connectTimeout);
        main.removeCallbacks(reconnect);
        queue.clear();
        clearCurrent();
    }

    private void clearCurrent() {
        current = null;
        packets = null;
        waitingWrite = false;
        main.removeCallbacks(requestTimeout);
        main.removeCallbacks(writeNextPacket);
        main.removeCallbacks(executeNext);
    }

    private void closeGatt() {
        BluetoothGatt g = gatt;
        gatt = null;
        mtu = DEFAULT_MTU;
        enabledNotifications.clear();
        if (g == null) return;
        try {
            g.disconnect();
            g.close();
        } catch (SecurityException e) {
            ble.log("close: " + e);
        }
    }

    private void setState(ConnectionState state) {
        device.connectionState = state;
        ble.log(device.getAddress() + " " + state);
        ble.notifyObservers(o -> o.onConnectionStateChanged(device));
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        BluetoothGatt g = gatt;
        BluetoothGattService s = g == null ? null : g.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void executeNext() {
        if (current != null || gatt == null || device.connectionState != ConnectionState.SERVICE_DISCOVERED) return;
        current = queue.poll();
        if (current == null) return;
        main.postDelayed(requestTimeout, config.getRequestTimeoutMillis());
        BluetoothGattCharacteristic c = characteristic(current.service, current.characteristic);
        if (c == null) {
            finish(false);
        } else if (current.type == Request.Type.SET_NOTIFICATION) {
            setNotification(c, current.enable);
        } else {
            int size = current.writeOptions.packageSize;
            byte[] value = current.value;
            packets = new ArrayList<>();
            if (size <= 0 || value.length <= size) packets.add(value);
            else for (int i = 0; i < value.length; i += size) packets.add(Arrays.copyOfRange(value, i, Math.min(value.length, i + size)));
            packetIndex = 0;
            writePacket();
        }
    }

    @SuppressWarnings("deprecation")
    private void setNotification(BluetoothGattCharacteristic c, boolean enable) {
        BluetoothGatt g = gatt;
        if (!g.setCharacteristicNotification(c, enable)) {
            finish(false);
            return;
        }
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (d == null) {
            notificationSet(true);
            return;
        }
        byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        boolean sent = Build.VERSION.SDK_INT >= 33 ? g.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS
                : d.setValue(value) && g.writeDescriptor(d);
        if (!sent) finish(false);
    }

    private void notificationSet(boolean success) {
        Request request = current;
        if (success) {
            String key = request.service + "/" + request.characteristic;
            if (request.enable) enabledNotifications.add(key);
            else enabledNotifications.remove(key);
            ble.notifyObservers(o -> o.onNotificationChanged(request, request.enable));
        }
        finish(success);
    }

    @SuppressWarnings("deprecation")
    private void writePacket() {
        if (current == null || packets == null) return;
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = characteristic(current.service, current.characteristic);
        WriteOptions options = current.writeOptions;
        byte[] packet = packets.get(packetIndex);
        main.removeCallbacks(requestTimeout);
        main.postDelayed(requestTimeout, config.getRequestTimeoutMillis());
        boolean sent;
        if (c == null) {
            sent = false;
        } else if (Build.VERSION.SDK_INT >= 33) {
            sent = g.writeCharacteristic(c, packet, options.writeType) == BluetoothStatusCodes.SUCCESS;
        } else {
            c.setWriteType(options.writeType);
            sent = c.setValue(packet) && g.writeCharacteristic(c);
        }
        if (!sent) finish(false);
        else if (options.waitWriteResult) waitingWrite = true;
        else packetWritten();
    }

    private void packetWritten() {
        waitingWrite = false;
        Request request = current;
        if (++packetIndex < packets.size()) {
            main.postDelayed(writeNextPacket, request.writeOptions.packageWriteDelayMillis);
        } else {
            ble.notifyObservers(o -> o.onCharacteristicWrite(request, request.value));
            finish(true);
        }
    }

    private void finish(boolean success) {
        Request request = current;
        if (request == null) return;
        if (!success) ble.log("request failed: " + request.type + " " + request.characteristic);
        int delay = request.type == Request.Type.WRITE_CHARACTERISTIC ? request.writeOptions.requestWriteDelayMillis : 0;
        clearCurrent();
        main.postDelayed(executeNext, delay);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (g != gatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) lost();
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    lost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (g != gatt || device.connectionState != ConnectionState.CONNECTING) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    lost();
                    return;
                }
                main.removeCallbacks(connectTimeout);
                reconnectTimes = 0;
                setState(ConnectionState.SERVICE_DISCOVERED);
                executeNext();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> {
                if (g != gatt || !waitingWrite || !c.getUuid().equals(current.characteristic)) return;
                if (status == BluetoothGatt.GATT_SUCCESS) packetWritten();
                else finish(false);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> {
                if (g != gatt || current == null || current.type != Request.Type.SET_NOTIFICATION
                        || !d.getCharacteristic().getUuid().equals(current.characteristic)) return;
                notificationSet(status == BluetoothGatt.GATT_SUCCESS);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(g, c, value);
        }

        private void changed(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            byte[] copy = value == null ? new byte[0] : value.clone();
            UUID service = c.getService() == null ? null : c.getService().getUuid();
            main.post(() -> {
                if (g == gatt) ble.notifyObservers(o -> o.onCharacteristicChanged(device, service, c.getUuid(), copy));
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            main.post(() -> {
                if (g == gatt && status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu;
            });
        }
    };
}
