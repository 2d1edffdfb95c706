// Stand-in for com.ufobeaconsdk.callback.OnFailureListener (UFO beacon SDK), written from the app's calls.
package com.ufobeaconsdk.callback;

/** Failure of an operation: an error code and a message. */
public interface OnFailureListener {
    void onFailure(int code, String message);
}
