/*
 * Robolectric tests of the sign-in screen, run against the SmStub HTTP server, whose accounts
 * decide which sign-ins succeed. Each test starts LoginActivity, fills or restores its fields,
 * then checks the screen started next, the toasts and field errors shown, and the state left in
 * ScenariosApplication and the accountPrefs shared preferences. Tests that need an earlier
 * sign-in, such as remember-me and fingerprint, first run signInRemembered so that saved values
 * exist before a second LoginActivity starts. Server replies are not checked right after the
 * click: results are awaited with waitFor, or the main looper is idled before asserting.
 */
package com.selnelin.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Gives the error set on the EditText with this id as a String, or null when the field has no
     * error, so it can be compared directly with resource strings.
     */
    private static String error(LoginActivity login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signInOpensMainScreenAndKeepsTheAccountsScenarios() throws Exception {
        // Uses an account the server knows, with its correct password and account key. signIn
        // gives the Intent started after the sign-in.
        Intent next = signIn("alice", "alice-pass", "ACME-7731");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ScenariosApplication app = ScenariosApplication.getInstance();
        assertTrue(app.getLoggedIn());
        // The three scenarios come from the sign-in reply. Index 1 is the account's second
        // scenario, the one that needs a custom message before it can be launched.
        assertEquals(3, app.getScenarios().size());
        assertEquals("Intruder alert", app.getScenarios().get(1).getItemName());
        assertTrue(app.getScenarios().get(1).getCustomMessageRequired());
        // The password is kept in accountPrefs under accountPass after a successful sign-in. The
        // fingerprint test later expects that saved password to appear in the password field.
        assertEquals("alice-pass", RuntimeEnvironment.getApplication()
                .getSharedPreferences("accountPrefs", Context.MODE_PRIVATE).getString("accountPass", ""));
    }

    @Test
    public void refusedSignInStaysAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // A wrong password makes the server answer status 401 with a message naming the user. That
        // message is checked as the toast below.
        submit(login, "alice", "wrong-pass", "ACME-7731");

        // The toast shows the server's msg text as it came, not a local string resource, so it is
        // compared with a literal.
        waitFor(() -> "Wrong password for alice".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started, the form stays visible and the application's logged-in flag stays
        // false, so a refused sign-in leaves the screen ready for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertFalse(ScenariosApplication.getInstance().getLoggedIn());
    }

    /**
     * Signs in once with remember-me switched on and takes the MainActivity start that follows.
     * This leaves the saved credentials for the next LoginActivity to read.
     */
    private static void signInRemembered() throws InterruptedException {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        ((SwitchCompat) first.findViewById(R.id.remember_switch)).setChecked(true);
        submit(first, "alice", "alice-pass", "ACME-7731");
        nextScreen(first);
    }

    @Test
    public void rememberMeFillsUsernameAndKeyAndHidesTheKeyOnTheNextStart() throws Exception {
        signInRemembered();

        // A second LoginActivity reads what the first one saved. The key field is filled but
        // hidden, and the switch comes back checked.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("alice", ((EditText) next.findViewById(R.id.username)).getText().toString());
        assertEquals("ACME-7731", ((EditText) next.findViewById(R.id.account_key)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.account_key).getVisibility());
        assertTrue(((SwitchCompat) next.findViewById(R.id.remember_switch)).isChecked());
    }

    @Test
    public void aRecognisedFingerprintSignsIn() throws Exception {
        signInRemembered();
        Context app = RuntimeEnvironment.getApplication();
        // The keyguard, the USE_FINGERPRINT permission, the hardware and one enrolled fingerprint
        // are all set up before the activity starts, because the fingerprint dialog is expected to
        // be showing right after setupActivity.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Simulates a matching finger. The activity then puts the saved password in the password
        // field, signs in and closes the dialog, as the three asserts below check.
        fingerprints.authenticationSucceeds();

        assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals("alice-pass", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fieldRulesStopTheRequest() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        // Submitting with every field empty marks both the username and the account key as
        // required.
        root.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.username));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.account_key));

        // Each value here breaks its field's rule, so one click sets a separate invalid error on
        // all three fields.
        type(root, R.id.username, "bob");
        type(root, R.id.password, "abc");
        type(root, R.id.account_key, "ACME7");
        root.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_username), error(login, R.id.username));
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        assertEquals(login.getString(R.string.error_invalid_account_key), error(login, R.id.account_key));

        // Waits, then drains the main looper, so that a request, had one been sent, would have had
        // time to answer. An empty next-activity slot then shows that validation stopped the
        // request.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void noServerAndNoNetworkEachShowTheirMessage() throws Exception {
        // With the server stopped the address cannot be reached, which the screen reports with
        // error_url_not_found.
        stub.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        submit(login, "alice", "alice-pass", "ACME-7731");
        final String notFound = login.getString(R.string.error_url_not_found);
        waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be put back after the no-connection case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network leads to its own message, checked next, and no screen is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(login, "alice", "alice-pass", "ACME-7731");
        waitFor(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // once the network and the server are back, the same screen signs in
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The same activity instance then signs in, so neither failure leaves the screen unable to
        // retry.
        startStub();
        submit(login, "alice", "alice-pass", "ACME-7731");
        assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void theAppsFontReplacesTheSerifFaceThatTheScreensUse() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Robolectric's legacy typeface shadow keeps the font description, so its family name
        // shows which font asset now stands behind Typeface.SERIF.
        ShadowLegacyTypeface serif = Shadow.extract(Typeface.SERIF);
        assertEquals("fonts/Indian-WeissenhofGroteskMd.otf", serif.getFontDescription().getFamilyName());
        // The button and the username field hold the replaced SERIF object itself, which is
        // checked by identity and not by equality.
        assertSame(Typeface.SERIF, ((TextView) login.findViewById(R.id.login_button)).getTypeface());
        assertSame(Typeface.SERIF, ((TextView) login.findViewById(R.id.username)).getTypeface());
    }
}
