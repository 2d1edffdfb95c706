// Stand-in for com.otaliastudios.cameraview.Facing (CameraView 1.x), written from the app's calls.
package com.otaliastudios.cameraview;

/** Which camera a {@link CameraView} looks through. */
public enum Facing {
    BACK, FRONT
}
