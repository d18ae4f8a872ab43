/*
 * The recents page: it is built like a category grid, then its grid gets an adapter over the
 * shared RecentEmojiArts list, so cells show recent picks with the newest first. The popup calls
 * onEmojiArtPicked after each category tap. The art then moves to the front of the list and the
 * grid redraws.
 */
package com.lantavel.indickeyboard.emojiart;

import android.content.Context;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;

public class RecentEmojiArtGrid extends EmojiArtGrid
        implements EmojiArtConsumer {

    EmojiArtAdapter adapter;
    private boolean showRecents = false;
 
    public RecentEmojiArtGrid(Context context, String[] emojis, EmojiArtConsumer cons, EmojiArtPopup popup, boolean withRecents) {
        // emojis is null here, so the superclass first fills the grid from christmas, and that
        // adapter is replaced below.
        super(context, emojis, cons, popup, withRecents);

        this.showRecents = withRecents;
        RecentEmojiArts recents = RecentEmojiArts.getInstance(super.view.getContext());
         // The adapter holds the singleton list itself, so recordRecent changes show after
         // notifyDataSetChanged.
         adapter = new EmojiArtAdapter( view.getContext(), recents);


        GridView grid = view.findViewById(R.id.Emojiart_GridView);
        grid.setAdapter(adapter);
        // Taps here reach only the popup listener and no consumer, so picking a recent art does
        // not reorder the list.
        adapter.setListener(new EmojiArtSelectListener() {
            @Override
            public void onSelect(String emoji) {
                if (popup.listener != null)
                    popup.listener.onSelect(emoji);
            }
        });
        if (adapter  !=  null) adapter.notifyDataSetChanged();
    }


    @Override
    public void onEmojiArtPicked(Context context, String nxt_emoji) {

        RecentEmojiArts recents = RecentEmojiArts.getInstance(context);
        recents.recordRecent(nxt_emoji);
        if (adapter  !=  null) adapter.notifyDataSetChanged();
    }
}
