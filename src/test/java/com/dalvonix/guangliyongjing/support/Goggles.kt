package com.dalvonix.guangliyongjing.support

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanSettings
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import cn.wandersnail.ble.BleSppGattAttributes
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * A plain stand-in for the swimming goggles (test code): a peer behind Robolectric's Bluetooth shadows.
 * It advertises [name] at [address] while switched on and not connected, offers the SPP service (one
 * characteristic that is written and notifies) and the battery service of BleSppGattAttributes, and answers
 * each frame the app writes (FE 01 cmd 00 len payload checksum) as the app's code reads the answers:
 * an acknowledgement FE 09 cmd 00 01 status, or the asked-for data (serial, version). It holds what it was
 * told (time, direction, light, plan...), its battery, serial and version, and the swims it recorded: after
 * the app's sync (time, then sex) it reports its settings (fe011d) and, once acknowledged, sends the swims
 * (fe0150, the fe0112 laps and an fe0151 with the start time for each swim, fe0151 00 at the end),
 * waiting for the app's acknowledgement between steps; it forgets them when the app ends the transfer.
 * Writes that are no frame (an OTA image) are kept in [firmware].
 * Everything runs on the main looper: advance its clock (see [run]) for the goggles to be seen and answer.
 */
class Goggles(val address: String = "C4:7F:51:00:00:01", val name: String = "HoloSwim-0001") {
    /**
     * A recorded swim: its start (yy, MM, dd, HH, mm, ss) and its laps, 9 payload bytes each as hex, a lap's time
     * as minutes, seconds, hundredths (the layout the app's readers of the laps take).
     */
    class Swim(val start: IntArray, val laps: List<String>)

    var battery = 80
    var serial = "HS20260001"
    var version = intArrayOf(1, 2)
    var refuse = false            // answer settings with status 01 (refused) instead of 00
    var direction = "01"          // 01 right eye, 02 left eye (command 14)
    var light = "03"              // 01..05 (command 19)
    var speed = ""                // command 16
    var callAlert = ""            // 01 on, 00 off (command 18)
    var display = ""              // command 1A
    var wide = ""                 // command 13 with 03
    var plan = ""                 // command 13: the last plan's payload
    var clock = ""                // command 11: the time payload
    var sex = ""                  // command 1C
    val calls = mutableListOf<String>()    // call alerts received (command 17): 01 phone, 02 WeChat
    val swims = mutableListOf<Swim>()
    val frames = mutableListOf<String>()   // every frame the app wrote, as upper-case hex
    val firmware = ByteArrayOutputStream()
    val notifying = mutableSetOf<UUID>()
    var gatt: BluetoothGatt? = null
        private set
    val connected get() = gatt != null

