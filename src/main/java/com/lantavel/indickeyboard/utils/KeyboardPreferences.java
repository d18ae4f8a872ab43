/*
 * Wraps one private SharedPreferences file named keyboard_prefs in typed getters and setters, with
 * one stored key per setting. The constructor opens the file and creates a single editor, and
 * every setter reuses that editor. Each getter reads its key directly and falls back to a fixed
 * default when the key was never written, so a fresh install sees only those defaults. Each setter
 * puts one value and calls apply, which updates the in-memory values at once and writes to disk in
 * the background, so a getter called right after a setter already sees the new value.
 */
package com.lantavel.indickeyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyboardPreferences {

    /**
     * Assigned only in the constructor. Android hands back the same SharedPreferences object for a
     * given file name within a process, so separate instances of this class see one another's
     * writes.
     */
    private SharedPreferences prefs;
    /**
     * Shared by all setters. Each setter calls apply right after its single put, so no pending
     * edit is left behind for another setter to flush.
     */
    private SharedPreferences.Editor editor;
    public boolean initialized = false;
    private String defaultTag = "KEYBOARD";

    /**
     * The icon getters return stored name strings, not resource ids; every default follows the
     * simple_<icon>0 pattern, and the caller must resolve the name itself.
     */
    public String getIconArt() {
        return prefs.getString("icon_art", "simple_art0");
    }

    public String getIconStk() {
        return prefs.getString("icon_stk", "simple_stk0");
    }

    public String getIconGif() {
        return prefs.getString("icon_gif", "simple_gif0");
    }

    public String getIconMic() {
        return prefs.getString("icon_mic", "simple_mic0");
    }

    public String getIconClose() {
        return prefs.getString("icon_close", "simple_close0");
    }

    public String getIconEnable() {
        return prefs.getString("icon_enable", "simple_enable0");
    }

    public String getIconDisable() {
        return prefs.getString("icon_disable", "simple_disable0");
    }

    /**
     * Unlike the theme and key getters below, this default is a #RRGGBB hex string.
     */
    public String getColorHint() {
        return prefs.getString("color_hint", "#FFFFFF");
    }

    /**
     * Starts at 0 and is only replaced through setOpenCount, so counting is the caller's job:
     * read, add one, write back. On first run that stores 0 + 1 = 1. The read and the write are
     * separate calls, so they are not one atomic step.
     */
    public int getOpenCount() {
        return prefs.getInt("open_count", 0);
    }

    public int getEffectPos() {
        return prefs.getInt("effect_pos", 0);
    }

    public void setEffectPos(int effect_pos) {
        editor.putInt("effect_pos", effect_pos);
        editor.apply();
    }

    /**
     * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException
     * before anything is stored. The same holds for every Boolean setter here.
     */
    public void setEffect(Boolean effect) {
        editor.putBoolean("effect", effect);
        editor.apply();
    }

    public void setSoundName(String sound_name) {
        editor.putString("sound_name", sound_name);
        editor.apply();
    }

    /**
     * Defaults to true, as do auto_capitalize and suggestion; sound, transliteration, vibration
     * and popup default to false.
     */
    public Boolean getEffect() {
        return prefs.getBoolean("effect", true);
    }

    public void setLangPos(int langPos) {
        editor.putInt("lang_pos", langPos);
        editor.apply();
    }

    public void setAutoCapitalize(Boolean autoCapitalize) {
        editor.putBoolean("auto_capitalize", autoCapitalize);
        editor.apply();
    }

    public void setKeyFont(String keyFont) {
        editor.putString("key_font", keyFont);
        editor.apply();
    }

    public Boolean getAutoCapitalize() {
        return prefs.getBoolean("auto_capitalize", true);
    }

    public void setOpenCount(int openCount) {
        editor.putInt("open_count", openCount);
        editor.apply();
    }

    public void setSuggestion(Boolean suggestion) {
        editor.putBoolean("suggestion", suggestion);
        editor.apply();
    }

    public void setBackgroundColor(String backgroundColor) {
        editor.putString("background_color", backgroundColor);
        editor.apply();
    }

    public Boolean getSuggestion() {
        return prefs.getBoolean("suggestion", true);
    }

    public void setSound(Boolean sound) {
        editor.putBoolean("sound", sound);
        editor.apply();
    }

    public void setThemeFrom(String themeFrom) {
        editor.putString("theme_from", themeFrom);
        editor.apply();
    }

    public Boolean getSound() {
        return prefs.getBoolean("sound", false);
    }

    public void setTransliteration(Boolean transliteration) {
        editor.putBoolean("transliteration", transliteration);
        editor.apply();
    }

    public void setOnlineThemeName(String onlineThemeName) {
        editor.putString("online_theme_name", onlineThemeName);
        editor.apply();
    }

    /**
     * The sound name is stored and returned as given; nothing here checks that it names an
     * existing sound.
     */
    public String getSoundName() {
        return prefs.getString("sound_name", "default_sound");
    }

    public void setVibration(Boolean vibration) {
        editor.putBoolean("vibration", vibration);
        editor.apply();
    }

    public void setIsbg(String isbg) {
        editor.putString("isbg", isbg);
        editor.apply();
    }

    /**
     * The default position is 4 and is not checked against any array length, so a stored value
     * outside a caller's range comes back unchanged.
     */
    public int getLangPos() {
        return prefs.getInt("lang_pos", 4);
    }

    public void setPopup(Boolean popup) {
        editor.putBoolean("popup", popup);
        editor.apply();
    }

    public void setOnlinebg(String onlinebg) {
        editor.putString("onlinebg", onlinebg);
        editor.apply();
    }

    public Boolean getTransliteration() {
        return prefs.getBoolean("transliteration", false);
    }

    public void setEnable(Boolean enable) {
        editor.putBoolean("enable", enable);
        editor.apply();
    }

    public void setKeyfrom(String keyfrom) {
        editor.putString("keyfrom", keyfrom);
        editor.apply();
    }

    public Boolean getVibration() {
        return prefs.getBoolean("vibration", false);
    }

    public void setTopbackground(String topbackground) {
        editor.putString("topbackground", topbackground);
        editor.apply();
    }

    public Boolean getPopup() {
        return prefs.getBoolean("popup", false);
    }

    public void setForegroundColor(String foregroundColor) {
        editor.putString("foreground_color", foregroundColor);
        editor.apply();
    }

    /**
     * The default is a relative path string, not a loaded font; the caller turns it into a
     * typeface.
     */
    public String getKeyFont() {
        return prefs.getString("key_font", "fonts/default.ttf");
    }

    public void setSpecialForegroundColor(String specialForegroundColor) {
        editor.putString("special_foreground_color", specialForegroundColor);
        editor.apply();
    }

    /**
     * The default is the name simple_theme0, not a #RRGGBB value like getForegroundColor's
     * default. A caller that parses this as a color therefore gets a non-hex string on a fresh
     * install.
     */
    public String getBackgroundColor() {
        return prefs.getString("background_color", "simple_theme0");
    }

    public void setNormalKeyColor(String normalKeyColor) {
        editor.putString("normal_key_color", normalKeyColor);
        editor.apply();
    }

    /**
     * Stored as free text. The only value this class supplies is the default offline, and any
     * other string a caller writes is returned unchanged.
     */
    public String getThemeFrom() {
        return prefs.getString("theme_from", "offline");
    }

    public void setPressedKeyColor(String pressedKeyColor) {
        editor.putString("pressed_key_color", pressedKeyColor);
        editor.apply();
    }

    public String getOnlineThemeName() {
        return prefs.getString("online_theme_name", "theme_1");
    }

    public void setSpecialNormalKeyColor(String specialNormalKeyColor) {
        editor.putString("special_normal_key_color", specialNormalKeyColor);
        editor.apply();
    }

    /**
     * Isbg and Onlinebg are stored as text flags with the default no rather than as booleans, so
     * readers must compare strings.
     */
    public String getIsbg() {
        return prefs.getString("isbg", "no");
    }

    public void setSpecialPressedKeyColor(String specialPressedKeyColor) {
        editor.putString("special_pressed_key_color", specialPressedKeyColor);
        editor.apply();
    }

    public String getOnlinebg() {
        return prefs.getString("onlinebg", "no");
    }

    public void setIconMenu(String iconMenu) {
        editor.putString("icon_menu", iconMenu);
        editor.apply();
    }

    public String getKeyfrom() {
        return prefs.getString("keyfrom", "theme");
    }

    public void setIconEmoji(String iconEmoji) {
        editor.putString("icon_emoji", iconEmoji);
        editor.apply();
    }

    public String getTopbackground() {
        return prefs.getString("topbackground", "simple_top_bg0");
    }

    public void setIconArt(String iconArt) {
        editor.putString("icon_art", iconArt);
        editor.apply();
    }

    public String getForegroundColor() {
        return prefs.getString("foreground_color", "#00e4ff");
    }

    public void setIconStk(String iconStk) {
        editor.putString("icon_stk", iconStk);
        editor.apply();
    }

    public String getSpecialForegroundColor() {
        return prefs.getString("special_foreground_color", "#FFFFFF");
    }

    public void setIconGif(String iconGif) {
        editor.putString("icon_gif", iconGif);
        editor.apply();
    }

    /**
     * The key color defaults, like the background default, are name strings built from
     * simple_theme0 plus a suffix, not hex colors.
     */
    public String getNormalKeyColor() {
        return prefs.getString("normal_key_color", "simple_theme0_key_normal");
    }

    public void setIconMic(String iconMic) {
        editor.putString("icon_mic", iconMic);
        editor.apply();
    }

    public String getPressedKeyColor() {
        return prefs.getString("pressed_key_color", "simple_theme0_key_pressed");
    }

    public void setIconClose(String iconClose) {
        editor.putString("icon_close", iconClose);
        editor.apply();
    }

    public String getSpecialNormalKeyColor() {
        return prefs.getString("special_normal_key_color", "simple_theme0_special_key_normal");
    }

    public void setIconEnable(String iconEnable) {
        editor.putString("icon_enable", iconEnable);
        editor.apply();
    }

    public String getSpecialPressedKeyColor() {
        return prefs.getString("special_pressed_key_color", "simple_theme0_special_key_pressed");
    }

    public void setIconDisable(String iconDisable) {
        editor.putString("icon_disable", iconDisable);
        editor.apply();
    }

    public String getIconMenu() {
        return prefs.getString("icon_menu", "simple_menu0");
    }

    public void setColorHint(String colorHint) {
        editor.putString("color_hint", colorHint);
        editor.apply();
    }

    public String getIconEmoji() {
        return prefs.getString("icon_emoji", "simple_emoji0");
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. The editor is created once here, so
     * every setter call goes through the same Editor object.
     */
    public KeyboardPreferences(Context context) {
        prefs = context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
