/*
 * Draws a soft keyboard entirely by hand. Each key gets a background, taken either from nine-patch
 * images and colour swatches in a downloaded theme folder or from app drawables named in
 * preferences. It then gets a label in a preference-chosen font or a tinted icon, and keys on the
 * top letter row also get a small digit hint. Long presses on those letters, their Extended
 * Arabic-Indic digit counterparts and two phone-pad keys send digits or symbols instead. onDraw
 * reads the preferences on every pass, and showSparkle() starts a particle effect that
 * invalidateRunnable on handler keeps redrawing until the emitter reports it has finished.
 */
package com.lantavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.c.ParticleEmitter;
import com.lantavel.indickeyboard.utils.DrawableUtils;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.KeyboardState;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.File;

public class LatinKeyboardView extends KeyboardView {
    /**
     * Preference wrapper that is read again on every onDraw, so theme and colour changes show on
     * the next redraw without rebuilding the view.
     */
    private KeyboardPreferences settings;

    private Context context;

    /**
     * Loaded once in initHelpers() from the asset path returned by getKeyFont(); a later font
     * preference change needs a new view to take effect.
     */
    Typeface typeface;
    public final int sparkleParticleCount = 12;
    public final int sparkleFrameDelay = 12;
    public ParticleEmitter sparkleEffect;
    public Handler handler;
    /**
     * Static, so each new view replaces the instance seen by all others.
     */
    public static SharedPreferences prefs;
    /**
     * Removing its own pending posts first keeps at most one redraw queued. The onDraw that
     * follows posts it again while the sparkle effect runs, which forms the animation loop.
     */
    public Runnable invalidateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handler.removeCallbacks(invalidateRunnable);
            invalidate();
        }
    };

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context field must be set before initHelpers(), which reads it for preferences and
        // system services; the other constructor keeps the same order.
        this.context = context;
        initHelpers();
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHelpers();
    }

    /**
     * Checks run in order and the first match wins. Returning true reports the long press as
     * handled and skips super, while keys that match nothing fall through to super.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            // A long press on the cancel key is reported to the listener as key code -100 instead
            // of the cancel code.
            getOnKeyboardActionListener().onKey(-100, null);
            return true;
        }
        else if (key.codes[0] == 48  /*0 */ && this.getKeyboard() == KeyboardState.phoneKeyboard)
        {
            // The identity check against KeyboardState.phoneKeyboard limits this mapping and the
            // one for * to the phone layout, where "+" and "#" are inserted as text.
            getOnKeyboardActionListener().onText("+");

            return true;
        }
        else if (key.codes[0] == 42  /* * */ && this.getKeyboard() == KeyboardState.phoneKeyboard)
        {
            getOnKeyboardActionListener().onText("#");

            return true;
        }
        else if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(-100, null);
            return true;
        }
        else if (key.codes[0] == 113  /*q */ || key.codes[0] == 81 /* Q*/ || key.codes[0] == 1777 /* ۱*/)
        {
            // Top-row letters in either case and the matching Extended Arabic-Indic digits send
            // ASCII digit codes. q, Q or ۱ sends 49 ('1'), w sends 50 ('2') and so on up to o
            // sending 57 ('9'), while p or ۰ sends 48 ('0'); these match the hints onDraw paints
            // on those keys.
            getOnKeyboardActionListener().onKey(49, null);

            return true;
        }
        else if (key.codes[0] == 119 /* w */ || key.codes[0] == 87 /* W */ || key.codes[0] == 1778 /* ۲*/)
        {
            getOnKeyboardActionListener().onKey(50, null);

            return true;
        }
        else if (key.codes[0] == 101 /* e */ || key.codes[0] == 69 /* E */ || key.codes[0] == 1779/* ۳*/)
        {
            getOnKeyboardActionListener().onKey(51, null);

            return true;
        }
        else if (key.codes[0] == 114 /* r */ || key.codes[0] == 82 /* R */ || key.codes[0] == 1780 /* ۴*/)
        {
            getOnKeyboardActionListener().onKey(52, null);

            return true;
        }
        else if (key.codes[0] == 116 /* t */ || key.codes[0] == 84 /* T */ || key.codes[0] == 1781/* ۵*/)
        {
            getOnKeyboardActionListener().onKey(53, null);

            return true;
        }
        else if (key.codes[0] == 121 /* y */ || key.codes[0] == 89 /* Y */ || key.codes[0] == 1782 /* ۶*/)
        {
            getOnKeyboardActionListener().onKey(54, null);

            return true;
        }
        else if (key.codes[0] == 117  /*u */ || key.codes[0] == 85 /* U*/ || key.codes[0] == 1783/* ۷*/)
        {
            getOnKeyboardActionListener().onKey(55, null);

            return true;
        }
        else if (key.codes[0] == 105  /*i */ || key.codes[0] == 73/*I */ || key.codes[0] == 1784 /* ۸*/)
        {
            getOnKeyboardActionListener().onKey(56, null);

            return true;
        }
        else if (key.codes[0] == 111 /* o */ || key.codes[0] == 79 /* O */ || key.codes[0] == 1785/* ۹*/)
        {
            getOnKeyboardActionListener().onKey(57, null);

            return true;
        }
        else if (key.codes[0] == 112 /* p */ || key.codes[0] == 80 /* P */ || key.codes[0] == 1776/* ۰*/)
        {
            getOnKeyboardActionListener().onKey(48, null);

            return true;
        }
        return super.onLongPress(key);
    }

    /**
     * Example with shift on: "a" becomes "A" and "ok" becomes "OK", while "abc" (three
     * characters), "Abc" and "1" pass through unchanged, and null is returned as is. A keyboard
     * must be attached, since getKeyboard() is dereferenced first.
     */
    private CharSequence toDisplayLabel(CharSequence codes)
    {
        /*
         * Convert short lowercase labels to upper case if keyboard is in
         * upper case mode for display.
         */
        if (this.getKeyboard().isShifted() && codes != null &&
                codes.length() < 3 && Character.isLowerCase(codes
                .charAt(0)))
            return codes.toString().toUpperCase();

        return codes;
    }

    private void initHelpers()
    {
        settings = new KeyboardPreferences(context);
        prefs = context.getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getContext().getAssets(), settings.getKeyFont());
        // new Handler() binds to the looper of the thread that builds the view, so
        // invalidateRunnable runs on that thread.
        handler = new Handler();
    }

    public void showSparkle(int xPosition, int yPosition)
    {
        // Shown only when the effect preference is on. A new emitter replaces any running one, so
        // a fresh tap restarts the sparkle at the new point rather than adding a second one.
        if (settings.getEffect())
        {
            sparkleEffect = new ParticleEmitter(sparkleParticleCount, xPosition, yPosition, context);
            handler.removeCallbacks(invalidateRunnable);
            // Posting immediately starts the redraw loop; the removal just before drops a pending
            // delayed post so the loop is not doubled.
            handler.post(invalidateRunnable);
        }
    }

    /**
     * super.onDraw() is not called, so every key background, label, icon and hint on screen comes
     * from this method, drawn key by key and followed by the sparkle effect.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // pref settings

        String fgc = settings.getForegroundColor();  // --> "Color values"
        String sfc = settings.getSpecialForegroundColor(); // --> "Color values"
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int canvasKeyPosY;

        // Width above height is treated as landscape, where the hint baseline moves up by dp11.
        // For example, if canvasKeyY resolved to 30 px and dp11 to 11 px, hints would sit 19 px
        // below the key top in landscape and 30 px below it in portrait.
        if (dm.widthPixels > dm.heightPixels)
        {
            Resources res = getResources();
            canvasKeyPosY = res.getDimensionPixelSize(R.dimen.canvasKeyY) -
                    res.getDimensionPixelSize(R.dimen.dp11);
        }
        else
            canvasKeyPosY =  getResources().getDimensionPixelSize(R.dimen.canvasKeyY);

        int special_text_size = getResources().getDimensionPixelSize(R.dimen.special_text_size);
        int normal_text_size = getResources().getDimensionPixelSize(R.dimen.normal_text_size);

        // One paint is shared by all keys, so colour, size and typeface are set again for each key
        // before drawing.
        Paint labelPaint = new Paint();
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(typeface);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeJoin(Paint.Join.ROUND);

        String zfile = ThemeStorage.themesDir;
        Drawable specialKeyPressed = null, specialKeyNormal = null, keyNormal = null, keyPressed = null;
        // kclr and sclr stay 0 unless an online theme loads; they are only read when both the
        // theme source and the key source are "online".
        int kclr = 0, sclr = 0;
        String foldername = settings.getOnlineThemeName();
        if (settings.getThemeFrom().equals("online")) {
            // Picture selection from the online theme folder, when that folder and its colour
            // images are there
            File file = new File(zfile + foldername);
            // The folder and both colour images must exist; otherwise the else branch below
            // switches the theme source to offline.
            if (file.exists() && new File(file, "clr_n.png").exists() && new File(file, "clr_s.png").exists()) {
                int tempdensity = getResources().getDisplayMetrics().densityDpi;
                String nname = "", pname = "", snname = "", spname = "";

                // Low and medium densities both use the mdpi images, and any unlisted density uses
                // xhdpi. For example, densityDpi 480 (DENSITY_XXHIGH) reads
                // drawable-xxhdpi/key_normal.9.png and its three siblings.
                switch (tempdensity) {
                    case DisplayMetrics.DENSITY_LOW:
                        nname = zfile + foldername + "/drawable-mdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-mdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-mdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-mdpi/special_key_pressed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        nname = zfile + foldername + "/drawable-mdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-mdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-mdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-mdpi/special_key_pressed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        nname = zfile + foldername + "/drawable-hdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-hdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-hdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-hdpi/special_key_pressed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        nname = zfile + foldername + "/drawable-xhdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-xhdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-xhdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-xhdpi/special_key_pressed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        nname = zfile + foldername + "/drawable-xxhdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-xxhdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-xxhdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-xxhdpi/special_key_pressed.9.png";
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        nname = zfile + foldername + "/drawable-xxxhdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-xxxhdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-xxxhdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-xxxhdpi/special_key_pressed.9.png";
                        break;
                    default: // if default take as xhdpi
                        nname = zfile + foldername + "/drawable-xhdpi/key_normal.9.png";
                        pname = zfile + foldername + "/drawable-xhdpi/key_pressed.9.png";
                        snname = zfile + foldername + "/drawable-xhdpi/special_key_normal.9.png";
                        spname = zfile + foldername + "/drawable-xhdpi/special_key_pressed.9.png";
                        break;
                }

                // The four nine-patch images are decoded from the theme folder on every onDraw
                // call while the online theme is active.
                keyNormal = DrawableUtils.getNinePatchDrawable(getResources(), BitmapFactory.decodeFile(nname), null);

                keyPressed = DrawableUtils.getNinePatchDrawable(getResources(), BitmapFactory.decodeFile(pname), null);

                specialKeyNormal = DrawableUtils.getNinePatchDrawable(getResources(), BitmapFactory.decodeFile(snname), null);

                specialKeyPressed = DrawableUtils.getNinePatchDrawable(getResources(), BitmapFactory.decodeFile(spname), null);

                // Text color selection from the online theme folder
                // Label colours are read from pixel (1, 1), so clr_n.png and clr_s.png must be at
                // least 2x2.
                kclr = BitmapFactory.decodeFile(zfile + foldername + "/clr_n.png").getPixel(1, 1);

                sclr = BitmapFactory.decodeFile(zfile + foldername + "/clr_s.png").getPixel(1, 1);

            } else {
                // Theme folder or its colours are missing, fall back to the offline theme
                settings.setThemeFrom("offline");

            }

        }

        // Each key is drawn in up to three steps: background, then label or icon, then a digit
        // hint for top-row letters.
        for (Keyboard.Key key : getKeyboard().getKeys()) {

            // Show the current language label on the language key unless it reads ABC

            if ((key.codes[0] == -30000))
                if (!key.label.equals("ABC"))
                    key.label = ThemeStorage.languageCodes[settings.getLangPos()];


            // The pressed state selects the pressed image, and modifier keys use the special
            // variants with the special text colour. Online images apply only when both
            // getThemeFrom() and getKeyfrom() return "online"; otherwise drawables are looked up
            // by the resource names stored in preferences.
            Drawable keyDrawable;
            if (key.pressed) {
                if (settings.getThemeFrom().equals("online") && settings.getKeyfrom().equals("online")){
                    if (key.modifier) {
                        labelPaint.setColor(sclr);
                        keyDrawable = specialKeyPressed;
                    } else {

                        labelPaint.setColor(kclr);
                        keyDrawable = keyPressed;
                    }
                }else {
                    // getIdentifier() turns the preference string into a drawable id; for modifier
                    // keys the normal-key id is replaced by the special one.
                    int rid = getResources().getIdentifier(settings.getPressedKeyColor(), "drawable", getContext().getPackageName());

                    if (!key.modifier) {
                        labelPaint.setColor(Color.parseColor(fgc));
                    } else {
                        labelPaint.setColor(Color.parseColor(sfc));
                        rid = getResources().getIdentifier(settings.getSpecialPressedKeyColor(), "drawable", getContext().getPackageName());
                    }
                    keyDrawable = ContextCompat.getDrawable(context, rid);
                }
            } else {
                if (settings.getThemeFrom().equals("online") && settings.getKeyfrom().equals("online")) {
                    if (key.modifier) {
                        labelPaint.setColor(sclr);
                        keyDrawable = specialKeyNormal;
                    } else {
                        labelPaint.setColor(kclr);
                        keyDrawable = keyNormal;
                    }
                }else {
                    int rid = getResources().getIdentifier(settings.getNormalKeyColor(), "drawable", getContext().getPackageName());

                    if (!key.modifier) {
                        labelPaint.setColor(Color.parseColor(fgc));
                    } else {
                        labelPaint.setColor(Color.parseColor(sfc));
                        rid = getResources().getIdentifier(settings.getSpecialNormalKeyColor(), "drawable", getContext().getPackageName());
                    }
                    keyDrawable = ContextCompat.getDrawable(context, rid);
                }
            }
            // The drawable is placed on the key's rectangle before each draw; in the online case a
            // single drawable serves all keys of its kind.
            keyDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            keyDrawable.draw(canvas);

            // label text as shown for the current shift state
            String keyName = (key.label == null) ? null
                    : toDisplayLabel(key.label).toString();

            // keys with a text label
            if (key.label != null)
            {
                // A label longer than one character on a key with a single code uses
                // special_text_size. For example, "ok" with one code gets the special size, while
                // "a", or any label on a key with two or more codes, gets normal_text_size. The
                // typeface is set again because the hint step of the previous key leaves the paint
                // on Typeface.DEFAULT.
                if (keyName.length() > 1 && key.codes.length < 2) {
                    labelPaint.setTextSize(special_text_size);
                    labelPaint.setTypeface(typeface);
                } else {
                    labelPaint.setTextSize(normal_text_size);
                    labelPaint.setTypeface(typeface);
                }
                // With Paint.Align.CENTER the x value is the key's horizontal centre; the baseline
                // sits a fixed 10 px below the vertical centre.
                canvas.drawText(keyName, (key.x + key.width / 2), ((key.y + key.height / 2) + 10), labelPaint);
            }
            else
            {
                // icon keys
                key.icon.setBounds(key.x + (key.width - key.icon.getIntrinsicWidth()) / 2,
                        key.y + (key.height - key.icon.getIntrinsicHeight()) / 2,
                        key.x + (key.width - key.icon.getIntrinsicWidth()) / 2
                                + key.icon.getIntrinsicWidth(),
                        key.y + (key.height - key.icon.getIntrinsicHeight()) / 2
                                + key.icon.getIntrinsicHeight());

                // The space bar icon is stretched instead of centred, inset 25 px on each side and
                // trimmed 10 px at the bottom. For comparison, the centring above gives a 48 px
                // icon on a 100 px key a left edge of x+26 and a right edge of x+74.
                if (key.codes[0] == ' ')
                    key.icon.setBounds(key.x + 25, key.y,
                            key.x + key.width - 25, key.y
                                    + key.height - 10);

                // SRC_ATOP paints the chosen colour only where the icon is opaque, so icons take
                // the modifier label colour while keeping their shape.
                if (settings.getThemeFrom().equals("online") && settings.getKeyfrom().equals("online"))
                    key.icon.setColorFilter(sclr, PorterDuff.Mode.SRC_ATOP);
                else
                    key.icon.setColorFilter(Color.parseColor(sfc), PorterDuff.Mode.SRC_ATOP);

                key.icon.draw(canvas);
            }

            // check if show number labels over any key
            if (key.label != null) {
                // Hints are drawn after the label in the default typeface at the dp11 size,
                // reusing the shared paint and its current colour.
                labelPaint.setTypeface(Typeface.DEFAULT);
                labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp11));
                if (!key.label.toString().equals("q") && !key.label.toString().equals("Q"))
                {
                    String number = null;
                    int offset = 0;
                    // w and W are matched by key code and the other letters by label text, so a
                    // key labelled "q" or "Q" always gets "1" from the else branch below.
                    if (key.codes[0] == 119 /* w */ || key.codes[0] == 87 /* W */)
                    {
                        number = String.valueOf(2); offset = (key.width / 2) + 10;
                    }
                    else
                    {
                        switch (key.label.toString())
                        {
                            case "e":
                            case "E": number = String.valueOf(3); offset = (key.width / 2) + 10; break;
                            case "r":
                            case "R": number = String.valueOf(4); offset = (key.width / 2) + 10; break;
                            case "t":
                            case "T": number = String.valueOf(5); offset = (key.width / 2) + 10; break;
                            case "y":
                            case "Y": number = String.valueOf(6); offset = (key.width / 2) + 10; break;
                            case "u":
                            case "U": number = String.valueOf(7); offset = (key.width / 2) + 10; break;
                            case "i":
                            case "I": number = String.valueOf(8); offset = (key.width / 2) + 10; break;
                            case "o":
                            case "O": number = String.valueOf(9); offset = (key.width / 2) + 10; break;
                            case "p":
                            case "P": number = String.valueOf(0); offset = (key.width / 2) + 10; break;
                            // Any other label gets no hint; continue moves to the next key, which
                            // has the same effect here because the hint is the key's last step.
                            default: continue;
                        }
                    }
                    // The hint is centred 10 px to the right of the key's middle, e.g. at x+60 for
                    // a 100 px key starting at x, and canvasKeyPosY below the key's top.
                    canvas.drawText(number, (key.x + offset),
                            (key.y + canvasKeyPosY), labelPaint);
                }
                else
                {
                    canvas.drawText(String.valueOf(1), (key.x + (key.width / 2) + 10),
                            (key.y + canvasKeyPosY), labelPaint);
                }
            }
        }
        try {
            // The emitter is drawn after all keys so particles appear on top. It stays assigned
            // after finishing and is then skipped, and any exception from the effect is caught so
            // the frame still completes.
            if (sparkleEffect != null && !sparkleEffect.isFinished())
            {
                sparkleEffect.updateAndDraw(canvas);
                // Keep redrawing while the effect is running
                handler.removeCallbacks(invalidateRunnable);
                // While the sparkle runs, a redraw is requested every sparkleFrameDelay (12) ms,
                // roughly 83 per second. The loop stops once the effect reports finished.
                handler.postDelayed(invalidateRunnable, sparkleFrameDelay);
            }
        }
        catch (Exception e)
        {}
    }

    @Override
    public void setPreviewEnabled(boolean b)
    {
        super.setPreviewEnabled(b);
    }

    /*
     * Applies the shift state to the current keyboard and redraws all keys
     * so their labels change case. Returns false for other keyboard types.
     */

    @Override
    public boolean setShifted(boolean shifted)
    {
        Keyboard currentKeyboard = getKeyboard();

        // Keyboards of other types are left untouched, and super.setShifted() is not called for
        // them.
        if (!(currentKeyboard instanceof ActionKeyboard))
            return false;

        currentKeyboard.setShifted(shifted);
        invalidateAllKeys();
        return true;
    }
}
