// Stand-in for the colour-picker library's positive-button listener (obfuscated com.c.a.a.a_2):
// gets the dialog, the chosen colour and the list of chosen colours.
package com.c.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
