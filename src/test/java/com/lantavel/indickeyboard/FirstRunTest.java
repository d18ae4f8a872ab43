/*
 * Robolectric tests that walk the keyboard app's launch screens, from the splash through the intro
 * slides, the data copy, the setup checklist, the home screen and the privacy page. Each test
 * creates screens with start(), follows the chain of launched intents with started() and next(),
 * and moves app time with idle() or polls with await(). setUp resets the shared state so every
 * test begins with the keyboard not enabled and no picker counted. Helpers such as laterRun,
 * usageAccess, keyboardEnabled and handles set up preferences, folders and shadow services before
 * a screen is created, because the screens read that state when they start or resume. The intro
 * helpers find a slide by its pager index and find buttons by their visible label.
 */
package com.lantavel.indickeyboard;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.inputmethod.*;
import android.webkit.WebView;
import android.widget.*;

import com.lantavel.KeyboardHarness;
import com.lantavel.indickeyboard.activity.*;
import com.lantavel.indickeyboard.tutorial.AppIntroActivity;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.IntStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's first run, later runs, setup, home and privacy page, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FirstRunTest.PickerShadow.class)
public class FirstRunTest {

    /** Counts the input-method pickers shown (the platform's call reaches no service here). */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static so the test can read it without getting hold of the shadow instance; setUp sets
         * it back to zero, since otherwise the count would carry over from earlier tests.
         */
        static int shown;

