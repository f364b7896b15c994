/*
 * Carries three counts from the JSON keys flagged, delivered and transits, and parcels them as
 * plain ints in that order. Absent keys leave a count at 0, since the fields are primitive.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransitStats implements Parcelable {
    @SerializedName("flagged")
    public int flagged;
    @SerializedName("delivered")
    public int delivered;
    @SerializedName("transits")
    public int transits;

    public TransitStats() {
    }

    /**
     * Must read the counts in the same order writeToParcel writes them, or values land in the
     * wrong fields; for example, delivered would take the flagged count.
     */
    protected TransitStats(Parcel in) {
        flagged = in.readInt();
        delivered = in.readInt();
        transits = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flagged);
        dest.writeInt(delivered);
        dest.writeInt(transits);
    }

    public static final Creator<TransitStats> CREATOR = new Creator<TransitStats>() {
        @Override
        public TransitStats createFromParcel(Parcel in) {
            return new TransitStats(in);
        }

        @Override
        public TransitStats[] newArray(int size) {
            return new TransitStats[size];
        }
    };
}
