/*
 * Robolectric tests drive a keyboard built by KeyboardHarness through its top-bar panels: emoji,
 * emoji art, stickers, GIFs and the voice-input button. Each test taps buttons, grid items and
 * tabs, then checks the field's text, the intents that were started, toasts and ThemeStorage
 * fields. storage() runs before every test and wipes ThemeStorage's process-wide pack state. Tests
 * that need packs call copyBundledPacks, which runs the splash and copy activities and waits for
 * the unzip to finish. The helpers below open panels, find the grid on the shown pager page, list
 * tab names, simulate the app in front for sharing, and record input-method switches through a
 * reflective proxy.
 */
package com.lantavel;

import android.Manifest;
import android.app.*;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.*;
import com.lantavel.indickeyboard.dynamic_stickers.KeypadOnlineStickerActivity;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard's top-bar panels: emoji, emoji art, stickers, GIFs (sharing, bundled packs), voice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
    /**
     * The Robolectric application, fetched again before each test. It is used for permissions,
     * preferences, started activities and system services.
     */
    Application app;

    @Before
    public void storage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Shared storage mounted, as on a device: ThemeStorage.initPaths puts the packs there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Paths and caches are process-wide statics: each test starts from fresh storage.
        ThemeStorage.stickerDir = ThemeStorage.gifDir = null;
        // The directories, caches and file maps are all reset, so packs found or cached by one
        // test cannot show up in the next.
        ThemeStorage.stickerCache = ThemeStorage.gifCache = null;
        ThemeStorage.stickerFilesMap.clear();
        ThemeStorage.gifFilesMap.clear();
    }

    @Test
    public void emojiPanelOpensOverTheKeysCommitsDeletesWhileHeldAndCloses() {
        KeyboardHarness kb = keyboard();
        kb.field.setText("abcd");
        kb.field.setSelection(4);
        View keys = kb.inputView.findViewById(R.id.keyboard);
        // The key area's height is read while it is still shown, so the panel's height can be
        // compared to it after the keys are hidden.
        int keyHeight = keys.getHeight();
        View panel = open(kb, R.id.btn_emoji, R.id.emoji_keyboard_layout);
        assertEquals(View.GONE, keys.getVisibility());
        assertTrue(keyHeight > 0);
        assertEquals(keyHeight, panel.getLayoutParams().height);
        draw(kb.inputView, "EmojiPanel");
        GridView emoji = grid(panel);
        // The cursor sits at the end of "abcd", so the first emoji is appended there.
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        assertEquals("abcd\uD83D\uDE00", kb.text());

        View backspace = panel.findViewById(R.id.emojis_backspace);
        // The first delete happens on touch-down and removes both UTF-16 units of the emoji at
        // once, which leaves "abcd".
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        KeyboardHarness.idle();
        assertEquals("abcd", kb.text());
        ShadowLooper.idleMainLooper(550, TimeUnit.MILLISECONDS); // repeats at 400 and 500 ms
        // Two repeats remove one char each: "abcd" becomes "abc", then "ab".
        assertEquals("ab", kb.text());
        // Touch-up at 600 ms stops the repeating, so another second of idling deletes nothing
        // more.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("ab", kb.text());

        // A second tap on the same top-bar button closes the panel and shows the keys again.
        kb.inputView.findViewById(R.id.btn_emoji).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, keys.getVisibility());
    }

    @Test
    public void emojiArtPanelHas18TabsCommitsTheArtAndListsItUnderRecent() {
        KeyboardHarness kb = keyboard();
        View panel = open(kb, R.id.btn_art, R.id.rlart);
        ViewPager pager = panel.findViewById(R.id.emojiarts_pager);
        // The adapter count is the number of category pages, which is also the number of tabs.
        assertEquals(18, pager.getAdapter().getCount());
        draw(kb.inputView, "EmojiArtPanel");
        // The expected art is the first entry of the "Christmas" list, which is the category on
        // pager page 1.
        String art = ThemeStorage.emojiArts.get("Christmas")[0];
        assertEquals(1, pager.getCurrentItem()); // an empty Recent opens on the first category
        page(pager).getChildAt(0).performClick();
        assertEquals(art, kb.text());

        // After tapping the Recent tab, settle lets the pager finish scrolling to page 0 before
        // page() looks for the shown page.
        panel.findViewById(R.id.emojiarts_tab_0_recents).performClick();
        settle(kb.inputView);
        assertEquals(0, pager.getCurrentItem());
        // The art tapped earlier now heads the Recent page.
        assertEquals(art, ((TextView) page(pager).getChildAt(0).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void stickerPanelShowsOneTabPerPackSharesATappedStickerAndOpensTheStore() throws Exception {
        // The packs are copied before the keyboard is built, so they exist when its panels are set
        // up.
        copyBundledPacks();
        KeyboardHarness kb = keyboard();
        View panel = open(kb, R.id.btn_stk, R.id.rlstk);
        // tabs() sorts the names, so this check does not depend on the order of the strip.
        assertEquals("[CherrySprey, Recent, Smiley]", tabs(panel.findViewById(R.id.stk_tab)));
        draw(kb.inputView, "StickerPanel");
        // The tap is made with the given package as the app in front, and shared() checks that the
        // send intent targets it.
        String tapped = tap(page(panel.findViewById(R.id.stk_pager)), 0, "com.whatsapp");
        assertEquals("com.whatsapp", shared(tapped).getPackage());

        panel.findViewById(R.id.ivaddStk).performClick();
        assertEquals(KeypadOnlineStickerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The add button opens the store activity and records in ThemeStorage.extraDir which kind
        // of pack it is for.
        assertEquals("sticker", ThemeStorage.extraDir);
    }

    @Test
    public void gifPanelOpenedOnAnEmptyCacheLoadsThePacksAndSharesATappedGif() throws Exception {
        // Because the keyboard starts before any pack exists, opening the panel is what has to
        // load the GIF packs.
        KeyboardHarness kb = keyboard(); // no packs yet: the GIF cache is empty
        copyBundledPacks();
        View panel = open(kb, R.id.btn_gif, R.id.rlgif);
        assertEquals("[Kitty, Recent]", tabs(panel.findViewById(R.id.gif_tab)));
        tab(panel.findViewById(R.id.gif_tab), "Kitty").performClick();
        draw(kb.inputView, "GifPanel");
        // Item 1 of the Kitty page is tapped while another package is the app in front.
        String tapped = tap(page(panel.findViewById(R.id.gif_pager)), 1, "com.facebook.orca");
        assertEquals("com.facebook.orca", shared(tapped).getPackage());

        panel.findViewById(R.id.ivaddGif).performClick();
        assertEquals(KeypadOnlineStickerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("gif", ThemeStorage.extraDir);
    }

    @Test
    public void packsTheStoreUnpackedAppearAsNewTabsOnTheNextOpen() throws Exception {
        copyBundledPacks();
        KeyboardHarness kb = keyboard();
        // Two new pack folders are made, each from one picture copied out of a bundled pack.
        pack(ThemeStorage.stickerDir + "/Party", new File(ThemeStorage.stickerDir, "Smiley/1.png"));
        pack(ThemeStorage.gifDir + "/Dance", new File(ThemeStorage.gifDir, "Kitty/1.gif"));
        ThemeStorage.cacheFiles("Party", "sticker"); // as the store's UnpackTask does
        ThemeStorage.cacheFiles("Dance", "gif");
        // The sticker panel is opened only after cacheFiles, so the new packs should appear as
        // tabs in the strips.
        View stickers = open(kb, R.id.btn_stk, R.id.rlstk);
        assertEquals("[CherrySprey, Party, Recent, Smiley]", tabs(stickers.findViewById(R.id.stk_tab)));
        View gifs = open(kb, R.id.btn_gif, R.id.rlgif);
        assertEquals("[Dance, Kitty, Recent]", tabs(gifs.findViewById(R.id.gif_tab)));
        // The sticker panel is opened again. The tab strip found earlier from the same panel view
        // is reused to pick Party.
        open(kb, R.id.btn_stk, R.id.rlstk);
        tab(stickers.findViewById(R.id.stk_tab), "Party").performClick();
        settle(kb.inputView);
        assertEquals("file://" + ThemeStorage.stickerDir + "/Party/1.png", page(stickers.findViewById(R.id.stk_pager)).getAdapter().getItem(0));
    }

    @Test
    public void shareGoesToTheChooserForAnAppOutsideTheMessengerListAndAsksForUsageAccessWithoutIt() throws Exception {
        copyBundledPacks();
        KeyboardHarness kb = keyboard();
        GridView grid = page(open(kb, R.id.btn_stk, R.id.rlstk).findViewById(R.id.stk_pager));
        // No usage stats have been added, so no app in front can be found. Nothing starts, and a
        // toast asks for permission.
        grid.getChildAt(0).performClick(); // no usage statistics: the app in front is unknown
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Requied Some Permission Open App and allow permission!", ShadowToast.getTextOfLatestToast());
        // For a package outside the list, the send intent has no target package set.
        assertNull(shared(tap(grid, 1, "com.example.notes")).getPackage());
    }

    @Test
    public void micShownOnceAVoiceInputMethodIsInstalledSwitchesToItOrSaysVoiceTypingIsOff() throws Exception {
        KeyboardHarness kb = keyboard();
        // With no voice input method installed, the mic button stays hidden.
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.btn_mic).getVisibility());
        // This builds a voice input method: a service ResolveInfo plus one subtype whose mode is
        // "voice", for en_US.
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        ri.serviceInfo.name = "com.google.android.voicesearch.ime.VoiceInputMethodService";
        InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode("voice").setSubtypeLocale("en_US").build();
        InputMethodInfo voice = new InputMethodInfo(ri, false, null, List.of(subtype), 0, false);
        ShadowInputMethodManager imm = shadowOf(app.getSystemService(InputMethodManager.class));
        // The shadow input method manager reports it as installed and as enabled.
        imm.setInputMethodInfoList(List.of(voice));
        imm.setEnabledInputMethodInfoList(List.of(voice));
        String ownIme = app.getPackageName() + "/com.lantavel.SoftKeyboard";
        // ENABLED_INPUT_METHODS is a colon-separated list of ids, here this keyboard and then the
        // voice method.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ownIme + ":" + voice.getId());
        // Starting input again, as for a new field, makes the keyboard check the mic button's
        // visibility again.
        kb.startInputView(); // the next field
        View mic = kb.inputView.findViewById(R.id.btn_mic);
        assertEquals(View.VISIBLE, mic.getVisibility());
        // The recorder has to be installed before the tap, because it captures only switches made
        // after it is in place.
        List<Object[]> switches = recordImeSwitches(kb.ime);
        mic.performClick();
        assertEquals(1, switches.size());
        assertEquals(voice.getId(), switches.get(0)[0]);
        assertEquals(subtype, switches.get(0)[1]);

        // With the voice method dropped from the enabled list, a tap makes no switch and shows a
        // toast instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ownIme);
        mic.performClick();
        assertEquals(1, switches.size());
        assertEquals("Please Enable Google Voice Typing From Settings!", ShadowToast.getTextOfLatestToast());
    }

    /** First run: the splash finds no pack folder and opens CopyDataActivity, which unzips the packs. */
    void copyBundledPacks() throws Exception {
        // The AppIntro flag is set so the splash goes straight to the pack check instead of the
        // intro.
        app.getSharedPreferences(ThemeStorage.prefsName, 0).edit().putBoolean("AppIntro", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CopyDataActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CopyDataActivity.class, next).setup();
        // The unzip does not run on the main looper. The loop idles that looper and sleeps 25 ms,
        // up to 400 times (about 10 s), until the last GIF exists and its zip has been deleted.
        File last = new File(ThemeStorage.gifDir, "Kitty/3.gif"), zip = new File(ThemeStorage.gifDir, "Kitty.zip");
        for (int i = 0; i < 400 && !(last.exists() && !zip.exists()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /**
     * A keyboard attached to a plain text field.
     */
    static KeyboardHarness keyboard() {
        return new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
    }

    /** Opens a panel from its top-bar button (a shown panel is closed first). */
    static View open(KeyboardHarness kb, int button, int panelId) {
        View panel = kb.inputView.findViewById(panelId);
        // Tapping the button of a panel that is already shown closes it, so the next tap opens it
        // fresh.
        if (panel.getVisibility() == View.VISIBLE) kb.inputView.findViewById(button).performClick();
        kb.inputView.findViewById(button).performClick();
        // 100 ms of looper time lets delayed posts run before the panel's visibility is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    /** Taps item i of a grid with the given app in front; returns the tapped file's path. */
    String tap(GridView grid, int i, String appInFront) {
        long now = System.currentTimeMillis();
        // Adds daily usage stats with a last use of now, so the keyboard sees appInFront as the
        // app most recently in front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(appInFront).setFirstTimeStamp(1).setLastTimeStamp(now).setLastTimeUsed(now).build());
        // The path is read from the adapter before the tap, so it can be compared with what the
        // tap stores in ThemeStorage.imageToShare.
        String path = (String) grid.getAdapter().getItem(i);
        grid.getChildAt(i).performClick();
        assertEquals(path, ThemeStorage.imageToShare);
        return path.replace("file://", "");
    }

    /** The share started: ACTION_SEND of a provider URI that reads back the tapped file. */
    Intent shared(String path) throws Exception {
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + app.getPackageName() + ".fileprovider/", uri.toString().substring(0, uri.toString().indexOf("provider/") + 9));
        // The URI is read back through the content resolver and must give the same bytes as the
        // file on disk.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }
        return send;
    }

    /** Draws frames for half a second: pagers scroll, Ion loads and fades in pictures as drawn. */
    static void settle(View root) {
        // The root must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            root.draw(canvas);
            // Each pass sleeps 20 ms of real time, then runs 50 ms of looper time. Ten passes give
            // about 200 ms of real time and 500 ms of looper time.
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000); // real time, for Ion's threads
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static void draw(View root, String name) {
        // Two settle passes, one second of looper time, come before the view is drawn under the
        // given name.
        settle(root);
        settle(root);
        KeyboardHarness.draw(root, root.getWidth(), 0, name);
    }

    /** The grid of the pager's shown page. */
    static GridView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return grid(pager.getChildAt(i));
        throw new AssertionError("no page shown");
    }

    /**
     * A depth-first search that returns the first GridView found, or null. It does not look inside
     * a GridView's own children.
     */
    static GridView grid(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof GridView) && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) view).getChildAt(i));
            if (g != null) return g;
        }
        return view instanceof GridView ? (GridView) view : null;
    }

    /**
     * Each child is taken as a TextView, and the sorted names come back as a list string such as
     * "[Kitty, Recent]".
     */
    static String tabs(ViewGroup strip) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) names.add(((TextView) strip.getChildAt(i)).getText().toString());
        Collections.sort(names);
        return names.toString();
    }

    /**
     * Returns the first child whose text equals the name, or fails the test.
     */
    static View tab(ViewGroup strip, String name) {
        for (int i = 0; i < strip.getChildCount(); i++)
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(name)) return strip.getChildAt(i);
        throw new AssertionError("no tab " + name);
    }

    /**
     * Copies the picture into the folder under its own name. Files.copy throws if that file
     * already exists.
     */
    static void pack(String dir, File picture) throws Exception {
        new File(dir).mkdirs();
        Files.copy(picture.toPath(), new File(dir, picture.getName()).toPath());
    }

    /** Stands in for the system's side of switchInputMethod: records each switch. */
    @SuppressWarnings("unchecked")
    static List<Object[]> recordImeSwitches(InputMethodService ime) throws Exception {
        List<Object[]> calls = new ArrayList<>();
        // The privileged-operations interface is hidden, so it is loaded by name.
        Class<?> ops = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        // The proxy answers every call with null. For setInputMethodAndSubtype it saves the
        // arguments and completes the future passed third, so a caller waiting on it gets a
        // result.
        Object proxy = Proxy.newProxyInstance(ops.getClassLoader(), new Class<?>[]{ops}, (p, m, args) -> {
            if (m.getName().equals("setInputMethodAndSubtype")) {
                calls.add(args);
                ((CompletableFuture<Object>) args[2]).complete(null);
            }
            return null;
        });
        // The proxy is put into the service's mPrivOps holder through the holder's set method. The
        // list returned keeps growing as switches are made.
        Field privOps = InputMethodService.class.getDeclaredField("mPrivOps");
        privOps.setAccessible(true);
        Object holder = privOps.get(ime);
        holder.getClass().getMethod("set", ops).invoke(holder, proxy);
        return calls;
    }
}
