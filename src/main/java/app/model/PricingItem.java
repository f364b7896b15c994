/*
 * Carries a pricing option between components as a Parcelable. writeToParcel writes the strings
 * and ints directly and passes each boxed field through writeInteger. The Parcel constructor reads
 * them back in the same order through readInteger, so a null price survives the round trip.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One priced vehicle or package option. The price fields are boxed because a pricing row that the
 * server did not send leaves them null.
 */
public class PricingItem implements Parcelable {
    public String name;
    public String title;
    public String subtitle;
    public String description;
    public int icon;
    public int vehicleType;
    public Integer truckTypeId;
    public Integer capacity;
    public Integer baseFee;
    public Integer baseDistance;
    public Integer pricePerAdditionalDistance;
    public Integer pricePerStop;
    public Integer insurance;
    public Integer loadingFee;

    public PricingItem() {
    }

    /**
     * The order here must match writeToParcel field by field. One mismatch shifts every later
     * read, so prices land in the wrong fields or reading runs past the data.
     */
    protected PricingItem(Parcel in) {
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        icon = in.readInt();
        vehicleType = in.readInt();
        truckTypeId = readInteger(in);
        capacity = readInteger(in);
        baseFee = readInteger(in);
        baseDistance = readInteger(in);
        pricePerAdditionalDistance = readInteger(in);
        pricePerStop = readInteger(in);
        insurance = readInteger(in);
        loadingFee = readInteger(in);
    }

    /**
     * Mirrors writeInteger: a 0 marker byte means null and no int follows. Any other byte means an
     * int follows.
     */
    private static Integer readInteger(Parcel in) {
        return in.readByte() == 0 ? null : in.readInt();
    }

    /**
     * Each boxed field takes a marker byte, followed by an int only when a value is present. For
     * example, capacity = null writes just 0, while baseFee = 500 writes 1 and then 500. Calling
     * writeInt on null would throw while unboxing.
     */
    private static void writeInteger(Parcel dest, Integer value) {
        if (value == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeInt(icon);
        dest.writeInt(vehicleType);
        writeInteger(dest, truckTypeId);
        writeInteger(dest, capacity);
        writeInteger(dest, baseFee);
        writeInteger(dest, baseDistance);
        writeInteger(dest, pricePerAdditionalDistance);
        writeInteger(dest, pricePerStop);
        writeInteger(dest, insurance);
        writeInteger(dest, loadingFee);
    }

    public static final Creator<PricingItem> CREATOR = new Creator<PricingItem>() {
        @Override
        public PricingItem createFromParcel(Parcel in) {
            return new PricingItem(in);
        }

        @Override
        public PricingItem[] newArray(int size) {
            return new PricingItem[size];
        }
    };
}
