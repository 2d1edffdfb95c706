// Stand-in for com.ufobeaconsdk.main.UFODevice (UFO beacon SDK), written from the app's calls.
package com.ufobeaconsdk.main;

import android.bluetooth.BluetoothDevice;

/** A scanned beacon: its Bluetooth device and the signal strength it was seen with. */
public class UFODevice {

    /** Expected RSSI at one metre, and the path-loss exponent of free space. */
    private static final int MEASURED_POWER = -59;
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private final BluetoothDevice btdevice;
    private final int rssi;

    UFODevice(BluetoothDevice btdevice, int rssi) {
        this.btdevice = btdevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBtdevice() {
        return btdevice;
    }

    /** Distance in metres estimated from the RSSI (log-distance path-loss model). */
    public double getDistance() {
        return Math.pow(10, (MEASURED_POWER - rssi) / (10 * PATH_LOSS_EXPONENT));
    }
}
