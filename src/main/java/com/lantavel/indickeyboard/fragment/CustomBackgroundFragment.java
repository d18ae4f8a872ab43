/*
 * Shows a grid of background thumbnails and saves the chosen background. Tile 0 asks
 * `CustomActivity` to pick an image. Any other tile stores the string at that position of the
 * `custom_background` array as the background, marks the source as "custombg", and refreshes both
 * this grid and `CustomFragment`'s live grid. Thumbnails and strings are matched only by position,
 * so the drawable list and the string array must line up entry for entry.
 */
package com.lantavel.indickeyboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.adapter.CustomBgAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomBackgroundFragment extends Fragment {
    View rootView;
    GridView gridView;
    KeyboardPreferences prefs;

    Integer[] thumbs;
    ArrayList<String> backgrounds;

    /**
     * Static, and replaced each time the view is created, so it always points at the adapter of
     * the most recently built grid.
     */
    public static CustomBgAdapter backgroundAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_fragment, container, false);
        gridView = rootView.findViewById(R.id.gvimg);
        prefs = new KeyboardPreferences(getActivity());
        // `thumbs[i]` is shown beside `backgrounds.get(i)`. Index 0 is the gallery tile, so the
        // string at index 0 of the array is never stored.
        thumbs = new Integer[]{
                R.drawable.custom_bg_gallery,
                R.drawable.custom_thumb_a,
                R.drawable.custom_thumb_b,
                R.drawable.custom_thumb_c,
                R.drawable.custom_thumb_d,
                R.drawable.custom_thumb_e,
                R.drawable.custom_thumb_f,
                R.drawable.custom_thumb_g,
                R.drawable.custom_thumb_h,
                R.drawable.custom_thumb_i,
                R.drawable.custom_thumb_j,
                R.drawable.custom_thumb_k,
                R.drawable.custom_thumb_l,
                R.drawable.custom_thumb_m,
                R.drawable.custom_thumb_n,
                R.drawable.custom_thumb_o,
        };
        backgrounds = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.custom_background)));
        backgroundAdapter = new CustomBgAdapter(getActivity(), backgrounds, thumbs);
        gridView.setAdapter(backgroundAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The keyboard is hidden before either branch runs, so it is closed whether the
                // tap opens the gallery or picks a background.
                CustomActivity.hideKeyboard(getActivity());
                // The first tile opens the gallery
                if(position == 0){
                    CustomActivity.instance.pickImage();

                }else {
                // Records "custombg" under "from" in the activity's shared preferences.
                // `ThemeFragment` checks this value and asks before replacing such a background.
                // `commit()` writes synchronously.
                CustomActivity.prefs.edit().putString("from", "custombg").commit();
                prefs.setIsbg(backgrounds.get(position));
                backgroundAdapter.notifyDataSetChanged();
                // The other grid is refreshed as well because the stored background it displays
                // has just changed.
                CustomFragment.liveAdapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }

}
