// Stand-in for Google Maps' BitmapDescriptor (the real library can't be had here): remembers the
// resource id of the marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
