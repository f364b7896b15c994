/* Stand-in for Firebase (not served here): raised when the SMS quota is used up. */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
