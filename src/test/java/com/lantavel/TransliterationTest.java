/*
 * Robolectric tests type on a KeyboardHarness keyboard while a local stub transliteration server
 * runs on port 18081. The server is started once per JVM. transliterating() saves a language
 * position with transliteration off, then taps the toggle to turn it on. typeUntil() polls in real
 * time until the suggestion strip's first entry matches, since candidates arrive asynchronously.
 * network() switches the shadow connection so offline behaviour can be checked: words learnt
 * online, words never learnt, and a bare space. Other tests cover local English suggestions, a
 * newer database version, and the toggle being hidden for one language.
 */
package com.lantavel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.c.TransliterationDbHelper;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.BindException;

import stubserver.TransliterationServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Online and offline transliteration, and local English suggestions, typed on the keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransliterationTest {
    /**
     * A static flag, so the server is started at most once however many instances or tests run.
     */
    private static boolean serverStarted;

    /**
     * The first call starts the server. A BindException means the port is already in use, which is
     * taken to mean it is already running. Either way the flag is set.
     */
    static synchronized void startServer() throws IOException {
        if (serverStarted) return;
        try {
            TransliterationServer.start(18081);
        } catch (BindException e) {
            // another test class in this JVM started it first
        }
        serverStarted = true;
    }

    @Before
    public void setUp() throws IOException {
        startServer();
        ThemeStorage.defaultValue = "";
    }

    private static KeyboardHarness keyboard() {
        return new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
    }

    /** The keyboard set to a language, with transliteration turned on by tapping its toggle. */
    private static KeyboardHarness transliterating(int langPos) throws ReflectiveOperationException {
        KeyboardPreferences settings = new KeyboardPreferences(RuntimeEnvironment.getApplication());
        settings.setLangPos(langPos);
        // Transliteration is saved as off, so the single tap on the toggle turns it on.
        settings.setTransliteration(false);
        KeyboardHarness kb = keyboard();
        View toggle = kb.inputView.findViewById(R.id.ll_transliteration);
        // The toggle must be shown for the chosen language, or the tap would do nothing.
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        return kb;
    }

    private static LinearLayout strip(KeyboardHarness kb) {
        return kb.inputView.findViewById(R.id.ll_suggessions);
    }

    /** Types the word, then waits (bounded) until the strip's first entry is the expected one. */
    private static LinearLayout typeUntil(KeyboardHarness kb, String word, String first) throws InterruptedException {
        kb.type(word);
        LinearLayout strip = strip(kb);
        // This waits up to 15 s of real time. Each pass idles the main looper, then sleeps 20 ms,
        // until the first child's text equals the expected word.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            KeyboardHarness.idle();
            if (strip.getChildCount() > 0 && ((TextView) strip.getChildAt(0)).getText().toString().equals(first)) return strip;
        }
        throw new AssertionError("strip for " + word + " never showed " + first + " first; has " + strip.getChildCount());
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets an active Wi-Fi network that is available, and connected only when on is true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    @Test
    public void onlineCandidatesFillTheStripSpaceCommitsFirstTapCommitsTapped() throws Exception {
        // Each row holds a language position, the expected first candidates for "ghar" and "dil",
        // and the Unicode script that every candidate must start in.
        Object[][] languages = {{4, "घर", "दिल", Character.UnicodeScript.DEVANAGARI},
                {1, "ঘর", "দিল", Character.UnicodeScript.BENGALI}};
        for (Object[] lang : languages) {
            KeyboardHarness kb = transliterating((Integer) lang[0]);
            LinearLayout strip = typeUntil(kb, "ghar", (String) lang[1]);
            for (int i = 0; i < strip.getChildCount(); i++) {
                String candidate = ((TextView) strip.getChildAt(i)).getText().toString();
                // The candidate is used as the assertion message, and its first code point must be
                // in the language's script.
                assertEquals(candidate, lang[3], Character.UnicodeScript.of(candidate.codePointAt(0)));
            }
            if ((Integer) lang[0] == 4)
                KeyboardHarness.draw(kb.inputView, kb.activity.getResources().getDisplayMetrics().widthPixels, 0, "TransliterationHindi");
            // Space commits the first candidate followed by a space.
            kb.key(' ');
            assertEquals(lang[1] + " ", kb.text());

            strip = typeUntil(kb, "dil", (String) lang[2]);
            // The last candidate is tapped, and the commit adds it plus a space after the earlier
            // word.
            TextView tapped = (TextView) strip.getChildAt(strip.getChildCount() - 1);
            tapped.performClick();
            KeyboardHarness.idle();
            assertEquals(lang[1] + " " + tapped.getText() + " ", kb.text());
        }
    }

    @Test
    public void offlineSpaceConvertsAWordLearntOnline() throws Exception {
        KeyboardHarness kb = transliterating(4);
        typeUntil(kb, "ghar", "घर");
        kb.key(' ');
        // With the network off, the second space can only use the word saved from the online
        // lookup.
        network(false);
        kb.type("ghar");
        kb.key(' ');
        assertEquals("घर घर ", kb.text());
        // a later version of the store starts its table afresh instead of failing to open
        android.database.sqlite.SQLiteDatabase newer = new TransliterationDbHelper(RuntimeEnvironment.getApplication(), "DICTIONARY.db", null, 2).getWritableDatabase();
        // The table in the database opened at version 2 has no rows.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(newer, "TRANS_TABLE"));
    }

    @Test
    public void localSuggestionsFromTheWordDatabaseTapCommits() throws Exception {
        // With no transliteration, the strip comes from the local word database. "hel" lists
        // "held" first and "help" fourth.
        KeyboardHarness kb = keyboard();
        LinearLayout strip = typeUntil(kb, "hel", "held");
        assertEquals("help", ((TextView) strip.getChildAt(3)).getText().toString());
        KeyboardHarness.draw(kb.inputView, kb.activity.getResources().getDisplayMetrics().widthPixels, 0, "LocalSuggestions");
        strip.getChildAt(3).performClick();
        KeyboardHarness.idle();
        assertEquals("help ", kb.text());
    }

    /** Space with no word, online and offline, adds just the space; an unlearnt word stays as typed offline. */
    @Test
    public void spaceWithNoWordOrAnUnlearntWord() throws Exception {
        KeyboardHarness kb = transliterating(4);
        kb.key(' ');
        assertEquals(" ", kb.text());
        network(false);
        kb.key(' ');
        assertEquals("  ", kb.text());
        // "pani" was never learnt online, so while offline the space leaves it as typed.
        kb.type("pani");
        kb.key(' ');
        assertEquals("  pani ", kb.text());
    }

    /** The toggle is hidden for a language the service has no tag for. */
    @Test
    public void noTransliterationToggleForAnUntaggedLanguage() {
        // Language position 3 is saved before the keyboard is built, so the toggle's visibility is
        // set for that language.
        new KeyboardPreferences(RuntimeEnvironment.getApplication()).setLangPos(3);
        KeyboardHarness kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.ll_transliteration).getVisibility());
    }
}
