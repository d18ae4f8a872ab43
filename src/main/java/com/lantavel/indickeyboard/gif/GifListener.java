/*
 * An empty marker type that GifPanel implements and takes as its entry listener.
 */
package com.lantavel.indickeyboard.gif;

public interface GifListener {
}
