/*
 * Shows a holding slide that lets the user advance only while the shared static flag canProceed is
 * true, and shows "Please Wait..." while it is false.
 */
package com.lantavel.indickeyboard.tutorial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import agency.tango.materialintroscreen.SlideFragment;

import com.lantavel.indickeyboard.R;

@SuppressLint("NewApi")
public class WaitSlide extends SlideFragment {

    /**
     * Public and static, so one value is shared by every instance and can be changed from outside
     * the fragment. It starts true, so the slide passes unless something sets it to false.
     */
    public static boolean canProceed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_slide3, container, false);
    }

    @Override
    public int backgroundColor() {
        return R.color.backnextcolor;
    }

    @Override
    public int buttonsColor() {
        return R.color.backnextcolor;
    }

    @Override
    public boolean canMoveFurther() {
        // Read on each attempt to advance, so setting the flag back to true frees the user without
        // rebuilding the slide.
        return canProceed;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Please Wait...";
    }
}
