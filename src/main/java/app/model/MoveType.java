/*
 * Carries a move type between components as a Parcelable: writeToParcel writes the title, subtitle
 * and icon id, and CREATOR rebuilds the object through the Parcel constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of house move: the vehicle's title, a subtitle with its price, and its icon resource.
 */
public class MoveType implements Parcelable {
    public String title;
    public String subtitle;
    public int iconUrl;

    public MoveType() {
    }

    /**
     * Reads must follow the write order in writeToParcel. Swapping the two strings would silently
     * exchange title and subtitle, and a new field has to be added to both methods.
     */
    protected MoveType(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        iconUrl = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(iconUrl);
    }

    public static final Creator<MoveType> CREATOR = new Creator<MoveType>() {
        @Override
        public MoveType createFromParcel(Parcel in) {
            return new MoveType(in);
        }

        @Override
        public MoveType[] newArray(int size) {
            return new MoveType[size];
        }
    };
}
