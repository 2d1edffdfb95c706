// Stand-in for com.otaliastudios.cameraview.CameraListener (CameraView 1.x), written from the app's calls.
package com.otaliastudios.cameraview;

/** Events of a {@link CameraView}, delivered on the main thread. */
public abstract class CameraListener {

    public abstract void onCameraOpened(CameraOptions options);

    /** Gets the JPEG bytes of a picture asked for with {@link CameraView#capturePicture()}. */
    public abstract void onPictureTaken(byte[] jpeg);
}
