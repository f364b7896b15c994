/*
 * Represents an account as the server sends it: ids, names, contact details, login and account
 * type, role and an API token. Gson fills it, and it is parceled inside ApiEnvelope. The three
 * Integer ids use the presence marker scheme, and all other fields are strings written in a fixed
 * order that the Parcel constructor repeats.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("fcm_user_id")
    public Integer fcmUserId;
    /**
     * Mapped as Integer, so Gson accepts only numeric JSON values for this key; a non-numeric
     * string makes parsing fail.
     */
    @SerializedName("fcm_user_token")
    public Integer fcmUserToken;
    @SerializedName("f_name")
    public String firstName;
    @SerializedName("l_name")
    public String lastName;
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
    @SerializedName("login_type")
    public String loginType;
    @SerializedName("account_type")
    public String accountType;
    @SerializedName("password")
    public String password;
    @SerializedName("role")
    public String role;
    @SerializedName("api_token")
    public String apiToken;

    /**
     * Presets password and role with fixed strings. Gson builds through this constructor and then
     * overwrites the fields present in the JSON, so the presets survive only when the JSON lacks
     * those keys. The Parcel constructor does not call this one, so parceled users carry whatever
     * values were written.
     */
    public User() {
        this.password = "YOUR_DEFAULT_PASSWORD";
        this.role = "Customer";
    }

    /**
     * Three markers come first, one per Integer id. For id 7 with both fcm ids null, the stream
     * begins 1, 7, 0, 0 before firstName.
     */
    protected User(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            fcmUserId = null;
        } else {
            fcmUserId = in.readInt();
        }
        if (in.readByte() == 0) {
            fcmUserToken = null;
        } else {
            fcmUserToken = in.readInt();
        }
        firstName = in.readString();
        lastName = in.readString();
        username = in.readString();
        phone = in.readString();
        email = in.readString();
        photoUrl = in.readString();
        location = in.readString();
        displayName = in.readString();
        loginType = in.readString();
        accountType = in.readString();
        password = in.readString();
        role = in.readString();
        apiToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        if (fcmUserId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(fcmUserId);
        }
        if (fcmUserToken == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(fcmUserToken);
        }
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(username);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(photoUrl);
        dest.writeString(location);
        dest.writeString(displayName);
        dest.writeString(loginType);
        dest.writeString(accountType);
        dest.writeString(password);
        dest.writeString(role);
        dest.writeString(apiToken);
    }

    /**
     * ApiEnvelope's constructor finds this through readParcelable with User's class loader.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
