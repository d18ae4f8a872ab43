// Stand-in for the QuadFlask colour-picker library's picker view (ColorPickerView): a hue/saturation
// wheel of coloured dots ("flower") that reports the colour under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /** Wheel types; only the look of the dots differs. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    public interface Listener { void onPick(float hue, float saturation); }

    WHEEL_TYPE type;
    int density;
    public float value = 1f;
    public Listener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, WHEEL_TYPE type, int density) {
        super(context);
        this.type = type;
        this.density = Math.max(2, density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        if (w == 0) w = 300;
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        float step = radius / density;
        for (int ring = 0; ring < density; ring++) {
            float r = ring * step;
            int dots = Math.max(1, ring * 6);
            float dot = type == WHEEL_TYPE.FLOWER ? step * (0.3f + 0.3f * ring / density) : step * 0.45f;
            for (int i = 0; i < dots; i++) {
                float angle = (float) (2 * Math.PI * i / dots);
                paint.setColor(Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), (float) ring / (density - 1), value}));
                canvas.drawCircle(cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle), dot, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float sat = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        if (listener != null) listener.onPick(hue, sat);
        return true;
    }
}
