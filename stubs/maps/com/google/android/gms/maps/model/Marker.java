// Stand-in for Google Maps' Marker (the real library can't be had here): a marker on the stand-in
// map. showInfoWindow() asks the map's InfoWindowAdapter for the window's view and keeps it; only
// one marker's window is open at a time.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;
    private final List<Marker> markersOnMap;
    private boolean infoWindowShown;
    private View infoWindow;

    public Marker(MarkerOptions options, GoogleMap map, List<Marker> markersOnMap) {
        this.options = options;
        this.map = map;
        this.markersOnMap = markersOnMap;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void showInfoWindow() {
        for (Marker other : markersOnMap) {
            other.infoWindowShown = false;
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = null;
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown && markersOnMap.contains(this);
    }

    /** The view the adapter gave for the last showInfoWindow(), or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void remove() {
        markersOnMap.remove(this);
        map.changed();
    }
}
