// Stand-in for Google Maps' SupportMapFragment (the real library can't be had here): a support
// Fragment whose view is a plain TextView summing up its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new TextView(inflater.getContext());
        map.changed();
        return map.view;
    }

    /**
     * Calls back at once: the stand-in has nothing to load, and the screens call this in onCreate
     * and use the map from onResume on (Robolectric's Spinner.setSelection fires at once).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
