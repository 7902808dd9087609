// Stand-in for the DVR vendor SDK's VideoView (the real library can't be had here): a plain View
// on which RealPlay shows its frame, drawn as text on a dark box inside the view's padding.
package net.renvonia.common.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View {
    private volatile String mText = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /** Shows a frame of the given text, lines split by '\n' ("" clears the view). */
    public void showFrame(String text) {
        mText = text;
        postInvalidate();
    }

    /** The text of the frame now shown, "" when nothing plays. */
    public String getShownText() {
        return mText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mText;
        if (text.isEmpty()) return;
        int l = getPaddingLeft(), t = getPaddingTop();
        int r = getWidth() - getPaddingRight(), b = getHeight() - getPaddingBottom();
        mPaint.setColor(Color.rgb(0x20, 0x20, 0x20));
        canvas.drawRect(l, t, r, b, mPaint);
        mPaint.setColor(Color.WHITE);
        String[] lines = text.split("\n");
        float step = mPaint.getTextSize() * 1.3f;
        float y = (t + b) / 2f - step * (lines.length - 1) / 2f + mPaint.getTextSize() / 3;
        for (String line : lines) {
            canvas.drawText(line, (l + r) / 2f, y, mPaint);
            y += step;
        }
    }
}
