/*
 * Runs the app once as a user would start it and reports what is on screen. AppHost resets the
 * process state, launches the launcher activity, waits until that activity starts the next one,
 * and brings the next one up. After a further wait, the test prints the visible texts of the
 * window and of any showing dialog. It then draws both into one bitmap, with the dialog centred
 * over a dimmed screen, and writes the bitmap as a PNG.
 */
package com.quatelix.ihealthkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the stand-in server, launches
 * the launcher activity with the real Application, lets the welcome screen pass, then prints the
 * texts the reached screen shows and draws it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        AppHost.newProcess();
        Activity screen = AppHost.launch();
        System.out.println("launched " + screen.getClass().getSimpleName());
        // Each check first moves the main looper's clock 100 ms ahead so the welcome screen's
        // delayed start can fire. AppHost.await gives up after ten seconds of wall time.
        AppHost.await(() -> {
            AppHost.idleFor(100);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        screen = AppHost.followStartedActivity();
        long end = System.currentTimeMillis() + 1500; // lets the replies of the start arrive
        while (System.currentTimeMillis() < end) {
            // The loop is bounded by wall time, but each pass moves looper time 50 ms ahead, so
            // how much app time passes depends on the speed of the machine.
            AppHost.idleFor(50);
        }
        System.out.println("reached " + screen.getClass().getSimpleName());
        View window = screen.getWindow().getDecorView();
        print(window);
        // The bitmap takes the decor view's laid-out size, about the screen's 360x640 dp at
        // xhdpi's factor of 2.
        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        window.draw(canvas);
        // Only the latest dialog is drawn, and a dismissed one is skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View over = dialog.getWindow().getDecorView();
            System.out.println("dialog " + dialog.getClass().getSimpleName());
            print(over);
            // Alpha 120 of 255 dims the screen below the dialog before the dialog is drawn on top.
            canvas.drawARGB(120, 0, 0, 0);
            // Centres the dialog: a dialog 600 pixels wide on a 720-pixel window is shifted 60
            // pixels.
            canvas.translate((window.getWidth() - over.getWidth()) / 2f, (window.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        // Only the latest toast's text is printed, even when several toasts were shown.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File out = new File("target/app-start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("drawn to " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view returns here before its children are visited, and isShown is also false
        // under a hidden ancestor.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as buttons are printed as well. The walk is depth-first, in
        // child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
