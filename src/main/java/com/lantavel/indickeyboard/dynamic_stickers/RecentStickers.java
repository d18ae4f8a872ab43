/*
 * Keeps the recently used sticker paths as one list for the whole process, loaded from and saved
 * to shared preferences as a single string joined by '~'. The one instance is built lazily on the
 * first getInstance call. moveToFront puts a used path at index 0 without making a duplicate, and
 * saveRecent writes the current order back. The list also stores the index of the last selected
 * sticker tab.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RecentStickers extends ArrayList<String> {

  private static final Object lock = new Object();
  private Context appContext;
  private static RecentStickers instance;

  private RecentStickers(Context appCtx) {
    // Keeping the application context stops the singleton from holding on to whatever
    // shorter-lived context was passed first.
    appContext = appCtx.getApplicationContext();
    loadRecent();
  }

  /**
   * Checked twice, outside and inside the lock, so the lock is taken only while the instance is
   * still null; after creation, the ctx argument of later calls is ignored.
   */
  public static RecentStickers getInstance(Context ctx) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new RecentStickers(ctx);
        }
      }
    }
    return instance;
  }

  private SharedPreferences prefs() {
    return appContext.getSharedPreferences("emojstk", Context.MODE_PRIVATE);
  }

  private void loadRecent() {
    String stickers = prefs().getString("recent_stk", "");
    // StringTokenizer skips empty tokens, so an empty saved string or two separators in a row add
    // nothing, and a path containing '~' would come back as two entries.
    StringTokenizer tokenizer = new StringTokenizer(stickers, "~");
    while (tokenizer.hasMoreTokens()) {
      try {
        append(new String(tokenizer.nextToken()));
      } catch (NumberFormatException nfe) {
      }
    }
  }

  public int getSavedPage() {
    return prefs().getInt("recent_pagestk", 0);
  }

  public void savePage(int value) {
    prefs().edit().putInt("recent_pagestk", value).commit();
  }

  public void insert(int location, String object) {
    super.add(location, object);
  }

  /**
   * Example: [a, b, c] with moveToFront(c) becomes [c, a, b], and a new d gives [d, a, b, c]; no
   * size limit is applied here.
   */
  public void moveToFront(String sticker) {
    if (contains(sticker)) {
      super.remove(sticker);
    }
    insert(0, sticker);
  }

  public void add(int location, String object) {
    insert(location, object);
  }

  public boolean add(String object) {
    return append(object);
  }

  public void saveRecent() {
    StringBuilder builder = new StringBuilder();
    // The separator goes only between items, so [a, b] is stored as "a~b"; commit writes
    // synchronously before returning.
    int size = size();
    for (int i = 0; i < size; i++) {
      builder.append(get(i));
      if (i < size - 1) {
        builder.append('~');
      }
    }
    prefs().edit().putString("recent_stk", builder.toString()).commit();
  }

  public boolean append(String object) {
    return super.add(object);
  }

  public boolean remove(Object object) {
    return super.remove(object);
  }
}
