// Stand-in for Google Maps' SupportMapFragment (the real library can't be had here): a support
// Fragment whose view is a plain TextView summing up its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new TextView(inflater.getContext());
        map.changed();
        return map.view;
    }

    /** Callbacks of maps still loading; null while maps are ready at once. */
    private static List<Runnable> loading;

    /**
     * Calls back at once: the stand-in has nothing to load, and the screens call this in onCreate
     * and use the map from onResume on (Robolectric's Spinner.setSelection fires at once). After
     * startLoading() it calls back only at finishLoading(), as a real map does once it has loaded.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (loading != null) loading.add(() -> callback.onMapReady(map));
        else callback.onMapReady(map);
    }

    /** Maps asked for from now on stay loading until finishLoading(). */
    public static void startLoading() {
        loading = new ArrayList<>();
    }

    /** Hands each loading map to its screen; later maps are ready at once again. */
    public static void finishLoading() {
        List<Runnable> ready = loading;
        loading = null;
        if (ready != null) for (Runnable r : ready) r.run();
    }
}
