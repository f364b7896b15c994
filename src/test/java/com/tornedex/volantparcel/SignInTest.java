/*
 * Drives the sign-up and login screens under Robolectric through phone and Google sign-in. The
 * tests read the one-time code from the PhoneAuthProvider log, then check where each outcome
 * leads: the screen started next, the two preference files, the user database and the current
 * FirebaseAuth user. The helpers chain in a fixed order. requestCode types a number, taps next and
 * returns once a code has been logged, so sentCode can read it. verify then types a code, taps
 * verify and returns the intent the screen started, or null when sign-in fails.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import android.view.View;

import app.dto.User;
import storage.UserDatabase;

public class SignInTest extends AppTest {

    /**
     * Takes the first message under the PhoneAuthProvider tag that contains "code is " and returns
     * its last space-separated word, so "... code is 123456" gives "123456". It returns null until
     * a code is sent, which is what waitFor polls for.
     */
    private static String sentCode() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            if (item.msg.contains("code is ")) return item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return null;
    }

    /**
     * Each call builds a fresh sign-up screen, so nothing typed in an earlier screen carries over.
     */
    private static SignUpActivity requestCode(String number) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText(number);
        click(activity, R.id.ac_sign_up_next_btn);
        waitFor(() -> sentCode() != null);
        return activity;
    }

    /**
     * The one-element array lets the lambda hand back the started intent. The wait also ends on
     * the failure toast, so a refused code leaves next[0] null instead of waiting for a screen
     * that never opens.
     */
    private static Intent verify(SignUpActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.ac_sign_up_p_v_code_edit_txt)).setText(code);
        click(activity, R.id.ac_sign_up_verify_next_btn);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null
                || ShadowToast.showedToast(activity.getString(R.string.sign_up_error_failed)));
        return next[0];
    }

    @Test
    public void phoneSignInOfAHeldUserEndsOnTheMainScreenWithTheUserStored() {
        // The nine-digit local number is stored with the +254 prefix, and this number belongs to
        // seed user 7.
        Intent next = verify(requestCode("712345678"), sentCode());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Two preference files hold the same id in different forms: USER_PREFERENCES as the string
        // "7", user_details as the int 7 along with the full number and account type 2.
        SharedPreferences prefs = context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        assertEquals("7", prefs.getString("USER_ID", null));
        assertEquals("Amina", prefs.getString("USER_NAME", null));
        SharedPreferences details = context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);
        assertEquals(7, details.getInt("USER_ID", 0));
        assertEquals("+254712345678", details.getString("PHONE_NUMBER", null));
        assertEquals(2, details.getInt("ACCOUNT_TYPE", 0));
        assertEquals("+254712345678", UserDatabase.getInstance(context()).getUser().phone);
    }

    @Test
    public void anUnknownNumberGoesToAccountDetailsWithThePartlyFilledUser() {
        // A number the backend does not hold starts account details with a User carrying the full
        // number and the "phone" login type. No user id is stored yet.
        Intent next = verify(requestCode("700999888"), sentCode());
        assertEquals(AccountDetailsActivity.class.getName(), next.getComponent().getClassName());
        User user = next.getParcelableExtra("account.user_extra");
        assertEquals("+254700999888", user.phone);
        assertEquals("phone", user.loginType);
        assertNull(context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).getString("USER_ID", null));
    }

    @Test
    public void aWrongCodeIsRefused() {
        SignUpActivity activity = requestCode("712345678");
        // Picks a code that cannot match the one sent: 111111 if 000000 was sent, otherwise
        // 000000.
        Intent next = verify(activity, sentCode().equals("000000") ? "111111" : "000000");
        assertNull(next);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.sign_up_error_invalid_code)));
        // Refusal must also leave FirebaseAuth without a signed-in user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void emptyNumberAndEmptyCodeEachShowTheirMessage() {
        // The latest toast is checked right after each tap, because a later toast would replace
        // it.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        click(activity, R.id.ac_sign_up_next_btn);
        assertEquals(activity.getString(R.string.sign_up_error_invalid_num), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ac_sign_up_verify_next_btn);
        assertEquals(activity.getString(R.string.sign_up_empty_code_field), ShadowToast.getTextOfLatestToast());
        // Neither empty field may send a code.
        assertNull(sentCode());
    }

    @Test
    public void googleSignInOfAChosenDeviceAccountWithoutPhotoEndsOnTheMainScreen() {
        // Two Google accounts are on the device, so the chooser offers a real choice and the
        // second account is picked.
        AccountManager accounts = AccountManager.get(context());
        shadowOf(accounts).addAccount(new Account("amina.otieno@mail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("brian.kamau@mail.example", "com.google"));
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        click(activity, R.id.ac_connect_google_btn);
        // The Google button starts the account chooser for a result. Its intent is replayed in a
        // SignInHubActivity, and answer passes the chooser's result back to the sign-up screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        SignInHubActivity chooser = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        tapRow(chooser, "brian.kamau@mail.example");
        answer(activity, request, chooser);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The chosen account without a photo maps to seed user 8.
        assertEquals("8", context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).getString("USER_ID", null));
    }

    @Test
    public void loginScreenSendsAndChecksTheCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ac_login_phone_edit_txt)).setText("712345678");
        click(activity, R.id.ac_login_next_btn);
        waitFor(() -> sentCode() != null);
        // The prompt is formatted with the full +254 number, not the nine digits typed.
        assertEquals(activity.getString(R.string.enter_verification_code_info, "+254712345678"),
                ((android.widget.TextView) activity.findViewById(R.id.ac_login_verify_title_info_txt)).getText().toString());
        ((EditText) activity.findViewById(R.id.ac_login_p_v_code_edit_txt)).setText(sentCode());
        click(activity, R.id.ac_login_verify_next_btn);
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals("+254712345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        // Signed in, the user is handed on to the sign-in screen, which looks them up
        assertEquals(SignUpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingForTheSmsKeepsTheCodeEntryAndARecreatedScreenAsksAgainForTheWholeNumber() {
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        ((EditText) signUp.get().findViewById(R.id.phoneNumberEditText)).setText("712345678");
        click(signUp.get(), R.id.ac_sign_up_next_btn);
        waitFor(() -> sentCode() != null);
        String code = sentCode();
        // Pausing, stopping and resuming mimics leaving to read the SMS. On return the code box
        // must still show, and exactly one code may have been logged, so resuming must not send
        // another.
        signUp.pause().stop().start().resume();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, signUp.get().findViewById(R.id.ac_sign_up_code_verify_box).getVisibility());
        assertEquals(1, ShadowLog.getLogsForTag("PhoneAuthProvider").stream().filter(item -> item.msg.contains("code is ")).count());
        assertEquals(MainActivity.class.getName(), verify(signUp.get(), code).getComponent().getClassName());

        // Signing out first lets the login screen start from a signed-out state.
        FirebaseAuth.getInstance().signOut();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.ac_login_phone_edit_txt)).setText("700999888");
        click(login.get(), R.id.ac_login_next_btn);
        // The screen is recreated right after next is tapped, and the prompt must still end up
        // showing the whole +254 number.
        login.recreate();
        waitFor(() -> ((android.widget.TextView) login.get().findViewById(R.id.ac_login_verify_title_info_txt)).getText()
                .toString().contains("+254"));
        assertEquals(login.get().getString(R.string.enter_verification_code_info, "+254700999888"),
                ((android.widget.TextView) login.get().findViewById(R.id.ac_login_verify_title_info_txt)).getText().toString());
    }
}
