package com.lantavel.indickeyboard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantavel.SoftKeyboard;

/**
 * Receives ThemeStorage.ACTION_SET_LANG (sent by LanguageActivity after lang_pos changes) and
 * rebuilds the language layouts of the running keyboard.
 */
public class LanguageReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // instance is null when no keyboard is running; then there is nothing to rebuild and the
        // broadcast is dropped.
        if (SoftKeyboard.instance != null) {
            ((SoftKeyboard) SoftKeyboard.instance).createKeyboards();
        }
    }
}
