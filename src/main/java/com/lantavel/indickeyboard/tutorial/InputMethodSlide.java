/*
 * Blocks the intro until a specific voice input method appears among the enabled input methods.
 * The grant button opens the system input method settings, but only while that method is not yet
 * enabled. canMoveFurther reruns the same check each time the user tries to advance, so enabling
 * the method in settings and coming back is what unlocks the slide.
 */
package com.lantavel.indickeyboard.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import agency.tango.materialintroscreen.SlideFragment;

import com.lantavel.indickeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputMethodSlide extends SlideFragment {

    ImageView grantButton;
    private int requestCode = 23;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.custom_slide7, container, false);

        grantButton = mLayout.findViewById(R.id.btn_grant_permission);

        grantButton.setOnClickListener(new InputMethodClickListener());

        return mLayout;
    }

    class InputMethodClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // When the method is already enabled, a click does nothing and the user can simply
            // advance.
            if (!hasVoiceSearchIme())
                openInputMethodSettings();
        }
    }

    private void openInputMethodSettings() {
        startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
    }

    /**
     * Uses the same substring test as AppIntroActivity.hasVoiceSearchIme, but reads settings
     * through getActivity(), so the fragment must be attached when this runs.
     */
    private boolean hasVoiceSearchIme()
    {
        String enabledInputMethods = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        String[] inputMethodsArray = enabledInputMethods.split(":");
        List<String> inputMethodsList = new ArrayList<String>(Arrays.asList(inputMethodsArray));
        for(String inputMethod : inputMethodsList)
        {
            if(inputMethod.contains("com.google.android.voicesearch.ime"))
                return true;
        }
        return false;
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

        // Reads secure settings on every call, so the result reflects any change made on the
        // settings screen.
        if(hasVoiceSearchIme())
            return true;
        else
            return false;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        // The intro library shows this text when canMoveFurther returns false.
        return "Grant permission to move further";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode) {
        }
    }
}