        /**
         * Replaces the platform method, so a picker request only raises the counter and nothing
         * opens.
         */
        @Implementation
        public void showInputMethodPicker() {
            shown++;
        }
    }

    Application app;
    String pkg;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Reset here because the counter is static and outlives each test.
        PickerShadow.shown = 0;
        KeyboardHarness.device();
        // An empty enabled list means every screen starts out seeing the app's keyboard as not
        // enabled, so setup begins at its first step.
        keyboardEnabled(false);
    }

    @Test
    public void firstRunGoesThroughIntroAndCopyToSetup() {
        // The splash gets no intent; started() waits until it launches the intro, and the intro is
        // built from that same intent.
        Activity splash = start(SplashActivity.class, null);
        AppIntroActivity intro = start(AppIntroActivity.class, started(splash, AppIntroActivity.class));

        // Storage slide: blocked, asks for the three permissions, refused once, then granted.
        blocked(intro, 0);
        grant(intro, 0).performClick();
        // Robolectric records the request instead of showing a dialog, so the request code and
        // permission names can be read back and replayed.
        ShadowActivity.PermissionsRequest ask = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(ask.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED for all three, so NEXT must keep the pager on
        // slide 0.
        intro.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1, -1, -1});
        tap(intro, "NEXT");
        assertEquals(0, page(intro));
        // Granting in the shadow as well as in the result array means later permission checks also
        // see the grant; new int[3] holds three zeros, which is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        intro.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[3]);
        tap(intro, "NEXT");
        assertEquals(1, page(intro));

        // Usage-access slide (the op in its fresh-install mode): blocked, its dialog opens the
        // usage-access settings, then the op is allowed.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        blocked(intro, 1);
        grant(intro, 1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the work the dialog button posted, so the settings intent has been started
        // before it is read.
        idle(0);
        // next() skips the permission-request intent the storage slide left in the
        // started-activity queue.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(intro).getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        tap(intro, "NEXT");
        assertEquals(2, page(intro));

        // Voice slide: blocked, opens the input-method settings, then Google voice typing is enabled.
        blocked(intro, 2);
        grant(intro, 2).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        // Adds the voice input service to the enabled list, which is the state this slide needs
        // before NEXT moves on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService");
        // Slides 3 to 6 have no gate, so each NEXT moves one page; i = 3 draws the snapshot
        // "Intro4", which matches the one-based names used by blocked().
        for (int i = 3; i <= 6; i++) {
            tap(intro, "NEXT");
            assertEquals(i, page(intro));
            KeyboardHarness.draw(intro, "Intro" + (i + 1));
        }
        tap(intro, "FINISH");
        assertTrue(intro.isFinishing());

        // The copy splash unpacks the bundled packs, then opens the setup (keyboard not enabled).
        Activity copy = start(CopyDataActivity.class, started(intro, CopyDataActivity.class));
        KeyboardHarness.draw(copy, "CopyData");
        // Polling here also gives the unpacking time to finish, so the file checks that follow see
        // its final result.
        started(copy, SliderActivity.class);
        // The sticker pack must be unpacked with its zip removed, and the GIF pack must have both
        // an image and a thumbnail.
        assertTrue(new File(ThemeStorage.stickerDir, "Smiley/1.png").exists() && !new File(ThemeStorage.stickerDir, "Smiley.zip").exists()
                && new File(ThemeStorage.gifDir, "Kitty/1.gif").exists() && new File(ThemeStorage.gifThumbDir, "Kitty.gif").exists());
        // The sticker pack names are stored in the preferences as a JSON array string.
        assertEquals("[\"CherrySprey\",\"Smiley\"]", prefs().getString("stknm", null));

        // The next start skips the intro: the flag written on finishing is read by the splash.
        Activity again = start(SplashActivity.class, null);
        // The splash waits before moving on; 2000 ms of app time lets it open setup directly, with
        // no intro, because the flag was set when the intro finished.
        idle(2000);
        started(again, SliderActivity.class);
    }

    @Test
    public void laterRunAsksStorageThenOpensSetupOrHome() {
        // The intro flag is set and the data folder exists, so the only thing left to ask for is
        // storage.
        laterRun(true);
        Activity splash = start(SplashActivity.class, null);
        ShadowActivity.PermissionsRequest ask = shadowOf(splash).getLastRequestedPermission();
        assertEquals(201, ask.requestCode);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // new int[2] holds two grants, matching the two storage permissions.
        splash.onRequestPermissionsResult(201, ask.requestedPermissions, new int[2]);
        // The two idle calls add up: nothing has started at 1900 ms, and the next 100 ms reaches
        // the 2000 ms delay that launches setup.
        idle(1900);
        assertNull(next(splash));
        idle(100);
        started(splash, SliderActivity.class);

        // With the keyboard enabled, the same delay leads to the home screen instead of setup.
        keyboardEnabled(true);
        Activity home = start(SplashActivity.class, null);
        idle(2000);
        started(home, MainActivity.class);
    }

    @Test
    public void laterRunWithoutDataCopiesAndRefusedOrBackStops() {
        // When the data folder is missing, the splash sends the user back through the copy screen
        // even though the intro was already seen.
        laterRun(false);
        started(start(SplashActivity.class, null), CopyDataActivity.class);

        laterRun(true);
        Activity refused = start(SplashActivity.class, null);
        // One denial in the results is enough for a toast and for the splash to close.
        refused.onRequestPermissionsResult(201, new String[2], new int[]{0, -1});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity back = start(SplashActivity.class, null);
        // Pressing back during the delay stops the pending launch, so even after 3000 ms nothing
        // has started.
        back.onBackPressed();
        idle(3000);
        assertTrue(back.isFinishing());
        assertNull(next(back));
    }

    @Test
    public void setupShowsBannerAndStepsFollowTheKeyboard() {
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<SliderActivity> controller = Robolectric.buildActivity(SliderActivity.class).setup();
        SliderActivity slider = controller.get();
        // The banner's first child is its pager, and the pager's first child is the image for page
        // 0.
        ViewPager pager = (ViewPager) ((ViewGroup) slider.findViewById(R.id.banner_slider1)).getChildAt(0);
        ImageView first = (ImageView) pager.getChildAt(0);
        // The image loads off the main thread, so this polls until a bitmap is set, then compares
        // pixel (5,5) with a direct decode of the same resource.
        await(() -> first.getDrawable() instanceof BitmapDrawable);
        assertEquals(BitmapFactory.decodeResource(slider.getResources(), R.drawable.slider1_bg).getPixel(5, 5),
                ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(3, pager.getAdapter().getCount());
        // With the keyboard not enabled, exactly these three of the six step rows are visible.
        assertRows(slider, R.id.ll_enable, R.id.ll_select_activated, R.id.ll_done_activated);
        // Lets the image fade-in finish so the snapshot shows the full banner.
        idle(300); // Picasso's fade-in
        KeyboardHarness.draw(slider, "SliderEnable");

        slider.findViewById(R.id.ivprivacy).performClick();
        started(slider, PrivacyPolicyActivity.class);
        slider.findViewById(R.id.iv_enable).performClick();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(slider).getNextStartedActivity().getAction());

        keyboardEnabled(true);
        // Pausing and resuming makes the screen read the enabled list again, which moves the
        // checklist on to the select step.
        controller.pause().resume();
        assertRows(slider, R.id.ll_enable_activated, R.id.ll_select, R.id.ll_done_activated);
        slider.findViewById(R.id.iv_select).performClick();
        assertEquals(1, PickerShadow.shown);

        // Setting the app's own service as the default input method completes the select step.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, pkg + "/com.lantavel.SoftKeyboard");
        // The screen checks the default keyboard when it regains focus; idle(100) runs the update
        // it posts.
        slider.onWindowFocusChanged(true);
        idle(100);
        assertRows(slider, R.id.ll_enable_activated, R.id.ll_select_activated, R.id.ll_done);
        KeyboardHarness.draw(slider, "SliderDone");
        slider.findViewById(R.id.iv_done).performClick();
        // The done button opens the home screen after a delay that 1000 ms of app time covers.
        idle(1000);
        started(slider, MainActivity.class);
    }

    @Test
    public void homeStartsThemesPickerAndMenuItems() {
        MainActivity main = start(MainActivity.class, null);
        KeyboardHarness.draw(main, "Main");
        main.findViewById(R.id.ivstart).performClick();
        started(main, StartingActivity.class);
        main.findViewById(R.id.ivchangekb).performClick();
        // The change-keyboard button also opens the input-method picker, which the shadow counts.
        assertEquals(1, PickerShadow.shown);

        main.findViewById(R.id.ivprivacy).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The click listener is taken from the shadow and called directly with the real menu
        // items, so no popup has to be displayed.
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.privacy));
        started(main, PrivacyPolicyActivity.class);
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.tellfriend));
        // The share goes out wrapped in a chooser; EXTRA_INTENT holds the inner ACTION_SEND
        // intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the string resource followed directly by the package name.
        assertEquals(app.getString(R.string.tellafriend) + pkg, share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate us: the store app when one is installed, the web page when none is.
        shadowOf(app).checkActivities(true);
        // Registrations add up: in the first pass only the web address resolves, so it is used; in
        // the second the store address resolves too and is preferred.
        for (String uri : new String[]{"https://play.google.com/store/apps/details?id=" + pkg, "market://details?id=" + pkg}) {
            handles(uri);
            menu.onMenuItemClick(popup.getMenu().findItem(R.id.rateus));
            assertEquals(uri, shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void homeCleansUnfinishedDownloads() throws Exception {
        // These files stand in for a theme download and a live-wallpaper download left unfinished,
        // marked incomplete in the preferences and pointing at these paths.
        File theme = new File(app.getFilesDir(), "theme7"), zip = new File(theme.getPath() + ".zip"),
                live = new File(app.getFilesDir(), "live7.gif");
        new File(theme, "keys").mkdirs();
        assertTrue(new File(theme, "keys/key.png").createNewFile() && new File(theme, "bg.png").createNewFile());
        assertTrue(zip.createNewFile() && live.createNewFile());
        // commit() writes at once, so the home screen reads these values when it is created next.
        prefs().edit().putBoolean("isothemecomplete", false).putString("othemedownpath", theme.getPath())
                .putBoolean("islivecomplete", false).putString("livedownpath", live.getPath()).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cleanup is polled for, since it may finish after the screen's setup returns.
        await(() -> !theme.exists() && !zip.exists() && !live.exists());
    }

    @Test
    public void flatButtonWithABackgroundButNoTextInflates() {
        // A flat button given a background attribute but no text must still inflate, and it then
        // has no text view.
        com.gc.materialdesign.views.ButtonFlat button = new com.gc.materialdesign.views.ButtonFlat(app,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#ff0000").build());
        assertNull(button.getTextView());
    }

    @Test
    public void privacyPageLoadsPolicyOnlineAndAssetOffline() {
        // The shadow connectivity service reports a network by default, so the page loads the
        // online policy.
        WebView online = start(PrivacyPolicyActivity.class, null).findViewById(R.id.webView1);
        assertEquals("https://app-policy.example/privacy.html", shadowOf(online).getLastLoadedUrl());

        // A null active network makes the page see itself as offline, so it falls back to the
        // bundled asset.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity page = start(PrivacyPolicyActivity.class, null);
        assertEquals("file:///android_asset/Privacypolicy.html", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        KeyboardHarness.draw(page, "Privacy");
    }

    /**
     * Opens the same preference file that ThemeStorage names, so the test reads and writes what
     * the app does.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
    }

    /** An earlier run: the intro was seen, and the data folder exists or not. */
    void laterRun(boolean data) {
        // commit() rather than apply() so the splash created next already sees the flag.
        prefs().edit().putBoolean("AppIntro", true).commit();
        // Works out the storage paths again so stickerDir is set before its parent folder is used.
        ThemeStorage.initPaths(app, Environment.getExternalStorageState(), prefs());
        File dir = new File(ThemeStorage.stickerDir).getParentFile();
        // A missing data folder is simulated by renaming any existing folder to a unique nanoTime
        // name instead of deleting it; the assertion fails if the mkdirs or the rename does not
        // succeed.
        assertTrue(data ? dir.mkdirs() || dir.isDirectory() : !dir.exists() || dir.renameTo(new File(dir + "." + System.nanoTime())));
    }

    void usageAccess(int mode) {
        // Sets the usage-stats app op for this process's uid and package, which the usage-access
        // slide checks.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:get_usage_stats", Process.myUid(), pkg, mode);
    }

    void keyboardEnabled(boolean on) {
        // Either a single entry for the app's own keyboard service or an empty list, which is what
        // the screens check to decide whether the keyboard is enabled.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(on
                ? Collections.singletonList(new InputMethodInfo(pkg, "com.lantavel.SoftKeyboard", "kb", null))
                : Collections.<InputMethodInfo>emptyList());
    }

    void handles(String uri) {
        // Registers a fake handler for a VIEW intent on this URI, so the package manager resolves
        // it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /** The activity `from` started next (waiting for it up to 30 s of app time) is `to`. */
    static Intent started(final Activity from, Class<?> to) {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = next(from)) != null);
        assertEquals(to.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The next activity started, past the system's permission dialog. */
    static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Recursion drops any number of permission-request intents in front of the real launch; it
        // returns null when nothing else was started.
        return next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) ? next(from) : next;
    }

    static void await(Callable<Boolean> done) {
        try {
            // At most 300 rounds, each moving app time forward by 100 ms (30 s in total) and
            // sleeping 20 ms of real time so background threads can progress.
            for (int i = 0; !done.call(); i++) {
                assertTrue(i < 300);
                idle(100);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition become test failures; an AssertionError from
            // inside it is not an Exception and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    static void idle(long ms) {
        // First runs the tasks that are already due, then moves the clock forward by ms, running
        // whatever comes due along the way; ms = 0 only does the first part.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void assertRows(Activity a, int... visible) {
        // Each of the six rows must be visible exactly when it is listed; the message is the row's
        // resource name, so a failure names the row.
        for (int id : new int[]{R.id.ll_enable, R.id.ll_enable_activated, R.id.ll_select, R.id.ll_select_activated, R.id.ll_done, R.id.ll_done_activated})
            assertEquals(a.getResources().getResourceEntryName(id), IntStream.of(visible).anyMatch(v -> v == id),
                    a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, like
        // a normal launch.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** NEXT on this slide keeps it, with the slide's message shown. */
    static void blocked(AppIntroActivity intro, int slide) {
        tap(intro, "NEXT");
        // The slide's message is searched for only among visible views, so a hidden copy of the
        // text does not count.
        assertTrue(page(intro) == slide && find(intro.getWindow().getDecorView(), "Grant permission to move further") != null);
        KeyboardHarness.draw(intro, "Intro" + (slide + 1));
    }

    static int page(AppIntroActivity intro) {
        return ((ViewPager) intro.findViewById(R.id.intro_pager)).getCurrentItem();
    }

    static View grant(AppIntroActivity intro, int slide) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the slide's fragment; it only works for pages the pager has already created.
        Fragment f = intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.intro_pager + ":" + slide);
        return f.getView().findViewById(R.id.btn_grant_permission);
    }

    static void tap(Activity a, String label) {
        find(a.getWindow().getDecorView(), label).performClick();
        // Runs the work the click posted, such as a page change, before the caller checks the
        // result.
        idle(0);
    }

    static View find(View v, String text) {
        // Skips invisible or gone views together with everything under them, so only labels a user
        // could see are matched.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // contentEquals compares the label's characters, so styled text matches as well.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first, returning the first match in child order.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
