/*
 * Builds one page of the sticker pager. It inflates a grid layout and picks the page's sticker
 * strings. When there is at least one string it attaches a StickerGridAdapter, and the page is
 * exposed through the public view field.
 */
package com.lantavel.indickeyboard.gif;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;
import java.util.Arrays;

public class StickerGridView  {

    public interface ItemListener {
    }

    SharedPreferences preferences;
    public View view;
    StickerPopup popup;
    GifListener callback;
    private boolean ready = false;

    String[] stickerNames;

    public StickerGridView(Context context, String[] names, GifListener callback, StickerPopup popup, boolean animate)
    {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);

        this.popup = popup;
        view = layoutInflater.inflate(R.layout.gif_grid, null );

        setCallback(callback);
        GridView gridView = view.findViewById(R.id.gif_GridView);
        // Without names the page falls back to the cached "Kitty" group, and if that is missing
        // too the list stays empty.
        if(names == null)
        {
            stickerNames = ThemeStorage.gifCache.get("Kitty");
        }else
        {
            stickerNames = names;
        }
        ArrayList<String> stickerList;
        if(stickerNames != null) {
            stickerList = new ArrayList<String>(Arrays.asList(stickerNames));
        }else {
            stickerList = new ArrayList<String>();
        }

        StickerGridAdapter adapter = new StickerGridAdapter(view.getContext(), stickerList);
        adapter.setListener(new StickerGridView.ItemListener(){
        });
        // An empty page keeps its grid without an adapter, since the adapter's view-type count
        // would be 0.
        if(stickerList.size() >= 1)
            gridView.setAdapter(adapter);




    }


    private void setCallback(GifListener callback) {
        this.callback = callback;
    }
}
