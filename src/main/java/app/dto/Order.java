/*
 * Describes one transport order as the server sends it: parties, truck and payment ids, prices and
 * distance, pickup details, a list of StopLocation stops, a nested RoomPreferences block and
 * per-stop contact lists. Gson fills the fields from JSON keys, and the class moves between
 * Android components as a Parcelable whose byte layout is defined jointly by the Parcel
 * constructor and writeToParcel. Nullable Integer fields are encoded as a presence marker followed
 * by the value, while primitive fields are written directly. A missing JSON number for a double,
 * long or int field therefore arrives as 0 rather than null.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order implements Parcelable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("ord_no")
    public String orderNumber;
    @SerializedName("category_id")
    public Integer categoryId;
    @SerializedName("user_id")
    public Integer userId;
    @SerializedName("sender_name")
    public String senderName;
    @SerializedName("sender_phone")
    public String senderPhone;
    @SerializedName("recipient_name")
    public String recipientName;
    @SerializedName("recipient_phone")
    public String recipientPhone;
    @SerializedName("truck_type_id")
    public Integer truckTypeId;
    /**
     * Primitive, so neither Gson nor the parcel can represent an absent price; it stays 0.0.
     */
    @SerializedName("package_price")
    public double packagePrice;
    @SerializedName("distance")
    public double distance;
    @SerializedName("stops_count")
    public Integer stopsCount;
    @SerializedName("description")
    public String description;
    @SerializedName("pickup_datetime")
    public String pickupDatetime;
    @SerializedName("instructions")
    public String instructions;
    @SerializedName("status")
    public Integer status;
    @SerializedName("device")
    public String device;
    @SerializedName("payment_type_id")
    public Integer paymentTypeId;
    @SerializedName("total")
    public double total;
    @SerializedName("paid_amount")
    public double paidAmount;
    /**
     * A primitive long, so a missing timestamp key leaves 0.
     */
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("stops")
    public List<StopLocation> stops;
    @SerializedName("moves_extra")
    public RoomPreferences movesExtra;
    @SerializedName("feedback_given")
    public Integer feedbackGiven;
    @SerializedName("rated")
    public Integer rated;
    @SerializedName("give_feedback_now")
    public Integer giveFeedbackNow;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("contactNamesAtStopList")
    public List<String> contactNamesAtStopList;
    @SerializedName("contactPhonesAtStopList")
    public List<String> contactPhonesAtStopList;
    @SerializedName("notesAtStopList")
    public List<String> notesAtStopList;
    @SerializedName("notesAtPickupPoint")
    public String notesAtPickupPoint;
    /**
     * Primitive, so it is written and read as a bare int with no presence marker, and a missing
     * key leaves 0.
     */
    @SerializedName("corporateUserId")
    public int corporateUserId;

    public Order() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read and corrupts the rest of the object.
     */
    protected Order(Parcel in) {
        // Each nullable Integer starts with a marker: 0 means null and no int follows, 1 means the
        // int comes next. For id 42 the stream holds 1 then 42; for a null id it holds only 0.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        orderNumber = in.readString();
        if (in.readByte() == 0) {
            categoryId = null;
        } else {
            categoryId = in.readInt();
        }
        if (in.readByte() == 0) {
            userId = null;
        } else {
            userId = in.readInt();
        }
        senderName = in.readString();
        senderPhone = in.readString();
        recipientName = in.readString();
        recipientPhone = in.readString();
        if (in.readByte() == 0) {
            truckTypeId = null;
        } else {
            truckTypeId = in.readInt();
        }
        packagePrice = in.readDouble();
        distance = in.readDouble();
        if (in.readByte() == 0) {
            stopsCount = null;
        } else {
            stopsCount = in.readInt();
        }
        description = in.readString();
        pickupDatetime = in.readString();
        instructions = in.readString();
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        device = in.readString();
        if (in.readByte() == 0) {
            paymentTypeId = null;
        } else {
            paymentTypeId = in.readInt();
        }
        total = in.readDouble();
        paidAmount = in.readDouble();
        timestamp = in.readLong();
        // Rebuilds stops through StopLocation.CREATOR, matching writeTypedList in writeToParcel; a
        // list written as null comes back null.
        stops = in.createTypedArrayList(StopLocation.CREATOR);
        // readParcelable uses the RoomPreferences class loader to resolve the written class name;
        // a null movesExtra comes back as null.
        movesExtra = (RoomPreferences) in.readParcelable(RoomPreferences.class.getClassLoader());
        if (in.readByte() == 0) {
            feedbackGiven = null;
        } else {
            feedbackGiven = in.readInt();
        }
        if (in.readByte() == 0) {
            rated = null;
        } else {
            rated = in.readInt();
        }
        if (in.readByte() == 0) {
            giveFeedbackNow = null;
        } else {
            giveFeedbackNow = in.readInt();
        }
        createdAt = in.readString();
        // The three string lists come back in write order (names, phones, notes), and nothing
        // checks that they have the same length.
        contactNamesAtStopList = in.createStringArrayList();
        contactPhonesAtStopList = in.createStringArrayList();
        notesAtStopList = in.createStringArrayList();
        notesAtPickupPoint = in.readString();
        corporateUserId = in.readInt();
    }

    /**
     * Builds an order from its main fields. contactNamesAtStopList, contactPhonesAtStopList,
     * notesAtStopList and notesAtPickupPoint stay null, and corporateUserId stays 0. The stops
     * list and movesExtra are stored by reference, so later changes by the caller show through
     * this order.
     */
    public Order(Integer id, String orderNumber, Integer categoryId, Integer userId, String senderName, String senderPhone,
                 String recipientName, String recipientPhone, Integer truckTypeId, double packagePrice, double distance,
                 Integer stopsCount, String description, String pickupDatetime, String instructions, Integer status,
                 String device, Integer paymentTypeId, double total, double paidAmount, long timestamp, List<StopLocation> stops,
                 RoomPreferences movesExtra, Integer feedbackGiven, Integer rated, Integer giveFeedbackNow, String createdAt) {
        this.id = id;
        this.orderNumber = orderNumber;
        this.categoryId = categoryId;
        this.userId = userId;
        this.senderName = senderName;
        this.senderPhone = senderPhone;
        this.recipientName = recipientName;
        this.recipientPhone = recipientPhone;
        this.truckTypeId = truckTypeId;
        this.packagePrice = packagePrice;
        this.distance = distance;
        this.stopsCount = stopsCount;
        this.description = description;
        this.pickupDatetime = pickupDatetime;
        this.instructions = instructions;
        this.status = status;
        this.device = device;
        this.paymentTypeId = paymentTypeId;
        this.total = total;
        this.paidAmount = paidAmount;
        this.timestamp = timestamp;
        this.stops = stops;
        this.movesExtra = movesExtra;
        this.feedbackGiven = feedbackGiven;
        this.rated = rated;
        this.giveFeedbackNow = giveFeedbackNow;
        this.createdAt = createdAt;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only case the bitmask
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the layout the Parcel constructor reads. flags is passed on to the nested movesExtra
     * so it sees the same write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Integer field writes only marker 0; a non-null one writes marker 1 and then the
        // value.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(orderNumber);
        if (categoryId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(categoryId);
        }
        if (userId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(userId);
        }
        dest.writeString(senderName);
        dest.writeString(senderPhone);
        dest.writeString(recipientName);
        dest.writeString(recipientPhone);
        if (truckTypeId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(truckTypeId);
        }
        dest.writeDouble(packagePrice);
        dest.writeDouble(distance);
        if (stopsCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(stopsCount);
        }
        dest.writeString(description);
        dest.writeString(pickupDatetime);
        dest.writeString(instructions);
        if (status == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(status);
        }
        dest.writeString(device);
        if (paymentTypeId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(paymentTypeId);
        }
        dest.writeDouble(total);
        dest.writeDouble(paidAmount);
        dest.writeLong(timestamp);
        // writeTypedList writes the size and then calls writeToParcel on each StopLocation in
        // turn.
        dest.writeTypedList(stops);
        dest.writeParcelable(movesExtra, flags);
        if (feedbackGiven == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(feedbackGiven);
        }
        if (rated == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(rated);
        }
        if (giveFeedbackNow == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(giveFeedbackNow);
        }
        dest.writeString(createdAt);
        // String lists go through writeStringList, the counterpart of createStringArrayList in the
        // constructor.
        dest.writeStringList(contactNamesAtStopList);
        dest.writeStringList(contactPhonesAtStopList);
        dest.writeStringList(notesAtStopList);
        dest.writeString(notesAtPickupPoint);
        dest.writeInt(corporateUserId);
    }

    /**
     * CREATOR is the static field the Android Parcel machinery looks up by name to rebuild Order
     * objects and arrays of them. ApiListResponse also uses it through createTypedArrayList.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
