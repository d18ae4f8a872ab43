/*
 * Builds a GIF grid panel on the inherited view. The grid is filled from the shared RecentGifs
 * list rather than the gifs array, which goes only to the superclass.
 */
package com.lantavel.indickeyboard.gif;

import android.content.Context;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;

/**
 * GifPanel contains the panel views for gifs
 */
public class GifPanel extends StickerGridView implements GifListener
{
	private boolean recentOnly = false;
	GifGridAdapter adapter;
	
	public GifPanel(Context c, String[] gifs, GifListener entryListener, StickerPopup controller, boolean recentOnly)
	{
		super(c, gifs, entryListener, controller, recentOnly);
		this.recentOnly = recentOnly;
		RecentGifs recent = RecentGifs.getInstance(view.getContext());
		adapter = new GifGridAdapter(view.getContext(), recent);
		GridView grid = view.findViewById(R.id.gif_GridView);
        grid.setAdapter(adapter);
        // Registers an ItemListener that adds no methods of its own.
        adapter.setListener(new  ItemListener() {
		});
        if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
