// Stand-in for Google Maps' SupportStreetViewPanoramaFragment (the real library can't be had here):
// a support Fragment whose view is a plain TextView naming its panorama's position.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panorama.view = new TextView(inflater.getContext());
        panorama.changed();
        return panorama.view;
    }

    /**
     * Calls back at once, as SupportMapFragment.getMapAsync does.
     */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        callback.onStreetViewPanoramaReady(panorama);
    }
}
