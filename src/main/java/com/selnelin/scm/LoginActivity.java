/*
 * Runs the login screen. It validates the username, password and account key fields, then sends
 * them as a "login" command through the inner LoginTask. It turns the JSON reply into ScenarioItem
 * objects held by ScenariosApplication, stores the credentials in the "accountPrefs" preferences
 * and opens MainActivity. On Android M and later, if credentials from an earlier login are stored,
 * a fingerprint dialog is shown first; a recognised fingerprint copies the stored password into
 * the form and runs the same attemptLogin path. initViews must run before the checks in onCreate,
 * because it loads the stored values those checks read.
 */
package com.selnelin.scm;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelin.scm.Model.AccountInfo;
import com.selnelin.scm.Model.ScenarioItem;
import com.selnelin.scm.webservices.WebServiceTask;
import com.selnelin.scm.webservices.WebServiceUtils;

import java.security.KeyStore;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    // UI references.
    private EditText mUsername;
    private EditText mPassword;
    private EditText mAccountKey;
    private Button mButtonLogin;
    private SwitchCompat mRememberSwitch;

    /**
     * Holds the "accountPrefs" store, which keeps accountName, accountPass, accountKey and
     * rememberSwitch as strings; it is read in initViews and written by the login button and by a
     * successful performRequest.
     */
    private SharedPreferences pref;
    /**
     * Follows the remember switch through onCheckedChanged and is read when the login button is
     * pressed, to decide whether "true" or "false" is saved as rememberSwitch.
     */
    private Boolean mRemember = false;
    /**
     * Set by performRequest when the reply holds a "stage" object, so a reply whose scenario list
     * fails to parse can still end as a login without loaded data.
     */
    private Boolean stageFound = false;

    /**
     * Filled from preferences in initViews with an empty string as the default, so on a first
     * launch they are empty rather than null and the length checks in onCreate simply fail.
     */
    String accountName,accountPass,accountKey,rememberSwitch;

    // Task variables.
    private LoginTask mLoginTask = null;
    /**
     * Filled from the reply's "error_message" when scenario parsing fails; performFailedOperation
     * shows it as a toast and shows nothing while it is null.
     */
    private String errorMessage;

    // Fingerprint variables
    private KeyStore keyStore;
    // Variable used for storing the key in the Android Keystore container
    private static final String KEY_NAME = "example_key";
    private Cipher cipher;
    private AlertDialog.Builder alertDialog;
    private AlertDialog dialog;
    private TextView mDialogTitle;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    FingerprintManagerCompat fingerprintManagerCompat;
    private FingerprintManager.AuthenticationCallback authenticationCallback;
    /**
     * Created just before each authenticate call; the dialog's dismiss listener cancels it, so the
     * sensor stops listening as soon as the dialog closes by any path.
     */
    private CancellationSignal cancellationSignal;
    private KeyGenerator keyGenerator;
    /**
     * Holds the inflated fingerprint dialog layout; it is also the argument passed to attemptLogin
     * on fingerprint success, and attemptLogin does not read its argument.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        // Offers fingerprint login only when all three stored values are longer than 3 characters,
        // which is the case after an earlier successful login saved them; for example a stored
        // name "john" passes and "joe" does not.
        if (accountName.length() > 3 && accountKey.length() > 3 && accountPass.length() > 3){
            // With remember on, initViews has already filled the key field, so hiding it still
            // leaves the key available to attemptLogin.
            if (rememberSwitch.equalsIgnoreCase("true")) {
                mAccountKey.setVisibility(View.GONE);
            }

            // Keeps the soft keyboard closed while the username field takes focus, both for that
            // field and for the whole window.
            mUsername.setShowSoftInputOnFocus(false);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUsername.requestFocus();

            // The platform fingerprint API exists only from Android M, so every fingerprint step
            // sits inside this version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initRequestPermissions();
                initFingerprint();
                // Repeats the three checks from initFingerprint, because that method only shows a
                // toast and returns and does not report which check failed.
                if (keyguardManager.isKeyguardSecure()
                        && ActivityCompat.checkSelfPermission(this,Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                        && fingerprintManager.hasEnrolledFingerprints()) {

                    initDialog();
                    dialog = this.alertDialog.show();
                    fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    cancellationSignal = new CancellationSignal();
                    // Passing a null crypto object means only the user's fingerprint is checked
                    // and no key is unlocked; the CancellationSignal lets the dialog stop the
                    // request.
                    fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId,
                                                          CharSequence errString) {
                            // Any error, including the one caused by cancelling the signal, only
                            // closes the dialog and leaves the password form in place.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onAuthenticationSucceeded(
                                FingerprintManager.AuthenticationResult result) {
                            // Only the password comes from storage; the username and key fields
                            // hold values only if remember was on, otherwise attemptLogin's
                            // validation rejects the empty fields.
                            mPassword.setText(accountPass);
                            attemptLogin(view);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, null);
                }
            }
        }
        // Resets the application's current scene to 0 each time this screen is created.
        ScenariosApplication.getInstance().setCurrentScene(0);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the switch state before the login attempt, so the remember choice is kept
                // even if the login then fails.
                SharedPreferences.Editor spe =  pref.edit();
                if (mRemember) {
                    spe.putString("rememberSwitch", "true" );
                } else {
                    spe.putString("rememberSwitch", "false" );
                }
                spe.apply();
            attemptLogin(v);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events on the activity unconsumed.
        return false;
    }

    private void initViews() {
        // Get the account information
        this.pref = getSharedPreferences("accountPrefs", Context.MODE_PRIVATE);
        this.accountName = pref.getString("accountName", "");
        this.accountPass = pref.getString("accountPass", "");
        this.accountKey = pref.getString("accountKey", "");
        this.rememberSwitch = pref.getString("rememberSwitch", "");

        // Set up the login form.
        this.mUsername = findViewById(R.id.username);
        this.mPassword = findViewById(R.id.password);
        this.mAccountKey = findViewById(R.id.account_key);

        this.mButtonLogin = findViewById(R.id.login_button);

        this.mRememberSwitch = findViewById(R.id.remember_switch);
        this.mRememberSwitch.setSwitchPadding(40);
        // The listener is registered before setChecked below, so that programmatic call fires
        // onCheckedChanged and sets mRemember to match the stored choice.
        this.mRememberSwitch.setOnCheckedChangeListener(this);

        // Only a stored "true" fills in the username and key; an empty value (first launch) or
        // "false" leaves both fields blank.
        if (rememberSwitch.equalsIgnoreCase("true")) {
            this.mRememberSwitch.setChecked(true);
            this.mUsername.setText(this.accountName);
            this.mAccountKey.setText(this.accountKey);
        } else this.mRememberSwitch.setChecked(false);
    }

    /**
     * Stops at the first missing condition (secure lock screen, permission, enrolled fingerprint)
     * and shows a toast for it; on older versions it does nothing.
     */
    private void initFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(this, "Lock screen security not enabled in Settings", Toast.LENGTH_LONG).show();
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"Fingerprint authentication permission not enabled", Toast.LENGTH_LONG).show();
                return;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this,"Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Requests USE_FINGERPRINT with request code 30, the code onRequestPermissionsResult matches.
     * A second request is made only while the permission is still not granted and no rationale
     * should be shown.
     */
    private void initRequestPermissions() {
        ContextCompat.checkSelfPermission(this,Manifest.permission.USE_FINGERPRINT);
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.USE_FINGERPRINT},30);

        fingerprintManagerCompat = FingerprintManagerCompat.from(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.USE_FINGERPRINT)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 30);
        }
    }

    /**
     * Builds the fingerprint dialog without showing it; onCreate shows it. Both buttons close it,
     * and cancel() also reaches the dismiss listener, so every way out cancels the pending
     * authentication.
     */
    private void initDialog() {
        this.alertDialog = new AlertDialog.Builder(this);
        view = this.getLayoutInflater().inflate(R.layout.dialog_fingerprint, null );
        alertDialog.setView(view);

        alertDialog
                .setPositiveButton(
                        getResources().getString(R.string.use_password),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                // Go to password login
                                dialogInterface.dismiss();
                            }
                        });

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface,
                                        final int i) {
                        // Cancel
                        dialogInterface.cancel();
                    }
                });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Reads the field when the dialog is dismissed, so it is fine that onCreate
                // assigns cancellationSignal only after this builder is set up.
                cancellationSignal.cancel();
                dialogInterface.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 30, sent by initRequestPermissions, is handled; any other code returns
        // without action.
        switch (requestCode) {
            case 30: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Brings the form back when the user returns to this screen, in case a login left the
        // progress view showing.
        showProgress(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the remember switch is registered with this listener; the id check keeps any other
        // button from changing mRemember.
        if (compoundButton.getId() == R.id.remember_switch) {
            mRemember = isChecked;
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid username, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin(View v) {
        // Allows one login at a time; the guard is cleared in performRequest once the reply
        // arrives and again in performFailedOperation.
        if (this.mLoginTask != null) {
            return;
        }

        // Reset errors.
        mUsername.setError(null);
        mPassword.setError(null);
        mAccountKey.setError(null);


        // Store values at the time of the login attempt.
        String username = this.mUsername.getText().toString();
        String password = this.mPassword.getText().toString();
        String accountKey = this.mAccountKey.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            this.mPassword.setError(getString(R.string.error_invalid_password));
            focusView = this.mPassword;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            this.mUsername.setError(getString(R.string.error_field_required));
            focusView = this.mUsername;
            cancel = true;
        } else if (!isUsernameValid(username)) {
            this.mUsername.setError(getString(R.string.error_invalid_username));
            focusView = this.mUsername;
            cancel = true;
        }

        // Check for a valid account key.
        if (TextUtils.isEmpty(accountKey)) {
            this.mAccountKey.setError(getString(R.string.error_field_required));
            focusView = this.mAccountKey;
            cancel = true;
        } else if (!isAccountKeyValid(accountKey)) {
            this.mAccountKey.setError(getString(R.string.error_invalid_account_key));
            focusView = this.mAccountKey;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // last form field with an error.
            focusView.requestFocus();
        } else {
            // The task captures the values read above, so later edits to the fields do not change
            // the request.
            this.mLoginTask = new LoginTask(username, password, accountKey);
            this.mLoginTask.execute((Void) null);
        }
    }


    private boolean isPasswordValid(String password) {
        // Accepts 4 or more characters.
        return password.length() > 3;
    }

    private boolean isUsernameValid(String username) {
        // Accepts 4 or more characters.
        return username.length() > 3;
    }

    private boolean isAccountKeyValid(String accountKey) {
        // Accepts 6 or more characters.
        return accountKey.length() > 5;
    }

    /**
     * Shows the progress UI and hides the login form, or the other way round.
     */
    private void showProgress(final boolean show) {
        // The progress view and the login form are always shown in opposite states.
        findViewById(R.id.login_progress).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_form).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    private class LoginTask extends WebServiceTask {
        /**
         * Holds the request parameters; after a successful login it is also the source of the
         * credentials saved to preferences and to AccountInfo.
         */
        private final ContentValues contentValues = new ContentValues();
        private ArrayList<ScenarioItem> newScenarios;
        private ScenarioItem newScenario;

        LoginTask(String username, String password, String accountKey) {
            super(LoginActivity.this);
            // The account key is sent under the parameter name "account_hash".
            contentValues.put("command", "login");
            contentValues.put("username", username);
            contentValues.put("password", password);
            contentValues.put("account_hash", accountKey);
        }

        @Override
        public void showProgress() {
            LoginActivity.this.showProgress(true);
        }

        @Override
        public void hideProgress() {
            LoginActivity.this.showProgress(false);
        }

        @Override
        public boolean performRequest() {
            JSONObject result = WebServiceUtils.requestJSONObject("https://www.scm-service.example/mobile/sm/sm.php",  WebServiceUtils.METHOD.POST, contentValues, false);
            // Clears the one-at-a-time guard as soon as the request returns, whatever the outcome.
            mLoginTask = null;

            if (!hasError(result)) {
                try {
                    // Only tests whether a "stage" object exists; if it is missing the exception
                    // is logged and parsing continues to the next block, which then fails too.
                    result.getJSONObject("stage");
                    stageFound = true;
                }catch (JSONException e) {
                    Log.e("Error 1", getString(R.string.error_json_data));
                    e.printStackTrace();
                }
                // Any missing field in any scenario throws and drops the whole list, so scenarios
                // are loaded all or nothing.
                try {
                    JSONObject jsonStage = result.getJSONObject("stage");
                    JSONArray jsonArray = jsonStage.getJSONArray("scenarios");
                    newScenarios = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonScenario = jsonArray.getJSONObject(i);
                        // If a scenario has no "actions" array, getJSONArray throws and control
                        // jumps to the catch below, where the scenario loop ends.
                        final JSONArray jsonActions = jsonScenario.getJSONArray("actions");
                        final ArrayList<String> actions = new ArrayList<>();
                        if (jsonActions != null) {
                            for (int j = 0; j < jsonActions.length(); j++)
                                actions.add(jsonActions.get(j).toString());
                        }
                        final JSONArray jsonVariables = jsonScenario.getJSONArray("custom_variables");
                        final ArrayList<String> variables = new ArrayList<>();
                        if (jsonVariables != null) {
                            for (int j = 0; j < jsonVariables.length(); j++)
                                variables.add(jsonVariables.get(j).toString());
                        }
                        newScenario = new ScenarioItem();
                        newScenario.setItemName(jsonScenario.getString("name"));
                        newScenario.setItemDesc(jsonScenario.getString("description"));
                        newScenario.setScenarioIdentifier(jsonScenario.getString("id"));
                        newScenario.setIconIdentifier(jsonScenario.getString("category"));
                        newScenario.setActions(actions);
                        // The custom-message flag depends only on "custom_variables" containing
                        // exactly the string "custom_message".
                        if (variables.contains("custom_message")) {
                            newScenario.setCustomMessageRequired(true);
                        } else newScenario.setCustomMessageRequired(false);
                        newScenarios.add(newScenario);
                    }
                }catch (JSONException e) {
                    // When parsing fails, a reply with "error_message" stores that text for the
                    // toast, then logs the error and returns false.
                    try {
                        errorMessage = result.getString("error_message");
                    } catch (JSONException g) {
                        // For example, a reply that has "stage" but no "scenarios" and no
                        // "error_message" ends here: the user is logged in with
                        // setDataLoaded(false) and no scenarios are set.
                        if (stageFound) {
                            ScenariosApplication.getInstance().setDataLoaded(false);
                            ScenariosApplication.getInstance().setLoggedIn(true);

                            // Store the account information

                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.setUsername(contentValues.getAsString("username"));
                            accountInfo.setPassword(contentValues.getAsString("password"));
                            accountInfo.setAccountKey(contentValues.getAsString("account_hash"));
                            ScenariosApplication.getInstance().setAccount(accountInfo);

                            SharedPreferences.Editor spe =  pref.edit();
                            spe.putString("accountName", contentValues.getAsString("username") );
                            spe.putString("accountPass", contentValues.getAsString("password") );
                            spe.putString("accountKey", contentValues.getAsString("account_hash") );
                            // Writes "true" only when the switch is on; when it is off, the
                            // "false" saved by the button click is left in place.
                            if (mRememberSwitch.isChecked()) {
                                spe.putString("rememberSwitch", "true" );
                            }
                            spe.apply();

                            return true;
                        }
                        Log.e("Error", getString(R.string.error_processing_message));
                        g.printStackTrace();
                    }
                    Log.e("Error", getString(R.string.error_json_data));
                    e.printStackTrace();
                    return false;
                }

                // Full success: the parsed scenarios are published and the data is marked as
                // loaded before the credentials are saved.
                ScenariosApplication.getInstance().setScenarios(newScenarios);
                ScenariosApplication.getInstance().setDataLoaded(true);
                ScenariosApplication.getInstance().setLoggedIn(true);

                // Store the account information

                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setUsername(contentValues.getAsString("username"));
                accountInfo.setPassword(contentValues.getAsString("password"));
                accountInfo.setAccountKey(contentValues.getAsString("account_hash"));
                ScenariosApplication.getInstance().setAccount(accountInfo);

                // Saves the credentials that were sent; onCreate's fingerprint path later reads
                // these same keys.
                SharedPreferences.Editor spe =  pref.edit();
                spe.putString("accountName", contentValues.getAsString("username") );
                spe.putString("accountPass", contentValues.getAsString("password") );
                spe.putString("accountKey", contentValues.getAsString("account_hash") );
                if (mRememberSwitch.isChecked()) {
                    spe.putString("rememberSwitch", "true" );
                }

                spe.apply();

                return true;
            }
            // When hasError rejects the reply, the method returns false without parsing and
            // without setting errorMessage, so no toast appears.
            return false;
        }

        @Override
        public void performSuccessfulOperation() {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, so Back does
            // not return to the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public void performFailedOperation() {
            // Clears the guard again so the user can retry, shows the server's message only if one
            // was parsed, and restores the form.
            mLoginTask = null;
            if (errorMessage != null) {
                Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                toast.show();
            }
            hideProgress();
        }

    }
}
