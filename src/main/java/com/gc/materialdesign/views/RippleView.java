/*
 * Base view for ripple buttons. The constructor sets shared defaults, lets the subclass adjust
 * them in applyDefaults(), reads the res-auto "animate" flag, hands the XML attributes to the
 * subclass through setAttributes() and then records the resulting colour. Touch handling stores
 * the finger position and a starting radius in fields shared with the subclass's drawing code,
 * which grows the circle and clears the position when it is done. touchX and touchY of -1 mean no
 * ripple is showing. Clicks go to the listener kept here, either at finger-up or from the subclass
 * once the ripple finishes.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gc.materialdesign.R;
import com.gc.materialdesign.utils.Utils;

public abstract class RippleView extends MaterialView{
 

    Integer cachedRippleColor;
    TextView textView;
    int minHeightDp;
    int minWidthDp;
    int backgroundResId;
    float rippleSpeed;
    int rippleDivisor;
    /**
     * When true the click is left to the subclass's drawing code, which fires it after the ripple
     * ends; when false onTouchEvent fires it on finger-up.
     */
    boolean animate;
    /**
     * Starts as #1E88E5; getRippleColor() derives the ripple shade from it, and subclasses may use
     * it as a text colour.
     */
    int backgroundColor;
    OnClickListener clickListener;
    float touchX;
    float touchY;
    float rippleRadius;

    protected abstract void setAttributes(AttributeSet attrs);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rippleSpeed = 12.0f;
        rippleDivisor = 3;
        animate = true;
        backgroundColor = Color.parseColor("#1E88E5");
        touchX = -1;
        touchY = -1;
        rippleRadius = -1;

        // Valores por defecto.
        applyDefaults();
        // Se aplcian los atributos personalizados
        animate = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "animate", true);
        // Runs after applyDefaults(), so attribute values override the defaults;
        // enabledBackgroundColor is then taken from whatever colour setAttributes() left.
        setAttributes(attrs);
        enabledBackgroundColor = backgroundColor;
        if (cachedRippleColor == null) {
            cachedRippleColor = getRippleColor();
        }
    }

    /**
     * Called from the RippleView constructor before any subclass field initialisers run, so
     * minHeightDp, minWidthDp and backgroundResId hold 0 here unless a subclass override sets them
     * and then calls this version.
     */
    protected void applyDefaults() {
        setMinimumHeight(Utils.dpToPx(minHeightDp, getResources()));
        setMinimumWidth(Utils.dpToPx(minWidthDp, getResources()));
        setBackgroundResource(backgroundResId);
        setBackgroundColor(backgroundColor);
    }

    /**
     * Calculate a darker color to animate ripple
     *
     * @return Color for ripple animation
     */
    protected int getRippleColor() {
        // Example with the default #1E88E5: r=30, g=136 and b=229 become 0, 106 and 199 after
        // subtracting 30 and clamping at 0; alpha is dropped, so the result is always opaque.
        int r = (backgroundColor >> 16) & 0xFF;
        int g = (backgroundColor >> 8) & 0xFF;
        int b = (backgroundColor >> 0) & 0xFF;

        r -= 30;
        g -= 30;
        b -= 30;

        r = r < 0 ? 0 : r;
        g = g < 0 ? 0 : g;
        b = b < 0 ? 0 : b;

        return Color.rgb(r, g, b);
    }

    /**
     * Return the velocity of the ripple animation.
     *
     * @return The velocity of the animation.
     */
    public float getRippleSpeed() {
        return rippleSpeed;
    }

    public String getText(){
        return textView.getText().toString();
    }

    public TextView getTextView(){
        return textView;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if(!gainFocus){
            touchX = -1;
            touchY = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming every gesture keeps child views such as a label from receiving touches, so all
        // events reach onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        invalidate();
        if(isEnabled()){
            touching = true;
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // The starting radius uses integer division, e.g. height 108 with divisor 3 gives
                // 36. ButtonFlat's onDraw only grows the radius once it exceeds this value, so the
                // circle stays still while the finger is down.
                rippleRadius = getHeight()/rippleDivisor; 
                touchX = event.getX();
                touchY = event.getY();
                return true;
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                rippleRadius = getHeight()/rippleDivisor;
                touchX = event.getX();
                touchY = event.getY();
                // Leaving the view's bounds falls through to the reset below, which ends the
                // ripple and clears touching.
                if(event.getX()>getWidth() || event.getX()<0 || event.getY()>getHeight() || event.getY()<0){
                    ;             
                }else{
                    return true;
                }
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                if(event.getX()>getWidth() || event.getX()<0 || event.getY()>getHeight() || event.getY()<0){
                    ;             
                }else{
                    // Pushing the radius one pixel past height/rippleDivisor is what lets the
                    // drawing code start expanding it, e.g. 36 becomes 37.
                    rippleRadius += 1;
                    if(!animate && clickListener!=null){
                        clickListener.onClick(this);
                    }
                    return true;
                }
            }else if(event.getAction() != MotionEvent.ACTION_CANCEL){
                return true;
            }
            // Reached for ACTION_CANCEL and for MOVE or UP outside the bounds; clearing the touch
            // point removes the ripple without a click.
            touching = false;
            touchX=-1;
            touchY=-1;
        }
        return true;

    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (isEnabled()) {
            enabledBackgroundColor = backgroundColor;
        }
        try {
            // This only works when the background is a LayerDrawable with a shape_bacground
            // GradientDrawable layer. For any other background the exception is swallowed, leaving
            // backgroundColor updated but the shape and cachedRippleColor unchanged.
            LayerDrawable layer = (LayerDrawable)getBackground();
            GradientDrawable shape = (GradientDrawable)layer.findDrawableByLayerId(R.id.shape_bacground);
            shape.setColor(backgroundColor);
            cachedRippleColor = getRippleColor();
        } catch (Exception ignored) { }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // The listener is kept here instead of being passed to super, so the platform's own click
        // dispatch is not used and clicks come only from the ripple code.
        this.clickListener = clickListener;
    } 

    /**
     * Modify the velocity of the ripple. The higher, the fastest.
     *
     * @param speed
     */
    public void setRippleSpeed(float speed) {
        this.rippleSpeed = speed;
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }
}
