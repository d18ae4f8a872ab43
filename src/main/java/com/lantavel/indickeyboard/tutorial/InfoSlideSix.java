/*
 * Shows a static information slide from custom_slide6, the last slide that AppIntroActivity adds.
 * canMoveFurther always returns true, so the user can finish from here; the background and buttons
 * share backnextcolor.
 */
package com.lantavel.indickeyboard.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import agency.tango.materialintroscreen.SlideFragment;

import com.lantavel.indickeyboard.R;

public class InfoSlideSix extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_slide6, container, false);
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
        return true;
    }
}
