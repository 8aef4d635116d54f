/*
 * Runs one Robolectric test that starts an SmStub server from a JSON data file and sets the
 * scm.server property so WebServiceUtils sends every request there. It then builds the launcher
 * activity, prints the visible texts and draws the window into a PNG. The stub is stopped in
 * finally, so it ends even when a step throws.
 */
package com.selnelin.scm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelin.scm.stubs.SmStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

/**
 * The README's start example, the Android host's part: starts the sm.php stand-in from stubs/,
 * points the app at it, launches the manifest's launcher activity under Robolectric, prints the
 * texts that the screen shows and saves a screenshot to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SmStub stub = new SmStub(Paths.get("stubs/sm-data.json"), System.out);
        // The property is set before the activity is built, so the screen's first request already
        // goes to the stub.
        System.setProperty("scm.server", stub.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher is taken from the manifest rather than named here, so whichever
            // activity the manifest launches is the one shown.
            Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(start, launcher).setup().get();
            // Idling runs the work that setup left posted on the main looper, so the screen is
            // read after that work has run.
            shadowOf(Looper.getMainLooper()).idle();

            View root = screen.getWindow().getDecorView();
            System.out.println("Server: " + stub.url() + ", screen: " + start.getSimpleName());
            printTexts(root);
            // The size comes from the laid-out decor view; the config qualifiers give a 360 by 640
            // dp screen, which is 720 by 1280 pixels at xhdpi's factor of 2.
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            // The target directory must already exist for the file to open.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            stub.stop();
        }
    }

    /** Prints each shown text; an empty field shows its hint, in brackets. */
    private static void printTexts(View view) {
        // Skipping a hidden view also skips everything inside it, so only shown text is printed,
        // in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean hint = view instanceof EditText && text.getText().length() == 0;
            System.out.println("  " + (hint ? "[" + text.getHint() + "]" : text.getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
