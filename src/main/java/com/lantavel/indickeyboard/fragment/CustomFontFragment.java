/*
 * Lists ten bundled fonts in a grid, each drawn in its own typeface, and saves the tapped one as
 * the key font. `fonts` and `fontPaths` are parallel arrays: the typeface at index i is loaded
 * from the path at index i. The path string, not the `Typeface`, is what gets saved. The adapter
 * is then refreshed so the grid redraws against the new choice.
 */
package com.lantavel.indickeyboard.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.adapter.FontAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

public class CustomFontFragment extends Fragment {
    View rootView;
    GridView gridView;
    String[] fontPaths;
    KeyboardPreferences prefs;
    /**
     * `Typeface` objects are used only for display in the grid and are never stored.
     */
    Typeface[] fonts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_fonts_fragment, container, false);
        prefs = new KeyboardPreferences(getActivity());
        gridView = rootView.findViewById(R.id.list);

        // All ten typefaces are loaded from assets each time the view is created, not when a tile
        // is tapped.
        fonts = new Typeface[]{
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/default.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/souvenir.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/romy.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/ross.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/tt1128m.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/vandijkb.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/zacmish.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/skinny_drip.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/goudhndn.ttf"),
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/chiller.ttf")
        };

        // Same files in the same order as `fonts`. Adding a font means adding it to both arrays at
        // the same index.
        fontPaths = (new String[]{
                "fonts/default.ttf",
                "fonts/souvenir.ttf",
                "fonts/romy.ttf",
                "fonts/ross.ttf",
                "fonts/tt1128m.ttf",
                "fonts/vandijkb.ttf",
                "fonts/zacmish.ttf",
                "fonts/skinny_drip.ttf",
                "fonts/goudhndn.ttf",
                "fonts/chiller.ttf"
        });
        // Declared final so the click listener below can refresh it.
        final FontAdapter fontAdapter = new FontAdapter(fontPaths, fonts, getActivity());
        gridView.setAdapter(fontAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CustomActivity.hideKeyboard(getActivity());
                // Unlike the other custom grids, there is no special first tile: every position,
                // including 0 ("default.ttf"), saves a font path.
                prefs.setKeyFont(fontPaths[position]);
                fontAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }
}
