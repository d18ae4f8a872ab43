/*
 * Connects an EmojiArtPopup to the editor: a selected art is committed as text to the current
 * InputConnection. Create the controller, call bindListeners and setInputConnection, then call
 * setShown to rebuild and show the popup. getView exposes the popup's content view.
 */
package com.lantavel.indickeyboard.emojiart;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

public class EmojiArtController {
    boolean shown = false;
    Context context;
    EmojiArtPopup popup;
    View view;
    InputConnection inputConnection;

    public EmojiArtController(Context context, View view) {
        this.context = context;
        this.view = view;
        // The shown flag, false at this point, is passed to the popup as its withRecents argument.
        popup = new EmojiArtPopup(view, context, shown);
    }

    private void applyVisibility(){
        popup.refresh(shown);
    }

    public View getView(){
        return popup.getRootView();
    }

    public void setInputConnection(InputConnection ic){
        this.inputConnection = ic;
    }

    /**
     * Rebuilds the popup through refresh, which receives the new flag as its withRecents value.
     */
    public void setShown(boolean shown){
        this.shown = shown;
        applyVisibility();
    }

    public void bindListeners(){
        popup.setListener(new EmojiArtGrid.EmojiArtSelectListener() {
            @Override
            public void onSelect(String emoji) {
                // Selections made before setInputConnection, or with a null art, are dropped. A
                // new position of 1 puts the cursor right after the inserted text.
                if (inputConnection != null) {
                    if (emoji != null) {
                        inputConnection.commitText(  emoji   , 1);
                    }
                }
            }
        });

        popup.setCallback(new EmojiArtPopup.EmojiArtCallback() {
        });

    }
}
