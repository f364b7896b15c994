/*
 * Stand-in for Firebase Auth (not served here). Phone sign-in checks the code that
 * PhoneAuthProvider really sent; Google sign-in takes the id token that Google sign-in returned.
 * The signed-in user is kept in the app's preferences, as the real SDK keeps it on the device.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth_stub", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        if (!store.getBoolean("signed_in", false)) return null;
        return new FirebaseUser(store.getString("phone", null));
    }

    public void signOut() {
        store().edit().clear().apply();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String phone = null;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            phone = PhoneAuthProvider.numberFor(phoneCredential.verificationId, phoneCredential.getSmsCode());
            if (phone == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
        } else if (!(credential instanceof GoogleAuthProvider.GoogleCredential)
                || TextUtils.isEmpty(((GoogleAuthProvider.GoogleCredential) credential).idToken)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The id token is missing."));
        }
        store().edit().putBoolean("signed_in", true).putString("phone", phone).apply();
        return Tasks.forResult(new AuthResult(new FirebaseUser(phone)));
    }
}
