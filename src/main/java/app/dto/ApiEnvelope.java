/*
 * Holds a server reply whose payload is a single User, mapped from JSON by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: success, data, message, code.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiEnvelope implements Parcelable {
    /**
     * Expose marks a field for Gson builders that skip unexposed fields. All four fields carry it,
     * so such a builder still maps every one.
     */
    @Expose
    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("data")
    public User data;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("code")
    public Integer code;

    public ApiEnvelope() {
    }

    protected ApiEnvelope(Parcel in) {
        success = in.readString();
        data = in.readParcelable(User.class.getClassLoader());
        message = in.readString();
        // code uses a presence marker: 0 means null and no int follows, otherwise the int comes
        // next. For example, code 404 is stored as marker 1 then 404.
        if (in.readByte() == 0) {
            code = null;
        } else {
            code = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.success);
        parcel.writeParcelable(this.data, i);
        parcel.writeString(this.message);
        if (this.code == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeInt(this.code);
        }
    }

    /**
     * CREATOR is the static field the Parcel framework looks up to rebuild instances and arrays.
     */
    public static final Creator<ApiEnvelope> CREATOR = new Creator<ApiEnvelope>() {
        @Override
        public ApiEnvelope createFromParcel(Parcel in) {
            return new ApiEnvelope(in);
        }

        @Override
        public ApiEnvelope[] newArray(int size) {
            return new ApiEnvelope[size];
        }
    };
}
