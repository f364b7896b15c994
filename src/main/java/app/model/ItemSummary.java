/*
 * Plain value object with three strings, an amount and an int icon. It is parceled field by field
 * with no null markers, because the only non-strings are primitives.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSummary implements Parcelable {
    public String title;
    public String subtitle;
    public String note;
    public double amount;
    public int icon;

    public ItemSummary() {
    }

    /**
     * Reads title, subtitle, note, amount and icon in exactly the write order. amount is a double
     * and icon an int, so swapping them would misread both.
     */
    protected ItemSummary(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        note = in.readString();
        amount = in.readDouble();
        icon = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(note);
        dest.writeDouble(amount);
        dest.writeInt(icon);
    }

    public static final Creator<ItemSummary> CREATOR = new Creator<ItemSummary>() {
        @Override
        public ItemSummary createFromParcel(Parcel in) {
            return new ItemSummary(in);
        }

        @Override
        public ItemSummary[] newArray(int size) {
            return new ItemSummary[size];
        }
    };
}
