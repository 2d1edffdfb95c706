// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps), written from the app's calls.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A support-library map fragment showing its {@link GoogleMap} as plain text (camera target, zoom
 * and markers); a tap is a zoom gesture.
 */
public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE8E4D8;

    private final GoogleMap map = new GoogleMap(this::refresh);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextView(inflater.getContext());
        mapView.setGravity(Gravity.CENTER);
        mapView.setBackgroundColor(MAP_BACKGROUND);
        mapView.setTextColor(Color.DKGRAY);
        mapView.setOnClickListener(v -> map.zoomIn());
        refresh();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mapView = null;
        super.onDestroyView();
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    private void refresh() {
        if (mapView != null) {
            mapView.setText(map.describe());
        }
    }
}
