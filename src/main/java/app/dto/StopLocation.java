/*
 * Describes one stop of an Order route: an id, place name, address, float coordinates and two
 * Integer flags from the is_stopover and is_destination keys. Gson fills it from JSON, and Order
 * parcels a list of these through writeTypedList and CREATOR.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StopLocation implements Parcelable {
    @SerializedName("location_id")
    public String locationId;
    @SerializedName("name")
    public String placeName;
    @SerializedName("address")
    public String address;
    /**
     * Coordinates are floats, so Gson narrows JSON numbers to about seven significant digits. A
     * longitude like 31.2357116 keeps roughly 31.23571.
     */
    @SerializedName("longitude")
    public float longitude;
    @SerializedName("latitude")
    public float latitude;
    @SerializedName("is_stopover")
    public Integer stopoverFlag;
    @SerializedName("is_destination")
    public Integer destinationFlag;

    public StopLocation() {
    }

    /**
     * Reads in write order: the three strings, longitude before latitude, then the two flags, each
     * behind a presence marker.
     */
    protected StopLocation(Parcel in) {
        locationId = in.readString();
        placeName = in.readString();
        address = in.readString();
        longitude = in.readFloat();
        latitude = in.readFloat();
        if (in.readByte() == 0) {
            stopoverFlag = null;
        } else {
            stopoverFlag = in.readInt();
        }
        if (in.readByte() == 0) {
            destinationFlag = null;
        } else {
            destinationFlag = in.readInt();
        }
    }

    /**
     * Sets every field from its arguments. Passing longitude and latitude in swapped order would
     * go unnoticed, since both are floats.
     */
    public StopLocation(String locationId, String placeName, String address, float longitude, float latitude, Integer stopoverFlag, Integer destinationFlag) {
        this.locationId = locationId;
        this.placeName = placeName;
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.stopoverFlag = stopoverFlag;
        this.destinationFlag = destinationFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationId);
        dest.writeString(placeName);
        dest.writeString(address);
        dest.writeFloat(longitude);
        dest.writeFloat(latitude);
        if (stopoverFlag == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(stopoverFlag);
        }
        // A null destinationFlag writes only marker 0; a value of 1 writes marker 1 then 1.
        if (destinationFlag == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(destinationFlag);
        }
    }

    public static final Creator<StopLocation> CREATOR = new Creator<StopLocation>() {
        @Override
        public StopLocation createFromParcel(Parcel in) {
            return new StopLocation(in);
        }

        @Override
        public StopLocation[] newArray(int size) {
            return new StopLocation[size];
        }
    };
}
