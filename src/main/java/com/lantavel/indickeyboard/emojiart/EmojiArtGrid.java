/*
 * Builds one page of the emoji art picker: it inflates a grid layout and fills it with an
 * EmojiArtAdapter over a copy of the category array. A tapped art is routed two ways, to the
 * popup's select listener and to the consumer. The public view field is what the pager adapter
 * puts on the page. Exceptions thrown while building are caught and ignored.
 */
package com.lantavel.indickeyboard.emojiart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class EmojiArtGrid {
    public View view;
    private boolean enabled = false;
    EmojiArtConsumer consumer;
    EmojiArtPopup popup;
    String[] emojis;

    public EmojiArtGrid(Context context, String[] emojis, EmojiArtConsumer cons, EmojiArtPopup popup, boolean withRecents) {
        try {
            LayoutInflater ltInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.popup = popup;
            view = ltInflater.inflate(R.layout.emojiart_grid, null);

            setConsumer(cons);

            GridView grid = view.findViewById(R.id.Emojiart_GridView);

            // A null array falls back to the christmas category. RecentEmojiArtGrid passes null
            // here and then installs its own adapter.
            if(emojis != null)
                this.emojis = emojis;
            else
                this.emojis = EmojiArtCategories.christmas;

            // The list is a fresh copy, so later changes to the category array do not reach this
            // grid.
            final ArrayList<String> emojisList = new ArrayList<>(Arrays.asList(this.emojis));
            EmojiArtAdapter adapter = new EmojiArtAdapter(view.getContext(), emojisList);

            adapter.setListener(new EmojiArtSelectListener() {
                @Override
                public void onSelect(String emoji) {
                    // The popup listener, set by EmojiArtController, commits the text. The
                    // consumer, which is the popup itself for category grids, has the art recorded
                    // as recent.
                    if (popup.listener != null)
                        popup.listener.onSelect(emoji);
                    if (consumer != null)
                        consumer.onEmojiArtPicked(view.getContext(), emoji);
                }
            });
            grid.setAdapter(adapter);

        }catch(Exception e){
        }
    }

    /**
     * The EmojiArtSelectListener receives notification when a Emoji is selected from this grid.
     */
    public interface EmojiArtSelectListener {

        /**
         * Invoked when an Emoji has been selected from this grid.
         *
         * @param emoji The EmojiArt that was selected.
         */
        void onSelect(String emoji);
    }



    private void setConsumer(EmojiArtConsumer cons) {
        this.consumer = cons;
    }
}
