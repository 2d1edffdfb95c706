// Stand-in for com.otaliastudios.cameraview.CameraOptions (CameraView 1.x), written from the app's calls.
package com.otaliastudios.cameraview;

/** Handed to {@link CameraListener#onCameraOpened}; the app reads nothing from it. */
public final class CameraOptions {
}
