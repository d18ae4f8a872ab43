/*
 * Builds one tab's grid of stickers. It inflates the grid layout, takes the given paths or, when
 * they are null, the pack cached under the "CherrySprey" key, copies them into a list and wraps
 * them in a StickerPackAdapter. The host, popup and preferences are kept, and rootView is the view
 * the pager shows for this page.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerPage {

	public View rootView;
	String[] stickers;

	StickerHost host;
	StickerPopup popup;
	SharedPreferences prefs;

	private boolean pending = false;
	
	public interface StickerPageListener
	{

	}

	public StickerPage(Context context, String[] stickers, StickerHost host, StickerPopup popup, boolean onlyRecent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = context.getSharedPreferences(ThemeStorage.prefsName, 0);
        this.popup=popup;
		rootView=inflater.inflate(R.layout.stk_grid,null);
		setHost(host);
		GridView grid = rootView.findViewById(R.id.stk_GridView);
		this.stickers = stickers;
        // Without given stickers the default pack is shown
        if(stickers==null)
        {
            // If that key is missing from the cache, stickers stays null and the page gets an
            // empty list.
            this.stickers=ThemeStorage.stickerCache.get("CherrySprey");
        }
        List<String> stickerList;
        if(this.stickers!=null) {
            stickerList = new ArrayList<>(Arrays.asList(this.stickers));
        } else{
            stickerList=new ArrayList<>();
        }
        // The cast holds because stickerList is always built as an ArrayList just above.
        StickerPackAdapter adapter = new StickerPackAdapter(rootView.getContext(), (ArrayList<String>) stickerList);
        adapter.setListener(new StickerPageListener() {
        });
		// The pack adapter reports as many view types as items, and the grid rejects a type count
		// below one, so an empty list is never set on it.
		if(stickerList.size()>=1)
		{
            grid.setAdapter(adapter);

        }
	}

	private void setHost(StickerHost host) {
		this.host = host;
	}
}
