/*
 * Holds the emoji art strings of each category in static arrays, copied out of the
 * ThemeStorage.emojiArts map under fixed keys such as "Christmas" or "Newyear". Constructing an
 * instance fills every array. EmojiArtPopup reads these arrays while it builds its grids, so an
 * instance must exist before the popup is created. Otherwise the grids see null arrays.
 */
package com.lantavel.indickeyboard.emojiart;

import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.HashMap;

public class EmojiArtCategories {
    public static String[] christmas;
    public static String[] flowers;
    public static String[] food;
    public static String[] fun;
    public static String[] gesture;
    public static String[] greetings;
    public static String[] heart;
    public static String[] kiss;
    public static String[] life;
    public static String[] mood;
    public static String[] myart1;
    public static String[] myart2;
    public static String[] newYear;
    public static String[] pet;
    public static String[] thanks;
    public static String[] valentine;
    public static String[] weather;

    // The category arrays are filled in when an instance is created.
    public EmojiArtCategories(){
        // A key missing from the map leaves its array null, and a grid given null falls back to
        // christmas. A value that is not a String[] makes the cast throw ClassCastException.
        HashMap emojis = ThemeStorage.emojiArts;
        christmas =  ((String[])emojis.get("Christmas"));
        flowers =  ((String[])emojis.get("Flowers"));
        food = ((String[])emojis.get("Food"));
        fun =  ((String[])emojis.get("Fun"));
        gesture =  ((String[])emojis.get("Gesture"));
        greetings =   ((String[])emojis.get("Greetings"));
        heart =  ((String[])emojis.get("Heart"));
        kiss =  ((String[])emojis.get("Kiss"));
        life =  ((String[])emojis.get("Life"));
        mood =  ((String[])emojis.get("Mood"));
        myart1 =  ((String[])emojis.get("Myart1"));
        myart2 =  ((String[])emojis.get("Myart2"));
        newYear = ((String[])emojis.get("Newyear"));
        pet = ((String[])emojis.get("Pet"));
        thanks = ((String[])emojis.get("Thanks"));
        valentine = ((String[])emojis.get("Valentine"));
        weather = ((String[])emojis.get("Weather"));
    }
}
