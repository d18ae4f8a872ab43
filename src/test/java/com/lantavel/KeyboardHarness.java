package com.lantavel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** Binds SoftKeyboard to a text field the way Android does, and draws views to target/screens. */
public class KeyboardHarness {
    public final Activity activity;
    public final EditText field;
    public final EditorInfo editorInfo = new EditorInfo();
    public final SoftKeyboard ime;
    /** The keyboard of the test before: one keyboard runs at a time, as on a device. */
    private static SoftKeyboard last;
    public View inputView;

    public KeyboardHarness(int inputType) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        field.requestFocus();
        // Fills editorInfo from the field's input type before the service starts input with it.
        InputConnection ic = field.onCreateInputConnection(editorInfo);
        if (last != null) // its suggestion replies still on the way must not reach this one
            ((com.android.volley.RequestQueue) field(last, "requestQueue")).cancelAll("REQUEST_TAG");
        // create() only: the window token, input start and input view are set up by hand below.
        ime = last = Robolectric.buildService(SoftKeyboard.class).create().get();
        try {
            // the window token the system hands an input method's window
            Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(ime.getWindow(), new android.os.Binder());
            // doStartInput runs what the system's start-input call runs; false means a fresh
            // start, not a restart.
            Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                    InputConnection.class, EditorInfo.class, boolean.class);
            start.setAccessible(true);
            start.invoke(ime, ic, editorInfo, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the field's window has the focus and the keyboard's window is shown, as on a device
        org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowViewRootImpl>extract(field.getViewRootImpl())
                .callWindowFocusChanged(true);
        // Same order as on a device: create the view, show the window, then start the input view.
        ime.onCreateInputView();
        ime.showWindow(true);
        startInputView();
        // Advances 100 ms of looper time so delayed posts from startup run.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** onStartInputView rebuilds the keyboard's view: it is read back here. */
    public void startInputView() {
        ime.onStartInputView(editorInfo, false);
        idle();
        inputView = (View) field(ime, "inputView");
    }

    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, so a field declared in a
            // superclass is not found.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The secure settings a device always holds: its stock keyboard, enabled and default. */
    public static void device() {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // Only the stock keyboard is enabled and default, so this app's keyboard starts as
        // neither.
        String stock = "com.android.inputmethod.latin/.LatinIME";
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ENABLED_INPUT_METHODS, stock);
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, stock);
    }

    public void type(String keys) {
        for (int i = 0; i < keys.length(); i++) key(keys.charAt(i));
    }

    public void key(int code) {
        // null key codes: the keyboard receives only the primary code.
        ime.onKey(code, null);
        idle();
    }

    public String text() {
        return field.getText().toString();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Draws an activity's window at 480x800 to target/screens/NAME.png. */
    public static File draw(Activity activity, String name) {
        return draw(activity.getWindow().getDecorView(), 480, 800, name);
    }

    /** Lays the view out at the given width (and height, 0: its own) and writes it to target/screens/NAME.png. */
    public static File draw(View view, int width, int height, String name) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
        // At least 1 px high, since createBitmap throws for a zero height.
        view.layout(0, 0, view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("screen: " + file.getPath());
        return file;
    }
}
