/*
 * Two Robolectric tests of the start-up paths. One launches SplashActivity, checks that it starts
 * AppIntroActivity, then builds that activity and draws both screens. The other types keys on a
 * KeyboardHarness keyboard attached to a text field and checks that the field holds the same text.
 */
package com.lantavel;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import com.lantavel.indickeyboard.activity.SplashActivity;
import com.lantavel.indickeyboard.tutorial.AppIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The README's start commands: the app from its launcher, and the keyboard on a text field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherReachesItsFirstScreen() {
        KeyboardHarness.device();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        KeyboardHarness.draw(splash, "SplashActivity");
        // With no flags set beforehand, the splash's next started activity should be the intro.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        KeyboardHarness.draw(intro, "AppIntroActivity");
    }

    @Test
    public void keyTypedOnTheKeyboardLandsInTheField() {
        KeyboardHarness kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT);
        // The "keys" system property can replace the typed text. It is read twice with the same
        // default, so the typed and expected strings match.
        kb.type(System.getProperty("keys", "hello "));
        KeyboardHarness.draw(kb.inputView, kb.activity.getResources().getDisplayMetrics().widthPixels, 0, "Keyboard");
        System.out.println("field: " + kb.text());
        assertEquals(System.getProperty("keys", "hello "), kb.text());
    }
}
