// Stand-in for the voice-typing trigger library (obfuscated com.d.a.a.g): finds an installed voice
// input method (one with a subtype of mode "voice") through InputMethodManager and switches the
// keyboard to it; tells its listener (g.a_2) when voice typing may have become (un)available.
package com.d.a.a;

import android.content.Context;
import android.database.ContentObserver;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

public class g {
    /** Told when the voice input method's installed/enabled state may have changed. */
    public interface a_2 {
        void a();
    }

    final InputMethodService service;
    a_2 listener;
    Boolean lastEnabled;
    final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyIfChanged();
        }
    };

    public g(InputMethodService service) {
        this.service = service;
    }

    InputMethodInfo findVoiceIme(boolean enabledOnly) {
        InputMethodManager imm = (InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = enabledOnly ? imm.getEnabledInputMethodList() : imm.getInputMethodList();
        for (InputMethodInfo info : list) {
            if (voiceSubtype(info, null) != null) return info;
        }
        return null;
    }

    /** The subtype of mode "voice" for the language (e.g. "en-US"), or the first one. */
    static InputMethodSubtype voiceSubtype(InputMethodInfo info, String language) {
        InputMethodSubtype first = null;
        for (int i = 0; i < info.getSubtypeCount(); i++) {
            InputMethodSubtype subtype = info.getSubtypeAt(i);
            if (!"voice".equals(subtype.getMode())) continue;
            if (first == null) first = subtype;
            if (language != null && language.replace('-', '_').equalsIgnoreCase(subtype.getLocale())) return subtype;
        }
        return first;
    }

    /** Whether a voice input method is installed. */
    public boolean a() {
        return findVoiceIme(false) != null;
    }

    /** Whether a voice input method is enabled. */
    public boolean b() {
        return findVoiceIme(true) != null;
    }

    /** Called from onStartInputView: reports a change made while the keyboard was away. */
    public void c() {
        notifyIfChanged();
    }

    void notifyIfChanged() {
        boolean enabled = b();
        if (lastEnabled == null || lastEnabled != enabled) {
            lastEnabled = enabled;
            if (listener != null) listener.a();
        }
    }

    /** Registers the listener and tells it the current state. */
    public void a(a_2 listener) {
        this.listener = listener;
        service.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, observer);
        notifyIfChanged();
    }

    /** Unregisters what a(listener) registered. */
    public void a(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
        listener = null;
    }

    /** Switches the keyboard to the enabled voice input method, in the given language if it has it. */
    public void a(String language) {
        InputMethodInfo info = findVoiceIme(true);
        if (info != null) {
            service.switchInputMethod(info.getId(), voiceSubtype(info, language));
        }
    }
}
