// Stand-in for com.esafirm.imagepicker.model.Image (esafirm ImagePicker 1.x), written from the app's calls.
package com.esafirm.imagepicker.model;

/** A picked or captured image, as a readable file. */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
