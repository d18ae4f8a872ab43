/*
 * Shows the keypress sounds in a grid and stores the file name of the tapped one as the keyboard
 * sound setting. Two parallel arrays pair each file name with its display name, and both go to
 * SoundAdapter.
 */
package com.lantavel.indickeyboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.adapter.SoundAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

public class SoundFragment extends Fragment {
    View rootView;
    RelativeLayout layout;
    KeyboardPreferences settings;
    /**
     * Parallel arrays: soundNames[i] is the label shown for the file soundFiles[i], so both must
     * keep the same order and length.
     */
    String[] soundFiles, soundNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.themes_layout, container, false);
        settings=new KeyboardPreferences(getActivity());
        // Resource-style base names with no extension; one of these is what gets stored.
        soundFiles=new String[]{
                "default_sound",
                "tick",
                "water",
                "water2",
                "piano",
                "key_drop",
                "switch_btn",
                "tip",
                "tiktok",
                "doubledrop",
                "door",
                "cool"
        };
        soundNames=new String[]{
                "Default",
                "Tick",
                "Wood",
                "Water Drop",
                "Piano Button",
                "Key Drop",
                "Switch",
                "Tip",
                "Tiktok",
                "Double Drop",
                "Door",
                "Cool"
        };
        layout=rootView.findViewById(R.id.rl_parent);
        GridView gridView = rootView.findViewById(R.id.color_palette);
        // Final so the click listener can redraw it.
        final SoundAdapter adapter =new SoundAdapter(getActivity(),soundNames,soundFiles);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CustomActivity.hideKeyboard(getActivity());
                adapter.notifyDataSetChanged();
                // Stores the file name, not the display label, for example "water2" when "Water
                // Drop" is tapped.
                settings.setSoundName(soundFiles[i]);
            }
        });

        layout=rootView.findViewById(R.id.rl_parent);
        return  rootView;
    }
}
