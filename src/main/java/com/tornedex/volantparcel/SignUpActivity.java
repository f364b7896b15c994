/*
 * Sign-up screen that signs the user in to Firebase, either by phone with a code sent by SMS or by
 * Google account, then looks the user up on the app's backend. Phone sign-in moves through
 * numbered steps that updateUi maps to the phone box, the code box or a backend call; the
 * PhoneAuthProvider callbacks and the click handler choose the steps. loginWithBackend is shared
 * by both routes: a found user is saved to local storage and preferences and MainActivity opens,
 * while an unknown one goes to AccountDetailsActivity with the details gathered so far. The
 * loading dialog shows before network waits, and the callbacks that end them dismiss it.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.concurrent.TimeUnit;

import app.dto.ApiEnvelope;
import app.dto.User;
import app.model.UserProfile;
import storage.UserDatabase;
import storage.UserResponseDatabase;

import api.ApiBuilder;
import api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.loading.LoadingDialog;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView verifyTitleInfo;
    /**
     * Same object as this; used as the Context inside anonymous callbacks, where this means the
     * callback.
     */
    private SignUpActivity activity;
    /**
     * Full number with country code, set when the phone is submitted; also used for the code-sent
     * text and for resending.
     */
    private String phoneNumber;

    /**
     * Null until onCodeSent stores one; restoreStep, the auto-retrieval timeout and onStart treat
     * null as no code sent yet.
     */
    private String verificationId;
    /**
     * Given by onCodeSent and passed back when the user asks for a new code.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private Button nextButton, verifyNextButton;
    private TextView requestNewCodeLink;
    private EditText phoneNumberInput, codeInput;
    private View phoneBox, codeVerifyBox;
    private FirebaseAuth auth;
    private CountryCodePicker countryCodePicker;
    /**
     * Set when verification starts and cleared when it completes or fails; onCodeSent leaves it
     * set. It is the only sign-up state saved across recreation.
     */
    private boolean verifyInProgress = false;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private LoadingDialog loadingDialog;
    private GoogleSignInClient googleSignInClient;
    private ApiService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = SignUpActivity.this;
        setContentView(R.layout.activity_sign_up);

        initViews();

        new ApiBuilder(this.activity);
        service = ApiBuilder.getInstance().create(ApiService.class);
        // The phone box is hidden only when the extra is present and 0; a missing intent or extra
        // defaults to 1 and shows it.
        if (getIntent() == null || getIntent().getIntExtra("volantparcel.SignUpActivity.Details", 1) != 0) {
            phoneBox.setVisibility(View.VISIBLE);
        } else {
            phoneBox.setVisibility(View.GONE);
        }
        codeVerifyBox.setVisibility(View.GONE);
        countryCodePicker.setNumberAutoFormattingEnabled(true);
        // Ties the picker to the phone field so getFullNumberWithPlus can join the chosen country
        // code and the typed number.
        countryCodePicker.registerCarrierNumberEditText(phoneNumberInput);

        nextButton.setOnClickListener(this);
        verifyNextButton.setOnClickListener(this);
        requestNewCodeLink.setOnClickListener(this);

        loadingDialog = LoadingDialog.create(SignUpActivity.this);
        loadingDialog.setStyle(LoadingDialog.Style.SPIN_INDETERMINATE);
        loadingDialog.setSize(108, 108);
        // Not cancelable by the user, so only the dismiss calls in the code close it.
        loadingDialog.setCancelable(false);
        loadingDialog.setBackgroundColor(activity.getResources().getColor(R.color.colorAdButton));
        loadingDialog.setDimAmount(0.8f);

        // The ID token is requested because firebaseAuthWithGoogle exchanges it for a Firebase
        // credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail().build();

        auth = FirebaseAuth.getInstance();

        //initializing objects
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w("PhoneAuthActivity", "onVerificationFailed", e);
                Toast.makeText(activity, "onVerificationFailed", Toast.LENGTH_LONG)
                        .show();

                // Clearing the flag keeps onStart from restarting a failed verification.
                verifyInProgress = false;
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.", Snackbar.LENGTH_SHORT).show();
                }
                // updateUi has no case for step 3, so the boxes keep their current visibility.
                setStep(3);
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Toast.makeText(activity, "onVerificationCompleted", Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                verifyInProgress = false;
                // Step 4 puts the received SMS code into the field and opens MainActivity, or
                // shows the instant-validation text when there is no code; sign-in then runs
                // either way.
                setStepWithCredential(4, credential);
                signInWithPhoneCredential(credential);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                // If auto-retrieval times out before a code was sent, the screen goes back to phone
                // entry; a showing code box stays for the code to be typed.
                if (SignUpActivity.this.verificationId == null) setStep(1);
                super.onCodeAutoRetrievalTimeOut(verificationId);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Toast.makeText(activity, "onCodeSent", Toast.LENGTH_LONG).show();
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                // The parameter shadows the field, so the field is named through
                // SignUpActivity.this; signInWithCode reads it when the user submits the code.
                SignUpActivity.this.verificationId = verificationId;
                resendToken = token;
                Toast.makeText(activity, getString(R.string.sign_up_code_sent), Toast.LENGTH_SHORT)
                        .show();
                verifyTitleInfo.setText(getString(R.string.enter_verification_code_info, phoneNumber));
                // Step 2 swaps the phone box for the code box.
                setStep(2);
            }
        };
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
        findViewById(R.id.ac_connect_google_btn).setOnClickListener(v -> startGoogleSignIn());
    }

    private void startGoogleSignIn() {
        loadingDialog.show();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The request code 9084 must match the check in onActivityResult.
        startActivityForResult(signInIntent, 9084);
    }

    private void startPhoneVerification(String phoneNumber) {
        // Waits up to 20 seconds for auto-retrieval before onCodeAutoRetrievalTimeOut fires; every
        // outcome arrives through the callbacks set up in onCreate.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 20, TimeUnit.SECONDS, SignUpActivity.this, callbacks);
        verifyInProgress = true;
    }

    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {

        // A resend waits 60 seconds and does not set verifyInProgress; the token is the one
        // onCodeSent stored.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, SignUpActivity.this, callbacks, token);
    }

    /**
     * Builds the credential from the stored verification id and the typed code, then takes the
     * same sign-in path as an automatic verification.
     */
    private void signInWithCode(String verificationId, String code) {
        //creating the credential
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneCredential(credential);
    }

    private void signInWithPhoneCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser user = task.getResult().getUser();
                        // Step 6 hands a user with a phone number on to loginWithBackend.
                        setStepWithUser(6, user);
                    } else {
                        Log.w("PhoneAuthActivity", "signInWithCredential:failure", task.getException());
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(activity, getString(R.string.sign_up_error_invalid_code), Toast.LENGTH_SHORT).show();
                        }
                        // An invalid code shows its own message and then this general one; step 5
                        // returns to the phone box, so the user starts again from the number.
                        Toast.makeText(activity, getString(R.string.sign_up_error_failed), Toast.LENGTH_SHORT).show();
                        setStep(5);
                    }
                });
    }

    private void setStep(int step) {
        // Uses the currently signed-in Firebase user, which may be null.
        updateUi(step, auth.getCurrentUser(), null);
    }

    private void setStepWithUser(int step, FirebaseUser user) {
        updateUi(step, user, null);
    }

    private void setStepWithCredential(int step, PhoneAuthCredential credential) {
        // Passes no user, so it must not be used for step 6, which reads user.getPhoneNumber().
        updateUi(step, null, credential);
    }

    /**
     * Called from onStart: a signed-in user goes to step 6 and skips phone entry.
     */
    private void restoreStep(FirebaseUser user) {
        if (user != null) {
            setStepWithUser(6, user);
        } else if (verificationId == null) {
            // Phone entry, unless a code was sent and its box is showing
            setStep(1);
        }
    }

    private boolean isPhoneNumberValid() {
        // Only checks that the field is not empty; the number's format is not checked here.
        return !TextUtils.isEmpty(phoneNumberInput.getText());
    }

    /**
     * Steps: 1 phone entry, 2 code entry, 4 automatic verification, 5 back to phone after a failed
     * sign-in, 6 signed in; other values change nothing. Step 6 needs a non-null user.
     */
    private void updateUi(int step, FirebaseUser user, PhoneAuthCredential credential) {
        switch (step) {
            case 1:
                showViews(phoneBox);
                hideViews(codeVerifyBox);
                break;
            case 2:
                hideViews(phoneBox);
                showViews(codeVerifyBox);
                break;
            case 4:

                if (credential != null) {
                    if (credential.getSmsCode() != null) {
                        codeInput.setText(credential.getSmsCode());
                        verifyNextButton.setEnabled(false);
                        startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                    } else {
                        codeInput.setText(R.string.instant_validation);
                    }
                }

                break;
            case 5:
                hideViews(codeVerifyBox);
                showViews(phoneBox);
                break;
            case 6:
                // A user signed in by Google has no phone to look up; Google sign-in looks it up
                if (user.getPhoneNumber() != null) loginWithBackend(null, true);
                break;
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Exchanges the Google ID token for a Firebase credential; the second argument, an access
        // token, is not needed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        auth.getCurrentUser();
                        // The Google account, not the Firebase user, supplies the profile fields
                        // sent to the backend.
                        loginWithBackend(acct, false);
                    } else {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(phoneBox, "Authentication Failed.", Snackbar.LENGTH_SHORT);
                        // Retry restarts the whole Google sign-in, showing the loading dialog
                        // again.
                        snackbar.setAction(getString(R.string.retry), view -> startGoogleSignIn());
                        snackbar.show();
                    }
                });
    }

    /**
     * acct must be non-null when fromPhoneSetup is false, since its fields are read without
     * checks; fields a route cannot supply are filled with "default".
     */
    private void loginWithBackend(GoogleSignInAccount acct, boolean fromPhoneSetup) {

        // Without a signed-in Firebase user there is nothing to look up, so the wait ends here.
        if (auth == null || auth.getCurrentUser() == null || auth.getCurrentUser() == null) {

            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            return;
        }

        final User user = new User();
        user.username = (fromPhoneSetup) ? "default" : acct.getGivenName();
        user.displayName = (fromPhoneSetup) ? "default" : acct.getDisplayName();
        user.location = "default";
        user.email = (fromPhoneSetup) ? "default" : acct.getEmail();
        user.loginType = (fromPhoneSetup) ? UserProfile.LoginType.typePhone : UserProfile.LoginType.typeGoogle;
        // An account without a photo keeps "default", as a phone user does.
        user.photoUrl = (fromPhoneSetup || acct.getPhotoUrl() == null) ? "default" : acct.getPhotoUrl().toString();
        user.phone = (fromPhoneSetup) ? auth.getCurrentUser().getPhoneNumber() : "default";

        // Google users are looked up by email, phone users by the Firebase user's phone number.
        Call<ApiEnvelope> task = (user.loginType != null && user.loginType.equals(UserProfile.LoginType.typeGoogle)) ?
                service.getByEmail(user.email) : service.getByPhone(user.phone);

        task.enqueue(new Callback<ApiEnvelope>() {
            @Override
            public void onResponse(Call<ApiEnvelope> call, Response<ApiEnvelope> response) {

                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                if (response.code() == 200) {

                    ApiEnvelope envelope = response.body();
                    // A reply with an id means the user exists; a 200 without one is treated as a
                    // new user.
                    if (envelope != null && envelope.data != null && envelope.data.id != null) {

                        User found = envelope.data;
                        UserResponseDatabase.getInstance(activity).saveUser(found);
                        UserProfile profile = new UserProfile();
                        profile.username = found.username;
                        profile.phone = found.phone;
                        profile.email = found.email;
                        profile.location = found.location;
                        profile.displayName = found.displayName;
                        profile.photoUrl = found.photoUrl;
                        profile.loginType = found.loginType;
                        // The local profile table is reset before the save.
                        UserDatabase.getInstance(activity).resetTable();
                        UserDatabase.getInstance(activity).saveUser(profile);

                        // StartScreenActivity opens MainActivity on later launches when USER_ID is
                        // in this file; TrackOrdersActivity reads the int USER_ID from the second
                        // file below.
                        SharedPreferences.Editor editor = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE).edit();
                        editor.putString("USER_ID", String.valueOf(envelope.data.id));
                        editor.putString("USER_NAME", found.username);
                        editor.putString("EMAIL", found.email);
                        editor.putString("PHONE", found.phone);
                        editor.apply();
                        // The details that the other screens read, and that sign-out clears.
                        getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE).edit()
                                .putInt("USER_ID", found.id)
                                .putString("FIRST_NAME", found.firstName)
                                .putString("LAST_NAME", found.lastName)
                                .putString("USER_NAME", found.username)
                                .putString("PHONE_NUMBER", found.phone)
                                .putString("EMAIL", found.email)
                                .putInt("ACCOUNT_TYPE", found.accountType == null ? 0 : Integer.parseInt(found.accountType))
                                .apply();
                        Toast.makeText(activity, getString(R.string.sign_up_state_success), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(activity, MainActivity.class));
                    } else {
                        // A new user goes on to AccountDetailsActivity carrying the User built
                        // above, with its "default" placeholders.
                        final Intent accountDetails = new Intent(activity, AccountDetailsActivity.class);
                        accountDetails.setAction("account.extra_action");
                        accountDetails.putExtra("account.user_extra", user);
                        startActivity(accountDetails);
                    }
                    // Both 200 outcomes close this screen; any other code leaves it open for
                    // another try.
                    finish();
                } else {

                    Toast.makeText(activity, "Failed:" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiEnvelope> call, Throwable t) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                // onFailure covers network or conversion errors, where no HTTP reply was read.
                call.cancel();
                Toast.makeText(activity, "Error:" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 9084) {
            // getResult throws ApiException when Google sign-in failed or was cancelled, so the
            // dialog shown by startGoogleSignIn is dismissed there.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(activity, "Sign up error, please try again later", Toast.LENGTH_SHORT).show();
                Log.d("PhoneAuthActivity", "Sign in Error:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Static helpers taking any number of views; GONE also removes them from layout, unlike
     * INVISIBLE.
     */
    public static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        verifyTitleInfo = findViewById(R.id.ac_sign_up_verify_title_info_txt);
        TextView sms_info = findViewById(R.id.ac_sign_up_phone_sms_info);

        countryCodePicker = findViewById(R.id.ac_sign_up_phone_country_code);
        phoneNumberInput = findViewById(R.id.phoneNumberEditText);
        nextButton = findViewById(R.id.ac_sign_up_next_btn);
        requestNewCodeLink = findViewById(R.id.ac_sign_up_p_v_request_new_code_link);
        verifyNextButton = findViewById(R.id.ac_sign_up_verify_next_btn);
        codeInput = findViewById(R.id.ac_sign_up_p_v_code_edit_txt);
        phoneBox = findViewById(R.id.ac_sign_up_phone_box);
        codeVerifyBox = findViewById(R.id.ac_sign_up_code_verify_box);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ac_sign_up_next_btn) {
            if (isPhoneNumberValid()) {
                // The number is stored with the country code and a leading plus, the form that the
                // resend link and the code-sent text reuse.
                phoneNumber = countryCodePicker.getFullNumberWithPlus();
                if (!loadingDialog.isShowing()) loadingDialog.show();
                startPhoneVerification(phoneNumber);
            } else {
                Toast.makeText(activity, getString(R.string.sign_up_error_invalid_num), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ac_sign_up_p_v_request_new_code_link) {
            // Without a submitted number there is nothing to resend.
            if (phoneNumber != null) {
                resendVerificationCode(phoneNumber, resendToken);
            }
        } else if (id == R.id.ac_sign_up_verify_next_btn) {
            String code = codeInput.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                // Both boxes hide while the code is checked; a failed sign-in brings the phone box
                // back through step 5, and a successful one goes to the backend.
                hideViews(codeVerifyBox, phoneBox);
                signInWithCode(verificationId, code);
            } else {
                Toast.makeText(activity, getString(R.string.sign_up_empty_code_field), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Restores whether a phone verification was in progress.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the flag is restored; verificationId and phoneNumber start null again in a new
        // instance.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    /**
     * Saves whether a phone verification is in progress.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    /**
     * Updates the UI for the current user and restarts the phone
     * verification if it was still in progress.
     */
    @Override
    public void onStart() {
        super.onStart();

        // A user still signed in to Firebase goes straight to the backend lookup when they signed
        // in by phone.
        FirebaseUser currentUser = auth.getCurrentUser();

        restoreStep(currentUser);

        // This restarts after recreation with the number with a plus sign, as on first submit.
        // Once a code was sent here, the pending code entry stays.
        if (verifyInProgress && verificationId == null && isPhoneNumberValid()) {
            phoneNumber = countryCodePicker.getFullNumberWithPlus();
            startPhoneVerification(phoneNumber);
        }
    }
}
