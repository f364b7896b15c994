/*
 * Two text views launch other apps: the phone number opens the dialler with the number filled in,
 * and the email address opens a mail composer.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * How to reach the company: its phone opens the dialler and its email the mail app.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        findViewById(R.id.contactPhoneTextView).setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone).replace(" ", "")))));
        findViewById(R.id.contactEmailTextView).setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)))));
    }
}
