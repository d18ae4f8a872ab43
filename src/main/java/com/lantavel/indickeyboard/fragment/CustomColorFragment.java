/*
 * Shows a grid of key-colour thumbnails and saves the chosen colour scheme. Tile 0 opens a
 * colour-picker dialog; pressing Ok there writes the picked colour as the text, special-key text
 * and hint colour. Any other tile copies the position-matched entries from three string arrays
 * (normal key, pressed key, text colour) into the preferences for both normal and special keys,
 * and marks the key source as "custom". The grid's adapter is built from the normal-key list and
 * the thumbnails. It is held in a static field and is refreshed after every change.
 */
package com.lantavel.indickeyboard.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.adapter.ThemeImageAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomColorFragment extends Fragment {
    View rootView;
    GridView gridView;
    KeyboardPreferences prefs;
    /**
     * Static, so it is reachable from other classes; each new view replaces it with the adapter of
     * the latest grid.
     */
    public static ThemeImageAdapter colorAdapter;
    Integer[] thumbs;
    ArrayList<String> keyNormals, keyPressed, textColors;


    /**
     * Builds a flower-style wheel dialog that starts at white, with density 12 and an editable hex
     * field. Only the Ok button changes any preference.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder.with(getActivity())
                .setTitle("Choose Color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    // Live changes on the wheel are ignored; nothing is stored until Ok is
                    // pressed.
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("Ok", new ColorPickerClickListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Always eight hex digits (#AARRGGBB), so Color.parseColor can read it back.
                        prefs.setForegroundColor(String.format("#%08X", selectedColor));
                        // For example, opaque red is the int -65536, which formats as "#FFFF0000".
                        // The same string is also written for special keys and the hint.
                        prefs.setSpecialForegroundColor(String.format("#%08X", selectedColor));
                        prefs.setColorHint(String.format("#%08X", selectedColor));

                        // Refreshes the grid so it redraws against the new preferences.
                        colorAdapter.notifyDataSetChanged();

                        // Builds a text list of the palette colours, skipping null entries and
                        // creating the builder only on the first non-null one. For example,
                        // 0xFF00FF00 appends "#FF00FF00". If every entry is null, `sb` stays null.
                        if (allColors != null) {
                            StringBuilder sb = null;
                            for (Integer color : allColors) {
                                if (color == null) continue;
                                if (sb == null) sb = new StringBuilder("Color List:");
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the preferences keep their previous values.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_fragment, container, false);
        gridView = rootView.findViewById(R.id.gvimg);
        prefs = new KeyboardPreferences(getActivity());
        // `thumbs[i]` pairs with index i of the three colour arrays. Index 0 is the picker tile,
        // so those arrays are never read at index 0.
        thumbs = new Integer[]{
                R.drawable.custom_key_color,
                R.drawable.custom_key_thumb_a,
                R.drawable.custom_key_thumb_b,
                R.drawable.custom_key_thumb_c,
                R.drawable.custom_key_thumb_d,
                R.drawable.custom_key_thumb_e,
                R.drawable.custom_key_thumb_f,
                R.drawable.custom_key_thumb_g,
                R.drawable.custom_key_thumb_h,
                R.drawable.custom_key_thumb_i,
                R.drawable.custom_key_thumb_j,
                R.drawable.custom_key_thumb_k,
                R.drawable.custom_key_thumb_l,
                R.drawable.custom_key_thumb_m,
                R.drawable.custom_key_thumb_n,
                R.drawable.custom_key_thumb_o,
        };
        keyNormals = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.custom_key_normal)));
        keyPressed = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.custom_key_pressed)));
        textColors = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.custom_text_color)));
        colorAdapter = new ThemeImageAdapter(getActivity(), keyNormals, thumbs);
        gridView.setAdapter(colorAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Hides the keyboard through `StartingActivity` here, whereas the background and
                // font fragments use `CustomActivity`.
                StartingActivity.hideKeyboard(getActivity());
                // The first tile opens the colour picker
                if (position == 0) {
                    showColorPicker();
                } else {
                    // "custom" marks the key colours as coming from this grid; `ThemeFragment`
                    // writes "theme" instead.
                    prefs.setKeyfrom("custom");
                    prefs.setNormalKeyColor(keyNormals.get(position));
                    prefs.setPressedKeyColor(keyPressed.get(position));
                    // Special keys get exactly the same normal and pressed colours as ordinary
                    // keys, so this grid makes no distinction between them.
                    prefs.setSpecialNormalKeyColor(keyNormals.get(position));
                    prefs.setSpecialPressedKeyColor(keyPressed.get(position));
                    // One text colour is written three times: as the foreground, the special-key
                    // foreground and the hint colour.
                    prefs.setForegroundColor(textColors.get(position));
                    prefs.setSpecialForegroundColor(textColors.get(position));
                    prefs.setColorHint(textColors.get(position));
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }
}
