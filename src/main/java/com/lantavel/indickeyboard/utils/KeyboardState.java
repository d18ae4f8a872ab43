package com.lantavel.indickeyboard.utils;

import android.inputmethodservice.Keyboard;

/** Layouts of the running keyboard that LatinKeyboardView compares against. */
public class KeyboardState {
    public static Keyboard phoneKeyboard;
    public static Keyboard numericKeyboard;
    /**
     * Static fields, so one set is shared by the whole process; each is null until assigned.
     */
    public static Keyboard currentKeyboard;
}
