/*
 * Fills one inflated info-window view with a marker's title and snippet, and hands Maps that same
 * view for every marker. Because getInfoWindow returns a view, Maps draws it as the whole window
 * and never asks getInfoContents.
 */
package com.example.johnny.car360;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * 地圖標記的訊息面板: 顯示標記的標題(空白時不顯示)與多行內容
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View mWindow;

    public CustomInfoWindowAdapter(Context context) {
        // Inflated once with no parent. Every marker reuses this view, so renderWindowText must
        // reset each field it touches.
        mWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
    }

    private void renderWindowText(Marker marker, View view) {
        TextView tvTitle = view.findViewById(R.id.tvInfoTitle);
        TextView tvSnippet = view.findViewById(R.id.tvInfoSnippet);
        //標題
        String title = marker.getTitle();
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            // Visibility is set back here because the shared view may still be GONE from an
            // earlier marker that had no title.
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        //內容
        tvSnippet.setText(marker.getSnippet());
    }

    @Override
    public View getInfoWindow(Marker marker) {
        renderWindowText(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        //使用 getInfoWindow 的整個面板
        return null;
    }
}
