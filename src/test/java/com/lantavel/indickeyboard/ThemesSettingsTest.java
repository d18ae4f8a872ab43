/*
 * Robolectric tests for the theme browser, the customize screen and the settings screen, each
 * checking its effect on a freshly drawn keyboard. A test makes a choice through a screen's UI,
 * then keyboard() starts a new KeyboardHarness on a text field, draws its input view to a PNG and
 * decodes it. key() turns a key code into a pixel of that drawing, and shows() and isKeyColour()
 * compare such pixels with the app's drawables. Choices that are not visible in the drawing are
 * read back through KeyboardPreferences or from the keyboard's own views. Each keyboard() call
 * replaces kb, so key() and field reads always refer to the most recent keyboard.
 */
package com.lantavel.indickeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.KeyboardHarness;
import com.lantavel.LatinKeyboardView;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.activity.MyCropActivity;
import com.lantavel.indickeyboard.activity.SettingsActivity;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Theme browser, offline themes, customize, settings and language, each run from its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ThemesSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored settings that the screens write, so a pick can be checked without a
     * keyboard.
     */
    private final KeyboardPreferences kp = new KeyboardPreferences(app);
    /**
     * Set by keyboard(); key() and the field reads need a keyboard() call first.
     */
    private KeyboardHarness kb;

    private static void idle() {
        // Moves the main looper forward one second, running any delayed work that falls inside it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Polls (idling the main looper) until DONE holds, for at most 3 s. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 60 rounds of 50 ms real sleep, each also moving the looper one second; when time
        // runs out it returns without failing, so the caller's next assertion decides.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) { Thread.sleep(50); idle(); }
    }

    /** Taps grid item POS as a finger does: through the grid's item-click listener. */
    private static void tap(GridView grid, int pos) {
        // Builds the item's view from the adapter and passes pos as the id too, so the listener
        // receives what a real tap would give it.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        idle();
    }

    private static GridView grid(Activity a, int containerId, int gridId) {
        // Searches inside the container first, because several panels reuse the same grid id, such
        // as gvimg under both rlbg and rlkeys.
        return ((View) a.findViewById(containerId)).findViewById(gridId);
    }

    /** A finger drag across V from x FROM to x TO. */
    private static void swipe(View v, int from, int to) {
        // The clock moves 10 ms before each of the ten moves, so the pager measures a real speed;
        // from 100 to 400 the moves land at 130, 160, up to 400, at half the view's height.
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    private Bitmap drawable(String name) {
        return BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier(name, "drawable", app.getPackageName()));
    }

    /** True when colour PX (near enough) occurs in the middle column of drawable NAME. */
    private boolean shows(String name, int px) {
        // Only the middle column is scanned; a pixel counts as matching when its summed red, green
        // and blue differences are under 24, and alpha is ignored.
        Bitmap b = drawable(name);
        for (int y = 0; y < b.getHeight(); y++) {
            int c = b.getPixel(b.getWidth() / 2, y);
            if (Math.abs(Color.red(c) - Color.red(px)) + Math.abs(Color.green(c) - Color.green(px)) + Math.abs(Color.blue(c) - Color.blue(px)) < 24) return true;
        }
        return false;
    }

    /** Starts the keyboard on a field, lets its background load (as on the window's first frame), draws it to NAME.png. */
    private Bitmap keyboard(String name) throws InterruptedException {
        return keyboard(name, InputType.TYPE_CLASS_TEXT);
    }

    private Bitmap keyboard(String name, int inputType) throws InterruptedException {
        // The first draw lays out the new input view; the manual pre-draw dispatch starts the
        // background load the way a first frame would, and the second draw, once a drawable or
        // background is set, captures the finished keyboard.
        kb = new KeyboardHarness(inputType);
        KeyboardHarness.draw(kb.inputView, 480, 0, name);
        final ImageView bg = (ImageView) KeyboardHarness.field(kb.ime, "backgroundImage");
        bg.getViewTreeObserver().dispatchOnPreDraw();
        await(() -> bg.getDrawable() != null || bg.getBackground() != null);
        return BitmapFactory.decodeFile(KeyboardHarness.draw(kb.inputView, 480, 0, name).getPath());
    }

    /** Pixel of drawing D DX right of the left edge of key CODE (DX < 0: in the gap left of it, i.e. the background). */
    private int key(Bitmap d, int code, int dx) {
        LatinKeyboardView view = (LatinKeyboardView) KeyboardHarness.field(kb.ime, "keyboardView");
        int x = 0, y = 0;
        // Adds up the offsets of each parent up to the input view, which turns key coordinates
        // into drawing coordinates; y + 6 samples just below the key's top edge.
        for (View v = view; v != kb.inputView; v = (View) v.getParent()) { x += v.getLeft(); y += v.getTop(); }
        for (Keyboard.Key k : view.getKeyboard().getKeys())
            if (k.codes[0] == code) return d.getPixel(x + k.x + dx, y + k.y + 6);
        throw new AssertionError("no key " + code);
    }

    private boolean isKeyColour(String name, int px) {
        // An exact match against pixel (24,24) of the key drawable.
        return px == drawable(name).getPixel(24, 24);
    }

    private StartingActivity themeBrowser() {
        StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // Lets the fragments load, since later steps use the static themesFragment and
        // photoFragment.
        idle();
        return a;
    }

    @Test
    public void themeBrowserTabsFollowPagerAndButtonsOpenScreens() {
        StartingActivity a = themeBrowser();
        ViewGroup tabs = a.findViewById(R.id.tabHost);
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("ONLINE THEMES", ((TextView) tabs.getChildAt(3)).getText().toString());
        // Clicking the third tab moves the pager to page 2; dragging rightward from 100 to 400
        // goes back one page, and the selected tab follows the pager.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, 100, 400);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
        KeyboardHarness.draw(a, "StartingActivity");
        a.findViewById(R.id.ivsettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ivcustom).performClick();
        assertEquals(CustomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ivshowkb).performClick();
        assertTrue(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // turned, as on rotation: a swipe refreshes the page the pager restored and shows
        StartingActivity turned = Robolectric.buildActivity(StartingActivity.class).setup().recreate().get();
        idle();
        swipe(turned.findViewById(R.id.pager), 400, 100);
        assertEquals(1, ((ViewPager) turned.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(StartingActivity.photoFragment.isAdded());
    }

    @Test
    public void offlineThemePickRestylesTheKeyboard() throws Exception {
        themeBrowser();
        tap((GridView) StartingActivity.themesFragment.getView().findViewById(R.id.color_palette), 3);
        Bitmap d = keyboard("KeyboardColorTheme");
        // 'q' at +6 samples inside the key, while 'a' at -4 samples the gap left of it where the
        // background shows; (2,2) falls in the top bar.
        assertTrue(isKeyColour("simple_theme3_key_normal", key(d, 'q', 6)));
        assertTrue(shows("simple_theme3", key(d, 'a', -4)));
        assertTrue(shows("simple_top_bg3", d.getPixel(2, 2)));

        tap((GridView) StartingActivity.photoFragment.getView().findViewById(R.id.color_palette), 2);
        d = keyboard("KeyboardPhotoTheme");
        assertTrue(isKeyColour("image_theme2_key_normal", key(d, 'q', 6)));
        assertTrue(shows("image_theme2", key(d, 'a', -4)));
        assertTrue(shows("image_top_bg2", d.getPixel(2, 2)));
    }

    @Test
    public void themeOverCustomBackgroundAsksFirst() throws Exception {
        StartingActivity a = themeBrowser();
        a.findViewById(R.id.ivcustom).performClick();
        CustomActivity c = Robolectric.buildActivity(CustomActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // Item 4 of the background grid sets a custom background, which makes the following theme
        // pick ask before replacing it.
        tap(grid(c, R.id.rlbg, R.id.gvimg), 4);
        GridView themes = StartingActivity.themesFragment.getView().findViewById(R.id.color_palette);
        tap(themes, 5);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("do you want to change background?", shadowOf(dlg).getMessage().toString());
        // The negative button keeps the custom background; the second pick, confirmed with the
        // positive button, replaces it with the theme's.
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shows("custom_bg_d", key(keyboard("KeyboardThemeKeptCustomBackground"), 'a', -4)));
        tap(themes, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shows("simple_theme5", key(keyboard("KeyboardThemeBackground"), 'a', -4)));
    }

    @Test
    public void customizeGalleryKeyColoursFontsSounds() throws Exception {
        StartingActivity s = themeBrowser();
        s.findViewById(R.id.ivcustom).performClick();
        CustomActivity a = Robolectric.buildActivity(CustomActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        idle();
        tap(grid(a, R.id.rlbg, R.id.gvimg), 0);
        // Item 0 of the background grid opens the gallery picker, and the picked image is then
        // sent to the crop screen.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = new File(app.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 40, 200));
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.rgb(200, 40, 40));
        new android.graphics.Canvas(photo).drawRect(0, 0, 150, 200, red);  // left half red, right half blue
        try (FileOutputStream o = new FileOutputStream(img)) { photo.compress(Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle();
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        MyCropActivity c = Robolectric.buildActivity(MyCropActivity.class, crop).setup().get();
        idle();
        // Turns the image right before cropping, which the pixel checks below rely on.
        c.findViewById(R.id.Button_right).performClick();
        KeyboardHarness.draw(c, "MyCropActivity");
        c.findViewById(R.id.Button_crop).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Waits until the dialog shown while the cropped image is applied has been dismissed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap d = keyboard("KeyboardGalleryBackground");
        // turned right: the red left half is now on top
        assertEquals(Color.rgb(200, 40, 40), key(d, 'a', -4));
        // The bottom of the drawing shows the blue half, which was on the right before turning.
        assertEquals(Color.rgb(40, 40, 200), d.getPixel(2, d.getHeight() - 4));

        a.findViewById(R.id.ivkeys).performClick();
        // Item 4 of the key grid is a preset colour, while item 0 opens the colour picker dialog.
        tap(grid(a, R.id.rlkeys, R.id.gvimg), 4);
        assertTrue(isKeyColour("custom_key_normal_d", key(keyboard("KeyboardKeyColourPreset"), 'q', 6)));
        tap(grid(a, R.id.rlkeys, R.id.gvimg), 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        KeyboardHarness.draw(picker.getWindow().getDecorView(), 480, 0, "ColourPicker");
        ViewGroup form = (ViewGroup) shadowOf(picker).getView();
        ((EditText) form.getChildAt(form.getChildCount() - 1)).setText("FFFF00FF");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        keyboard("KeyboardPickedColour");
        assertEquals(0xFFFF00FF, ((TextView) KeyboardHarness.field(kb.ime, "fastHindiText")).getCurrentTextColor());

        a.findViewById(R.id.ivfont).performClick();
        // Font item 5 and sound item 4 are stored as the values checked just below.
        tap(grid(a, R.id.rlfont, R.id.list), 5);
        keyboard("KeyboardFont");
        assertEquals("fonts/vandijkb.ttf", kp.getKeyFont());

        a.findViewById(R.id.ivsound).performClick();
        tap(grid(a, R.id.rlsound, R.id.color_palette), 4);
        assertEquals("piano", kp.getSoundName());
        KeyboardHarness.draw(a, "CustomActivity");
    }

    @Test
    public void settingsTogglesReachTheKeyboardAndEffectNeedsEffectsOn() throws Exception {
        int capitalized = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        // A sentence-capitalised field starts the keyboard shifted, which shows auto-capitalise is
        // on before the settings change.
        keyboard("KeyboardBeforeSettings", capitalized);
        assertTrue(((LatinKeyboardView) KeyboardHarness.field(kb.ime, "keyboardView")).isShifted());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each click flips one setting once; this includes the effect checkbox, which is why the
        // effect pick that follows is refused.
        for (int id : new int[]{R.id.rl_auto_capitalize, R.id.rl_suggestions, R.id.rl_vibrate, R.id.rl_popup, R.id.rl_sound, R.id.checkbox_effect})
            s.findViewById(id).performClick();
        s.findViewById(R.id.effect_image).performClick();
        tap((GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView(), 5);
        assertEquals("Please Enable Effect!", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the stored effect at 0.
        assertEquals(0, kp.getEffectPos());
        // The second click turns effects back on, and the dialog then offers 31 effects, of which
        // the last, 30, is stored.
        s.findViewById(R.id.checkbox_effect).performClick();
        s.findViewById(R.id.effect_image).performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        KeyboardHarness.draw(dlg.getWindow().getDecorView(), 480, 720, "SettingsEffectDialog");
        GridView g = (GridView) shadowOf(dlg).getView();
        assertEquals(31, g.getAdapter().getCount());
        tap(g, 30);
        assertEquals(30, kp.getEffectPos());
        KeyboardHarness.draw(s, "SettingsActivity");

        keyboard("KeyboardAfterSettings", capitalized);
        LatinKeyboardView view = (LatinKeyboardView) KeyboardHarness.field(kb.ime, "keyboardView");
        assertTrue(view.isPreviewEnabled());
        // With auto-capitalise turned off, the same field no longer starts shifted.
        assertFalse(view.isShifted());
        kb.ime.onPress('a');
        assertNotNull(view.sparkleEffect);
        AtomicInteger played = new AtomicInteger();
        // Counts each sound the player prepares, reporting a 100 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.incrementAndGet(); return new ShadowMediaPlayer.MediaInfo(100, 0); });
        kb.key('a');
        assertEquals(1, played.get());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        View strip = (View) KeyboardHarness.field(kb.ime, "suggestionScroll");
        // Gives the suggestion strip up to the await limit to appear; with suggestions switched
        // off it must still be gone.
        await(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, strip.getVisibility());
    }
}
