package com.example.johnny.car360.myItems;

public class items_Track {
    public items_Track(){}
    //小圓點(轉半徑）
    String s1;
    //小圓點
    String s2;
    //車身方向
    String s3;
    //速度
    String s4;
    String s5;
}
