// Stand-in for the older DVR vendor SDK's VideoView2 (the real library can't be had here): a view
// that plays one channel itself, showing the same frame as net.renvonia.common.play.RealPlay under
// the title given to setViewInfo.
package com.renvonia.gviewer2;

import android.content.Context;
import android.util.AttributeSet;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;

public class VideoView2 extends VideoView {
    private final RealPlay mPlay;
    private String mTitle = "";

    public VideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlay = new RealPlay(context);
        mPlay.setVideoView(this);
    }

    public void setViewInfo(String devIdno, String devName, int nChn, String title) {
        mTitle = title;
        mPlay.setViewInfo(devIdno, devName, nChn, title);
    }

    /** The frame of the channel, with the view's title as its first line. */
    @Override
    public void showFrame(String text) {
        super.showFrame(text.isEmpty() ? text : mTitle + "\n" + text);
    }

    public void StartAV() {
        mPlay.StartAV(false, true);
    }

    public void StopAV() {
        mPlay.StopAV();
    }

    /** Redraws the current frame; safe from any thread. */
    public void updateView() {
        postInvalidate();
    }
}
