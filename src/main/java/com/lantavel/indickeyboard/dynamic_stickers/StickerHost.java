package com.lantavel.indickeyboard.dynamic_stickers;

/**
 * Marker for objects that own sticker pages.
 */
public interface StickerHost {

}
