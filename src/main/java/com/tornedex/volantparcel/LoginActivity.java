/*
 * Signs a user in with a phone number through Firebase phone authentication, then hands on to
 * SignUpActivity. The Next button starts verification, and the Firebase callbacks built in
 * onCreate drive the screen: onCodeSent stores the verification ID and resend token and shows the
 * code box, while automatic verification signs in directly. The Verify button turns the typed code
 * into a credential, and any successful sign-in moves to state 6. The fields verificationId,
 * resendToken and phoneNumber are shared across these steps, and the in-progress flag survives
 * recreation so that onStart can restart verification.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.concurrent.TimeUnit;

import api.ApiBuilder;
import api.ApiService;
import utils.loading.LoadingDialog;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built once in onCreate; both startPhoneVerification and resendVerificationCode pass it, so
     * every Firebase result lands in the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    /**
     * Stays null until onCodeSent stores the token Firebase returns, and is passed back on resend.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Holds this activity as a Context for toasts and intents, set at the start of onCreate.
     */
    private LoginActivity context;

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button nextButton;
    private Button verifyButton;
    private TextView resendCodeLink;
    private TextView verifyInfoText;
    private CountryCodePicker countryCodePicker;
    private FirebaseAuth auth;
    /**
     * Null until onCodeSent; while it is set, handleCurrentUser leaves the code box on screen
     * instead of going back to phone entry.
     */
    private String verificationId;
    /**
     * Set from the picker when a number is submitted; the resend link does nothing while it is
     * null.
     */
    private String phoneNumber;
    /**
     * True from startPhoneVerification until Firebase reports completion or failure; saved in the
     * instance state so a recreated activity can restart verification.
     */
    private boolean verificationInProgress = false;
    private View phoneBox;
    private View codeVerifyBox;
    /**
     * Switches views by state number: 1 is phone entry, 2 is code entry, 4 is instant validation,
     * 5 is failure and 6, signed in, hands on to SignUpActivity, which looks the user up. Other
     * values, such as 3 from onVerificationFailed, match no case and change nothing on screen.
     */
    private void updateViewForState(int state, @Nullable FirebaseUser user, @Nullable PhoneAuthCredential credential) {
        switch (state) {
            case 1: //not verified - input phone number
                enableViews(nextButton, phoneEditText);
                SignUpActivity.showViews(phoneBox); //show input phone number box
                SignUpActivity.hideViews(codeVerifyBox); //hide verify code box
                break;
            case 2: // code sent, enter validation code
                disableViews(nextButton);
                SignUpActivity.hideViews(phoneBox); //hide input phone number box
                SignUpActivity.showViews(codeVerifyBox); //show verify code box
                break;
            case 5://invalid phone number/code
                Toast.makeText(context, getString(R.string.status_sign_in_failed), Toast.LENGTH_SHORT).show();
                break;
            // The field shows the received code when the credential carries one, otherwise the
            // instant-validation text.
            case 4: //instant validation
                disableViews(resendCodeLink, verifyButton);
                if (credential != null) {
                    if (credential.getSmsCode() != null) {
                        codeEditText.setText(credential.getSmsCode());
                    } else {
                        codeEditText.setText(R.string.instant_validation);
                    }
                }
                break;
            case 6: // signed in
                // Finishing after the start removes this screen from the back stack, so Back does
                // not return to sign-in.
                startActivity(new Intent(context, SignUpActivity.class));
                finish();
                break;
        }
    }

    private void showStateWithCredential(int state, PhoneAuthCredential credential) {
        updateViewForState(state, null, credential);
    }

    /**
     * Runs from onStart, so a user who is already signed in skips this screen.
     */
    private void handleCurrentUser(@Nullable FirebaseUser user) {
        if (user != null) {//valid user account
            showStateForUser(6, user);
        } else if (verificationId == null) {//No account go to sign in, unless a code was sent
            showStateForCurrentUser(1);
        }
    }

    /**
     * Only checks that a number was typed, so any digits pass this check. Validity is left to
     * Firebase, which reports it through onVerificationFailed.
     */
    private boolean isPhoneNumberEntered() {
        return !TextUtils.isEmpty(phoneEditText.getText());
    }

    /**
     * The first argument is the ID stored by onCodeSent and the second is what the user typed;
     * Firebase checks the pair during sign-in.
     */
    private void verifyCode(String verificationCode, String enteredCode) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationCode, enteredCode);
        signInWithCredential(credential);
    }

    private void disableViews(View... views) {
        for (View view : views) {
            view.setEnabled(false);
        }
    }

    private void enableViews(View... views) {
        for (View view : views) {
            view.setEnabled(true);
        }
    }

    private void initViews() {
        // These lookups need the layout, so onCreate must call setContentView before initViews.
        TextView smsInfo = findViewById(R.id.ac_login_phone_sms_info);
        countryCodePicker = findViewById(R.id.ac_login_phone_country_code);
        phoneEditText = findViewById(R.id.ac_login_phone_edit_txt);
        nextButton = findViewById(R.id.ac_login_next_btn);
        resendCodeLink = findViewById(R.id.ac_login_p_v_request_new_code_link);
        verifyButton = findViewById(R.id.ac_login_verify_next_btn);
        codeEditText = findViewById(R.id.ac_login_p_v_code_edit_txt);
        phoneBox = findViewById(R.id.ac_login_phone_box);
        codeVerifyBox = findViewById(R.id.ac_login_code_verify_box);
        verifyInfoText = findViewById(R.id.ac_login_verify_title_info_txt);

        LoadingDialog loadingDialog = LoadingDialog.create(context);
        loadingDialog.setStyle(LoadingDialog.Style.SPIN_INDETERMINATE);
        loadingDialog.setSize(108, 108);
        loadingDialog.setCancelable(false);
        loadingDialog.setBackgroundColor(context.
                getResources()
                .getColor(R.color.colorAdButton));
        loadingDialog.setDimAmount(0.8f);
    }

    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        // Uses the same 60 second timeout and callbacks as the first request, so a new onCodeSent
        // replaces verificationId and resendToken.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity
                verificationCallbacks,
                token);             // ForceResendingToken from callbacks
    }


    /**
     * The listener is scoped to this activity, so Firebase drops it when the activity stops.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    // Both manual code entry and automatic verification end here; success always
                    // moves to state 6.
                    if (task.isSuccessful()) {
                        FirebaseUser user = task.getResult().getUser();
                        showStateForUser(6, user);
                    } else {
                        Log.w("PhoneAuthActivity", "signInWithCredential:failure", task.getException());
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            codeEditText.setError("Invalid code.");
                        }
                        // The code box stays visible after a failure, so the user can type the
                        // code again.
                        showStateForCurrentUser(5);
                    }
                });
    }

    /**
     * Firebase answers through verificationCallbacks: onCodeSent, onVerificationCompleted or
     * onVerificationFailed.
     */
    private void startPhoneVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS,
                this, verificationCallbacks);
        // The flag is set right after the request so that a save before any callback still records
        // verification as pending.
        verificationInProgress = true;
    }


    private void showStateForCurrentUser(int state) {
        FirebaseUser user = auth.getCurrentUser();
        updateViewForState(state, user, null);

    }

    private void showStateForUser(int state, final FirebaseUser user) {
        updateViewForState(state, user, null);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the three clickable views, which are told apart by view ID.
        int id = v.getId();
        switch (id) {
            case R.id.ac_login_next_btn:
                if (isPhoneNumberEntered()) {
                    // The picker joins its selected country code with the registered edit text,
                    // for example "+1" and "5551234" give "+15551234".
                    phoneNumber = countryCodePicker.getFullNumberWithPlus();
                    startPhoneVerification(phoneNumber);
                } else
                    Toast.makeText(context, getString(R.string.sign_up_error_invalid_num), Toast.LENGTH_SHORT).show();

                break;

            case R.id.ac_login_verify_next_btn:
                String code = codeEditText.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // The first argument is the ID from onCodeSent.
                    verifyCode(verificationId, code);
                } else
                    Toast.makeText(context, getString(R.string.sign_up_empty_code_field), Toast.LENGTH_SHORT).show();

                break;
            case R.id.ac_login_p_v_request_new_code_link:
                // Resending needs the number from an earlier submit; resendToken is passed as it
                // stands.
                if (phoneNumber != null) {
                    resendVerificationCode(phoneNumber, resendToken);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LoginActivity.this;
        setContentView(R.layout.activity_login);
        initViews();
        ApiBuilder builder = new ApiBuilder(context);
        ApiService apiService = ApiBuilder.getInstance().create(ApiService.class);
        // An extra of 0 under this key hides phone entry; with no extra the default of 1 keeps it
        // visible.
        if (getIntent() != null && getIntent().getIntExtra("volantparcel.SignUpActivity.Details", 1) == 0) {
            phoneBox.setVisibility(View.GONE);
        } else
            phoneBox.setVisibility(View.VISIBLE);
        codeVerifyBox.setVisibility(View.GONE);
        // The framework calls onRestoreInstanceState only after onStart, so calling it here makes
        // the saved flag readable in the first onStart.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        countryCodePicker.setNumberAutoFormattingEnabled(true);
        // Registering the edit text lets getFullNumberWithPlus read the typed digits and lets the
        // picker format them.
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);
        nextButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendCodeLink.setOnClickListener(this);
        // auth must be set here because onStart calls auth.getCurrentUser right after onCreate.
        auth = FirebaseAuth.getInstance();
        // Initialize phone auth callbacks
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The parameter has the same name as the field, so the field is reached through
                // LoginActivity.this.
                LoginActivity.this.verificationId = verificationId;
                resendToken = token;
                Toast.makeText(context, getString(R.string.sign_up_code_sent), Toast.LENGTH_SHORT).show();

                // phoneNumber is the value stored when the request was made, and it fills the
                // placeholder in the info text.
                verifyInfoText.setText(getString(R.string.enter_verification_code_info, phoneNumber));
                showStateForCurrentUser(2);
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verificationInProgress = false;
                // Shows the code first, then signs in with the same credential without waiting for
                // the Verify button.
                showStateWithCredential(4, credential);
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w("PhoneAuthActivity", "onVerificationFailed", e);

                // Clearing the flag stops onStart from repeating a request that Firebase has
                // rejected.
                verificationInProgress = false;
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    phoneEditText.setError("Invalid phone number.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // SMS quota exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                }
                showStateForCurrentUser(3);
            }
        };
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key has to match the one written in onSaveInstanceState; a missing key reads as
        // false.
        verificationInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag is saved, so verificationId and phoneNumber start as null after
        // recreation.
        outState.putBoolean("key_verify_in_progress", verificationInProgress);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This check runs before the restart, so a signed-in user moves on to SignUpActivity
        // without a new request.
        handleCurrentUser(auth.getCurrentUser());

        // This restarts verification after recreation, with the picker's full number as on
        // first submit. Once a code was sent here, the pending code entry stays.
        if (verificationInProgress && verificationId == null && isPhoneNumberEntered()) {
            phoneNumber = countryCodePicker.getFullNumberWithPlus();
            startPhoneVerification(phoneNumber);
        }
    }
}
