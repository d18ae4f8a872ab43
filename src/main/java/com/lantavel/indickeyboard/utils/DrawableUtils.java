package com.lantavel.indickeyboard.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class DrawableUtils {

    /**
     * A stretchable drawable for a key image of an online theme: a NinePatchDrawable when the
     * decoded .9.png carries a compiled nine-patch chunk, else a plain BitmapDrawable (which
     * draws nothing when bitmap is null).
     */
    public static Drawable getNinePatchDrawable(Resources res, Bitmap bitmap, String srcName) {
        // A bitmap decoded from a file without a compiled chunk returns null here, so only a chunk
        // that passes isNinePatchChunk is stretched; the empty Rect gives zero padding.
        byte[] chunk = bitmap == null ? null : bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(res, bitmap, chunk, new Rect(), srcName);
        }
        return new BitmapDrawable(res, bitmap);
    }
}
