package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base layout of the material views: keeps whether a touch is in progress and the background
 * colour of the enabled state.
 */
public class MaterialView extends RelativeLayout {

    boolean touching;
    int enabledBackgroundColor;

    /**
     * This is the only constructor, so the view can be inflated from XML but not built with a bare
     * Context.
     */
    public MaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
