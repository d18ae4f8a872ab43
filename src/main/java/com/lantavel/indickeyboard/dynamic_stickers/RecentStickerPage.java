/*
 * Sticker page whose grid shows the shared recent-sticker list. The superclass constructor first
 * builds the page and sets its own pack adapter on the grid. This constructor then replaces that
 * adapter with a RecentStickerAdapter over the RecentStickers singleton, so the grid shows recents
 * whatever items were passed in.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.content.Context;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;

public class RecentStickerPage extends StickerPage implements StickerHost {
    private boolean recentOnly = false;
    RecentStickerAdapter adapter;
    public RecentStickerPage(Context context, String[] items, StickerHost host, StickerPopup popup, boolean onlyRecent) {
        super(context, items, host, popup, onlyRecent);
        this.recentOnly = onlyRecent;
        RecentStickers recents = RecentStickers.getInstance(rootView.getContext());
        adapter = new RecentStickerAdapter(rootView.getContext(), recents);
        GridView grid = rootView.findViewById(R.id.stk_GridView);
        grid.setAdapter(adapter);
        adapter.setListener(new StickerPageListener() {
        });

        // adapter was assigned just above, so this check always passes and the grid refreshes from
        // the current recents.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
