// Stand-in for EasyBLE's Device (not served here): a found or connected peripheral.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

public class Device {
    private final BluetoothDevice originDevice;
    private String name;
    private int rssi;
    volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    Device(BluetoothDevice originDevice, String name, int rssi) {
        this.originDevice = originDevice;
        this.name = name;
        this.rssi = rssi;
    }

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    /** Never null: "" when the device gave no name. */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return originDevice.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && ((Device) o).getAddress().equals(getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}
