/*
 * Holds the public profile part of a user. It uses the same string fields and JSON keys as User,
 * minus the ids, names, account type, password, role and token. Gson fills it, and it is parceled
 * as seven strings in declaration order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserProfile implements Parcelable {
    @SerializedName("username")
    public String username;
    @SerializedName("phone")
    public String phone;
    @SerializedName("email")
    public String email;
    @SerializedName("photo_url")
    public String photoUrl;
    @SerializedName("location")
    public String location;
    @SerializedName("display_name")
    public String displayName;
    /**
     * Nothing checks this against LoginType; any string from the JSON is kept.
     */
    @SerializedName("login_type")
    public String loginType;

    public UserProfile() {
    }

    protected UserProfile(Parcel in) {
        username = in.readString();
        phone = in.readString();
        email = in.readString();
        photoUrl = in.readString();
        location = in.readString();
        displayName = in.readString();
        loginType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(photoUrl);
        dest.writeString(location);
        dest.writeString(displayName);
        dest.writeString(this.loginType);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * Holds the two login type strings. The fields are static and not final, so an assignment
     * anywhere changes the value every reader sees.
     */
    public static class LoginType {
        public static String typeGoogle = "google";
        public static String typePhone = "phone";
    }
}
