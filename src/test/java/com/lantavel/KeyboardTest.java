/*
 * Robolectric tests that bind SoftKeyboard to an EditText through KeyboardHarness and check what
 * its key events write, which layout object it shows, the preferences it stores, the activities it
 * starts and what it draws. open wraps the harness and replaces the input method's privileged
 * operations with a proxy that counts hideMySoftInput calls in hides, so tests can assert how
 * often the keyboard asked to be hidden. Layouts are compared by identity against the service's
 * private fields, read by reflection, and keys are found by code or by label in the layout
 * currently shown.
 */
package com.lantavel;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.LanguageActivity;
import com.lantavel.indickeyboard.activity.SettingsActivity;
import com.lantavel.indickeyboard.activity.SplashActivity;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard bound to a text field: typing, layouts, languages, menu, feedback, look. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
    /**
     * The Robolectric application, used for preferences, resources, system services and the shadow
     * that records started activities.
     */
    private final Context app = org.robolectric.RuntimeEnvironment.getApplication();
    /** Times the keyboard asked the system to hide it. */
    private int hides;

    /**
     * Reads a private field declared on owner. This lets superclass fields such as mPrivOps be
     * read, which KeyboardHarness.field cannot do because it only looks at the object's runtime
     * class.
     */
    private static Object hidden(Class<?> owner, Object obj, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    /** The keyboard on a field, with the system's privileged operations counting the hides. */
    private KeyboardHarness open(int inputType) {
        KeyboardHarness kb = new KeyboardHarness(inputType);
        try {
            // mPrivOps is a holder inside InputMethodService; its set method swaps in the proxy,
            // so hide requests reach the counter instead of the system.
            Object ops = hidden(InputMethodService.class, kb.ime, "mPrivOps");
            Class<?> opsType = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
            ops.getClass().getMethod("set", opsType).invoke(ops, Proxy.newProxyInstance(opsType.getClassLoader(),
                    new Class<?>[]{opsType}, (p, m, args) -> {
                        // Every call is answered: any AndroidFuture argument is completed with
                        // null so a caller waiting on it does not block, boolean methods return
                        // false and all others return null.
                        if (m.getName().equals("hideMySoftInput")) hides++;
                        for (Object a : args == null ? new Object[0] : args)
                            if (a != null && a.getClass().getSimpleName().equals("AndroidFuture"))
                                a.getClass().getMethod("complete", Object.class).invoke(a, (Object) null);
                        return m.getReturnType() == boolean.class ? false : null;
                    }));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return kb;
    }

    private static Object get(KeyboardHarness kb, String name) {
        return KeyboardHarness.field(kb.ime, name);
    }

    private static LatinKeyboardView view(KeyboardHarness kb) {
        return (LatinKeyboardView) get(kb, "keyboardView");
    }

    private static Keyboard.Key key(Keyboard keyboard, int code) {
        // Returns the first key whose primary code matches, or null; only codes[0] is compared.
        for (Keyboard.Key k : keyboard.getKeys()) if (k.codes[0] == code) return k;
        return null;
    }

    /** Taps the keys of the shown layout that carry these labels. */
    private static void tap(KeyboardHarness kb, String... labels) {
        for (String label : labels) {
            Keyboard.Key found = null;
            for (Keyboard.Key k : view(kb).getKeyboard().getKeys())
                if (k.label != null && k.label.toString().equals(label)) found = k;
            assertNotNull("no key " + label, found);
            // Sends the key's primary code through onKey, as a press of that key would.
            kb.key(found.codes[0]);
        }
    }

    private static java.io.File draw(KeyboardHarness kb, String name) {
        // Width is the device's screen width in pixels; a height of 0 lets the keyboard take its
        // own height.
        return KeyboardHarness.draw(kb.inputView, kb.activity.getResources().getDisplayMetrics().widthPixels, 0, name);
    }

    @Test
    public void typingOnQwertyWithShiftCapsLockDeleteEnterAndHide() {
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        // A plain text field starts on the qwerty layout object.
        assertSame(get(kb, "qwertyKeyboard"), view(kb).getKeyboard());
        kb.type("hi ");
        kb.key(Keyboard.KEYCODE_SHIFT);
        kb.type("there ");
        kb.key(Keyboard.KEYCODE_SHIFT);
        kb.key(Keyboard.KEYCODE_SHIFT);
        kb.type("okx");
        kb.key(Keyboard.KEYCODE_DELETE);
        kb.ime.swipeLeft();
        // Trace: one shift capitalises only the t of There; two shifts lock caps, so okx becomes
        // OKX; delete removes X and swipeLeft removes K, leaving hi There O.
        assertEquals("hi There O", kb.text());

        // Each IME action gives the enter key (code 10) the label from its string resource; search
        // instead gives it an icon and no label.
        int[][] actions = {{EditorInfo.IME_ACTION_GO, R.string.label_go_key}, {EditorInfo.IME_ACTION_SEND, R.string.label_send_key},
                {EditorInfo.IME_ACTION_NEXT, R.string.label_next_key}, {EditorInfo.IME_ACTION_DONE, R.string.label_done_key}};
        for (int[] action : actions) {
            kb.editorInfo.imeOptions = action[0];
            // The layout is rebuilt from editorInfo only in startInputView, so a change to
            // imeOptions takes effect there.
            kb.startInputView();
            assertEquals(app.getString(action[1]), key(view(kb).getKeyboard(), 10).label.toString());
        }
        kb.editorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        kb.startInputView();
        assertNull(key(view(kb).getKeyboard(), 10).label);
        assertNotNull(key(view(kb).getKeyboard(), 10).icon);

        // Caps lock is still on, so ok types OK; KEYCODE_CANCEL commits the text, leaves no
        // composing span and asks once to be hidden.
        kb.type("ok");
        kb.key(Keyboard.KEYCODE_CANCEL);
        assertEquals(1, hides);
        assertEquals("hi There OOK", kb.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(kb.field.getText()));
        // swipeDown also asks to be hidden, which brings the count to 2.
        kb.ime.swipeDown();
        assertEquals(2, hides);
    }

    @Test
    public void fieldPicksLayout() {
        // Number, phone and date-time fields all get the same numeric layout object; digits are
        // typed through their labels.
        for (int type : new int[]{InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME}) {
            KeyboardHarness kb = new KeyboardHarness(type);
            assertSame(get(kb, "numericKeyboard"), view(kb).getKeyboard());
            tap(kb, "4", "2");
            assertEquals("42", kb.text());
        }
        // Email fields get emailKeyboard, whose @ key is tapped through its label.
        KeyboardHarness email = new KeyboardHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertSame(get(email, "emailKeyboard"), view(email).getKeyboard());
        email.type("me");
        tap(email, "@");
        email.type("x.in");
        assertEquals("me@x.in", email.text());
        // Both password variations commit letters directly and leave no composing span in the
        // field.
        for (int variation : new int[]{InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD}) {
            KeyboardHarness password = new KeyboardHarness(InputType.TYPE_CLASS_TEXT | variation);
            password.type("ab");
            assertEquals("ab", password.text());
            assertEquals(-1, BaseInputConnection.getComposingSpanStart(password.field.getText()));
        }
    }

    @Test
    public void modeChangeToSymbolsAndBack() {
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        // Mode change leads from qwerty to symbols; shift toggles between the two symbol layouts,
        // and mode change returns to qwerty.
        kb.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(get(kb, "symbolsKeyboard"), view(kb).getKeyboard());
        tap(kb, "1");
        kb.key(Keyboard.KEYCODE_SHIFT);
        assertSame(get(kb, "symbolsShiftKeyboard"), view(kb).getKeyboard());
        kb.key(Keyboard.KEYCODE_SHIFT);
        assertSame(get(kb, "symbolsKeyboard"), view(kb).getKeyboard());
        kb.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(get(kb, "qwertyKeyboard"), view(kb).getKeyboard());
        assertEquals("1", kb.text());
    }

    @Test
    public void languageKeySwitchesToTheNativeLayoutAndIsRemembered() {
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        // The key with code -30000 switches language; on qwerty it is labelled HI.
        assertEquals("HI", key(view(kb).getKeyboard(), -30000).label.toString());
        kb.key(-30000);
        assertSame(get(kb, "subKeyboard"), view(kb).getKeyboard());
        // The shown layout is stored as curkb, "sub" or "main", in the prefsName preferences,
        // which is why a later startInputView reopens subKeyboard.
        assertEquals("sub", app.getSharedPreferences(ThemeStorage.prefsName, 0).getString("curkb", ""));
        tap(kb, "न", "म", "स", "्", "त", "े");
        kb.key(-10001);
        kb.key(' ');
        // Key -10001 followed by a space leaves U+200C in front of the space in the asserted text.
        assertEquals("नमस्ते\u200C ", kb.text());
        kb.key(Keyboard.KEYCODE_MODE_CHANGE);
        tap(kb, "१");
        kb.key(Keyboard.KEYCODE_MODE_CHANGE);
        kb.startInputView();
        assertSame(get(kb, "subKeyboard"), view(kb).getKeyboard());
        draw(kb, "KeyboardHindi");
        kb.key(-30000);
        assertSame(get(kb, "qwertyKeyboard"), view(kb).getKeyboard());
        assertEquals("main", app.getSharedPreferences(ThemeStorage.prefsName, 0).getString("curkb", ""));

        // Language position 17 is stored before a new keyboard is opened, so its native layout
        // carries the letters tapped here and its symbols layout carries ؟.
        new KeyboardPreferences(app).setLangPos(17);
        KeyboardHarness urdu = open(InputType.TYPE_CLASS_TEXT);
        urdu.key(-30000);
        tap(urdu, "ک", "ی", "ا");
        draw(urdu, "KeyboardUrdu");
        urdu.key(Keyboard.KEYCODE_MODE_CHANGE);
        tap(urdu, "؟");
        assertEquals("کیا؟", urdu.text());
    }

    @Test
    public void everyLayoutCarriesItsControlKeys() {
        // The four layout groups must each hold one layout for every language name.
        int[][] groups = {ThemeStorage.otherLayouts, ThemeStorage.otherShiftLayouts, ThemeStorage.symbolLayouts, ThemeStorage.symbolShiftLayouts};
        for (int g = 0; g < groups.length; g++) {
            assertEquals(ThemeStorage.languageNames.length, groups[g].length);
            for (int xml : groups[g]) {
                Keyboard k = new ActionKeyboard(app, xml);
                String name = app.getResources().getResourceEntryName(xml);
                // Every key needs a label or an icon, and every layout must hold shift (-1), mode
                // change (-2), delete (-5), enter (10) and space (32); only the two letter groups
                // (g 0 and 1) must carry the language key labelled ABC.
                for (Keyboard.Key key : k.getKeys()) assertTrue(name, key.label != null || key.icon != null);
                for (int code : new int[]{-1, -2, -5, 10, 32}) assertNotNull(name + " " + code, key(k, code));
                if (g < 2) assertEquals(name, "ABC", key(k, -30000).label.toString());
            }
        }
    }

    @Test
    public void languagePickedInLanguageActivityRebuildsTheKeyboard() throws ReflectiveOperationException {
        Field receiver = SplashActivity.class.getDeclaredField("reciever");
        receiver.setAccessible(true);
        // Nulling the static reciever lets SplashActivity register its receiver again for this
        // test.
        receiver.set(null, null);   // a new process: the splash registers its receiver once in it
        Robolectric.buildActivity(SplashActivity.class).setup();
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        KeyboardPreferences settings = new KeyboardPreferences(app);
        // Transliteration is turned on first, so the later check shows that picking the language
        // turned it off.
        settings.setTransliteration(true);
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        GridView grid = language.findViewById(R.id.gvLangs);
        // The language grid lists 18 entries; item 3 is picked, which the next assertion checks is
        // Gurmukhi.
        assertEquals(18, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        KeyboardHarness.idle();
        KeyboardHarness.draw(language, "LanguageActivity");
        assertEquals("Gurmukhi", ThemeStorage.languageNames[settings.getLangPos()]);
        assertFalse(settings.getTransliteration()); // Gurmukhi has no transliteration
        // Picking a language makes the keyboard ask once to be hidden.
        assertEquals(1, hides);
        // The receiver has rebuilt the layouts; restarting input as a refocused field would do
        // makes the language key open the Gurmukhi layout.
        kb.ime.onStartInput(kb.editorInfo, false);
        kb.startInputView();
        kb.key(-30000);
        assertSame(get(kb, "subKeyboard"), view(kb).getKeyboard());
        tap(kb, "ਨ", "ਾ", "ਮ");
        assertEquals("ਨਾਮ", kb.text());
    }

    @Test
    public void menuOpensThemesAndSettingsAndCloseHides() {
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        // ivMenu shows customMenulay; btnTheme starts StartingActivity and hides the menu again,
        // btnSetting starts SettingsActivity, and ivclose asks once to be hidden.
        View menu = kb.inputView.findViewById(R.id.customMenulay);
        draw(kb, "KeyboardBeforeMenu");
        kb.inputView.findViewById(R.id.ivMenu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        draw(kb, "KeyboardMenu");
        kb.inputView.findViewById(R.id.btnTheme).performClick();
        assertEquals(StartingActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, menu.getVisibility());
        kb.inputView.findViewById(R.id.ivMenu).performClick();
        kb.inputView.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        kb.inputView.findViewById(R.id.ivclose).performClick();
        assertEquals(1, hides);
    }

    @Test
    public void feedbackSoundVibrationPreviewAndSparkle() throws Exception {
        KeyboardPreferences settings = new KeyboardPreferences(app);
        settings.setSound(true);
        settings.setVibration(true);
        settings.setPopup(true);
        // The default sound is registered with a 100 ms duration so its player can be prepared;
        // the create listener records every player that is made.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.default_sound),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        kb.key('a');
        // One key press must create exactly one player, started on default_sound, and a 50 ms
        // vibration.
        assertEquals(1, players.size());
        assertEquals(R.raw.default_sound, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Pressing a letter turns on key preview and creates sparkleEffect; pressing shift turns
        // preview off.
        kb.ime.onPress('s');
        assertTrue(view(kb).isPreviewEnabled());
        assertNotNull(hidden(LatinKeyboardView.class, view(kb), "sparkleEffect"));
        draw(kb, "KeyboardSparkle");
        kb.ime.onPress(Keyboard.KEYCODE_SHIFT);
        assertFalse(view(kb).isPreviewEnabled());
    }

    @Test
    public void defaultLookDrawsTheThemeDrawables() {
        KeyboardHarness kb = open(InputType.TYPE_CLASS_TEXT);
        Bitmap screen = BitmapFactory.decodeFile(draw(kb, "KeyboardDefault").getPath());
        View keys = view(kb);
        int top = 0;
        // Adds the offsets from the key view up to inputView to get the keyboard's top inside the
        // drawn screen.
        for (View v = keys; v != kb.inputView; v = (View) v.getParent()) top += v.getTop();
        Keyboard.Key q = key(view(kb).getKeyboard(), 'q'), shift = key(view(kb).getKeyboard(), -1);
        // The pixel 4 px in from a key's left edge at mid height must equal the centre pixel of
        // the theme-0 drawable exactly: the normal key for q, the special key for shift, and the
        // top bar background at (2, 2).
        assertEquals(centre(R.drawable.simple_theme0_key_normal), screen.getPixel(q.x + 4, top + q.y + q.height / 2));
        assertEquals(centre(R.drawable.simple_theme0_special_key_normal), screen.getPixel(shift.x + 4, top + shift.y + shift.height / 2));
        assertEquals(centre(R.drawable.simple_top_bg0), screen.getPixel(2, 2));
    }

    /**
     * Centre pixel of a decoded resource bitmap; a 40 by 30 bitmap gives pixel (20, 15).
     */
    private int centre(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(app.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
