package com.lantavel.indickeyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lantavel.SoftKeyboard;

/**
 * Values shared between screens: the screen width set by StartingActivity, the image handed from
 * CustomActivity to MyCropActivity and back, and a dp to px helper.
 */
public class ApiCompat {
    /**
     * This is in pixels. OnlineThemesFragment derives both sides of its preview image from this
     * one value.
     */
    public static int screenWidth;
    public static Uri selectedImageUri;
    public static Bitmap croppedBitmap;
    public static String imageSource;
    public static String cameraImagePath;
    public static boolean legacyPermissions;

    /**
     * The arguments are passed to SoftKeyboard.dpToPx in its order, dp first.
     */
    public static int dpToPx(Context context, int dp) {
        return SoftKeyboard.dpToPx(dp, context);
    }
}
