// Stand-in for the QuadFlask colour-picker library's "colour selected" listener
// (OnColorSelectedListener): told of every colour the user touches in the picker.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
