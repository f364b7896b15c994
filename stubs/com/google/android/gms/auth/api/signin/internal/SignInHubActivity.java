/*
 * Stand-in for Google sign-in's account chooser (needs Google Play services): lists the device's
 * Google accounts from Android's AccountManager. Tapping one answers the caller with a
 * GoogleSignInAccount for it under "googleSignInAccount": its email, a name taken from the email,
 * no photo, and an id token when the app asked for one. Back cancels.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rows = new LinearLayout(this);
        rows.setId(android.R.id.list);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
            TextView row = new TextView(this);
            row.setText(account.name);
            row.setPadding(48, 36, 48, 36);
            row.setOnClickListener(v -> choose(account.name));
            rows.addView(row);
        }
        setContentView(rows);
    }

    private void choose(String email) {
        String name = email.split("@")[0];
        String idToken = getIntent().getStringExtra("serverClientId") == null ? null : UUID.randomUUID().toString();
        setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount",
                new GoogleSignInAccount(idToken, email, name, name, null)));
        finish();
    }
}
