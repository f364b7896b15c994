/* Stand-in for Firebase Auth (not served here): what a sign-in presents. */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
