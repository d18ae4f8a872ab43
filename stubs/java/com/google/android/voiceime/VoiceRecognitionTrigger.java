// Stand-in for Google's Voice IME trigger library (com.google.android.voiceime.VoiceRecognitionTrigger):
// finds an installed voice input method (one with a subtype of mode "voice") through
// InputMethodManager and switches the keyboard to it; tells its Listener when voice typing may have
// become (un)available.
package com.google.android.voiceime;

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

public class VoiceRecognitionTrigger {
    /** Told when the voice input method's installed/enabled state may have changed. */
    public interface Listener {
        void onVoiceImeEnabledStatusChange();
    }

    final InputMethodService service;
    Listener listener;
    Boolean lastEnabled;
    final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyIfChanged();
        }
    };

    public VoiceRecognitionTrigger(InputMethodService service) {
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
    public boolean isInstalled() {
        return findVoiceIme(false) != null;
    }

    /** Whether a voice input method is enabled. */
    public boolean isEnabled() {
        return findVoiceIme(true) != null;
    }

    /** Called from onStartInputView: reports a change made while the keyboard was away. */
    public void onStartInputView() {
        notifyIfChanged();
    }

    void notifyIfChanged() {
        boolean enabled = isEnabled();
        if (lastEnabled == null || lastEnabled != enabled) {
            lastEnabled = enabled;
            if (listener != null) listener.onVoiceImeEnabledStatusChange();
        }
    }

    /** Registers the listener and tells it the current state. */
    public void register(Listener listener) {
        this.listener = listener;
        service.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, observer);
        notifyIfChanged();
    }

    /** Unregisters what register(listener) registered. */
    public void unregister(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
        listener = null;
    }

    /** Switches the keyboard to the enabled voice input method, in the given language if it has it. */
    public void startVoiceRecognition(String language) {
        InputMethodInfo info = findVoiceIme(true);
        if (info != null) {
            service.switchInputMethod(info.getId(), voiceSubtype(info, language));
        }
    }
}
