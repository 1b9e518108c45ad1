/*
 * makeGattUpdateIntentFilter returns a fresh filter with the four action names a receiver needs to
 * follow connection, disconnection, service discovery and incoming data; the names must match the
 * broadcast actions exactly, or nothing is received.
 */
package com.obroro.xiaoyi.controller.bluetooth;

import android.content.IntentFilter;

import java.util.UUID;

/**
 * The lock's GATT service and characteristics, and the broadcasts of BluetoothLeService.
 */
public class SampleGattAttributes {
    public static final UUID bltServerUUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID readDataUUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    public static final UUID writeDataUUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor, which a client writes to turn
     * on notifications.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nokelock..ACTION_GATT_CONNECTED");
        filter.addAction("com.nokelock..ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nokelock..ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.nokelock..ACTION_BLE_REAL_DATA");
        return filter;
    }
}
