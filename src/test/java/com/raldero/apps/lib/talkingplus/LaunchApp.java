/*
 * Starts the app from its launcher intent under Robolectric. It prints the visible text of its
 * window and, if one is still showing, of its latest dialog, one line per text view in depth-first
 * order.
 */
package com.raldero.apps.lib.talkingplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Example: starts the app the way the phone's launcher does, with Robolectric as the phone, and
 * prints what the screen shows. Not part of the test suite: run it with
 * {@code mvn -B -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The launcher component names a class, which is loaded through the app's own class
        // loader; the cast to an activity class is unchecked.
        Class<Activity> start = (Class<Activity>) ReflectionHelpers.loadClass(
                Host.app().getClassLoader(), launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // Runs what the main looper still holds, so work posted during setup, such as a dialog, is
        // in place before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + start.getSimpleName());
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is looked at, and it is printed only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth-first. A hidden view, or one with no visible area on screen, ends its
     * whole subtree, and only text views with non-empty text print.
     */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Compound buttons get a check mark, for example a checked CheckBox labelled Sound
            // prints as "CheckBox: [x] Sound".
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(view.getClass().getSimpleName() + ": " + state + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
