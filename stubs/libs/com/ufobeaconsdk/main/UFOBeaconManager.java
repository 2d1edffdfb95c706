// Stand-in for com.ufobeaconsdk.main.UFOBeaconManager (UFO beacon SDK), written from the app's calls.
package com.ufobeaconsdk.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.ufobeaconsdk.callback.OnFailureListener;
import com.ufobeaconsdk.callback.OnScanSuccessListener;
import com.ufobeaconsdk.callback.OnSuccessListener;

import java.util.List;

/**
 * Beacon scanning on the platform Bluetooth LE scanner: every scan result is reported as a
 * {@link UFODevice}. A scan stays "running" from startScan until stopScan, also after the platform
 * reports a scan failure, so that the caller can decide to restart it.
 */
public class UFOBeaconManager {

    private static final int ERROR_NO_BLUETOOTH = 1;
    private static final int ERROR_SCANNER_UNAVAILABLE = 2;
    private static final int ERROR_NOT_ALLOWED = 3;

    private final BluetoothAdapter adapter;
    private OnScanSuccessListener scanListener;
    private OnFailureListener scanFailureListener;
    private boolean scanRunning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanRunning) {
                scanListener.onSuccess(new UFODevice(result.getDevice(), result.getRssi()));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scanRunning) {
                scanFailureListener.onFailure(errorCode, "Bluetooth LE scan failed: " + errorCode);
            }
        }
    };

    public UFOBeaconManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    /** Starts scanning; while a scan runs, a new call only replaces the listeners. */
    public void startScan(OnScanSuccessListener onSuccess, OnFailureListener onFailure) {
        scanListener = onSuccess;
        scanFailureListener = onFailure;
        if (scanRunning) {
            return;
        }
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            onFailure.onFailure(adapter == null ? ERROR_NO_BLUETOOTH : ERROR_SCANNER_UNAVAILABLE,
                    adapter == null ? "No Bluetooth adapter" : "Bluetooth LE scanner unavailable (Bluetooth off?)");
            return;
        }
        try {
            scanRunning = true;
            scanner.startScan(scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            scanRunning = false;
            onFailure.onFailure(ERROR_NOT_ALLOWED, String.valueOf(e.getMessage()));
        }
    }

    /** Stops the scan; success gets whether a scan was running. */
    public void stopScan(OnSuccessListener onSuccess, OnFailureListener onFailure) {
        boolean wasRunning = scanRunning;
        scanRunning = false;
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        try {
            if (wasRunning && scanner != null) {
                scanner.stopScan(scanCallback);
            }
            onSuccess.onSuccess(wasRunning);
        } catch (SecurityException | IllegalStateException e) {
            onFailure.onFailure(ERROR_NOT_ALLOWED, String.valueOf(e.getMessage()));
        }
    }

    /** Switches Bluetooth on if it is off; success gets whether it is (being) switched on. */
    public void enable(OnSuccessListener onSuccess, OnFailureListener onFailure) {
        if (adapter == null) {
            onFailure.onFailure(ERROR_NO_BLUETOOTH, "No Bluetooth adapter");
            return;
        }
        try {
            onSuccess.onSuccess(adapter.isEnabled() || adapter.enable());
        } catch (SecurityException e) {
            onFailure.onFailure(ERROR_NOT_ALLOWED, String.valueOf(e.getMessage()));
        }
    }

    public boolean isScanRunning() {
        return scanRunning;
    }
}
