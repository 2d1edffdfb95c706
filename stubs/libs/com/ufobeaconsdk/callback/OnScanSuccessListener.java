// Stand-in for com.ufobeaconsdk.callback.OnScanSuccessListener (UFO beacon SDK), written from the app's calls.
package com.ufobeaconsdk.callback;

import com.ufobeaconsdk.main.UFODevice;

/** Gets each device the scan reports. */
public interface OnScanSuccessListener {
    void onSuccess(UFODevice ufoDevice);
}
