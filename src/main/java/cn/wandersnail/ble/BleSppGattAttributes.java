/*
 * Holds UUID strings for a serial-style BLE service, its notify and write characteristics, and the
 * battery service and characteristic as public static fields. A static block fills a private map
 * from UUID string to a readable label.
 */
package cn.wandersnail.ble;

import java.util.HashMap;

public class BleSppGattAttributes {
	/**
	 * Keyed by the full UUID text, so a lookup must use the same lowercase hyphenated form.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	public static String CLIENT_CHARACTERISTIC_CONFIG = "0783b03e-8535-b5a0-7140-a304d2495cb8";
	/**
	 * These UUIDs are 16-bit short values placed on the Bluetooth base UUID pattern
	 * 0000xxxx-0000-1000-8000-00805f9b34fb.
	 */
	public static String BLE_SPP_Service = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String BLE_SPP_Notify_Characteristic = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String BLE_SPP_Write_Characteristic= "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String BLE_BATTERY_Service = "0000180f-0000-1000-8000-00805f9b34fb";
    public static String BLE_BATTERY_Characteristic = "00002a19-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        attributes.put("0000fff0-0000-1000-8000-00805f9b34fb", "BLE SPP Service");
        // Characteristics.
        attributes.put(BLE_SPP_Notify_Characteristic, "BLE SPP Notify Characteristic");
        attributes.put(BLE_SPP_Write_Characteristic, "BLE SPP Write Characteristic");
        attributes.put(BLE_BATTERY_Characteristic, "BLE SPP AT Characteristic");
    }
}
