/*
 * Runs the first-launch intro as a sequence of slides, then records that it finished and opens
 * CopyDataActivity. The slide list is built only in onCreate, from the platform API level and from
 * whether the voice input method is already enabled. The activity publishes itself through the
 * static instance so that UsageAccessSlide can use it as a dialog context. onFinish writes the
 * AppIntro flag into the shared preferences file before it launches the next screen.
 */
package com.lantavel.indickeyboard.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import com.lantavel.indickeyboard.activity.CopyDataActivity;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class AppIntroActivity extends MaterialIntroActivity {

    /**
     * Set in onCreate and read by UsageAccessSlide as its dialog context; it stays null until the
     * first onCreate runs.
     */
    public static AppIntroActivity instance = null;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Splits the colon-separated list of enabled input method ids from secure settings. It returns
     * true as soon as one entry contains the fixed voicesearch package substring, and false if no
     * entry matches.
     */
    private boolean hasVoiceSearchIme()
    {
        String enabledInputMethods = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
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
    public void onFinish() {

        // apply() writes in the background, so the flag is saved while the next activity is
        // already starting.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("AppIntro", true);
        prefsEditor.apply();

        startActivity(new Intent(this, CopyDataActivity.class));
        // Finishing removes the intro from the back stack, so Back from CopyDataActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        instance = this;
        prefs = getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            ApiCompat.legacyPermissions = false;
            addSlide(new StoragePermissionSlide());
        } else {
            // Pre-Marshmallow
            ApiCompat.legacyPermissions = true;
        }

        // The test is strictly greater than KITKAT, so the usage access slide is added from API 21
        // onward.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            addSlide(new UsageAccessSlide());

        // Checked once, here; if the input method is enabled later, the slide stays in the list,
        // but its canMoveFurther then passes.
        if(!hasVoiceSearchIme()) {
            addSlide(new InputMethodSlide());
        }

        // These four slides are always added after any conditional ones, so every run ends with
        // Wait, Four, Five, Six.
        addSlide(new WaitSlide());
        addSlide(new InfoSlideFour());
        addSlide(new InfoSlideFive());
        addSlide(new InfoSlideSix());
    }
}
