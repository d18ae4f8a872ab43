/*
 * A process-wide list of recently picked emoji arts, stored in SharedPreferences as one string
 * joined by '~' and read back when the instance is created. recordRecent keeps each art once, with
 * the newest at index 0. save writes the list out. The last viewed picker page index is kept in
 * the same preferences file.
 */
package com.lantavel.indickeyboard.emojiart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.StringTokenizer;

@SuppressWarnings("ALL")
public class RecentEmojiArts extends ArrayList {

    private static RecentEmojiArts instance = null;
    private static final Object lock = new Object();

    /**
     * The instance is created under lock with a double check. Only the first caller's context is
     * used, and its application context is kept.
     */
    public static RecentEmojiArts getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecentEmojiArts(context);
                }
            }
        }
        return instance;
    }

    private Context appContext;

    private RecentEmojiArts(Context context) {
        this.appContext = context.getApplicationContext();
        load();
    }


    private SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return appContext.getSharedPreferences("emojarts",0);
    }

    private void load() {
        String str = getPrefs().getString("recent_emojiart", "");
        // StringTokenizer skips empty tokens, so an empty or missing value gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(str, "~");
        while(tokenizer.hasMoreTokens()) {
            try {
                this.addItem(new String(tokenizer.nextToken()));
            } catch (NumberFormatException nfe) {
                // Skip over
            }
        }
    }

    public int getPageIndex() {
        return getPrefs().getInt("recent_pageart", 0);
    }

    public void setPageIndex(int position) {
        // commit writes synchronously, and this runs on every page change.
        getPrefs().edit().putInt("recent_pageart", position ).commit();
    }

    public void insertAt(int index, String emoji ) {
        super.add(index, emoji);
    }


    public void recordRecent(String nxt_emoji) {
        // Removing first keeps each art once. For example, recording B on [A, B, C] gives [B, A,
        // C].
        if (super.contains( nxt_emoji)) super.remove(nxt_emoji);
        insertAt( 0, nxt_emoji);
    }

    @Override
    public void add(int index, Object object) {
        insertAt(index, (String) object);
    }

    @Override
    public boolean add(Object object) {

        return this.addItem( (String) object);
    }

    public void save() {
        StringBuilder str = new StringBuilder();

        // Joins without a trailing separator: [A, B] becomes "A~B".
        for (int i = 0, len = this.size(); i < len; i++) {
            str.append( (String) this.get(i) );
            if (i < len - 1) str.append('~');
        }
        getPrefs().edit().putString("recent_emojiart", str.toString()).commit();
    }

    public boolean addItem( String emoji) {
        return super.add(emoji);
    }

    @Override
    public boolean remove(Object object) {
        return super.remove(object);
    }
}
