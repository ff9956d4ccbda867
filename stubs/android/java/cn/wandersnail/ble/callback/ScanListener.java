// Stand-in for EasyBLE's ScanListener (not served here): hears scans, on the main thread.
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Device;

public interface ScanListener {
    /** Scan or Bluetooth permission missing. */
    int ERROR_LACK_PERMISSION = 0;
    /** Location service off (needed for scans before Android 12). */
    int ERROR_LOCATION_SERVICE_CLOSED = 1;
    /** Bluetooth off or the scanner failed. */
    int ERROR_SCAN_FAILED = 2;

    void onScanStart();

    void onScanStop();

    void onScanResult(Device device, boolean isConnectedBySys);

    void onScanError(int errorCode, String errorMsg);
}
