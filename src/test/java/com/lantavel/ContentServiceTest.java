/*
 * Robolectric tests that drive the sticker and GIF store, the online themes, the live backgrounds
 * and the keyboard that shows them, against a local ContentServer on port 18082. Each test first
 * sets up SplashActivity so the storage paths and download token exist. It then builds activities,
 * waits on background work with waitFor, and checks files on disk, toasts, dialogs, preferences
 * and drawn pixels. Failed downloads are provoked by rewriting an item's URL to a name the server
 * lacks and then restoring it, so the same grid item can be shown failing and then succeeding.
 * Helpers find views by text, click grid items, map child coordinates onto a drawn screen and
 * compare colours within a tolerance.
 */
package com.lantavel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.lantavel.download.DownloadItem;
import com.lantavel.download.DownloadPair;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.CopyDataActivity;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.activity.SplashActivity;
import com.lantavel.indickeyboard.dynamic_stickers.KeypadOnlineStickerActivity;
import com.lantavel.indickeyboard.utils.DrawableUtils;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker/GIF store, online themes and live backgrounds against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentServiceTest {
    /**
     * Static, so the server starts at most once per JVM for this class; startServer is
     * synchronized around this flag.
     */
    static boolean serverUp;

    static synchronized void startServer() {
        if (serverUp) return;
        try {
            // An IOException is read as the port already being bound by another test class's
            // server. The flag is set in both cases, so later tests never retry.
            ContentServer.start(18082, new File("stubs/server/content"));
        } catch (java.io.IOException e) {
            // already started by another test class in this JVM: keep the first
        }
        serverUp = true;
    }

    /** Idles the main looper until the condition holds (background tasks and HTTP run on their own threads). */
    static void waitFor(String what, BooleanSupplier done) {
        // Polls for up to 20 seconds and throws an AssertionError naming what on timeout. Each
        // round runs 100 ms of main-looper tasks, so callbacks posted from worker threads are
        // delivered, then sleeps 20 ms to give those threads time; the final idle runs whatever
        // the last round posted.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        KeyboardHarness.idle();
    }

    @Before
    public void setUp() {
        startServer();
        // Clearing both static caches makes each test load packs as a freshly started process
        // would, not reuse what an earlier test left behind.
        ThemeStorage.stickerCache = ThemeStorage.gifCache = null;   // a fresh process
        // The app's launcher sets the storage paths and the download token (prefs "tokenid").
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** First run after the intro: CopyDataActivity copies the bundled packs and records their names. */
    static void copyBundledPacks() {
        // Completion is detected by CopyDataActivity starting its next activity, not by checking
        // the copied files.
        Activity copy = Robolectric.buildActivity(CopyDataActivity.class).setup().get();
        waitFor("bundled packs copied", () -> shadowOf(copy).getNextStartedActivity() != null);
    }

    static TextView findText(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals text exactly,
        // checking the view itself before its children; null when none matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static void tap(GridView grid, int position) {
        // getView builds a fresh item view because performItemClick needs one; the position also
        // serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static void offline() {
        // With the active network and the mobile and wifi entries all cleared,
        // getActiveNetworkInfo returns null, so NetworkUtils reports no network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static void layout(View view) {
        // Width is exactly 480 px; a height spec of 0 has mode UNSPECIFIED, so the view measures
        // its own height, which layout then uses.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    /** Colour of pixel (x, y) of child in the drawn screen of root. */
    static int pixel(Bitmap screen, View root, View child, int x, int y) {
        // Adds each ancestor's left and top offsets until root is reached, turning child-local
        // coordinates into root coordinates; child must lie inside root, or the loop climbs past
        // it.
        for (View v = child; v != root; v = (View) v.getParent()) { x += v.getLeft(); y += v.getTop(); }
        return screen.getPixel(x, y);
    }

    static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, ignoring alpha; each must
        // differ by less than 6. For example, ff1020a0 against ff1225a3 differs by 3, 5 and 2 and
        // passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(String.format("%08x ~ %08x", expected, actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 6);
    }

    /** Opens a panel of the keyboard, its "+" store, downloads the only pack, and reopens the panel. */
    static void storePackBecomesTab(int panelButton, int addButton, int tabRow, String pack, String file, String screen) {
        // The bundled packs are installed first; with them in place the store is expected to list
        // exactly one pack.
        copyBundledPacks();
        KeyboardHarness kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
        layout(kb.inputView);   // the panel takes the keys' height
        kb.inputView.findViewById(panelButton).performClick();
        kb.inputView.findViewById(addButton).performClick();
        // The "+" button starts the store through the application context, so the intent is read
        // from the application's shadow and reused to build the activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KeypadOnlineStickerActivity.class.getName(), open.getComponent().getClassName());
        Activity store = Robolectric.buildActivity(KeypadOnlineStickerActivity.class, open).setup().get();
        GridView grid = store.findViewById(R.id.gvonlinestk);
        waitFor("store list", () -> grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        KeyboardHarness.draw(store, screen + "Store");
        tap(grid, 0);
        // The download runs off the main thread, and its end is observed only through the toast
        // text.
        waitFor("pack download", () -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // extraDir picks the folder that is checked: gifDir when it is "gif", otherwise
        // stickerDir.
        assertTrue(new File(ThemeStorage.extraDir.equals("gif") ? ThemeStorage.gifDir : ThemeStorage.stickerDir, pack + "/" + file).isFile());
        // Once the pack is installed, the store grid drops it and becomes empty.
        assertEquals(0, grid.getAdapter().getCount());

        kb.inputView.findViewById(panelButton).performClick();   // close the panel
        kb.inputView.findViewById(panelButton).performClick();   // and open it again
        KeyboardHarness.draw(kb.inputView, 480, 0, screen + "PanelNewTab");
        // The new pack shows up as a tab label in the tab row only after the panel is rebuilt by
        // reopening it.
        assertTrue(findText(kb.inputView.findViewById(tabRow), pack) != null);

        // the store no longer offers the installed pack
        Activity again = Robolectric.buildActivity(KeypadOnlineStickerActivity.class, open).setup().get();
        // textView1 going GONE marks the reload as finished; the installed pack must then be
        // absent from the list.
        waitFor("store reloaded", () -> again.findViewById(R.id.textView1).getVisibility() == View.GONE);
        assertEquals(0, ((GridView) again.findViewById(R.id.gvonlinestk)).getAdapter().getCount());
    }

    @Test
    public void stickerStoreDownloadsAPackThatBecomesAPanelTab() {
        // Sticker flow: panel button btn_stk, store button ivaddStk, tab row stk_tab, and pack
        // Bubbles holding bubble1.png.
        storePackBecomesTab(R.id.btn_stk, R.id.ivaddStk, R.id.stk_tab, "Bubbles", "bubble1.png", "Sticker");
    }

    @Test
    public void stickerStoreRecordsTheFirstPackButNotAFailedDownload() {
        // Opening the store without the keyboard, so the state the panel would set up is set here
        // by hand.
        ThemeStorage.extraDir = "sticker";
        ThemeStorage.loadStickerFiles();   // as the keyboard's sticker panel does before opening the store
        Activity store = Robolectric.buildActivity(KeypadOnlineStickerActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.gvonlinestk);
        waitFor("store list", () -> grid.getAdapter().getCount() > 0);
        DownloadPair pack = (DownloadPair) grid.getAdapter().getItem(0);
        String zip = pack.zipUrl;
        // The item object in the adapter is changed in place, so the next tap downloads from a URL
        // the server lacks; restoring zipUrl lets the same item succeed.
        pack.zipUrl = zip.replace("Bubbles", "Gone");   // the server no longer has the pack
        tap(grid, 0);
        waitFor("failed download", () -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download closes the progress dialog, keeps the pack listed and writes no name
        // to stknm.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, grid.getAdapter().getCount());
        android.content.SharedPreferences prefs = store.getSharedPreferences(ThemeStorage.prefsName, 0);
        assertEquals("", prefs.getString("stknm", ""));
        pack.zipUrl = zip;
        tap(grid, 0);   // the first pack: no names are stored yet
        waitFor("pack download", () -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // After the first successful download, stknm holds a JSON array with the one pack name.
        assertEquals("[\"Bubbles\"]", prefs.getString("stknm", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gifStoreFetchesTheZipNamedByTheGifThumbnail() {
        // GIF flow through the same helper: btn_gif, ivaddGif and gif_tab, expecting
        // Dance/dance1.gif under gifDir.
        storePackBecomesTab(R.id.btn_gif, R.id.ivaddGif, R.id.gif_tab, "Dance", "dance1.gif", "Gif");
    }

    @Test
    public void withoutNetworkTheStoreAndTheOnlineThemesSaySo() {
        // The store shows its message right after setup, so connectivity is cleared before any
        // activity is built; the online themes fragment reports later, hence the waitFor.
        offline();
        ThemeStorage.extraDir = "sticker";
        Activity store = Robolectric.buildActivity(KeypadOnlineStickerActivity.class).setup().get();
        assertEquals("Please Connect to Internet", ((TextView) store.findViewById(R.id.textView1)).getText().toString());
        StartingActivity themes = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // The tab is found by its label inside the tab host; clicking it creates the fragment,
        // which is then reached through the static StartingActivity.onlineFragment.
        findText(themes.findViewById(R.id.tabHost), "ONLINE THEMES").performClick();
        TextView message = StartingActivity.onlineFragment.getView().findViewById(R.id.txtmsg);
        waitFor("offline message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Internet Connection...!", message.getText().toString());
    }

    @Test
    public void onlineThemeIsDownloadedAppliedAndDrawnByTheKeyboard() {
        StartingActivity themes = Robolectric.buildActivity(StartingActivity.class).setup().get();
        findText(themes.findViewById(R.id.tabHost), "ONLINE THEMES").performClick();
        KeyboardHarness.idle();
        GridView grid = StartingActivity.onlineFragment.getView().findViewById(R.id.gvimg);
        waitFor("remote themes", () -> grid.getAdapter().getCount() > 0);
        DownloadItem ocean = (DownloadItem) grid.getAdapter().getItem(0);
        // checked is true while the theme is not yet downloaded; it turns false after a successful
        // download, and from then on a tap applies the theme instead of downloading it.
        assertTrue(ocean.checked);
        KeyboardHarness.draw(StartingActivity.onlineFragment.getView(), 480, 800, "OnlineThemes");
        String url = ocean.url;
        ocean.url = url.replace("Ocean", "Gone");   // the server no longer has the theme
        tap(grid, 0);
        // Tapping an item that is not downloaded shows a confirm dialog; its ok button starts the
        // download, and the dialog closes when the download ends, whether it succeeds or fails.
        Dialog failing = ShadowDialog.getLatestDialog();
        failing.findViewById(R.id.ok).performClick();
        waitFor("failed theme download", () -> !failing.isShowing());
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        // A failed download leaves checked true, so the item still counts as not downloaded.
        assertTrue(ocean.checked);
        ocean.url = url;
        tap(grid, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        KeyboardHarness.draw(dialog.getWindow().getDecorView(), 480, 0, "ThemeDownloadDialog");
        dialog.findViewById(R.id.ok).performClick();
        waitFor("theme download", () -> !dialog.isShowing());
        // The theme archive unpacks under themesDir/Ocean, with the nine-patch key image in
        // drawable-mdpi.
        assertTrue(new File(ThemeStorage.themesDir, "Ocean/drawable-mdpi/key_normal.9.png").isFile());
        assertFalse(ocean.checked);
        tap(grid, 0);   // now applies it
        // "from" set to "online" in the activity's preferences marks the online theme as the
        // chosen one.
        assertEquals("online", StartingActivity.prefs.getString("from", ""));

        KeyboardHarness kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
        View keys = kb.inputView.findViewById(R.id.keyboard);
        // The first key of the layout is sampled 3 px below its top at mid width, and compared
        // with pixel (8, 8) of key_normal.9.png.
        Keyboard.Key q = ((KeyboardView) keys).getKeyboard().getKeys().get(0);
        // draw writes a PNG that is read back, so the compared pixels come from the encoded
        // screen.
        Bitmap screen = BitmapFactory.decodeFile(KeyboardHarness.draw(kb.inputView, 480, 0, "OnlineThemeKeyboard").getPath());
        String theme = ThemeStorage.themesDir + "Ocean/";
        // The downloaded key image must decode with a valid nine-patch chunk, so DrawableUtils
        // returns a NinePatchDrawable rather than the BitmapDrawable fallback.
        assertTrue(DrawableUtils.getNinePatchDrawable(keys.getResources(),   // keys stretch as nine-patches
                BitmapFactory.decodeFile(theme + "drawable-mdpi/key_normal.9.png"), null) instanceof NinePatchDrawable);
        assertNear(BitmapFactory.decodeFile(theme + "drawable-mdpi/key_normal.9.png").getPixel(8, 8),
                pixel(screen, kb.inputView, keys, q.x + q.width / 2, q.y + 3));
        // top_bg.png must fill the rltopkb bar, and theme.png the ivmainbg background, which is
        // sampled at (478, 100) near its right edge.
        assertNear(BitmapFactory.decodeFile(theme + "top_bg.png").getPixel(1, 1),
                pixel(screen, kb.inputView, kb.inputView.findViewById(R.id.rltopkb), 1, 1));
        assertNear(BitmapFactory.decodeFile(theme + "theme.png").getPixel(1, 1),
                pixel(screen, kb.inputView, kb.inputView.findViewById(R.id.ivmainbg), 478, 100));

        // the chosen theme loses its colour image: the keyboard goes back to the offline look
        assertTrue(new File(theme + "clr_n.png").delete());
        // Building a new keyboard makes it read the theme again; with clr_n.png gone, the stored
        // theme source becomes "offline".
        KeyboardHarness.draw(new KeyboardHarness(InputType.TYPE_CLASS_TEXT).inputView, 480, 0, "OnlineThemeGone");
        assertEquals("offline", new com.lantavel.indickeyboard.utils.KeyboardPreferences(themes).getThemeFrom());
    }

    @Test
    public void liveBackgroundIsDownloadedAndBecomesTheKeyboardBackground() {
        StartingActivity themes = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // ivcustom starts CustomActivity by intent, which is replayed from the activity's shadow;
        // ivlive then shows the live list inside rllive.
        themes.findViewById(R.id.ivcustom).performClick();
        Intent open = shadowOf(themes).getNextStartedActivity();
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, open).setup().get();
        custom.findViewById(R.id.ivlive).performClick();
        GridView grid = custom.findViewById(R.id.rllive).findViewById(R.id.gvimg);
        waitFor("remote live backgrounds", () -> grid.getAdapter().getCount() > 0);
        DownloadItem aurora = (DownloadItem) grid.getAdapter().getItem(0);
        assertTrue(aurora.checked);
        KeyboardHarness.draw(custom, "LiveBackgrounds");
        String url = aurora.url;
        aurora.url = url.replace("Aurora", "Gone");   // the server no longer has it
        tap(grid, 0);
        waitFor("failed live download", () -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(aurora.checked);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        aurora.url = url;
        tap(grid, 0);
        // No toast is awaited here: success is detected by checked turning false.
        waitFor("live download", () -> !aurora.checked);
        assertTrue(new File(ThemeStorage.liveDir, "Aurora.gif").isFile());
        // A second tap on a downloaded item applies it and sets "from" to "live" in
        // CustomActivity.prefs.
        tap(grid, 0);   // now makes it the background
        assertEquals("live", CustomActivity.prefs.getString("from", ""));

        KeyboardHarness kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
        ImageView background = kb.inputView.findViewById(R.id.ivmainbg);
        waitFor("background loaded", () -> {
            // a window lays the view out and dispatches pre-draw, which Glide waits for to size its request
            layout(kb.inputView);
            background.getViewTreeObserver().dispatchOnPreDraw();
            // Stays false until Glide posts its result to the main thread, which the looper idling
            // in waitFor delivers.
            return background.getDrawable() != null;
        });
        Bitmap screen = BitmapFactory.decodeFile(KeyboardHarness.draw(kb.inputView, 480, 0, "LiveBackgroundKeyboard").getPath());
        // Pixel (1, 1) of the frame that BitmapFactory decodes from Aurora.gif must match the
        // keyboard background at (478, 100).
        assertNear(BitmapFactory.decodeFile(ThemeStorage.liveDir + "/Aurora.gif").getPixel(1, 1),
                pixel(screen, kb.inputView, background, 478, 100));
    }
}
