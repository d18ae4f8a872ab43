/*
 * Shows the keyboard options as checkbox images backed by KeyboardPreferences, plus a picker for a
 * particle effect. onCreate binds the views, draws each checkbox from its stored value through
 * updateCheckboxes, and sends every click to onClick. onClick flips the stored flag and swaps the
 * icon in the same step. The effect icon opens a four-column grid of 31 cells; picking one stores
 * its position, which indexes ThemeStorage.particleIcons, but only while the effect flag is on.
 * Other rows open LanguageActivity or the system keyboard chooser.
 */
package com.lantavel.indickeyboard.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.adapter.EffectAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Each RelativeLayout is the whole tappable row for one option, and the ImageView beside it
     * only shows the check state. effectCheck is the exception: it takes clicks itself.
     */
    RelativeLayout autoCapitalizeLayout,suggestionsLayout,vibrateLayout, popupLayout, soundLayout, langLayout;
    ImageView changeKbButton, backButton, autoCapitalizeCheck, suggestionsCheck,
            popupCheck, soundCheck, vibrateCheck, effectCheck, effectImage;
    KeyboardPreferences settings;
    PackageManager packageManager;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settings = new KeyboardPreferences(getApplicationContext());
        packageManager = getPackageManager();

        backButton = findViewById(R.id.ivback);
        autoCapitalizeCheck =  findViewById(R.id.checkbox_auto_capitalize);
        suggestionsCheck =  findViewById(R.id.checkbox_suggestions);
        popupCheck =  findViewById(R.id.checkbox_popup);
        soundCheck =  findViewById(R.id.checkbox_sound);
        vibrateCheck =  findViewById(R.id.checkbox_vibrate);
        changeKbButton =  findViewById(R.id.iv_change_kb);
        autoCapitalizeLayout = findViewById(R.id.rl_auto_capitalize);
        suggestionsLayout = findViewById(R.id.rl_suggestions);
        vibrateLayout = findViewById(R.id.rl_vibrate);
        popupLayout = findViewById(R.id.rl_popup);
        soundLayout = findViewById(R.id.rl_sound);
        langLayout = findViewById(R.id.rl_lang);
        effectCheck = findViewById(R.id.checkbox_effect);
        effectImage =  findViewById(R.id.effect_image);

        updateCheckboxes();

        backButton.setOnClickListener(this);
        autoCapitalizeLayout.setOnClickListener(this);
        suggestionsLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        langLayout.setOnClickListener(this);
        changeKbButton.setOnClickListener(this);
        effectImage.setOnClickListener(this);
        effectCheck.setOnClickListener(this);

        // The stored effect position indexes particleIcons directly, so it must lie within that
        // array. On this screen, positions come from the grid, 0 to 30.
        effectImage.setImageBitmap(
                BitmapFactory.decodeResource(getResources(), ThemeStorage.particleIcons[settings.getEffectPos()]));
    }

    /**
     * Reads every flag once and picks the filled or outline icon for each. onCreate runs this so
     * the icons match storage before any click.
     */
    private void updateCheckboxes() {

        if (settings.getAutoCapitalize()) {
            autoCapitalizeCheck.setImageResource(R.drawable.ic_check_box);
        } else {
            autoCapitalizeCheck.setImageResource(R.drawable.ic_check_box_outline);
        }
        if (settings.getSuggestion()) {
            suggestionsCheck.setImageResource(R.drawable.ic_check_box);
        } else {
            suggestionsCheck.setImageResource(R.drawable.ic_check_box_outline);
        }
        if (settings.getPopup()) {
            popupCheck.setImageResource(R.drawable.ic_check_box);
        } else {
            popupCheck.setImageResource(R.drawable.ic_check_box_outline);
        }
        if (settings.getSound()) {
            soundCheck.setImageResource(R.drawable.ic_check_box);
        } else {
            soundCheck.setImageResource(R.drawable.ic_check_box_outline);
        }
        if (settings.getVibration()) {
            vibrateCheck.setImageResource(R.drawable.ic_check_box);
        } else {
            vibrateCheck.setImageResource(R.drawable.ic_check_box_outline);
        }
        if (settings.getEffect()) {
            effectCheck.setImageResource(R.drawable.ic_check_box);
        } else {
            effectCheck.setImageResource(R.drawable.ic_check_box_outline);
        }
    }

    /**
     * Each toggle reads the current value, writes its opposite and sets the matching icon; for
     * example, auto-capitalize true becomes false with the outline icon. Ids not listed here do
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_change_kb:
                showInputMethodPicker();
                break;

            case R.id.ivback:
                onBackPressed();
                break;

            case R.id.rl_auto_capitalize:
                if(settings.getAutoCapitalize())
                {
                    settings.setAutoCapitalize(false);
                    autoCapitalizeCheck.setImageResource(R.drawable.ic_check_box_outline);
                }
                else
                {
                    settings.setAutoCapitalize(true);
                    autoCapitalizeCheck.setImageResource(R.drawable.ic_check_box);
                }
                break;
            case R.id.rl_suggestions:
                if(settings.getSuggestion())
                {
                    settings.setSuggestion(false);
                    suggestionsCheck.setImageResource(R.drawable.ic_check_box_outline);
                }
                else
                {
                    settings.setSuggestion(true);
                    suggestionsCheck.setImageResource(R.drawable.ic_check_box);
                }
                break;
            case R.id.rl_vibrate:
                if(settings.getVibration())
                {
                    settings.setVibration(false);
                    vibrateCheck.setImageResource(R.drawable.ic_check_box_outline);
                }
                else
                {
                    settings.setVibration(true);
                    vibrateCheck.setImageResource(R.drawable.ic_check_box);
                }
                break;
            case R.id.rl_popup:
                if(settings.getPopup())
                {
                    settings.setPopup(false);
                    popupCheck.setImageResource(R.drawable.ic_check_box_outline);
                }
                else
                {
                    settings.setPopup(true);
                    popupCheck.setImageResource(R.drawable.ic_check_box);
                }
                break;
            case R.id.rl_sound:
                if(settings.getSound())
                {
                    settings.setSound(false);
                    soundCheck.setImageResource(R.drawable.ic_check_box_outline);
                }
                else
                {
                    settings.setSound(true);
                    soundCheck.setImageResource(R.drawable.ic_check_box);
                }
                break;
            case R.id.rl_lang:
                startActivity(new Intent(getApplicationContext(), LanguageActivity.class));
                break;

            // This toggle is on the checkbox image itself rather than on a row layout.
            case R.id.checkbox_effect:
                if (settings.getEffect()) {
                    settings.setEffect(false);
                    effectCheck.setImageResource(R.drawable.ic_check_box_outline);
                } else {
                    settings.setEffect(true);
                    effectCheck.setImageResource(R.drawable.ic_check_box);
                }
                break;

            case R.id.effect_image:
                showEffectDialog();
                break;
        }
    }

    /**
     * Builds a new dialog on each call, with a GridView as its whole content. The dialog reference
     * is final so the item listener can dismiss it.
     */
    private void showEffectDialog() {
        GridView modeList = new GridView(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        modeList.setBackgroundColor(Color.parseColor("#ffeeeeee"));

        // A tap reports its zero-based position, so the cell at label 5 stores position 4.
        String[] arrayList = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
        EffectAdapter modeAdapter = new EffectAdapter(getApplicationContext(), new ArrayList<String>(Arrays.asList(arrayList)));

        modeList.setAdapter(modeAdapter);
        modeList.setNumColumns(4);

        builder.setView(modeList);
        builder.setCustomTitle(getLayoutInflater().inflate(R.layout.effect_custom_title, null));
        // builder.show creates, shows and returns the dialog, so the item listener set afterwards
        // still applies.
        final AlertDialog dialog = builder.show();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the effect off, the choice is dropped and a toast asks the user to enable
                // it. The dialog closes either way.
                if (settings.getEffect()) {
                    settings.setEffectPos(position);
                    effectImage.setImageBitmap(
                            BitmapFactory.decodeResource(getResources(), ThemeStorage.particleIcons[settings.getEffectPos()]));
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enable Effect!", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the system to show its keyboard chooser; if getSystemService returns null, nothing
     * happens.
     */
    private void showInputMethodPicker() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

        if (mInputMethodManager != null) {
            mInputMethodManager.showInputMethodPicker();
        }
    }
}
