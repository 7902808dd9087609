/*
 * Holds the state image and the time, speed and address text views found once in a track row's
 * view, so code filling the row can set them without calling findViewById again.
 */
package com.example.johnny.car360;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class viewHolderTrack {
    View view1;
    ImageView img_state;
    TextView txt_Time, txt_Speed, txt_Address;

    public viewHolderTrack(View itemview) {
        view1 = itemview;
        img_state = view1.findViewById(R.id.imageView1);
        txt_Time = view1.findViewById(R.id.textview_time);
        txt_Speed = view1.findViewById(R.id.textview_speed);
        txt_Address = view1.findViewById(R.id.textview_address);
    }
}
