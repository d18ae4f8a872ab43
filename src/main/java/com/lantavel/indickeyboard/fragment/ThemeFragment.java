/*
 * Shows a grid of preset themes and saves every setting of the tapped theme. A tap copies position
 * i of seventeen resource string arrays into the preferences: bar, background, key and text
 * colours, plus toolbar icon names. It also reuses the foreground as the hint colour and sets the
 * key source to "theme". If "from" in `StartingActivity`'s preferences is "gallery", "custombg" or
 * "live", a non-cancelable dialog asks about the background. Yes resets "from" to "theme"; both
 * answers write the theme background and set the theme source to "offline". Without that stored
 * source, the background is written and "from" is set to "theme" directly.
 */
package com.lantavel.indickeyboard.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.adapter.OfflineThemeAdapter;
import com.lantavel.indickeyboard.utils.Constants;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeFragment extends Fragment {

    View rootView;

    /**
     * `refresh()` needs `onCreateView` to have run first, because this adapter is created only
     * there.
     */
    public OfflineThemeAdapter themeAdapter;
    KeyboardPreferences prefs;
    Integer[] themeThumbs;
    public void refresh(){
        themeAdapter.notifyDataSetChanged();
    }
    /**
     * All seventeen lists are indexed by grid position, so each resource array needs an entry for
     * every one of the ten thumbnails.
     */
    private ArrayList<String> topBackgrounds, backgrounds, foregrounds, specialKeyForegrounds, keyNormals, keyPressed, specialKeyNormals, specialKeyPressed,
            menuNames, emojiNames, artNames, stickerNames, gifNames, micNames, closeNames, enableNames, disableNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.themes_layout, container, false);
        prefs = new KeyboardPreferences(getActivity());
        // Sets the shared `currentScreen` field to 1 each time this view is built.
        Constants.currentScreen = 1;
        themeThumbs = new Integer[]{
                R.drawable.simple_thumb0,
                R.drawable.simple_thumb1,
                R.drawable.simple_thumb2,
                R.drawable.simple_thumb3,
                R.drawable.simple_thumb4,
                R.drawable.simple_thumb5,
                R.drawable.simple_thumb6,
                R.drawable.simple_thumb7,
                R.drawable.simple_thumb8,
                R.drawable.simple_thumb9,

        };
        topBackgrounds = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.simple_top_bg)));
        backgrounds = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_background)));
        foregrounds = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_foreground)));
        specialKeyForegrounds = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_special_key_foreground)));
        keyNormals = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_key_normal)));
        keyPressed = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_key_pressed)));
        specialKeyNormals = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_special_key_normal)));
        specialKeyPressed = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_theme_special_key_pressed)));
        menuNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_menu)));
        emojiNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_emoji)));
        artNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_art)));
        stickerNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_stk)));
        gifNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_gif)));
        micNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_mic)));
        closeNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_close)));
        enableNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_enable)));
        disableNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.simple_disable)));

        GridView grid = rootView.findViewById(R.id.color_palette);
        // The grid is built from the background list and the thumbnails; the other lists are read
        // only on a tap.
        themeAdapter = new OfflineThemeAdapter(getActivity(), backgrounds, themeThumbs);
        grid.setAdapter(themeAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                StartingActivity.hideKeyboard(getActivity());
                // Every list is read at the same index; for example, tapping the third tile writes
                // element 2 of each array.
                prefs.setTopbackground(topBackgrounds.get(position));
                prefs.setBackgroundColor(backgrounds.get(position));
                prefs.setForegroundColor(foregrounds.get(position));
                prefs.setSpecialForegroundColor(specialKeyForegrounds.get(position));
                prefs.setNormalKeyColor(keyNormals.get(position));
                prefs.setPressedKeyColor(keyPressed.get(position));
                prefs.setSpecialNormalKeyColor(specialKeyNormals.get(position));
                prefs.setSpecialPressedKeyColor(specialKeyPressed.get(position));
                prefs.setIconMenu(menuNames.get(position));
                prefs.setIconEmoji(emojiNames.get(position));
                prefs.setIconArt(artNames.get(position));
                prefs.setIconStk(stickerNames.get(position));
                prefs.setIconGif(gifNames.get(position));
                prefs.setIconMic(micNames.get(position));
                prefs.setIconClose(closeNames.get(position));
                prefs.setIconEnable(enableNames.get(position));
                prefs.setIconDisable(disableNames.get(position));
                // The hint colour reuses the theme's foreground colour rather than an array of its
                // own.
                prefs.setColorHint(foregrounds.get(position));
                prefs.setKeyfrom("theme");
                // A background picked elsewhere is only replaced after asking
                if(StartingActivity.prefs.getString("from", "theme").equals("gallery") || StartingActivity.prefs.getString("from", "theme").equals("custombg") || StartingActivity.prefs.getString("from", "theme").equals("live")){
                    showBackgroundDialog(position);
                }
                else{
                    // The `from` key is stored in `StartingActivity`'s preferences, separately
                    // from `themeFrom` in `KeyboardPreferences`.
                    StartingActivity.prefs.edit().putString("from", "theme").commit();
                    prefs.setThemeFrom("offline");
                    prefs.setBackgroundColor(backgrounds.get(position));
                }

                // Runs right after the tap, before any dialog answer; each listener refreshes
                // again after writing.
                themeAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so one of the two listeners
     * always runs. Each listener receives the tapped position.
     */
    private void showBackgroundDialog(final int currentPos) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        alertDialogBuilder.setMessage("do you want to change background?").setCancelable(false).setPositiveButton("Yes", new PositiveListener(currentPos)).setNegativeButton("No", new NegativeListener(currentPos));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Yes: sets "from" back to "theme", so later theme taps skip the dialog, then writes the
     * background and the "offline" source.
     */
    class PositiveListener implements DialogInterface.OnClickListener{
        int position;
        PositiveListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            StartingActivity.prefs.edit().putString("from", "theme").commit();
            prefs.setThemeFrom("offline");
            prefs.setBackgroundColor(backgrounds.get(position));
            themeAdapter.notifyDataSetChanged();            }
    }

    /**
     * No: still writes the theme background and the "offline" source, but leaves "from" unchanged,
     * so the next theme tap asks again.
     */
    class NegativeListener implements DialogInterface.OnClickListener {
        int position;
        NegativeListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            prefs.setBackgroundColor(backgrounds.get(position));
            // Closes the dialog before the remaining preference write and refresh.
            dialog.cancel();
            prefs.setThemeFrom("offline");
            themeAdapter.notifyDataSetChanged();
        }
    }
}
