/*
 * Shows a grid of built-in "hot" themes and applies the tapped one to the keyboard preferences.
 * The theme resources are loaded into parallel lists in onCreateView, and each grid position
 * indexes all of them. A tap writes that index's key, foreground and icon values, then sets the
 * background. If the current "from" value is "gallery", "custombg" or "live", it first asks
 * through a Yes/No dialog whose listeners capture the position.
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
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.adapter.OfflineThemeAdapter;
import com.lantavel.indickeyboard.utils.Constants;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class HotThemesFragment extends Fragment {
    View rootView;
    OfflineThemeAdapter adapter;
    KeyboardPreferences settings;

    /**
     * Parallel lists: index i in each list belongs to the same theme. Every resource array
     * therefore needs an entry for every grid position, or get(i) throws IndexOutOfBoundsException
     * on a tap.
     */
    private ArrayList<String> topBackgrounds;
    private ArrayList<String> backgrounds;
    private ArrayList<String> foregrounds;
    private ArrayList<String> specialKeyForegrounds;
    private ArrayList<String> keyNormals;
    private ArrayList<String> keyPressed;
    private ArrayList<String> specialKeyNormals;
    private ArrayList<String> specialKeyPressed;
    private ArrayList<String> menus;
    private ArrayList<String> emojis;
    private ArrayList<String> arts;
    private ArrayList<String> stickers;
    private ArrayList<String> gifs;
    private ArrayList<String> mics;
    private ArrayList<String> closes;
    private ArrayList<String> enables;
    private ArrayList<String> disables;

    /**
     * Drawable ids for the thumbnails, in the same order as the lists above.
     */
    Integer[] thumbs;

    /**
     * Shown when the current background came from the gallery, a custom image or the live set, so
     * the user can keep it. Both buttons record the theme's background, but only Yes sets "from",
     * which decides the background the keyboard draws.
     */
    private void showChangeBackgroundDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage("do you want to change background?")
                .setCancelable(false)
                .setPositiveButton("Yes", new YesListener(position))
                .setNegativeButton("No", new NoListener(position));
        builder.create().show();
    }
    /**
     * Keeps the tapped position because the dialog answer arrives later, after the click handler
     * has returned.
     */
    class YesListener implements DialogInterface.OnClickListener {
        int position;

        YesListener(int position) {
            this.position = position;
        }

        public void onClick(DialogInterface dialog, int id) {
            // Makes the theme's background the one in use, replacing the gallery, custom or live
            // background.
            StartingActivity.prefs.edit().putString("from", "theme").commit();
            settings.setThemeFrom("offline");
            settings.setBackgroundColor(backgrounds.get(this.position));
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Records the theme's background but leaves "from" as it was, so the earlier background stays
     * in use.
     */
    class NoListener implements DialogInterface.OnClickListener {
        int position;

        NoListener(int position) {
            this.position = position;
        }

        public void onClick(DialogInterface dialog, int id) {
            settings.setBackgroundColor(backgrounds.get(this.position));
            dialog.cancel();
            settings.setThemeFrom("offline");
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Lets code holding this fragment redraw the grid from current preferences; it needs
     * onCreateView to have run first, since adapter is set there.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.themes_layout, container, false);

        settings=new KeyboardPreferences(getActivity());
        // Records which theme tab is showing in a shared static field.
        Constants.themeTab = 2;
        thumbs=new Integer[]{R.drawable.hot_thumb0,R.drawable.hot_thumb1,R.drawable.hot_thumb2,R.drawable.hot_thumb3,R.drawable.hot_thumb4,R.drawable.hot_thumb5,R.drawable.hot_thumb6,R.drawable.hot_thumb7,R.drawable.hot_thumb8,R.drawable.hot_thumb9};
        // Each resource string array is copied into a new ArrayList in the same order, so
        // positions keep matching across all lists.
        topBackgrounds = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_top_bg)));
        backgrounds = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_background)));
        foregrounds = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_foreground)));
        specialKeyForegrounds = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_special_key_foreground)));
        keyNormals =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_key_normal)));
        keyPressed =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_key_pressed)));
        specialKeyNormals = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_special_key_normal)));
        specialKeyPressed = new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_theme_special_key_pressed)));
        menus =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_menu)));
        emojis =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_emoji)));
        arts =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_art)));
        stickers =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_stk)));
        gifs =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_gif)));
        mics =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_mic)));
        closes =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_close)));
        enables =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_enable)));
        disables =new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.hot_disable)));
        GridView gridView = rootView.findViewById(R.id.color_palette);
        // The adapter gets the background list and the thumbnails, so its items line up with the
        // parallel lists by position.
        adapter =new OfflineThemeAdapter(getActivity(),this.backgrounds, thumbs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        CustomActivity.hideKeyboard(getActivity());
                        // All key, foreground and icon values are written at once, whatever the
                        // background choice below turns out to be.
                        settings.setTopbackground(topBackgrounds.get(i));
                        settings.setForegroundColor(foregrounds.get(i));
                        settings.setSpecialForegroundColor(specialKeyForegrounds.get(i));
                        settings.setNormalKeyColor(keyNormals.get(i));
                        settings.setPressedKeyColor(keyPressed.get(i));
                        settings.setSpecialNormalKeyColor(specialKeyNormals.get(i));
                        settings.setSpecialPressedKeyColor(specialKeyPressed.get(i));

                        settings.setIconMenu(menus.get(i));
                        settings.setIconEmoji(emojis.get(i));
                        settings.setIconArt(arts.get(i));
                        settings.setIconStk(stickers.get(i));
                        settings.setIconGif(gifs.get(i));
                        settings.setIconMic(mics.get(i));
                        settings.setIconClose(closes.get(i));
                        settings.setIconEnable(enables.get(i));
                        settings.setIconDisable(disables.get(i));
                        // The hint color reuses the theme's foreground value, not a value of its
                        // own.
                        settings.setColorHint(foregrounds.get(i));
                        // Marks the key styling as coming from a theme.
                        settings.setKeyfrom("theme");
                        // An unset "from" reads as "theme", so on first use the background is
                        // applied without asking.
                        if(StartingActivity.prefs.getString("from","theme").equals("gallery")|| StartingActivity.prefs.getString("from","theme").equals("custombg")|| StartingActivity.prefs.getString("from","theme").equals("live")){
                            showChangeBackgroundDialog(i);
                        }else {
                            StartingActivity.prefs.edit().putString("from", "theme").commit();
                            settings.setThemeFrom("offline");
                            settings.setBackgroundColor(backgrounds.get(i));
                        }
                        // Redraws the grid right after the tap; when the dialog is showing, its
                        // listeners redraw again after the answer.
                        adapter.notifyDataSetChanged();
                    }
                });
        return rootView;
    }
}
