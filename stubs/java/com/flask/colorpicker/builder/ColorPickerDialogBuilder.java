// Stand-in for the QuadFlask colour-picker library's dialog builder (ColorPickerDialogBuilder):
// builds an AlertDialog holding a colour wheel, a brightness bar, a swatch and (optionally) a hex
// field; the positive button hands the chosen colour to its listener.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Setters only record options, apart from the title and negative button, which go straight onto
 * the AlertDialog.Builder, so their order does not matter before build(). build() seeds the
 * wheel's value and the brightness bar from the initial colour's HSV. The wheel, the bar and the
 * hex field each write the shared colour and HSV array, then run one apply step that repaints the
 * swatch, rewrites the hex text and calls the selection listener. The updating flag keeps that
 * rewrite from being parsed back as typed input.
 */
public class ColorPickerDialogBuilder {
    final Context context;
    final AlertDialog.Builder builder;
    int color = Color.WHITE, density = 8, editTextColor = Color.BLACK;
    ColorPickerView.WHEEL_TYPE type = ColorPickerView.WHEEL_TYPE.FLOWER;
    boolean showEdit;
    OnColorSelectedListener selectedListener;
    String positiveText;
    ColorPickerClickListener positiveListener;
    boolean updating;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) { return new ColorPickerDialogBuilder(context); }

    public ColorPickerDialogBuilder setTitle(String title) { builder.setTitle(title); return this; }

    public ColorPickerDialogBuilder initialColor(int initialColor) { color = initialColor; return this; }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) { type = wheelType; return this; }

    public ColorPickerDialogBuilder density(int density) { this.density = density; return this; }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) { selectedListener = listener; return this; }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) { positiveText = text; positiveListener = listener; return this; }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) { builder.setNegativeButton(text, listener); return this; }

    public ColorPickerDialogBuilder showColorEdit(boolean showColorEdit) { showEdit = showColorEdit; return this; }

    public ColorPickerDialogBuilder setColorEditTextColor(int textColor) { editTextColor = textColor; return this; }

    /** Builds the dialog; call show() on it. */
    public AlertDialog build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final ColorPickerView wheel = new ColorPickerView(context, type, density);
        final SeekBar brightness = new SeekBar(context);
        final View swatch = new View(context);
        final EditText hex = new EditText(context);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        wheel.value = hsv[2];
        brightness.setMax(100);
        brightness.setProgress((int) (hsv[2] * 100));
        hex.setTextColor(editTextColor);
        hex.setSingleLine(true);
        final float[] current = hsv;
        final Runnable apply = new Runnable() {
            @Override
            public void run() {
                swatch.setBackgroundColor(color);
                if (!updating) {
                    updating = true;
                    hex.setText(String.format("%08X", color));
                    updating = false;
                }
                if (selectedListener != null) selectedListener.onColorSelected(color);
            }
        };
        wheel.listener = new ColorPickerView.Listener() {
            @Override
            public void onPick(float hue, float saturation) {
                current[0] = hue;
                current[1] = saturation;
                color = Color.HSVToColor(current);
                apply.run();
            }
        };
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                current[2] = progress / 100f;
                wheel.value = current[2];
                wheel.invalidate();
                color = Color.HSVToColor(current);
                apply.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        hex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                try {
                    color = Color.parseColor("#" + s.toString().trim().replace("#", ""));
                } catch (IllegalArgumentException ex) {
                    return;
                }
                Color.colorToHSV(color, current);
                updating = true;
                apply.run();
                updating = false;
            }
        });
        root.addView(wheel);
        root.addView(brightness);
        root.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48));
        if (showEdit) root.addView(hex);
        updating = true;
        hex.setText(String.format("%08X", color));
        updating = false;
        swatch.setBackgroundColor(color);
        builder.setView(root);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick(dialog, color, new Integer[]{color});
                }
            });
        }
        return builder.create();
    }
}
