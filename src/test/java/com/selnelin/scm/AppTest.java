/*
 * Gives each Robolectric test a new SmStub server, reached through the scm.server property, and
 * helpers that drive the app the way a user does. The helpers type and submit the login form, wait
 * for the next screen's intent and dispatch touch events at list rows. Results arrive on the main
 * looper, so every helper that waits polls and idles that looper rather than blocking on it.
 */
package com.selnelin.scm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selnelin.scm.stubs.SmStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh sm.php stand-in that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SmStub stub;
    /**
     * Collects what the stub prints through an autoflushing PrintStream, so a test can read each
     * line as soon as it is written.
     */
    protected final ByteArrayOutputStream deliveries = new ByteArrayOutputStream();

    @Before
    public void startStub() throws Exception {
        stub = new SmStub(Paths.get("stubs/sm-data.json"), new PrintStream(deliveries, true));
        System.setProperty("scm.server", stub.url());
    }

    @After
    public void stopStub() {
        stub.stop();
        // Clearing the property after stopping keeps a later request from going to a stopped
        // server.
        System.clearProperty("scm.server");
    }

    /** Idles the main looper until the condition holds: task results and filters arrive on it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep plus an idle, about five seconds in all, before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives work on other threads time to finish and post its result.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types the credentials on the login screen and taps sign-in. */
    protected static void submit(LoginActivity login, String username, String password, String accountKey) {
        View root = login.getWindow().getDecorView();
        type(root, R.id.username, username);
        type(root, R.id.password, password);
        type(root, R.id.account_key, accountKey);
        root.findViewById(R.id.login_button).performClick();
    }

    /** Waits for the screen to open another of the app's screens and returns its intent. */
    protected static Intent nextScreen(final Activity screen) throws InterruptedException {
        // A one-element array lets the lambda record its result, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            // passes over the system's permission requests
            Intent started = shadowOf(screen).getNextStartedActivity();
            // A later intent without a component never overwrites one already found.
            next[0] = started != null && started.getComponent() != null ? started : next[0];
            return next[0] != null;
        });
        return next[0];
    }

    /** Signs in on a new login screen and returns the intent of the screen it opens. */
    protected static Intent signIn(String username, String password, String accountKey) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        submit(login, username, password, accountKey);
        return nextScreen(login);
    }

    protected static MainActivity signInToMain() throws InterruptedException {
        // MainActivity is built from the intent the login screen started, so it gets the same
        // extras.
        return Robolectric.buildActivity(MainActivity.class, signIn("alice", "alice-pass", "ACME-7731")).setup().get();
    }

    /** Touches a row of a list as a finger does; a long touch is held past the long-press time. */
    protected static void touch(RecyclerView list, int position, boolean longTouch) {
        // Idling first runs pending layout work; findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, and the next line would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is a quarter of the way across and halfway down the row, in the list's
        // coordinates; for a row at x 0 that is 400 pixels wide, x is 100.
        float x = row.getX() + row.getWidth() / 4f;
        float y = row.getY() + row.getHeight() / 2f;
        // Both events share this down time, which ties them into one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longTouch) {
            // Advancing the looper a full second lets the detector's long-press timeout fire while
            // the finger is still down.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
