/*
 * Implements an input method: keys arrive through onKey and sit in composingText as composing text
 * until a separator, a suggestion tap or space commits them. onInitializeInterface builds the
 * ActionKeyboard layouts and opens the TransliterationStore. onStartInput then picks the layout
 * and composing mode for each field, and onStartInputView rebuilds the view, applies the theme and
 * shows that layout. Letters may start an online transliteration request or a local
 * SuggestionEngine lookup, and both can fill a suggestion strip that hides the top-bar buttons.
 * With transliteration on, space commits the first online candidate, kept in
 * ThemeStorage.defaultValue, or an offline store lookup. Emoji, art, sticker and GIF panels
 * replace the keyboard at its height.
 */
package com.lantavel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.SettingsActivity;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.c.TransliterationStore;
import com.lantavel.indickeyboard.b.SuggestionEngine;
import com.lantavel.indickeyboard.dynamic_stickers.StickerController;
import com.lantavel.indickeyboard.emojiart.EmojiArtController;
import com.lantavel.indickeyboard.gif.GifPanelController;
import com.lantavel.indickeyboard.utils.Constants;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.KeyboardState;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import hani.momanii.supernova_emoji_library.Helper.EmojiconsPopup;
import hani.momanii.supernova_emoji_library.a.KeyboardEmojiPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    private static final String TAG = "SoftKeyboard";
    /**
     * Characters that end a word, loaded from a string resource in onCreate; onKey checks every
     * key code against it before any of its other branches.
     */
    private String wordSeparators;
    /**
     * Voice input bridge, created and registered in onCreate and unregistered in onDestroy; its
     * listener calls refreshSpeechState when the voice IME's enabled status changes.
     */
    VoiceRecognitionTrigger speechHelper;
    /**
     * Set by refreshSpeechState from whether voice recognition is installed; every place that
     * restores the top bar shows or hides the mic button by this flag.
     */
    boolean voiceAvailable;
    /**
     * Preferences file named by ThemeStorage.prefsName, set in onCreate; the keys read here are
     * "curkb" ("main" or "sub", the saved layout choice) and "from" (the background source).
     */
    public static SharedPreferences prefs;
    /**
     * KeyboardPreferences wrapper created in onCreate and read throughout for feature switches,
     * theme names, icon names and the language position.
     */
    public static KeyboardPreferences settings;
    /**
     * Open counter: loaded from settings in onCreate, then incremented and written back on every
     * onStartInputView.
     */
    private int sessionCount;
    /**
     * Set by the constructor, so it refers to the most recently constructed service.
     */
    public static InputMethodService instance;
    /**
     * Volley queue created in onCreate; online suggestion requests carry the tag "REQUEST_TAG" so
     * requestOnlineSuggestions can cancel those still queued.
     */
    private RequestQueue requestQueue;
    private ImageView menuButton;
    private ImageView closeButton;

    /**
     * Label beside the transliteration switch; onStartInputView sets it to "Fast " plus the
     * current language name and colours it from the theme.
     */
    TextView fastHindiText;
    ImageView switchIcon;


    /**
     * Views looked up anew in createInputView whenever the view is rebuilt; suggestionsContainer
     * holds one TextView per suggestion and is emptied before each refill.
     */
    LinearLayout keyboardContainer, suggestionsContainer;
    ImageView backgroundImage;
    /**
     * Transliteration switch area; shown only while qwerty is on screen and
     * ThemeStorage.languageEnabled is true for the current language position.
     */
    RelativeLayout transliterationLayout;
    /**
     * Suggestion strip; showing it and hiding the menu, mic, transliteration and panel buttons go
     * together throughout the class, and hiding it restores them.
     */
    LinearLayout suggestionScroll;
    /**
     * Layouts built in onInitializeInterface and createKeyboards; the rest of the class tells them
     * apart by reference comparison, so every one of them is replaced together on a rebuild.
     */
    private ActionKeyboard qwertyKeyboard;
    private ActionKeyboard symbolsKeyboard;
    private ActionKeyboard symbolsShiftKeyboard;
    private ActionKeyboard numericKeyboard;
    private ActionKeyboard nativeSymbolsKeyboard;
    private ActionKeyboard nativeSymbolsShiftKeyboard;
    /**
     * Per-language layouts taken from ThemeStorage.otherLayouts and otherShiftLayouts at
     * settings.getLangPos(); key code -30000 switches between subKeyboard and qwertyKeyboard.
     */
    private ActionKeyboard subKeyboard;
    private ActionKeyboard subShiftKeyboard;
    private ActionKeyboard emailKeyboard;
    /**
     * Layout chosen for the current field, or the saved "sub" choice; it can differ from
     * keyboardView.getKeyboard() while a symbol layout is showing, and the local-suggestion checks
     * compare against this one.
     */
    private ActionKeyboard activeKeyboard;
    private LatinKeyboardView keyboardView;

    /**
     * Panels that share the keyboard's area; opening one sets its height to the keyboard view's
     * current height and hides the keyboard view, and switchKeyboard hides them all.
     */
    private RelativeLayout emojiLayout;
    private RelativeLayout artLayout;
    private RelativeLayout stickerLayout;
    private RelativeLayout gifLayout;
    /**
     * Popup holding the theme and settings buttons, filled by setupMenuPopup and toggled from the
     * menu button.
     */
    private RelativeLayout customMenuLayout;
    private RelativeLayout topBarLayout;
    private ImageView emojiButton;
    private ImageView artButton;
    private ImageView stickerButton;
    private ImageView gifButton;
    private ImageView micButton;

    /**
     * Width seen by the last onInitializeInterface; an equal width on a later call skips
     * rebuilding the layouts.
     */
    private int lastMaxWidth;
    /**
     * Caps lock, flipped by two shift taps less than 600 ms apart; while set, updateShiftState and
     * handleShift keep the keyboard shifted.
     */
    private boolean capsLock;
    private long lastShiftTapTime;
    /**
     * Hardware meta-key state kept through MetaKeyKeyListener; zeroed in onStartInput unless the
     * input is restarting.
     */
    private long metaState;

    /**
     * True only for text fields that are not passwords, email or URI fields, or auto-complete
     * fields; when false, commitLetter commits each character at once and nothing is buffered.
     */
    private boolean composingEnabled;
    /**
     * Set when a text field asks for auto-complete and the IME is fullscreen; then
     * onDisplayCompletions fills the strip and taps commit the editor's own CompletionInfo
     * entries.
     */
    private boolean completionMode;
    private CompletionInfo[] completions;
    /**
     * Counts emoji button taps; the count is only logged.
     */
    private int tapCount = 0;


    /**
     * Root of the input view; replaced by createInputView on every onStartInputView, after the old
     * root's children are removed.
     */
    private FrameLayout inputView = null;

    /**
     * Whether the emoji panel is open, as tracked by EmojiClickListener; switchKeyboard and
     * createInputView reset it to false.
     */
    private boolean emojiPanelOpen = false;

    /**
     * Gates the space-key transliteration commit in onKey; it follows the transliteration setting
     * while qwerty is showing and is false on the other layouts.
     */
    private boolean predictionEnabled = false;


    /**
     * Local suggestion source, recreated in onStartInput whenever composing is enabled and read by
     * LocalSuggestionTask on a background thread.
     */
    private SuggestionEngine suggestionEngine;
    private ArrayList<String> suggestions;
    /**
     * Text held as the editor's composing span; it must be emptied whenever the span is committed
     * or finished, or a later setComposingText call would put the old text back.
     */
    private StringBuilder composingText = new StringBuilder();
    /**
     * Characters to delete before the cursor when a suggestion replaces the typed word: the word
     * length plus one, so that, with space among the separators, the space committed after the
     * word goes too. Typing "namaste" gives 8, and commitSuggestion then removes "namaste " before
     * inserting its result.
     */
    int deleteLength = 1;
    /**
     * Copy of the buffer, taken by commitLetter after each key; it outlives commitComposing, which
     * lets the space handling in onKey still read the word and store it.
     */
    String currentWord = "";
    /**
     * Reset to 0 on each onStartInputView; handleBackspace treats a value above 20 as a long
     * delete run.
     */
    private int deleteStreak;

    /**
     * Endpoint for online suggestions, which the suggestion.url system property can override;
     * SuggestionTask posts form data to it.
     */
    private String suggestionUrl = System.getProperty("suggestion.url", "https://inputtools.google.com/request");
    HttpPost transliterationRequest = new HttpPost(suggestionUrl);
    /**
     * Offline dictionary opened in onInitializeInterface and closed in onDestroy; commitSuggestion
     * adds entries to it and the offline space path reads them.
     */
    TransliterationStore transliterator;
    KeyboardEmojiPanel emojiHelper = null;
    EmojiArtController artHelper = null;
    /**
     * Left null when setupStickerPanel or setupGifPanel fails; their click listeners check for
     * that before doing anything.
     */
    StickerController stickerHelper = null;
    GifPanelController gifHelper = null;


    /**
     * Publishes the service in the static instance field as soon as the platform constructs it.
     */
    public SoftKeyboard() {
        instance = this;
    }

    /**
     * Converts density-independent pixels to whole pixels for the current display, truncating the
     * result; at density 3.0, 20 dp gives 60 px.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }


    /**
     * Releases each click-sound player once playback ends, since giveKeyFeedback creates a new
     * MediaPlayer for every key.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    }

    /**
     * Finds the SMS app for shareImageToApp. From KitKat on, the platform's answer is returned as
     * given. Before that, the first activity that handles the SMS/MMS directory type wins. An
     * exception or an empty match list keeps the fallback package name.
     */
    public static String getDefaultSmsPackage(Context context) {
        String smsPackage = "com.android.mms";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setType("vnd.android-dir/mms-sms");
                List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
                if ((matches != null) && (!matches.isEmpty()))
                    smsPackage = matches.get(0).activityInfo.packageName;
            }
        } catch (Exception e) {

        }

        return smsPackage;
    }


    /**
     * Handles every key code that no other onKey branch takes. It adds the character to the
     * composing buffer or commits it, then chooses how the top bar and suggestions react. Code
     * points are cast to char, so only single UTF-16 units come through intact.
     */
    private void commitLetter(int primaryCode, int[] keyCodes) {
        // Handle regular keypresses
        if (isInputViewShown()) {
            // Shift applies only while the soft keyboard is on screen, so hardware keys routed
            // here with the view hidden keep their case.
            if (keyboardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }

        // While composing, letters and non-letters are both appended to the composing buffer. Only
        // letters trigger a shift-state update, which lets auto-caps turn off after the first
        // letter. Fields without composing get each character committed directly.
        if (isLetter(primaryCode) && composingEnabled) {
            composingText.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateShiftState(getCurrentInputEditorInfo());
        } else if (!composingEnabled) {
            getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
        } else {

            composingText.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(composingText, 1);
        }
        // In non-composing fields the buffer stays empty, so currentWord becomes "" and
        // deleteLength becomes 1.
        currentWord = composingText.toString();
        deleteLength = currentWord.length() + 1;
        boolean passwordInput = isPasswordInput(getCurrentInputEditorInfo());
        // Three cases. With transliteration and suggestions on qwerty, an online request is sent
        // and the strip replaces the top bar. With only suggestions, the local engine runs.
        // Otherwise the top bar is restored.
        if (settings.getTransliteration() && settings.getSuggestion() && keyboardView.getKeyboard() == qwertyKeyboard) {
            // Password text is never passed to the online request.
            if (!passwordInput) {
                requestOnlineSuggestions(currentWord);
            }
            suggestionScroll.setVisibility(View.VISIBLE);

            menuButton.setVisibility(View.GONE);
            micButton.setVisibility(View.GONE);
            transliterationLayout.setVisibility(View.GONE);
            emojiButton.setVisibility(View.GONE);
            artButton.setVisibility(View.GONE);
            stickerButton.setVisibility(View.GONE);
            gifButton.setVisibility(View.GONE);
        } else if (!settings.getTransliteration() && settings.getSuggestion() && keyboardView.getKeyboard() == qwertyKeyboard) {
            fetchSuggestions();

        } else {

            // Transliteration without the suggestion setting still sends the online request: the
            // reply still sets ThemeStorage.defaultValue for the space commit, while
            // requestOnlineSuggestions keeps the strip hidden.
            if (settings.getTransliteration() && keyboardView.getKeyboard() == qwertyKeyboard && !passwordInput) {
                requestOnlineSuggestions(currentWord);
            }
            suggestionScroll.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
            if (voiceAvailable) {
                micButton.setVisibility(View.VISIBLE);
            } else {
                micButton.setVisibility(View.GONE);
            }
            if (keyboardView.getKeyboard() == qwertyKeyboard) {
                // languageEnabled is indexed by the language position, which must be in range for
                // that array.
                if (ThemeStorage.languageEnabled[settings.getLangPos()])
                    transliterationLayout.setVisibility(View.VISIBLE);
            } else {
                transliterationLayout.setVisibility(View.GONE);
            }


            emojiButton.setVisibility(View.VISIBLE);
            artButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
            gifButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detects password fields from the class and variation bits of inputType: the three text
     * password variations and the numeric one. A null EditorInfo counts as not a password.
     */
    private boolean isPasswordInput(EditorInfo info) {
        if (info == null) {
            return false;
        }
        int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        }
        return inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    /**
     * Shifts the qwerty view when caps lock is on or the editor's caps mode asks for a capital at
     * the cursor, and unshifts it otherwise; other layouts are left alone. Without an EditorInfo
     * or a view it returns at once, and a TYPE_NULL editor gives a caps mode of 0.
     */
    private void updateShiftState(EditorInfo attribute) {
        if (attribute == null || keyboardView == null) {
            return;
        }

        if (qwertyKeyboard == keyboardView.getKeyboard()) {
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            int caps = 0;
            if (editorInfo != null && editorInfo.inputType != InputType.TYPE_NULL) {
                // getCursorCapsMode returns non-zero when the caps flags of the given input type
                // apply at the cursor, for example at the start of a sentence in a sentence-caps
                // field.
                caps = getCurrentInputConnection().getCursorCapsMode(attribute.inputType);
            }
            keyboardView.setShifted(capsLock || caps != 0);
        }
    }


    /**
     * Commits whatever is buffered and empties the buffer; nothing happens when the buffer is
     * already empty. With local suggestions active, the refresh that follows sees the empty buffer
     * and calls showSuggestions with null.
     */
    private void commitComposing(InputConnection inputConnection) {
        if (composingText.length() > 0) {
            // newCursorPosition 1 puts the cursor right after the committed text.
            inputConnection.commitText(composingText, 1);
            composingText.setLength(0);
            if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
                fetchSuggestions();

        }
    }


    /**
     * Shows a layout on the keyboard view, closing every panel first. The enter-key action comes
     * from the current editor's imeOptions and is applied before setKeyboard hands the layout to
     * the view; getCurrentInputEditorInfo must not be null here.
     */
    private void switchKeyboard(ActionKeyboard aKeyboard) {
        emojiLayout.setVisibility(View.GONE);
        artLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        gifLayout.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        emojiPanelOpen = false;
        aKeyboard.applyImeAction(getResources(), getCurrentInputEditorInfo().imeOptions);
        keyboardView.setKeyboard(aKeyboard);
    }


    /**
     * Turns a hardware key into a character and feeds it to onKey. It returns false when the key
     * has no character or there is no input connection, so onKeyDown falls back to default
     * handling.
     */
    private boolean handleHardwareKey(int keyCode, KeyEvent event) {
        // The meta state is updated before the character is read and adjusted after it, so a
        // one-shot Shift or Alt affects this key only.
        metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(metaState));
        metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
        InputConnection ic = getCurrentInputConnection();
        if (c != 0 && ic != null) {

            // Strip the combining accent flag
            if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
            }

            // Combine a dead key with the last composing character
            if (composingText.length() > 0) {
                // For example, if getDeadChar merges the last buffered character with the new one
                // into a single accented letter, that last character is dropped and onKey receives
                // the merged code.
                char last = composingText.charAt(composingText.length() - 1);
                int combined = KeyEvent.getDeadChar(last, c);
                if (combined != 0) {
                    c = combined;
                    composingText.setLength(composingText.length() - 1);
                }
            }

            onKey(c, null);

            return true;
        }

        return false;
    }

    /**
     * Calls Character.isLetter on the code point, so letters of every script count, not only Latin
     * ones.
     */
    private boolean isLetter(int primaryCode) {
        return Character.isLetter(primaryCode);
    }

    /**
     * Sends newline and digits as key events and everything else as committed text. Newline
     * becomes a KEYCODE_ENTER press, which lets the editor run its enter action. Digits map by
     * offset, so '7' (0x37) becomes KEYCODE_0 + 7, which is KEYCODE_7.
     */
    private void sendCharacterKey(int primaryCode) {
        if (primaryCode == 0x0a) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
        } else if (primaryCode >= 0x30 && primaryCode <= 0x39) {
            // Characters 0-9
            sendDownUpKeyEvents(primaryCode - 0x30 + KeyEvent.KEYCODE_0);
        } else {
            getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
        }
    }

    /**
     * Reports whether a voice search IME is enabled. It splits the secure ENABLED_INPUT_METHODS
     * setting at ':' and tests each component name for the voice search package. Its caller
     * catches any exception, such as one from a missing setting, and shows it as a toast.
     */
    private boolean isVoiceTypingEnabled() {
        String enabledInputMethods = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        String[] enabledInputMethodsList = enabledInputMethods.split(":");

        List<String> enabledInputMethodsBox = new ArrayList<>(Arrays.asList(enabledInputMethodsList));
        for (String s : enabledInputMethodsBox) {
            if (s.contains("com.google.android.voicesearch.ime"))
                return true;
        }
        return false;
    }

    /**
     * Language passed to speech recognition; it is fixed and does not follow the selected keyboard
     * language.
     */
    private String getVoiceLanguage() {
        return "en-US";
    }

    /**
     * Availability follows installation; called when the view is built and whenever the voice
     * IME's enabled status changes.
     */
    private void refreshSpeechState() {
        if (speechHelper.isInstalled()) {
            voiceAvailable = true;
            speechHelper.isEnabled();
        } else
            voiceAvailable = false;
    }

    /**
     * Inflates and wires a new input view. onCreateInputView and onStartInputView both call it, so
     * the panels and their controllers are rebuilt each time; currentWord and deleteLength start
     * over with each new view.
     */
    private View createInputView() {
        currentWord = "";
        deleteLength = 1;
        if (inputView != null) {
            inputView.removeAllViews();
        }
        inputView = (FrameLayout) getLayoutInflater().inflate(R.layout.input, null);

        keyboardContainer = inputView.findViewById(R.id.ll_keyboard);
        backgroundImage = inputView.findViewById(R.id.ivmainbg);

        suggestionsContainer = inputView.findViewById(R.id.ll_suggessions);
        suggestionScroll = inputView.findViewById(R.id.sv_suggessions);
        micButton = inputView.findViewById(R.id.btn_mic);
        menuButton = inputView.findViewById(R.id.ivMenu);
        closeButton = inputView.findViewById(R.id.ivclose);
        fastHindiText = inputView.findViewById(R.id.tvfasthindi);


        customMenuLayout = inputView.findViewById(R.id.customMenulay);
        // customMenuLayout has to be looked up before hideCustomMenu, which reads its visibility.
        hideCustomMenu();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestHideSelf(0);
            }
        });
        // The menu button closes any open panel, sizes the menu popup to the keyboard minus
        // margins, and toggles it.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardView.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.GONE);
                artLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);


                int keyboardHeight = keyboardView.getHeight();
                int keyboardWidth = keyboardView.getWidth();

                // The popup is 20 dp narrower and 15 dp shorter than the keyboard view; for a 1080
                // × 700 px keyboard at density 3.0 that gives 1020 × 655 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyboardWidth - dpToPx(20f, getApplicationContext()), (keyboardHeight - dpToPx(15f, getApplicationContext())));
                customMenuLayout.setLayoutParams(params);

                toggleCustomMenu();
            }
        });
        transliterationLayout = inputView.findViewById(R.id.ll_transliteration);
        switchIcon = inputView.findViewById(R.id.iv_switch);
        emojiButton = inputView.findViewById(R.id.btn_emoji);
        artButton = inputView.findViewById(R.id.btn_art);
        stickerButton = inputView.findViewById(R.id.btn_stk);
        gifButton = inputView.findViewById(R.id.btn_gif);


        suggestionsContainer.removeAllViews();

        suggestionScroll.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);

        refreshSpeechState();
        if (voiceAvailable) {
            micButton.setVisibility(View.VISIBLE);
        } else {
            micButton.setVisibility(View.GONE);
        }
        emojiButton.setVisibility(View.VISIBLE);
        artButton.setVisibility(View.VISIBLE);
        stickerButton.setVisibility(View.VISIBLE);
        gifButton.setVisibility(View.VISIBLE);
        // The panel layouts are looked up before switchKeyboard below, which sets their
        // visibility.
        emojiLayout = inputView.findViewById(R.id.emoji_keyboard_layout);
        artLayout = inputView.findViewById(R.id.rlart);
        stickerLayout = inputView.findViewById(R.id.rlstk);
        gifLayout = inputView.findViewById(R.id.rlgif);
        topBarLayout = inputView.findViewById(R.id.rltopkb);

        emojiButton.setOnClickListener(new EmojiClickListener());
        artButton.setOnClickListener(new ArtClickListener());
        stickerButton.setOnClickListener(new StickerClickListener());
        gifButton.setOnClickListener(new GifClickListener());
        micButton.setOnClickListener(new VoiceClickListener());


        keyboardView = inputView.findViewById(R.id.keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        // The view starts on the sub layout; onStartInputView later switches it to the field's
        // layout.
        switchKeyboard(subKeyboard);
        emojiLayout.setVisibility(View.GONE);
        artLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        gifLayout.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);

        emojiPanelOpen = false;
        deleteLength = 1;
        currentWord = "";
        // Right after the switch to the sub layout this test is false, so the transliteration area
        // stays hidden until onStartInputView sets the real layout.
        if (keyboardView.getKeyboard() == qwertyKeyboard) {
            if (ThemeStorage.languageEnabled[settings.getLangPos()]) {
                transliterationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            transliterationLayout.setVisibility(View.GONE);
        }


        // The panels are set up last; setupMenuPopup relies on customMenuLayout having been found
        // above.
        setupEmojiPanel();
        setupArtPanel();
        setupMenuPopup();
        setupStickerPanel();
        setupGifPanel();
        return inputView;

    }

    /**
     * Builds the emoji panel and adds its view to emojiLayout once; holding its backspace repeats
     * handleBackspace. The input connection is bound when the view is built, whereas the art,
     * sticker and GIF panels bind theirs on each opening.
     */
    private void setupEmojiPanel() {
        emojiHelper = new KeyboardEmojiPanel(getApplicationContext(), emojiLayout);
        emojiHelper.bindListeners();
        emojiHelper.setShown(false);

        ImageButton emojiBackspace = emojiHelper.getView().findViewById(R.id.emojis_backspace);
        emojiBackspace.setOnTouchListener(new EmojiconsPopup.RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackspace();
            }
        }));
        emojiHelper.setInputConnection(getCurrentInputConnection());
        emojiLayout.removeAllViews();
        emojiLayout.addView(emojiHelper.getView());
    }

    /**
     * Loads the shared emoji-art list only when it is missing or empty, then builds the art
     * controller; ArtClickListener attaches its view later.
     */
    private void setupArtPanel() {
        if (ThemeStorage.emojiArts == null || ThemeStorage.emojiArts.size() == 0) {
            ThemeStorage.loadEmojiArt(getApplicationContext());
        }
        artHelper = new EmojiArtController(getApplicationContext(), artLayout);
        artHelper.bindListeners();
        artHelper.setShown(false);
        ImageButton emojiBackspace = artHelper.getView().findViewById(R.id.emojiarts_backspace);
        emojiBackspace.setOnTouchListener(new EmojiconsPopup.RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackspace();
            }
        }));
    }

    private void setupStickerPanel() {
        try {
            // Paths are set up lazily on first use. A failure while loading stickers or GIFs is
            // logged and leaves that panel without its controller; its button then does nothing.
            if (ThemeStorage.stickerDir == null || ThemeStorage.stickerDir.equals("")) {
                ThemeStorage.initPaths(getApplicationContext(), Environment.getExternalStorageState(), prefs);
            }
            if (ThemeStorage.stickerCache == null || ThemeStorage.stickerCache.size() == 0) {
                ThemeStorage.loadStickerFiles();
            }
            // The controller starts hidden; StickerClickListener loads or extends its tabs and
            // attaches its view when the panel opens.
            stickerHelper = new StickerController(getApplicationContext(), stickerLayout);
            stickerHelper.registerListeners();
            stickerHelper.setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, "sticker panel", e);
        }

    }

    /**
     * Same lazy set-up as the sticker panel, but for GIFs; a failure leaves gifHelper null and the
     * GIF button does nothing.
     */
    private void setupGifPanel() {
        try {
            if (ThemeStorage.gifDir == null || ThemeStorage.gifDir.equals("")) {
                ThemeStorage.initPaths(getApplicationContext(), Environment.getExternalStorageState(), prefs);
            }
            if (ThemeStorage.gifCache == null || ThemeStorage.gifCache.size() == 0) {
                ThemeStorage.loadGifFiles();
            }
            gifHelper = new GifPanelController(getApplicationContext(), gifLayout);
            gifHelper.init();
            gifHelper.setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, "gif panel", e);
        }

    }

    /**
     * Adds the two-button menu to customMenuLayout. Each button hides the menu and the keyboard
     * window, then starts an activity. FLAG_ACTIVITY_NEW_TASK is needed because a service context
     * has no task to start it in.
     */
    private void setupMenuPopup() {

        View menuView = getLayoutInflater().inflate(R.layout.menu_poup_kb, null);
        menuView.findViewById(R.id.btnTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCustomMenu();
                hideWindow();
                Intent i = new Intent(getApplicationContext(), StartingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        menuView.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCustomMenu();
                hideWindow();
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        customMenuLayout.setGravity(Gravity.LEFT);
        customMenuLayout.addView(menuView);
    }

    /**
     * Deletes one character, from the composing buffer when it has text and from the editor
     * otherwise, then restores the top bar and hides the strip. With no input connection nothing
     * happens, including the UI reset.
     */
    private void handleBackspace() {
        InputConnection ic = getCurrentInputConnection();

        // Clearing the stored online candidate stops a later space from committing a suggestion
        // meant for the longer word.
        ThemeStorage.defaultValue = "";
        if (ic != null) {
            // The batch edit makes the buffer change and any key events reach the editor as one
            // update.
            ic.beginBatchEdit();

            int len = composingText.length();

            if (len > 0) {
                if (len > 1) {
                    composingText.delete(len - 1, len);
                    currentWord = composingText.toString();
                    ic.setComposingText(composingText, 1);
                    if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
                        fetchSuggestions();
                } else {
                    // Only for the last buffered character: a deleteStreak above 20 clears the
                    // composing span outright instead of trimming it.
                    if (deleteStreak > 20) {
                        composingText.setLength(0);
                        ic.setComposingText("", 1);
                    } else {
                        composingText.delete(len - 1, len);
                        ic.setComposingText(composingText, 1);
                        if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
                            fetchSuggestions();
                    }
                }

            } else {
                if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
                    fetchSuggestions();
                // With an empty buffer the delete goes to the editor as a key event, sent twice
                // during a long streak, and the word state is cleared.
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                if (deleteStreak > 20) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                currentWord = "";
            }
            ic.endBatchEdit();
            updateShiftState(getCurrentInputEditorInfo());

            if (deleteLength > 1)
                deleteLength--;
            suggestionsContainer.removeAllViews();

            // deleteLength ends at 1 and the strip is dismissed after every backspace, whichever
            // branch ran.
            deleteLength = 1;
            suggestionScroll.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
            if (voiceAvailable) {
                micButton.setVisibility(View.VISIBLE);
            } else {
                micButton.setVisibility(View.GONE);
            }
            if (keyboardView.getKeyboard() == qwertyKeyboard) {
                if (ThemeStorage.languageEnabled[settings.getLangPos()])
                    transliterationLayout.setVisibility(View.VISIBLE);
            } else {
                transliterationLayout.setVisibility(View.GONE);
            }

            emojiButton.setVisibility(View.VISIBLE);
            artButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
            gifButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On qwerty or email, shift toggles the shift state together with caps lock; on the symbol,
     * native symbol and sub pairs it swaps to the partner layout.
     */
    private void handleShift() {

        if (keyboardView == null) {
            return;
        }

        Keyboard currentKeyboard = keyboardView.getKeyboard();
        if (qwertyKeyboard == currentKeyboard || emailKeyboard == currentKeyboard) {
            handleShiftDoubleTap();
            // The result is false only when caps lock is off and the view is shifted. Trace: tap 1
            // shifts; a second tap within 600 ms sets caps lock and stays shifted; a later single
            // tap keeps it shifted because caps lock is on; only another quick pair clears caps
            // lock and unshifts.
            boolean shifted = !capsLock && keyboardView.isShifted() ? false : true;
            keyboardView.setShifted(shifted);
        } else if (currentKeyboard == symbolsKeyboard) {
            // Symbol, native symbol and sub layouts have separate shifted versions. Shift swaps to
            // the paired layout, with the flags kept in step on both.
            symbolsKeyboard.setShifted(true);
            switchKeyboard(symbolsShiftKeyboard);
            symbolsShiftKeyboard.setShifted(true);
        } else if (currentKeyboard == symbolsShiftKeyboard) {
            symbolsShiftKeyboard.setShifted(false);
            switchKeyboard(symbolsKeyboard);
            symbolsKeyboard.setShifted(false);
        } else if (currentKeyboard == nativeSymbolsKeyboard) {
            nativeSymbolsKeyboard.setShifted(true);
            switchKeyboard(nativeSymbolsShiftKeyboard);
            nativeSymbolsShiftKeyboard.setShifted(true);
        } else if (currentKeyboard == nativeSymbolsShiftKeyboard) {
            nativeSymbolsShiftKeyboard.setShifted(false);
            switchKeyboard(nativeSymbolsKeyboard);
            nativeSymbolsKeyboard.setShifted(false);
        } else if (currentKeyboard == subKeyboard) {
            subKeyboard.setShifted(true);
            switchKeyboard(subShiftKeyboard);
            subShiftKeyboard.setShifted(true);
        } else if (currentKeyboard == subShiftKeyboard) {
            subShiftKeyboard.setShifted(false);
            switchKeyboard(subKeyboard);
            subKeyboard.setShifted(false);
        }
    }

    /**
     * Commits pending text before hiding, so the composing word stays in the editor; closing()
     * dismisses any key popups.
     */
    private void closeKeyboard() {
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();
    }

    /**
     * Resetting the time to 0 makes a third quick tap start a new pair instead of flipping caps
     * lock back.
     */
    private void handleShiftDoubleTap() {
        long now = System.currentTimeMillis();
        if (lastShiftTapTime + 600 > now) {
            capsLock = !capsLock;
            lastShiftTapTime = 0;
        } else {
            lastShiftTapTime = now;
        }
    }

    private String getWordSeparators() {
        return wordSeparators;
    }


    /**
     * Starts a background lookup of local suggestions for the buffer, or calls showSuggestions
     * with null when the buffer is empty. Nothing happens in completion mode or in non-composing
     * fields.
     */
    private void fetchSuggestions() {
        if (!completionMode && composingEnabled) {
            if (composingText.length() > 0) {
                LocalSuggestionTask imp = new LocalSuggestionTask();
                // The typed word is seeded as the only suggestion until showResults replaces the
                // list.
                suggestions = new ArrayList<String>();
                suggestions.add(composingText.toString());
                // Only qwerty gets a language name; for other layouts the engine receives null.
                imp.setLanguageFor(activeKeyboard);
                imp.execute(new String[]{composingText.toString()});
            } else {
                showSuggestions(null, false, false);
            }
        }
    }

    /**
     * Hides the keyboard, finds the app in the foreground and shares ThemeStorage.imageToShare
     * with it. From Lollipop on, the package with the latest last-used time in the daily usage
     * stats is taken; earlier releases read the top running task. Any failure shows the permission
     * toast.
     */
    @SuppressLint("ShowToast")
    public void shareCurrentApp() {
        requestHideSelf(0);
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            String activityName = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
                // A daily query from time 0 to now. Entries are keyed by last-used time in a
                // TreeMap, so lastKey is the most recent; two packages with the same time keep
                // only the later one in the list. An empty list makes lastKey throw, and the catch
                // shows the toast.
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
                if (appList != null) {
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();

                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                    activityName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                } else {
                    Toast.makeText(getApplicationContext(), "Requied Some Permission Open App and allow permission!", Toast.LENGTH_LONG).show();
                }
            } else {
                activityName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
            shareImageToApp(activityName);


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Requied Some Permission Open App and allow permission!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends the shared image through ACTION_SEND as a PNG. From Nougat on, the file goes through
     * the app's FileProvider with a read grant, since plain file URIs may not be handed to other
     * apps there; earlier releases use a file URI. The target package is fixed only for listed
     * messengers or the default SMS app; otherwise the system chooses.
     */
    public void shareImageToApp(String packages) {

        try {
            String applicationName = this.getResources().getString(
                    R.string.app_name);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, applicationName);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(ThemeStorage.imageToShare.replace("file://", "")));//For new
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(new File(ThemeStorage.imageToShare.replace("file://", "")));//For older
            }
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            // NEW_TASK is needed to start an activity from the service; CLEAR_TASK clears the
            // target task first.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!ThemeStorage.messengerPackageList.contains(packages)) {
                if (packages.equals(getDefaultSmsPackage(getApplicationContext()))) {
                    share.setPackage(getDefaultSmsPackage(getApplicationContext()));
                }
            } else {
                share.setPackage(packages);
            }


            startActivity(share);
        } catch (Exception e) {
            Log.v("Exception :", e.getMessage());
        }


    }

    /**
     * Looks for a candidate list in a result shaped [status, [[query, [candidates…]]]] when the
     * status is "SUCCESS"; a null result, which the error listener passes, does nothing.
     */
    public void handleSuggestionResponse(String query, JSONArray result) {
        if (result != null) {
            try {
                if (result.get(0).equals("SUCCESS")) {
                    JSONArray sugs = (JSONArray) ((JSONArray) ((JSONArray) result
                            .get(1)).get(0)).get(1);
                    for (int i = 0; i < sugs.length(); i++) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /* Fills the suggestion strip with the given words; tapping a word commits it. */
    public void showSuggestions(List<String> sugs, boolean typedWordValid, boolean haveMinimalSuggestion) {
        // A null or empty list leaves the strip as it is; the candidates view is then shown only
        // while the extract view is.
        if (sugs != null && sugs.size() > 0) {
            setCandidatesViewShown(true);


            suggestionsContainer.removeAllViews();

            suggestionScroll.setVisibility(View.VISIBLE);

            for (int index = 0; index < sugs.size(); index++) {
                // A copy of the index, because the click listener can only capture an effectively
                // final local.
                int position = index;
                TextView text = new TextView(this);

                LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
                );

                linearparams.setMargins(40, 0, 40, 0);//(left, top, right, bottom)
                linearparams.gravity = Gravity.CENTER;
                text.setLayoutParams(linearparams);

                text.setGravity(Gravity.CENTER);
                // The sp16 dimension is turned back into a plain number and truncated before
                // setTextSize, which reads it as sp; 32 px at density 2.0 gives 16.
                float nonScaledSize = getResources().getDimension(R.dimen.sp16) / getResources().getDisplayMetrics().density;
                float sizee = (int) nonScaledSize;
                String textThem = settings.getOnlineThemeName();
                // Online themes take the hint colour from pixel (1, 1) of clr_n.png in the theme
                // folder; other themes parse the colour string from settings.
                text.setTextColor(settings.getThemeFrom().equals("online") ? ((BitmapFactory.decodeFile(ThemeStorage.themesDir + textThem + "/clr_n.png")).getPixel(1, 1)) : Color.parseColor(settings.getColorHint()));
                text.setTextSize(sizee);
                text.setText(sugs.get(index));

                suggestionsContainer.addView(text);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In completion mode the tap commits the editor's own completion;
                        // otherwise the tapped word plus a space replaces the buffer and is
                        // committed.
                        if (completionMode && completions != null && position >= 0 && position < completions.length) {
                            getCurrentInputConnection().commitCompletion(completions[position]);
                            updateShiftState(getCurrentInputEditorInfo());
                        } else if (composingText.length() > 0) {
                            composingText.setLength(position);
                            composingText = new StringBuilder(sugs.get(position) + " ");
                            commitComposing(getCurrentInputConnection());
                        }
                        // Whatever the tap did, the word state resets and the strip gives way to
                        // the top bar.
                        currentWord = "";
                        deleteLength = 1;
                        suggestionsContainer.removeAllViews();
                        suggestionScroll.setVisibility(View.GONE);
                        menuButton.setVisibility(View.VISIBLE);
                        if (voiceAvailable) {
                            micButton.setVisibility(View.VISIBLE);
                        } else {
                            micButton.setVisibility(View.GONE);
                        }
                        if (ThemeStorage.languageEnabled[settings.getLangPos()])
                            transliterationLayout.setVisibility(View.VISIBLE);
                        emojiButton.setVisibility(View.VISIBLE);
                        artButton.setVisibility(View.VISIBLE);
                        stickerButton.setVisibility(View.VISIBLE);
                        gifButton.setVisibility(View.VISIBLE);

                    }
                });
            }
        } else if (isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
    }


    /**
     * Key codes are cast to char before the lookup; onKey calls this before every other branch, so
     * a separator match takes precedence over the special codes.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    /**
     * Builds the same layouts as onInitializeInterface, without the width check or reopening the
     * store; each language-specific layout uses the current language position.
     */
    public void createKeyboards() {
        int langpos = settings.getLangPos();

        numericKeyboard = new ActionKeyboard(this, R.xml.numeric);
        qwertyKeyboard = new ActionKeyboard(this, R.xml.qwerty, R.integer.keyboard_normal);
        emailKeyboard = new ActionKeyboard(this, R.xml.qwerty, R.integer.keyboard_email);
        symbolsKeyboard = new ActionKeyboard(this, R.xml.symbols);
        nativeSymbolsKeyboard = new ActionKeyboard(this, ThemeStorage.symbolLayouts[langpos]);
        symbolsShiftKeyboard = new ActionKeyboard(this, R.xml.symbols_shift);
        nativeSymbolsShiftKeyboard = new ActionKeyboard(this, ThemeStorage.symbolShiftLayouts[langpos]);
        subKeyboard = new ActionKeyboard(this, ThemeStorage.otherLayouts[langpos]);
        subShiftKeyboard = new ActionKeyboard(this, ThemeStorage.otherShiftLayouts[langpos]);

    }

    /**
     * Starts an online lookup for the lower-cased term after cancelling requests still queued
     * under "REQUEST_TAG", so an older reply is less likely to land after a newer one. The request
     * itself is queued only once the AsyncTask finishes, so a task already running is not
     * cancelled.
     */
    public void requestOnlineSuggestions(String term) {
        if (settings.getSuggestion()) {
            suggestionScroll.setVisibility(View.VISIBLE);
        } else {
            suggestionScroll.setVisibility(View.GONE);
        }
        requestQueue.cancelAll("REQUEST_TAG");
        new SuggestionTask().execute(new String[]{term.toLowerCase()});
    }

    void toggleCustomMenu() {
        customMenuLayout.setVisibility(customMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the typed word with the chosen text plus a space and commits it, then restores the
     * top bar and records the pair in the offline store. With auto-capitalise on, "namaste"
     * becomes "Namaste". An empty text makes substring throw, and the catch still clears
     * ThemeStorage.defaultValue.
     */
    public void commitSuggestion(String text) {
        // Captured first because currentWord is cleared before the store entry is written.
        String typedWord = currentWord;
        try {
            if (settings.getAutoCapitalize()) {
                String firstLetter = text.substring(0, 1).toUpperCase();
                String restLetters = text.substring(1);
                text = firstLetter + restLetters;
            }

            // Deletes deleteLength characters before the cursor (the typed word and its trailing
            // space), then sets and finishes the new text so that it ends up committed.
            getCurrentInputConnection().deleteSurroundingText(deleteLength, 0);
            getCurrentInputConnection().setComposingText(text + " ", 1);
            getCurrentInputConnection().finishComposingText();
            currentWord = "";
            deleteLength = 1;
            suggestionsContainer.removeAllViews();
            suggestionScroll.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
            if (voiceAvailable) {
                micButton.setVisibility(View.VISIBLE);
            } else {
                micButton.setVisibility(View.GONE);
            }
            // The saved "sub" layout choice hides the transliteration area.
            if (prefs.getString("curkb", "main").equals("sub")) {
                transliterationLayout.setVisibility(View.GONE);
            } else {
                if (ThemeStorage.languageEnabled[settings.getLangPos()])
                    transliterationLayout.setVisibility(View.VISIBLE);
            }

            emojiButton.setVisibility(View.VISIBLE);
            artButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
            gifButton.setVisibility(View.VISIBLE);
            // Each committed word is stored under the lower-cased typed word, for later offline
            // lookups.
            transliterator.addEntry(typedWord.toLowerCase(), text);
            ThemeStorage.defaultValue = "";
        } catch (Exception e) {
            ThemeStorage.defaultValue = "";
            e.printStackTrace();
        }
    }

    void hideCustomMenu() {
        if (customMenuLayout.getVisibility() == View.VISIBLE) {
            customMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the configured key sound, looked up by name among the raw resources, and vibrates for
     * 50 ms when vibration is enabled; each call creates its own player, which CompletionListener
     * releases.
     */
    public void giveKeyFeedback() {
        if (settings.getSound()) {
            MediaPlayer mp = MediaPlayer.create(this, getResources().getIdentifier(settings.getSoundName(), "raw", getPackageName()));
            mp.start();
            mp.setOnCompletionListener(new CompletionListener());
        }
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (settings.getVibration())
            v.vibrate(50);

    }

    /**
     * Loads separators, settings, preferences, the request queue and the speech helper before any
     * view exists; later code relies on settings, prefs and requestQueue being set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        wordSeparators = getResources().getString(R.string.word_separators);
        settings = new KeyboardPreferences(getApplicationContext());

        sessionCount = settings.getOpenCount();
        prefs = getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(this);

        speechHelper = new VoiceRecognitionTrigger(this);
        speechHelper.register(new VoiceRecognitionTrigger.Listener() {
            @Override
            public void onVoiceImeEnabledStatusChange() {
                refreshSpeechState();
            }
        });

    }

    /**
     * No separate candidates view: suggestions live in the strip inside the input view.
     */
    @Override
    public View onCreateCandidatesView() {
        return null;
    }

    /**
     * Delegates to createInputView; onStartInputView later replaces this view with a new one.
     */
    @Override
    public View onCreateInputView() {
        return createInputView();

    }

    /**
     * Unregisters the speech listener and closes the offline store's database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speechHelper != null)
            speechHelper.unregister(this);
        if (transliterator != null)
            transliterator.database.close();
    }

    /**
     * Shows the editor's completions only in completion mode, and a null array passes null on to
     * showSuggestions. Null entries are skipped when the text list is built.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (completionMode) {
            this.completions = completions;
            if (completions == null) {
                showSuggestions(null, false, false);
                return;
            }
            List<String> sugs = new ArrayList<>();
            for (CompletionInfo ci : completions) {
                if (ci != null) sugs.add(ci.getText().toString());
            }
            showSuggestions(sugs, true, true);
        }
    }

    /**
     * Discards the buffer and resets activeKeyboard to qwerty when a field is left; onStartInput
     * sets it again for the next field.
     */
    @Override
    public void onFinishInput() {

        super.onFinishInput();
        composingText.setLength(0);
        if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
            fetchSuggestions();
        setCandidatesViewShown(false);
        activeKeyboard = qwertyKeyboard;
        if (keyboardView != null) {
            keyboardView.closing();

        }
    }

    /**
     * Builds all layouts and opens a new TransliterationStore. Once subKeyboard exists, later
     * calls rebuild only if getMaxWidth has changed, as it can after a rotation.
     */
    @Override
    public void onInitializeInterface() {
        if (subKeyboard != null) {
            int displayWidth = getMaxWidth();
            if (displayWidth == lastMaxWidth) {
                return;
            }
            lastMaxWidth = displayWidth;
        }
        // The native symbol, sub and shifted layouts are picked per language. The language
        // position must be a valid index into each ThemeStorage layout array.
        int langpos = settings.getLangPos();

        numericKeyboard = new ActionKeyboard(this, R.xml.numeric);
        qwertyKeyboard = new ActionKeyboard(this, R.xml.qwerty, R.integer.keyboard_normal);
        emailKeyboard = new ActionKeyboard(this, R.xml.qwerty, R.integer.keyboard_email);
        symbolsKeyboard = new ActionKeyboard(this, R.xml.symbols);
        nativeSymbolsKeyboard = new ActionKeyboard(this, ThemeStorage.symbolLayouts[langpos]);
        symbolsShiftKeyboard = new ActionKeyboard(this, R.xml.symbols_shift);
        nativeSymbolsShiftKeyboard = new ActionKeyboard(this, ThemeStorage.symbolShiftLayouts[langpos]);
        subKeyboard = new ActionKeyboard(this, ThemeStorage.otherLayouts[langpos]);
        subShiftKeyboard = new ActionKeyboard(this, ThemeStorage.otherShiftLayouts[langpos]);
        // The database of an earlier call is closed before its store is replaced.
        if (transliterator != null) transliterator.database.close();
        transliterator = new TransliterationStore(getApplicationContext());
        transliterator = transliterator.open();

    }

    /**
     * Main key dispatch. Feedback runs first, then one branch handles the key, and finally a space
     * (code 32) gets extra word-commit handling, which KEYCODE_CANCEL skips by returning early.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        giveKeyFeedback();
        // Separators commit the buffered word first and are then sent by sendCharacterKey, so the
        // word lands before the separator.
        if (isWordSeparator(primaryCode)) {
            if (composingText.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }
            sendCharacterKey(primaryCode);
            updateShiftState(getCurrentInputEditorInfo());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            closeKeyboard();
            return;
        } else if (primaryCode == -100) {
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
            Keyboard current = keyboardView.getKeyboard();
            // Mode change cycles qwerty and the symbols pair, and separately the sub and native
            // symbol pairs. Transliteration prediction is on only on qwerty, and only when enabled.
            if (current == symbolsKeyboard || current == symbolsShiftKeyboard) {
                switchKeyboard(qwertyKeyboard);
                if (ThemeStorage.languageEnabled[settings.getLangPos()])
                    transliterationLayout.setVisibility(View.VISIBLE);
                if (settings.getTransliteration()) {
                    predictionEnabled = true;
                } else {
                    predictionEnabled = false;
                }
            } else if (current == nativeSymbolsKeyboard || current == nativeSymbolsShiftKeyboard) {
                switchKeyboard(subKeyboard);
                transliterationLayout.setVisibility(View.GONE);
                predictionEnabled = false;
            } else if (current == subKeyboard || current == subShiftKeyboard) {
                switchKeyboard(nativeSymbolsKeyboard);
                nativeSymbolsKeyboard.setShifted(false);
                transliterationLayout.setVisibility(View.GONE);
                predictionEnabled = false;
            } else {
                switchKeyboard(symbolsKeyboard);
                symbolsKeyboard.setShifted(false);
                transliterationLayout.setVisibility(View.GONE);
                predictionEnabled = false;
            }
        } else if (primaryCode == -30000) {
            // Key -30000 toggles between qwerty and the sub layout and saves the choice under
            // "curkb", which onStartInputView reads back; with any other active layout it only
            // shows that layout again.
            if (activeKeyboard == qwertyKeyboard) {
                prefs.edit().putString("curkb", "sub").commit();
                activeKeyboard = subKeyboard;
                transliterationLayout.setVisibility(View.GONE);
                predictionEnabled = false;
            } else if (activeKeyboard == subKeyboard) {
                prefs.edit().putString("curkb", "main").commit();

                activeKeyboard = qwertyKeyboard;
                if (ThemeStorage.languageEnabled[settings.getLangPos()])
                    transliterationLayout.setVisibility(View.VISIBLE);
                predictionEnabled = true;
            }
            switchKeyboard(activeKeyboard);
            updateShiftState(getCurrentInputEditorInfo());
        } else if (primaryCode == -10000) {
        } else if (primaryCode == -10001) {
            // Codes -10001 to -10003 and 1567 each append a fixed character straight to the
            // buffer, without commitLetter's shift and suggestion handling.
            composingText.append("\u200C");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10002) {
            composingText.append("ẋ");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10003) {
            composingText.append("Ẋ");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == 1567) {
            composingText.append("؟");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else {
            commitLetter(primaryCode, keyCodes);
        }

        // Space post-processing. With transliteration on, prediction enabled and qwerty active,
        // the word is replaced: online by the stored first candidate (or the typed word when there
        // is none), offline by TransliterationStore. Otherwise the word state and the top bar are
        // reset.
        if (primaryCode == 32) {
            if (settings.getTransliteration() && predictionEnabled && activeKeyboard == qwertyKeyboard) {
                if (Constants.isNetworkAvailable(getApplicationContext())) {
                    try {
                        // commitSuggestion removes the word and the space just typed through
                        // deleteLength and writes its own trailing space.
                        commitSuggestion(ThemeStorage.defaultValue == "" ? currentWord : ThemeStorage.defaultValue);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    // With no word, deleting deleteLength (1) removes the space just typed and a
                    // single space is set again, so the text is left as it was.
                    if (currentWord.toLowerCase().equals("") || currentWord.toLowerCase().equals(null)) {
                        getCurrentInputConnection().deleteSurroundingText(deleteLength, 0);
                        getCurrentInputConnection().setComposingText(" ", 1);
                        getCurrentInputConnection().finishComposingText();
                        currentWord = "";
                        deleteLength = 1;
                        ThemeStorage.defaultValue = "";
                    } else {
                        // Offline lookup keyed by the lower-cased typed word, the same form in
                        // which commitSuggestion stores entries.
                        String suggestedWord = transliterator.transliterate(currentWord.toLowerCase());
                        getCurrentInputConnection().deleteSurroundingText(deleteLength, 0);

                        getCurrentInputConnection().setComposingText(suggestedWord + " ", 1);
                        getCurrentInputConnection().finishComposingText();
                        currentWord = "";
                        deleteLength = 1;
                        ThemeStorage.defaultValue = "";

                        suggestionScroll.setVisibility(View.GONE);
                        menuButton.setVisibility(View.VISIBLE);
                        if (voiceAvailable) {
                            micButton.setVisibility(View.VISIBLE);
                        } else {
                            micButton.setVisibility(View.GONE);
                        }
                        if (keyboardView.getKeyboard() == qwertyKeyboard) {
                            if (ThemeStorage.languageEnabled[settings.getLangPos()])
                                transliterationLayout.setVisibility(View.VISIBLE);
                        } else {
                            transliterationLayout.setVisibility(View.GONE);
                        }
                        emojiButton.setVisibility(View.VISIBLE);
                        artButton.setVisibility(View.VISIBLE);
                        stickerButton.setVisibility(View.VISIBLE);
                        gifButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                currentWord = "";
                deleteLength = 1;
                suggestionsContainer.removeAllViews();
                suggestionScroll.setVisibility(View.GONE);
                menuButton.setVisibility(View.VISIBLE);
                if (voiceAvailable) {
                    micButton.setVisibility(View.VISIBLE);
                } else {
                    micButton.setVisibility(View.GONE);
                }
                if (keyboardView.getKeyboard() == qwertyKeyboard) {
                    if (ThemeStorage.languageEnabled[settings.getLangPos()])
                        transliterationLayout.setVisibility(View.VISIBLE);
                } else {
                    transliterationLayout.setVisibility(View.GONE);
                }
                emojiButton.setVisibility(View.VISIBLE);
                artButton.setVisibility(View.VISIBLE);
                stickerButton.setVisibility(View.VISIBLE);
                gifButton.setVisibility(View.VISIBLE);
            }
            // Local suggestions are refreshed after each space.
            if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
                fetchSuggestions();
        }

    }

    /**
     * Routes hardware keys. Back goes to the keyboard view first, Delete edits the buffer while
     * composing, and Alt+Space is handled; other keys go to handleHardwareKey in composing fields.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    // handleBack returns true when the view consumed the event itself, for example
                    // by closing a popup, and then the key goes no further.
                    if (keyboardView.handleBack()) {
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_DEL:
                // Delete goes through onKey only while the buffer has text, so the buffer and the
                // composing span shrink together; otherwise default handling applies.
                if (composingText.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_SPACE:
                // Alt+Space types the word "android"
                if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_A);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_N);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_D);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_R);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_O);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_I);
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_D);
                        return true;
                    }
                }
                break;
        }

        // Only composing fields translate hardware keys here; other fields keep the default
        // behaviour.
        if (composingEnabled && handleHardwareKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Key releases update the meta state only in composing fields, the same fields where
     * handleHardwareKey reads it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (composingEnabled) {
            metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sets the key preview for the pressed key and draws a sparkle at its position. Every key
     * whose first code matches is handled; modifier keys and keys on the numeric layout stored in
     * KeyboardState get no preview.
     */
    @Override
    public void onPress(int primaryCode) {
        for (Keyboard.Key k : keyboardView.getKeyboard().getKeys()) {
            if (k.codes[0] == primaryCode) {
                if (k.modifier || KeyboardState.numericKeyboard == keyboardView.getKeyboard()) {
                    keyboardView.setPreviewEnabled(false);
                } else {
                    keyboardView.setPreviewEnabled(settings.getPopup());
                }
                keyboardView.showSparkle(k.x, k.y);
            }
        }

    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Prepares for a new field: clears the buffer, then picks the layout and composing mode from
     * the input class and variation. Number, phone and datetime fields use the numeric layout.
     * Text fields use qwerty with composing, which is turned off for passwords, email and URI
     * fields (these take the email layout) and auto-complete fields. Any other class gets qwerty
     * without composing.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {

        super.onStartInput(attribute, restarting);
        composingText.setLength(0);

        if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
            fetchSuggestions();
        composingEnabled = false;
        completionMode = false;
        completions = null;

        if (!restarting) {
            // A restarted input keeps its meta-key state, so held modifiers carry over.
            metaState = 0;
        }
        composingEnabled = false;
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                activeKeyboard = numericKeyboard;
                KeyboardState.numericKeyboard = numericKeyboard;
                KeyboardState.phoneKeyboard = numericKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:

                activeKeyboard = qwertyKeyboard;
                composingEnabled = true;
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    // Do not display predictions / what the user is typing when they are entering a password
                    activeKeyboard = qwertyKeyboard;
                    composingEnabled = false;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_URI || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    activeKeyboard = emailKeyboard;
                    composingEnabled = false;
                }

                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    composingEnabled = false;
                    // Completions are taken over only in fullscreen mode, where
                    // onDisplayCompletions then fills the strip.
                    completionMode = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;
            default:
                activeKeyboard = qwertyKeyboard;
                updateShiftState(attribute);
        }
        if (activeKeyboard == subKeyboard) {
            composingEnabled = false;
        }
        if (composingEnabled) {
            // A new engine for each composing field; LocalSuggestionTask reads this field.
            suggestionEngine = new SuggestionEngine(this);
        }

        // Published for other classes through KeyboardState; the IME action is applied to this
        // layout before switchKeyboard shows it.
        KeyboardState.currentKeyboard = activeKeyboard;
        activeKeyboard.applyImeAction(getResources(), attribute.imeOptions);
    }

    /**
     * Rebuilds the view for the field, then applies the theme, background and saved layout. Online
     * themes take their images from files under ThemeStorage.themesDir; other themes use drawables
     * named in settings.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // A new view for each field; the panels and their controllers are rebuilt with it.
        setInputView(createInputView());
        if (speechHelper != null) {
            speechHelper.onStartInputView();
        }
        super.onStartInputView(attribute, restarting);
        Log.d("Viberationss", "" + settings.getVibration());
        Log.d("getPopuppp", "" + settings.getPopup());
        Log.d("getSounddd", "" + settings.getSound());
        Log.d("isAutoCapitalizeee", "" + settings.getAutoCapitalize());
        deleteStreak = 0;
        sessionCount++;
        settings.setOpenCount(sessionCount);
        hideCustomMenu();
        String OnlineThemeName = settings.getOnlineThemeName();
        if (settings.getThemeFrom().equals("online")) {
            File file = new File(ThemeStorage.themesDir + OnlineThemeName + "/clr_n.png");
            // When the online theme's folder or its colour image is missing, the theme source
            // falls back to offline and the background source to "theme".
            if (!file.exists()) {
                settings.setThemeFrom("offline");
                prefs.edit().putString("from", "theme").commit();
            }
        }
        // The background follows the "from" preference. "gallery" uses custom_image.png in the
        // app's folder on external storage, "live" and "custombg" load through Glide, and "online"
        // uses the theme's theme.png. Any other value loads a drawable named by
        // getBackgroundColor.
        if (prefs.getString("from", "theme").equals("gallery")) {
            String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/." + getResources().getString(R.string.app_name) + "/custom_image.png";
            backgroundImage.setBackground(Drawable.createFromPath(pathName));
        } else if (prefs.getString("from", "theme").equals("live")) {
            Glide.with(getApplicationContext()).load(settings.getIsbg()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(backgroundImage);
        } else if (prefs.getString("from", "theme").equals("custombg")) {
            Glide.with(getApplicationContext()).load(Integer.valueOf(getResources().getIdentifier(settings.getIsbg(), "drawable", getPackageName()))).diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundImage);
        } else if (prefs.getString("from", "theme").equals("online")) {
            backgroundImage.setImageDrawable(Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/theme.png"));
        } else {
            Glide.with(getApplicationContext()).load(Integer.valueOf(getResources().getIdentifier(settings.getBackgroundColor(), "drawable", getPackageName()))).diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundImage);
        }

        if (settings.getThemeFrom().equals("online")) {
            Drawable d = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/top_bg.png");
            Drawable d1 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/menu_unpressed.png");
            Drawable d2 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/emoji_unpressed.png");
            Drawable d3 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/art_unpressed.png");
            Drawable d4 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/stk_unpressed.png");
            Drawable d5 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/gif_unpressed.png");
            Drawable d6 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/mic_normal.png");
            Drawable d7 = Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/close_unpresed.png");
            topBarLayout.setBackground(d);
            menuButton.setImageDrawable(d1);
            emojiButton.setImageDrawable(d2);
            artButton.setImageDrawable(d3);
            stickerButton.setImageDrawable(d4);
            gifButton.setImageDrawable(d5);
            micButton.setImageDrawable(d6);
            closeButton.setImageDrawable(d7);
            if (settings.getTransliteration()) {
                switchIcon.setImageDrawable(Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/enable.png"));
                predictionEnabled = true;
            } else {
                switchIcon.setImageDrawable(Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/disable.png"));
                predictionEnabled = false;
            }
            // Online themes colour the label from pixel (1, 1) of clr_n.png, the same source as
            // the suggestion words.
            fastHindiText.setTextColor(BitmapFactory.decodeFile(ThemeStorage.themesDir + OnlineThemeName + "/clr_n.png").getPixel(1, 1));
        } else {
            topBarLayout.setBackgroundResource(getResources().getIdentifier(settings.getTopbackground(), "drawable", getPackageName()));
            menuButton.setImageResource(getResources().getIdentifier(settings.getIconMenu(), "drawable", getPackageName()));
            emojiButton.setImageResource(getResources().getIdentifier(settings.getIconEmoji(), "drawable", getPackageName()));
            artButton.setImageResource(getResources().getIdentifier(settings.getIconArt(), "drawable", getPackageName()));
            stickerButton.setImageResource(getResources().getIdentifier(settings.getIconStk(), "drawable", getPackageName()));
            gifButton.setImageResource(getResources().getIdentifier(settings.getIconGif(), "drawable", getPackageName()));
            micButton.setImageResource(getResources().getIdentifier(settings.getIconMic(), "drawable", getPackageName()));
            closeButton.setImageResource(getResources().getIdentifier(settings.getIconClose(), "drawable", getPackageName()));
            if (settings.getTransliteration()) {
                switchIcon.setImageResource(getResources().getIdentifier(settings.getIconEnable(), "drawable", getPackageName()));
                predictionEnabled = true;
            } else {
                switchIcon.setImageResource(getResources().getIdentifier(settings.getIconDisable(), "drawable", getPackageName()));
                predictionEnabled = false;
            }
            fastHindiText.setTextColor(Color.parseColor(settings.getColorHint()));
        }
        fastHindiText.setText("Fast " + ThemeStorage.languageNames[settings.getLangPos()]);

        transliterationLayout.setOnClickListener(new ToggleClickListener());
        keyboardView.setPreviewEnabled(settings.getPopup());
        String localKb = prefs.getString("curkb", "main");
        // A saved "sub" choice overrides the layout picked in onStartInput.
        activeKeyboard = localKb.equals("sub") ? subKeyboard : activeKeyboard;
        switchKeyboard(activeKeyboard);
        // After switchKeyboard: updateShiftState only shifts the view while it shows qwerty.
        if (settings.getAutoCapitalize())
            updateShiftState(attribute);
        keyboardView.closing();
        // Prediction and the transliteration area are decided by what is actually on screen after
        // the switch.
        if (keyboardView.getKeyboard() == qwertyKeyboard) {
            if (ThemeStorage.languageEnabled[settings.getLangPos()]) {
                transliterationLayout.setVisibility(View.VISIBLE);

            }
            if (settings.getTransliteration()) {
                predictionEnabled = true;
            } else {
                predictionEnabled = false;

            }
        } else {
            transliterationLayout.setVisibility(View.GONE);
            predictionEnabled = false;

        }

    }

    /**
     * Inserts a key's multi-character output. The buffered word is committed first so it stays
     * before the new text, all inside one batch edit.
     */
    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        // A newCursorPosition of 1 leaves the cursor after the inserted text.
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.
        if (composingText.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            // For example, with "ab" composing at 10–12 and the cursor moved to 5, 5 differs from
            // 12, so the buffer is dropped and the span finished, leaving "ab" in the editor.
            composingText.setLength(0);
            if (settings.getSuggestion() && !settings.getTransliteration() && activeKeyboard == qwertyKeyboard)
                fetchSuggestions();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }


    /**
     * Swipe down hides the keyboard like the cancel key; swipe left deletes one character.
     */
    @Override
    public void swipeDown() {
        closeKeyboard();
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * AsyncTask whose background step records the query and whose completion on the main thread
     * queues the Volley POST; ResponseListener or ErrorListener handles the reply. Because the raw
     * AsyncTask type is used, doInBackground and the other callbacks cast to and from Object.
     */
    private class SuggestionTask extends
            AsyncTask {

        private String query;

        /**
         * Stores the query for getParams and the listeners; getSuggestions returns an empty list.
         */
        protected ArrayList<String> runInBackground(String... args) {
            transliterationRequest.getURI();
            query = args[0];
            return getSuggestions(args[0]);
        }

        protected void updateProgress(Integer... args) {
        }

        protected void sendRequest(ArrayList<String> result) {
            // The form parameters come from getParams() below.
            StringRequest request = new StringRequest(Request.Method.POST,
                    suggestionUrl,
                    new ResponseListener(),
                    new ErrorListener()) {
                // Volley sends these as form fields: the query, the language tag for the current
                // language position, and a result count of 5.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("text", query);
                    params.put("itc", ThemeStorage.languageTags[settings.getLangPos()]);
                    params.put("num", "5");
                    return params;
                }
            };
            request.setTag((Object) "REQUEST_TAG");
            requestQueue.add(request);
        }

        public ArrayList<String> getSuggestions(String queryy) {


            return new ArrayList();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            sendRequest((ArrayList<String>) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        /**
         * Any request failure passes null to handleSuggestionResponse.
         */
        class ErrorListener implements Response.ErrorListener {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleSuggestionResponse(query, null);
            }
        }

        /**
         * Fills the strip from the reply. An empty body adds a "No Internet Connection Found"
         * label without clearing older entries.
         */
        class ResponseListener implements Response.Listener<String> {
            @Override
            public void onResponse(String response) {
                if (response.equals("") || response.equals(null)) {
                    TextView text = new TextView(SoftKeyboard.this);

                    LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
                    );

                    linearparams.setMargins(40, 0, 40, 0);//(left, top, right, bottom)
                    linearparams.gravity = Gravity.CENTER;
                    text.setLayoutParams(linearparams);

                    text.setGravity(Gravity.CENTER);
                    float nonScaledSize = getResources().getDimension(R.dimen.sp16) / getResources().getDisplayMetrics().density;
                    float sizee = (int) nonScaledSize;
                    String textThem = settings.getOnlineThemeName();
                    text.setTextColor(settings.getThemeFrom().equals("online") ? ((BitmapFactory.decodeFile(ThemeStorage.themesDir + textThem + "/clr_n.png")).getPixel(1, 1)) : Color.parseColor(settings.getColorHint()));
                    text.setTextSize(sizee);
                    text.setText("No Internet Connection Found");
                    suggestionsContainer.addView(text);
                } else {
                    try {
                        Log.d("RRRRRRRRR", response);

                        // The reply is read as [status, [[query, [candidates…]]]]. Candidate 0
                        // becomes ThemeStorage.defaultValue, the text a later space commits, and
                        // every candidate becomes a tappable word. A reply that fails to parse
                        // leaves both the strip and the stored candidate unchanged.
                        JSONArray responseArray = new JSONArray(response);
                        JSONArray suggestionsArray = responseArray.getJSONArray(1).getJSONArray(0).getJSONArray(1);
                        ThemeStorage.defaultValue = suggestionsArray.getString(0);
                        Log.d("bbbbbbbbbbbb", "" + suggestionsArray.toString());
                        suggestionsContainer.removeAllViews();
                        String textThem = settings.getOnlineThemeName();
                        for (int index = 0; index < suggestionsArray.length(); index++) {
                            // Copied so the click listener can capture it, as in showSuggestions.
                            int position = index;

                            TextView text = new TextView(SoftKeyboard.this);


                            LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
                            );

                            linearparams.setMargins(40, 0, 40, 0);//(left, top, right, bottom)
                            linearparams.gravity = Gravity.CENTER;
                            text.setLayoutParams(linearparams);
                            text.setGravity(Gravity.CENTER);
                            float nonScaledSize = getResources().getDimension(R.dimen.sp16) / getResources().getDisplayMetrics().density;
                            float sizee = (int) nonScaledSize;
                            text.setTextColor(settings.getThemeFrom().equals("online") ? ((BitmapFactory.decodeFile(ThemeStorage.themesDir + textThem + "/clr_n.png")).getPixel(1, 1)) : Color.parseColor(settings.getColorHint()));
                            text.setTextSize(sizee);
                            text.setText(suggestionsArray.getString(index));
                            suggestionsContainer.addView(text);
                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same tap handling as in showSuggestions, with the word read
                                    // back from the JSON array.
                                    if (completionMode && completions != null && position >= 0 && position < completions.length) {
                                        getCurrentInputConnection().commitCompletion(completions[position]);
                                        updateShiftState(getCurrentInputEditorInfo());
                                    } else if (composingText.length() > 0) {
                                        composingText.setLength(position);
                                        try {
                                            composingText = new StringBuilder(suggestionsArray.getString(position) + " ");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        commitComposing(getCurrentInputConnection());
                                    }
                                    currentWord = "";
                                    deleteLength = 1;
                                    suggestionsContainer.removeAllViews();
                                    suggestionScroll.setVisibility(View.GONE);
                                    menuButton.setVisibility(View.VISIBLE);
                                    if (voiceAvailable) {
                                        micButton.setVisibility(View.VISIBLE);
                                    } else {
                                        micButton.setVisibility(View.GONE);
                                    }
                                    if (ThemeStorage.languageEnabled[settings.getLangPos()])
                                        transliterationLayout.setVisibility(View.VISIBLE);
                                    emojiButton.setVisibility(View.VISIBLE);
                                    artButton.setVisibility(View.VISIBLE);
                                    stickerButton.setVisibility(View.VISIBLE);
                                    gifButton.setVisibility(View.VISIBLE);

                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

        }
    }

    /**
     * Runs SuggestionEngine off the main thread and shows its results in the strip in place of the
     * top bar; with no matches, the typed word is the only suggestion.
     */
    private class LocalSuggestionTask extends
            AsyncTask {

        private String language;

        protected ArrayList<String> runInBackground(String... args) {
            // A local list: the field is set on the main thread, in showResults.
            ArrayList<String> suggestions = suggestionEngine.getSuggestions(args[0], language);
            if (suggestions.size() == 0)
                suggestions.add(args[0]);
            return suggestions;
        }

        /**
         * Only qwerty sets a language; other layouts leave it null.
         */
        void setLanguageFor(ActionKeyboard ak) {
            if (ak == qwertyKeyboard) {
                language = "english";
            }
        }

        /**
         * Runs on the main thread after the lookup, so the shared suggestions field and the views
         * are touched only here.
         */
        protected void showResults(ArrayList<String> suggestions) {
            SoftKeyboard.this.suggestions = suggestions;

            suggestionScroll.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
            micButton.setVisibility(View.GONE);
            transliterationLayout.setVisibility(View.GONE);
            emojiButton.setVisibility(View.GONE);
            artButton.setVisibility(View.GONE);
            stickerButton.setVisibility(View.GONE);
            gifButton.setVisibility(View.GONE);

            showSuggestions(suggestions, true, true);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResults((ArrayList<String>) result);
        }

    }

    /**
     * Toggles the emoji panel. Opening gives it the keyboard's current height and hides the
     * keyboard and the other panels, so the input area keeps its height.
     */
    class EmojiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            tapCount++;
            hideCustomMenu();
            Log.d(TAG, "onClick: " + tapCount);
            if (emojiPanelOpen == true) {
                emojiLayout.setVisibility(View.GONE);
                artLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);
                emojiPanelOpen = false;
                return;
            }

            int keyboardHeight = keyboardView.getHeight();
            emojiLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            keyboardHeight
                    )
            );
            emojiLayout.setVisibility(View.VISIBLE);
            keyboardView.setVisibility(View.GONE);
            artLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            gifLayout.setVisibility(View.GONE);
            emojiPanelOpen = true;
        }
    }

    /**
     * Toggles the art panel. Each opening binds the current input connection and re-attaches the
     * view, since the field may have changed since setup.
     */
    class ArtClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideCustomMenu();
            if (artLayout.getVisibility() == View.VISIBLE) {
                keyboardView.setVisibility(View.VISIBLE);
                artLayout.setVisibility(View.GONE);
            } else {
                int keyboardHeight = keyboardView.getHeight();
                artLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                keyboardHeight
                        )
                );
                artLayout.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);
                artHelper.setInputConnection(getCurrentInputConnection());
                artLayout.removeAllViews();
                artLayout.addView(artHelper.getView());
            }
            emojiLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            gifLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the sticker panel; nothing happens if the controller failed to set up.
     */
    class StickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (stickerHelper == null) return;
            hideCustomMenu();
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                keyboardView.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.GONE);
            } else {
                int keyboardHeight = keyboardView.getHeight();
                stickerLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                keyboardHeight
                        )
                );
                stickerLayout.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);
                // Stickers already loaded only get tabs for newly added packs. An empty cache
                // reloads the files and rebuilds the tabs.
                if (ThemeStorage.stickerCache != null && ThemeStorage.stickerCache.size() != 0) {
                    stickerHelper.addNewTabs();
                } else {
                    ThemeStorage.loadStickerFiles();
                    stickerHelper.rebuildTabs();
                }
                stickerHelper.setInputConnection(getCurrentInputConnection());
                stickerLayout.removeAllViews();
                stickerLayout.addView(stickerHelper.getContentView());
            }
            emojiLayout.setVisibility(View.GONE);
            artLayout.setVisibility(View.GONE);
            gifLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the GIF panel, in the same way as the sticker panel.
     */
    class GifClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (gifHelper == null) return;
            hideCustomMenu();
            if (gifLayout.getVisibility() == View.VISIBLE) {
                keyboardView.setVisibility(View.VISIBLE);
                gifLayout.setVisibility(View.GONE);
            } else {
                int keyboardHeight = keyboardView.getHeight();
                gifLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                keyboardHeight
                        )
                );
                gifLayout.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);

                // Same pattern as stickers: a loaded GIF cache only gets tabs for newly added packs,
                // and an empty one reloads the files and builds the tabs.
                if (ThemeStorage.gifCache != null && ThemeStorage.gifCache.size() != 0) {
                    gifHelper.addNewTabs();
                } else {
                    ThemeStorage.loadGifFiles();
                    gifHelper.buildTabs();
                }

                gifHelper.setInputConnection(getCurrentInputConnection());
                gifLayout.removeAllViews();
                gifLayout.addView(gifHelper.getView());
            }
            emojiLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            artLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the transliteration setting, saved through settings, and swaps the switch icon from
     * the theme files or drawables; predictionEnabled follows the new value.
     */
    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String OnlineThemeName = settings.getOnlineThemeName();
            if (settings.getTransliteration()) {
                if (settings.getThemeFrom().equals("online")) {
                    switchIcon.setImageDrawable(Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/disable.png"));
                } else {
                    switchIcon.setImageResource(getResources().getIdentifier(settings.getIconDisable(), "drawable", getPackageName()));
                }
                settings.setTransliteration(false);
                predictionEnabled = false;
            } else {
                if (settings.getThemeFrom().equals("online")) {
                    switchIcon.setImageDrawable(Drawable.createFromPath(ThemeStorage.themesDir + OnlineThemeName + "/enable.png"));
                } else {
                    switchIcon.setImageResource(getResources().getIdentifier(settings.getIconEnable(), "drawable", getPackageName()));
                }

                settings.setTransliteration(true);
                predictionEnabled = true;
            }

        }
    }

    /**
     * Starts voice recognition when a voice search IME is enabled and otherwise asks for one in a
     * toast; exceptions are also shown as toasts. All panels close either way.
     */
    class VoiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideCustomMenu();
            try {

                if (isVoiceTypingEnabled()) {
                    keyboardView.setVisibility(View.VISIBLE);
                    speechHelper.startVoiceRecognition(getVoiceLanguage());
                } else
                    Toast.makeText(getApplicationContext(), "Please Enable Google Voice Typing From Settings!", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();

            }
            emojiLayout.setVisibility(View.GONE);
            artLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            gifLayout.setVisibility(View.GONE);

        }
    }

}
