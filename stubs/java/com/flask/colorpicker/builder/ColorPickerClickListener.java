// Stand-in for the QuadFlask colour-picker library's positive-button listener
// (ColorPickerClickListener): gets the dialog, the chosen colour and the list of chosen colours.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
