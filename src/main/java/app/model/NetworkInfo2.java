/*
 * Parcelable holding a name, duration and address, written as a length-prefixed record so a reader
 * can stop early on a short record and skip trailing data it does not know.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkInfo2 implements Parcelable {

    public String name;
    public long duration;
    public String address;

    public static final Creator<NetworkInfo2> CREATOR = new Creator<NetworkInfo2>() {
        @Override
        public NetworkInfo2 createFromParcel(Parcel in) {
            NetworkInfo2 testResult = new NetworkInfo2();
            testResult.readFromParcel(in);
            return testResult;
        }

        @Override
        public NetworkInfo2[] newArray(int size) {
            return new NetworkInfo2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public final void readFromParcel(Parcel in) {
        int start = in.dataPosition();
        int size = in.readInt();

        // A negative length means no record: the method returns with the position just after the
        // length and all fields at their defaults.
        if (size < 0) {
            return;
        }
        try {
            name = in.readString();
            // Each check stops reading once the declared bytes are used up, so a record carrying
            // only name leaves duration 0 and address null.
            if (in.dataPosition() - start >= size) {
                return;
            }
            duration = in.readLong();
            if (in.dataPosition() - start >= size) {
                return;
            }
            address = in.readString();
            if (in.dataPosition() - start >= size) {
                return;
            }
        } finally {
            // Jumps to the record's end whatever was read, skipping any fields past address.
            in.setDataPosition(start + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = dest.dataPosition();
        // Placeholder later overwritten with end - start, a length that includes this 4-byte int
        // itself.
        dest.writeInt(0);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeString(address);
        int end = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }
}
