// Stand-in for Google Maps' GoogleMap (the real library can't be had here): no tiles are drawn; the
// map keeps what is put on it (markers, polylines, camera, map type), can be read back through the
// getters, and writes a one-line summary into its fragment's view.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    TextView view;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this, markers);
        markers.add(marker);
        changed();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition.Builder().target(update.target)
                .zoom(update.zoom != null ? update.zoom : camera.zoom).build();
        changed();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        changed();
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Called by a Marker when it is removed; refreshes the summary. */
    public void changed() {
        if (view != null) {
            view.setText("Map " + (mapType == MAP_TYPE_HYBRID ? "hybrid" : "normal")
                    + ", " + markers.size() + " markers, " + polylines.size() + " polylines, camera "
                    + camera.target.latitude + "," + camera.target.longitude + " zoom " + camera.zoom);
        }
    }
}
