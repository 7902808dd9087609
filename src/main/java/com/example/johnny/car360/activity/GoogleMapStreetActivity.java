/*
 * Reads a latitude and longitude from the starting intent. Once the panorama fragment reports that
 * it is ready, the panorama moves to that point.
 */
package com.example.johnny.car360.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.johnny.car360.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * 街景: 顯示 extras lat / lon 所在位置的街景
 */
public class GoogleMapStreetActivity extends FragmentActivity implements OnStreetViewPanoramaReadyCallback {
    private LatLng streetLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_street);
        //北緯, 東經
        streetLatLng = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));

        SupportStreetViewPanoramaFragment streetFragment = (SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.streetViewPanorama);
        // streetLatLng is set above before this call, so it is already filled when
        // onStreetViewPanoramaReady runs.
        streetFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        panorama.setPosition(streetLatLng);
    }
}
