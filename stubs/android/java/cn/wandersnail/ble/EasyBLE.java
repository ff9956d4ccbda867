// Stand-in for EasyBLE (not served here): scanning and GATT connections over android.bluetooth.
package cn.wandersnail.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import cn.wandersnail.ble.callback.ScanListener;
import cn.wandersnail.commons.poster.ThreadMode;

public class EasyBLE {
    static final String TAG = "EasyBLE";
    private static volatile EasyBLE instance;

    final Handler main = new Handler(Looper.getMainLooper());
    private final ScanConfiguration scanConfiguration;
    private final ThreadMode threadMode;
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, String> scannedNames = new ConcurrentHashMap<>();
    private final Runnable stopScanRunnable = this::stopScan;
    private Application application;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    boolean logEnabled;

    private EasyBLE(Builder builder) {
        scanConfiguration = builder.scanConfiguration;
        threadMode = builder.threadMode;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static EasyBLE getInstance() {
        if (instance == null) {
            synchronized (EasyBLE.class) {
                if (instance == null) instance = new Builder().build();
            }
        }
        return instance;
    }

    public synchronized void initialize(Application application) {
        this.application = application;
        bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    Context getContext() {
        return application;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isBluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) scanListeners.add(listener);
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public synchronized void startScan() {
        if (scanning || application == null) return;
        if (!isBluetoothOn() || (scanner = adapter.getBluetoothLeScanner()) == null) {
            scanError(ScanListener.ERROR_SCAN_FAILED, "Bluetooth is off");
            return;
        }
        boolean android12 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        String permission = android12 ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
        if (application.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            scanError(ScanListener.ERROR_LACK_PERMISSION, "Missing permission " + permission);
            return;
        }
        LocationManager location = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        if (!android12 && location != null && !location.isLocationEnabled()) {
            scanError(ScanListener.ERROR_LOCATION_SERVICE_CLOSED, "Location service is off");
            return;
        }
        scanning = true;
        main.post(() -> { for (ScanListener l : scanListeners) l.onScanStart(); });
        scanner.startScan(null, scanConfiguration.scanSettings, scanCallback);
        main.postDelayed(stopScanRunnable, scanConfiguration.scanPeriodMillis);
    }

    public synchronized void stopScan() {
        if (!scanning) return;
        scanning = false;
        main.removeCallbacks(stopScanRunnable);
        try {
            scanner.stopScan(scanCallback);
        } catch (RuntimeException e) {
            log("stopScan: " + e);
        }
        main.post(() -> { for (ScanListener l : scanListeners) l.onScanStop(); });
    }

    private void scanError(int code, String message) {
        log("scan error " + code + ": " + message);
        main.post(() -> { for (ScanListener l : scanListeners) l.onScanError(code, message); });
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice origin = result.getDevice();
            if (scanConfiguration.onlyAcceptBleDevice && safeType(origin) == BluetoothDevice.DEVICE_TYPE_CLASSIC) return;
            boolean bySys = isConnectedBySys(origin);
            if (bySys && !scanConfiguration.acceptSysConnectedDevice) return;
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (name == null) name = safeName(origin);
            if (name != null) scannedNames.put(origin.getAddress(), name);
            Device device = new Device(origin, name, result.getRssi());
            main.post(() -> {
                if (!scanning) return;
                for (ScanListener l : scanListeners) l.onScanResult(device, bySys);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            synchronized (EasyBLE.this) {
                scanning = false;
                main.removeCallbacks(stopScanRunnable);
            }
            scanError(ScanListener.ERROR_SCAN_FAILED, "Scan failed: " + errorCode);
        }
    };

    private boolean isConnectedBySys(BluetoothDevice device) {
        try {
            return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).contains(device);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int safeType(BluetoothDevice device) {
        try {
            return device.getType();
        } catch (SecurityException e) {
            return BluetoothDevice.DEVICE_TYPE_UNKNOWN;
        }
    }

    private static String safeName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Connects to the device at this address, or returns its existing connection (reconnecting it when it is down). */
    public synchronized Connection connect(String address, ConnectionConfiguration configuration) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        Connection connection = connections.get(address);
        if (connection == null) {
            BluetoothDevice origin = adapter.getRemoteDevice(address);
            String name = scannedNames.get(address);
            Device device = new Device(origin, name != null ? name : safeName(origin), 0);
            connection = new Connection(this, device, configuration == null ? new ConnectionConfiguration() : configuration);
            connections.put(address, connection);
            connection.connect();
        } else if (connection.getConnectionState() == ConnectionState.DISCONNECTED) {
            connection.connect();
        }
        return connection;
    }

    public Connection getConnection(String address) {
        return address == null ? null : connections.get(address);
    }

    public void disconnectConnection(String address) {
        Connection connection = getConnection(address);
        if (connection != null) connection.disconnect();
    }

    public void releaseConnection(String address) {
        Connection connection = address == null ? null : connections.remove(address);
        if (connection != null) connection.release();
    }

    public void disconnectAllConnections() {
        for (Connection connection : connections.values()) connection.disconnect();
    }

    public void releaseAllConnections() {
        for (String address : new ArrayList<>(connections.keySet())) releaseConnection(address);
    }

    /** Stops scanning, releases every connection and drops observers and listeners. */
    public void release() {
        stopScan();
        releaseAllConnections();
        observers.clear();
        scanListeners.clear();
    }

    /** Hands an event to every observer on the builder's thread mode. */
    void notifyObservers(Consumer<EventObserver> event) {
        Runnable run = () -> { for (EventObserver o : observers) event.accept(o); };
        if (threadMode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) main.post(run);
        else run.run();
    }

    void log(String message) {
        if (logEnabled) Log.d(TAG, message);
    }

    public static class Builder {
        private ScanConfiguration scanConfiguration = new ScanConfiguration();
        private ThreadMode threadMode = ThreadMode.MAIN;

        public Builder setScanConfiguration(ScanConfiguration scanConfiguration) {
            this.scanConfiguration = scanConfiguration;
            return this;
        }

        /** Only the LE scanner is offered. */
        public Builder setScannerType(ScannerType scannerType) {
            // The argument is ignored, and startScan always goes through BluetoothLeScanner,
            // whereas EasyBLE picks its scanner from the given ScannerType.
            return this;
        }

        /** Observers here receive every event they override, annotated or not. */
        public Builder setObserveAnnotationRequired(boolean required) {
            // The flag is ignored here; in EasyBLE, true limits delivery to observer methods
            // annotated with @Observe.
            return this;
        }

        public Builder setMethodDefaultThreadMode(ThreadMode threadMode) {
            this.threadMode = threadMode;
            return this;
        }

        public EasyBLE build() {
            synchronized (EasyBLE.class) {
                if (instance == null) instance = new EasyBLE(this);
                return instance;
            }
        }
    }
}
