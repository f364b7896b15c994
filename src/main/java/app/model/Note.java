/*
 * Value object of three strings and an int priority, parceled in declaration order with no null
 * markers, since writeString and readString carry a null string through on their own.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {
    public String title;
    public String body;
    public String tag;
    public int priority;

    public Note() {
    }

    protected Note(Parcel in) {
        title = in.readString();
        body = in.readString();
        tag = in.readString();
        // priority is primitive, so a Note built with the no-argument constructor parcels it as 0.
        priority = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(tag);
        dest.writeInt(priority);
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
