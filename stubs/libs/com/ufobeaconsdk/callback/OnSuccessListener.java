// Stand-in for com.ufobeaconsdk.callback.OnSuccessListener (UFO beacon SDK), written from the app's calls.
package com.ufobeaconsdk.callback;

/** Success of an operation, with its boolean outcome. */
public interface OnSuccessListener {
    void onSuccess(boolean result);
}
