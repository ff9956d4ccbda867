// Stand-in for EasyBLE's ScannerType (not served here): which scanner finds devices.
package cn.wandersnail.ble;

public enum ScannerType {
    /** BluetoothLeScanner. */
    LE
}
