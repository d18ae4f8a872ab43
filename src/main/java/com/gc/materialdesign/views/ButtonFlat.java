package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.R;
import com.gc.materialdesign.utils.Utils;

/**
 * 
 * El boton plano de Material design.
 * 
 */
public class ButtonFlat extends RippleView{

    TextView label;

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * RippleView's constructor calls this before setAttributes(), so label is still null here.
     * The base version calls setBackgroundColor(), and this class's override dereferences
     * label, so this override must not call it.
     */
    @Override
    protected void applyDefaults() {
        minHeightDp = 36;
        minWidthDp = 88;
        rippleDivisor = 3;
        setMinimumHeight(Utils.dpToPx(minHeightDp, getResources()));
        setMinimumWidth(Utils.dpToPx(minWidthDp, getResources()));
        setBackgroundResource(R.drawable.background_transparent);
    }

    @Override
    protected int getRippleColor() {
        // A fixed grey with alpha 0x88 is used whatever the background colour is. The derived
        // darker colour from RippleView is not used here.
        return Color.parseColor("#88DDDDDD");
    }

    /**
     * Devuelve el texto del boton.
     * 
     * @return el texto.
     */
    @Override
    public String getText(){
        return label.getText().toString();
    }

    @Override
    public TextView getTextView(){
        return label;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A touchX of -1 means no ripple is active, so nothing is drawn and no further frames are
        // requested.
        if(touchX!=-1){ 
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getRippleColor());
            canvas.drawCircle(touchX, touchY, rippleRadius, paint);
            // The radius grows only once ACTION_UP has nudged it one past its start value. For
            // example, at height 108 and divisor 3 it starts at 36, becomes 37 on release, then
            // grows by rippleSpeed each frame.
            if(rippleRadius>getHeight()/rippleDivisor){
                rippleRadius+=rippleSpeed;
            }
            // The ripple ends when its radius reaches the view width. With animate on, the click
            // is delivered here, after the animation, rather than on release.
            if(rippleRadius>=getWidth()){
                touchX=-1;
                touchY=-1;
                rippleRadius=getHeight()/rippleDivisor;
                if(clickListener!=null && animate){
                    clickListener.onClick(this);
                }
            }
            // Each frame schedules the next one for as long as a ripple is active.
            invalidate();
        }
    }

    @Override
    protected void setAttributes(AttributeSet attrs) {
        // Lee el texto
        String text = null;
        int textId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "text", -1);
        // A resource reference wins. Otherwise the literal string value of android:text is used.
        if (textId != -1) {
            text = getResources().getString(textId);
        } else {
            text = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res/android", "text");
        }
        // Without android:text no label view is created and label stays null.
        if(text!=null){
            label = new TextView(getContext());
            label.setText(text.toUpperCase());
            // A flat button shows its colour through the label text, not a filled background.
            label.setTextColor(backgroundColor);
            label.setTypeface(null, Typeface.BOLD);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // RelativeLayout.TRUE centres the label in the button.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            label.setLayoutParams(params);
            addView(label);
        }
        int colorId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "background", -1);
        int color;
        if (colorId != -1) {
            color = getResources().getColor(colorId);
        }else{
            backgroundResId = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "background", -1);
            // With no android:background at all, the label keeps the default colour taken from
            // backgroundColor.
            if(backgroundResId==-1)
                return;
            color = backgroundResId;
        }
        setBackgroundColor(color);
    }         

    /**
     * Define el color de fondo del boton.
     * 
     * @param color
     *            Integer que representa el color.
     */
    @Override 
    public void setBackgroundColor(int color){
        // Only the label colour changes. The transparent background drawable is left untouched.
        // A button without android:text has no label.
        backgroundColor = color;
        if (isEnabled()) {
            enabledBackgroundColor = backgroundColor;
        }
        if (label != null)
            label.setTextColor(color);
    }

    /**
     * 
     * Modifica el texto del boton.
     * 
     * @param text
     *            Texto.
     */
    @Override 
    public void setText(String text){
        label.setText(text.toUpperCase());
    }
}
