/*
 * Looks up the child views of one item view once, in the constructor, and keeps them in fields for
 * later reuse. gone and visible then hide or show the button container and text6 together.
 */
package com.example.johnny.car360;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MyViewHolder {

    View view1;
    ImageView img;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
    TextView text6;
    TextView texttel;
    TextView textPhoneAd;
    TextView textPosition;
    LinearLayout allBtn;
    TextView txt_Btn1;
    TextView txt_Btn2;
    TextView txt_Btn3;
    TextView txt_Btn4;
    TextView txt_Btn5;


    /**
     * itemView must contain every id looked up below, because gone and visible use allBtn and
     * text6 without null checks.
     */
    public MyViewHolder(View itemView) {
        view1 = itemView;

        img = view1.findViewById(R.id.imageView1);

        text1 = view1.findViewById(R.id.textView1);
        text2 = view1.findViewById(R.id.textView2);
        text3 = view1.findViewById(R.id.textView3);
        text4 = view1.findViewById(R.id.textView4);
        text5 = view1.findViewById(R.id.textView5);
        text6 = view1.findViewById(R.id.textView6);
        texttel = view1.findViewById(R.id.texttel);
        textPhoneAd = view1.findViewById(R.id.textPhoneAd);
        // textPosition is bound to the textVis id, not to an id matching its own name.
        textPosition = view1.findViewById(R.id.textVis);
        allBtn = view1.findViewById(R.id.txtBtn_all);
        txt_Btn1 = view1.findViewById(R.id.txtBtn1);
        txt_Btn2 = view1.findViewById(R.id.txtBtn2);
        txt_Btn3 = view1.findViewById(R.id.txtBtn3);
        txt_Btn4 = view1.findViewById(R.id.txtBtn4);
        txt_Btn5 = view1.findViewById(R.id.txtBtn5);
    }

    public void gone(){
        // GONE takes the views out of layout, so their space collapses, unlike INVISIBLE.
        allBtn.setVisibility(View.GONE);
        text6.setVisibility(View.GONE);
    }

    public void visible(){
        // The views keep whichever visibility was last set, so visible is the only way to undo
        // gone.
        allBtn.setVisibility(View.VISIBLE);
        text6.setVisibility(View.VISIBLE);
    }

}
