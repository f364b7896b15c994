/*
 * Holds a server reply whose payload is a list of Order records plus a total_record count, mapped
 * from JSON by Gson and carried across Android components as a Parcelable. Reading and writing
 * follow the same field order.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiListResponse implements Parcelable {
    @SerializedName("success")
    public String success;
    @SerializedName("data")
    public List<Order> data;
    @SerializedName("message")
    public String message;
    @SerializedName("total_record")
    public Integer totalRecord;

    public ApiListResponse() {
    }

    protected ApiListResponse(Parcel in) {
        success = in.readString();
        // Rebuilds each element through Order.CREATOR, so the list must have been written with
        // writeTypedList as in writeToParcel.
        data = in.createTypedArrayList(Order.CREATOR);
        message = in.readString();
        // A zero marker restores null. Any other marker is followed by the count, so 1 then 25
        // gives 25.
        totalRecord = in.readByte() == 0 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(success);
        dest.writeTypedList(data);
        dest.writeString(message);
        if (totalRecord == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(totalRecord);
        }
    }

    public static final Creator<ApiListResponse> CREATOR = new Creator<ApiListResponse>() {
        @Override
        public ApiListResponse createFromParcel(Parcel in) {
            return new ApiListResponse(in);
        }

        @Override
        public ApiListResponse[] newArray(int size) {
            return new ApiListResponse[size];
        }
    };
}
