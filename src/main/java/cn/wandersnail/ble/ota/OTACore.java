// Stand-in for the OTA core that OTAController drives (missing from the first commit): streams a firmware file to the SPP write characteristic.
package cn.wandersnail.ble.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import cn.wandersnail.ble.BleSppGattAttributes;
import cn.wandersnail.ble.Connection;
import cn.wandersnail.ble.ConnectionState;
import cn.wandersnail.ble.Device;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.EventObserver;
import cn.wandersnail.ble.Request;
import cn.wandersnail.ble.RequestBuilderFactory;
import cn.wandersnail.ble.WriteOptions;

public class OTACore implements EventObserver {
    /**
     * Each write request carries at most this many bytes of the file, so a 1300-byte file becomes
     * three requests of 512, 512 and 276 bytes.
     */
    private static final int CHUNK = 512;
    private OTACallback callback;
    private Connection connection;
    /**
     * Requests of the current run that onCharacteristicWrite has not yet confirmed. finish empties
     * it, so confirmations arriving later are ignored.
     */
    private final Set<Request> pending = new HashSet<>();
    /**
     * Chunk count of the current run, the divisor of the progress percentage.
     */
    private int total;

    public OTACore(Context context, Object unused) {
    }

    public void setOTACallback(OTACallback callback) {
        this.callback = callback;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** Sends the file at this path in order; progress counts the chunks written. */
    public void startDownload(String path) {
        // setOTACallback must have been called first, since every outcome, this early refusal
        // included, goes through the callback. Nothing is registered yet at this point.
        if (connection == null || connection.getConnectionState() != ConnectionState.SERVICE_DISCOVERED) {
            callback.onError();
            return;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            callback.log("OTA file: " + e);
            callback.onFail();
            return;
        }
        UUID service = UUID.fromString(BleSppGattAttributes.BLE_SPP_Service);
        UUID characteristic = UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic);
        // Packets carry at most MTU minus the 3-byte ATT header, so with an MTU of 247 a 512-byte
        // chunk leaves as 244, 244 and 24 bytes.
        WriteOptions options = new WriteOptions.Builder().setPackageSize(connection.getMtu() - 3)
                .setWaitWriteResult(true).setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).build();
        // Registered before any request runs so that no confirmation is missed; finish
        // unregisters.
        EasyBLE.getInstance().registerObserver(this);
        pending.clear();
        callback.onStart();
        List<Request> chunks = new ArrayList<>();
        for (int i = 0; i < data.length; i += CHUNK) {
            chunks.add(new RequestBuilderFactory().getWriteCharacteristicBuilder(service, characteristic,
                    Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK))).setWriteOptions(options).build());
        }
        pending.addAll(chunks);
        total = chunks.size();
        // An empty file yields no chunks and succeeds at once, which also keeps total from
        // reaching onProgress as a zero divisor.
        if (total == 0) {
            finish(true);
            return;
        }
        for (Request request : chunks) request.execute(connection);
    }

    @Override
    public void onCharacteristicWrite(Request request, byte[] value) {
        // Only requests of the current run count, and each one only once.
        if (!pending.remove(request)) return;
        // Integer percentage: with total 3, the first confirmation leaves 2 pending and reports
        // 33, and the last one reports 100.
        callback.onProgress((total - pending.size()) * 100 / total);
        if (pending.isEmpty()) finish(true);
    }

    @Override
    public void onConnectionStateChanged(Device device) {
        if (connection == null || device != connection.getDevice()) return;
        if (device.getConnectionState() == ConnectionState.SERVICE_DISCOVERED) {
            callback.onConnected();
        } else if (device.getConnectionState() == ConnectionState.DISCONNECTED) {
            callback.onDisconnected();
            // A disconnect while chunks are pending ends the run as a failure. After success the
            // set is empty, so only onDisconnected fires.
            if (!pending.isEmpty()) finish(false);
        }
    }

    private void finish(boolean success) {
        pending.clear();
        EasyBLE.getInstance().unregisterObserver(this);
        if (success) callback.onSuccess();
        else callback.onFail();
    }
}
