/*
 * Models a short-lived sprite for a touch effect. It starts at a point with a random velocity and
 * a randomly enlarged copy of the theme's particle icon. Each update moves it and fades it out
 * until it turns inactive, and callers use isActive to decide whether to update and draw it.
 */
package com.lantavel.indickeyboard.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.ThemeStorage;

public class Particle {
    private float x, y;
    private int state;
    private float lifetime, age;
    private int alpha;
    private Paint paint;
    private Bitmap scaledBitmap;
    private static Bitmap bitmap;
    private double velocityX, velocityY;

    public Particle(int xPos, int yPos, int lifetime, int spreadAngle, int maxScale,Context context) {
        this.x = xPos;
        this.y = yPos;
        state = 0;
        // Every particle decodes the icon chosen by the saved effect position again and overwrites
        // the shared static bitmap; each keeps only its own scaled copy.
        bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeStorage.particleIcons[new KeyboardPreferences(context).getEffectPos()]);
        // Width and height use separate random factors in [1.01, maxScale), so the icon's
        // proportions can change.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * randomBetween(1.01, maxScale)),
                (int) (bitmap.getHeight() * randomBetween(1.01, maxScale)), true);
        this.lifetime = lifetime;
        age = 0;
        alpha = 255;
        velocityX = randomBetween(0, spreadAngle * 2) - spreadAngle;
        velocityY = randomBetween(0, spreadAngle * 2) - spreadAngle;
        paint = new Paint();
        // Both components are uniform in [-spreadAngle, spreadAngle], so speed can exceed
        // spreadAngle in the corners, and those are damped to 70%: spread 30 with (25, 20) gives
        // 1025 > 900 and becomes (17.5, 14).
        if ((velocityX * velocityX) + (velocityY * velocityY) > spreadAngle * spreadAngle) {
            velocityX *= 0.7;
            velocityY *= 0.7;
        }
    }

    private double randomBetween(double x, double y) {
        return x + (y - x) * Math.random();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(scaledBitmap, x, y, paint);
    }

    public boolean isActive() {
        return state == 0;
    }

    public void update() {
        if (state != 1) {
            x += velocityX;
            y += velocityY;

            if (alpha <= 0) {
                state = 1;
            } else {
                age++;
                // Alpha falls by 510/lifetime per step, so it reaches 0 at half the lifetime:
                // lifetime 50 and age 25 give 255 - 255 = 0, and the next update marks the
                // particle finished, well before age reaches lifetime.
                alpha = (int) (255 - ((age / lifetime))*255*2);
                paint.setAlpha(alpha);
            }
            if (age >= lifetime) {
                state = 1;
            }

        }
    }
}
