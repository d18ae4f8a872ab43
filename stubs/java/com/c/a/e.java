// Stand-in for the colour-picker library's "colour selected" listener (obfuscated com.c.a.e):
// told of every colour the user touches in the picker.
package com.c.a;

public interface e {
    void a(int selectedColor);
}
