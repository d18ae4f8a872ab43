package com.lantavel.indickeyboard.emojiart;

import android.content.Context;

/**
 * Receives the emoji arts picked in the emoji art grids.
 */
public interface EmojiArtConsumer {


    /**
     * Called when the user has selected an emoji art.
     *
     * @param context the context of the grid the emoji art was picked in
     * @param emoji The Emoji that was chosen by the client
     */
    void onEmojiArtPicked(Context context, String emoji );
}
