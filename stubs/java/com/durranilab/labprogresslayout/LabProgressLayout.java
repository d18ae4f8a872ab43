// Stand-in for the LabProgressLayout library's progress view: a rounded bar filled to the
// current progress (0..100, as OnlineThemesFragment's download reports it).
package com.durranilab.labprogresslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LabProgressLayout extends FrameLayout {
    int maxProgress = 100;
    int currentProgress;
    final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabProgressLayout(Context context) {
        this(context, null);
    }

    public LabProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        track.setColor(Color.parseColor("#DDDDDD"));
        fill.setColor(Color.parseColor("#3F51B5"));
    }

    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), h, r, r, track);
        canvas.drawRoundRect(0, 0, getWidth() * (float) currentProgress / maxProgress, h, r, r, fill);
        super.onDraw(canvas);
    }
}