    private val main = Handler(Looper.getMainLooper())
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val spp = BluetoothGattCharacteristic(uuid(BleSppGattAttributes.BLE_SPP_Notify_Characteristic),
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val batteryLevel = BluetoothGattCharacteristic(uuid(BleSppGattAttributes.BLE_BATTERY_Characteristic),
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ)
    private var on = false
    private var app: BluetoothGattCallback? = null
    private var sending = listOf<Swim>()
    private var next = 0

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Switches the goggles on: they advertise until the app connects. */
    fun switchOn() = apply {
        on = true
        main.post(advertise)
    }

    /** Switches the goggles off: the link drops. */
    fun switchOff() {
        on = false
        val g = gatt ?: return
        gatt = null
        notifying.clear()
        shadowOf(g).notifyDisconnection(address)
    }

    /** Reports [level] over the battery characteristic. */
    fun reportBattery(level: Int = battery) {
        battery = level
        notify(batteryLevel, byteArrayOf(level.toByte()))
    }

    private val advertise: Runnable = object : Runnable {
        override fun run() {
            if (!on || connected) return
            val scanner = adapter.bluetoothLeScanner
            if (adapter.isEnabled && scanner != null) {
                val nameBytes = name.toByteArray()
                val record = ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6, (nameBytes.size + 1).toByte(), 9) + nameBytes)
                val result = ScanResult(device, record, -50, System.nanoTime())
                shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            }
            main.postDelayed(this, 100)
        }
    }

    private fun accept(g: BluetoothGatt) {
        if (!on) return
        val shadow = shadowOf(g)
        app = shadow.gattCallback
        shadow.setGattCallback(Link(app!!))
        val sppService = BluetoothGattService(uuid(BleSppGattAttributes.BLE_SPP_Service), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val batteryService = BluetoothGattService(uuid(BleSppGattAttributes.BLE_BATTERY_Service), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for ((service, c) in listOf(sppService to spp, batteryService to batteryLevel)) {
            if (c.getDescriptor(CCC) == null) c.addDescriptor(BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(c)
            shadow.addDiscoverableService(service)
            shadow.allowCharacteristicNotification(c)
        }
        gatt = g
        main.post { if (gatt == g) shadow.notifyConnection(address) }
    }

    /** Sits between the shadow and the app's callback: sees what the app writes, hands everything on. */
    private inner class Link(val to: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == g) {
                gatt = null
                notifying.clear()
                main.post(advertise)
            }
            to.onConnectionStateChange(g, status, newState)
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = to.onServicesDiscovered(g, status)

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = to.onMtuChanged(g, mtu, status)

        @Deprecated("")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) =
            @Suppress("DEPRECATION") to.onCharacteristicChanged(g, c)

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) =
            to.onCharacteristicChanged(g, c, value)

        @Suppress("DEPRECATION")
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            val uuid = d.characteristic.uuid
            if (d.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == false) notifying.add(uuid)
            else notifying.remove(uuid)
            to.onDescriptorWrite(g, d, status)
            if (uuid == batteryLevel.uuid && uuid in notifying) main.post { reportBattery() }
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val bytes = c.value.clone()
            to.onCharacteristicWrite(g, c, status)
            main.post { received(bytes) }
        }
    }

    private fun received(bytes: ByteArray) {
        val b = bytes.map { it.toInt() and 0xff }
        val sum = b.dropLast(2).sum()
        val isFrame = b.size >= 7 && b[0] == 0xFE && b[3] == 0 && b.size == 7 + b[4] &&
            (b[b.size - 2] shl 8 or b[b.size - 1]) == 0x10000 - sum
        if (!isFrame) {
            firmware.write(bytes)
            return
        }
        frames.add(hex(bytes).uppercase())
        val payload = hex(bytes.copyOfRange(5, 5 + b[4]))
        val first = payload.take(2)
        if (b[1] == 0x09) {
            when {
                b[2] == 0x1D && swims.isNotEmpty() -> {
                    sending = swims.toList()
                    next = 0
                    notify(spp, frame(0x01, 0x50, byteArrayOf(0)))
                }
                b[2] == 0x50 || b[2] == 0x51 && first == "00" -> nextSwim()
                b[2] == 0x51 && first == "05" -> swims.removeAll(sending)
            }
            return
        }
        when (b[2]) {
            0x56 -> {
                notify(spp, byteArrayOf(0xFE.toByte(), 0x09, 0x56, 0, serial.length.toByte()) + serial.toByteArray())
                return
            }
            0x1B -> {
                notify(spp, frame(0x09, 0x1B, byteArrayOf(version[0].toByte(), version[1].toByte())))
                return
            }
            0x11 -> clock = payload
            0x14 -> if (!refuse) direction = payload
            0x16 -> if (!refuse) speed = payload
            0x17 -> calls.add(payload)
            0x18 -> if (!refuse) callAlert = payload
            0x19 -> if (!refuse) light = payload
            0x1A -> if (!refuse) display = payload
            0x13 -> if (!refuse) { if (first == "03" && b[4] == 2) wide = payload.drop(2) else plan = payload }
            0x1C -> sex = payload
        }
        notify(spp, frame(0x09, b[2], byteArrayOf(if (refuse && b[2] != 0x11 && b[2] != 0x1C) 1 else 0)))
        if (b[2] == 0x1C) notify(spp, frame(0x01, 0x1D, unhex(direction + light)))
    }

    /** Sends the next swim (its laps, then its start), or the end of the transfer. */
    private fun nextSwim() {
        val swim = sending.getOrNull(next++)
        if (swim == null) {
            notify(spp, frame(0x01, 0x51, byteArrayOf(0)))
            return
        }
        swim.laps.forEach { notify(spp, frame(0x01, 0x12, unhex(it))) }
        notify(spp, frame(0x01, 0x51, byteArrayOf(1) + swim.start.map { it.toByte() }))
    }

    private fun notify(c: BluetoothGattCharacteristic, value: ByteArray) {
        val g = gatt ?: return
        if (c.uuid !in notifying) return
        main.post { if (gatt == g) shadowOf(g).gattCallback.onCharacteristicChanged(g, c, value) }
    }

    companion object {
        private val CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private fun uuid(s: String) = UUID.fromString(s)
        fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
        fun unhex(s: String) = s.replace(" ", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray()

        /** FE, [dir], [cmd], 00, length, [payload], then 0x10000 minus the sum of those bytes. */
        fun frame(dir: Int, cmd: Int, payload: ByteArray): ByteArray {
            val head = byteArrayOf(0xFE.toByte(), dir.toByte(), cmd.toByte(), 0, payload.size.toByte()) + payload
            val check = 0x10000 - head.sumOf { it.toInt() and 0xff }
            return head + byteArrayOf((check shr 8).toByte(), check.toByte())
        }

        /** The phone's Bluetooth switched on or off; the user has allowed scanning and connecting. */
        fun bluetooth(on: Boolean) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        }

        /** Runs the main looper, its clock moving 20 ms a turn, until [done] holds (20 s of real time at most). */
        fun run(timeoutMs: Long = 20_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out waiting" }
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
                Thread.sleep(2)
            }
        }
    }
}
