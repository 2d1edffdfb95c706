// Stand-in for com.esafirm.imagepicker.features.ReturnMode (esafirm ImagePicker 1.x), written from the app's calls.
package com.esafirm.imagepicker.features;

/** When the library's picker screen returns; the platform picker always returns after one pick. */
public enum ReturnMode {
    NONE, ALL
}
