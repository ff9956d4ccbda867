/*
 * Callback through which OTA work reports log text, progress, connection and scan events, and its
 * outcome.
 */
package cn.wandersnail.ble.ota;

public interface OTACallback {

    void log(String msg);

    void onStart();

    void onProgress(int progress);

    void onFail();

    void onError();

    void onSuccess();

    void onDisconnected();

    void onConnected();

    void onScanFail();

    void onFOUND(String deviceAddress);
}
