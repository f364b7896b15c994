/*
 * Stand-in for Google sign-in (needs Google Play services): the account that the sign-in screen
 * returns in its result intent.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String idToken, String email, String displayName, String givenName, Uri photoUrl) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes just these five strings in this fixed order, and createFromParcel must read them
        // back in the same order; the real class writes more fields, such as the account id, in
        // its own parcel format.
        dest.writeString(idToken);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(givenName);
        dest.writeString(photoUrl == null ? null : photoUrl.toString());
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String idToken = in.readString(), email = in.readString(), name = in.readString(), given = in.readString();
            String photo = in.readString();
            return new GoogleSignInAccount(idToken, email, name, given, photo == null ? null : Uri.parse(photo));
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
