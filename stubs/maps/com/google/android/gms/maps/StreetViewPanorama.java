// Stand-in for Google Maps' StreetViewPanorama (the real library can't be had here): no imagery;
// it keeps the position it was sent to and names it in its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;
    TextView view;

    StreetViewPanorama() {}

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    /** Where the panorama was sent, or null. */
    public LatLng getPosition() {
        return position;
    }

    void changed() {
        if (view != null) {
            view.setText(position == null ? "Street view"
                    : "Street view " + position.latitude + "," + position.longitude);
        }
    }
}
