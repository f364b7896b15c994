/*
 * Holds the nested moves_extra block of an Order: a house type id, three string lists and a room
 * count. Gson fills it, and it is parceled with the same marker scheme for its two nullable
 * Integers.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomPreferences implements Parcelable {
    @SerializedName("house_type_id")
    public Integer houseTypeId;
    @SerializedName("type_of_rooms")
    public List<String> roomTypes;
    @SerializedName("pcp")
    public List<String> pcp;
    @SerializedName("other_services")
    public List<String> otherServices;
    @SerializedName("rooms_count")
    public Integer roomsCount;

    public RoomPreferences() {
    }

    /**
     * Reads must match writeToParcel order: houseTypeId, roomTypes, pcp, otherServices,
     * roomsCount. A null list written by writeStringList is read back as null.
     */
    protected RoomPreferences(Parcel in) {
        if (in.readByte() == 0) {
            houseTypeId = null;
        } else {
            houseTypeId = in.readInt();
        }
        roomTypes = in.createStringArrayList();
        pcp = in.createStringArrayList();
        otherServices = in.createStringArrayList();
        if (in.readByte() == 0) {
            roomsCount = null;
        } else {
            roomsCount = in.readInt();
        }
    }

    /**
     * Stores the given lists by reference, so the caller's later edits to them show through this
     * object.
     */
    public RoomPreferences(Integer houseTypeId, List<String> roomTypes, List<String> pcp, List<String> otherServices, Integer roomsCount) {
        this.houseTypeId = houseTypeId;
        this.roomTypes = roomTypes;
        this.pcp = pcp;
        this.otherServices = otherServices;
        this.roomsCount = roomsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (houseTypeId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(houseTypeId);
        }
        dest.writeStringList(roomTypes);
        dest.writeStringList(pcp);
        dest.writeStringList(otherServices);
        // For roomsCount 3 this writes marker 1 then 3. For null it writes only marker 0, which
        // the constructor turns back into null.
        if (roomsCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(roomsCount);
        }
    }

    /**
     * Order's constructor reaches this through readParcelable to rebuild the block.
     */
    public static final Creator<RoomPreferences> CREATOR = new Creator<RoomPreferences>() {
        @Override
        public RoomPreferences createFromParcel(Parcel in) {
            return new RoomPreferences(in);
        }

        @Override
        public RoomPreferences[] newArray(int size) {
            return new RoomPreferences[size];
        }
    };
}
