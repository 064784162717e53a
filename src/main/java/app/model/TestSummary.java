/*
 * Parcelable summary of one speed test: start time, download and upload speed, ping time, and IP,
 * ISP, city and region strings. It is written as a length-prefixed record, so a reader consumes
 * exactly the bytes the writer declared. Fields must be read in the same order writeToParcel
 * writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TestSummary implements Parcelable {
    public long startTime;
    public long downloadSpeed;
    public long uploadSpeed;
    public String ip;
    public String isp;
    public String city;
    public String region;
    public long pingTime;

    public static final Creator<TestSummary> CREATOR = new Creator<TestSummary>() {
        @Override
        public TestSummary createFromParcel(Parcel in) {
            TestSummary testResult = new TestSummary();
            testResult.readFromParcel(in);
            return testResult;
        }

        @Override
        public TestSummary[] newArray(int size) {
            return new TestSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the length first, then the fields in write order, checking after each one whether the
     * declared bytes are spent; a record holding only the three longs, for example, leaves ip,
     * isp, city and region null and pingTime 0.
     */
    private void readFromParcel(Parcel in) {
        int start = in.dataPosition();
        int size = in.readInt();

        // With a negative length nothing is read and the position stays right after the length,
        // because the finally below is never reached.
        if (size < 0) {
            return;
        }
        try {
            startTime = in.readLong();
            if (in.dataPosition() - start >= size) {
                return;
            }
            downloadSpeed = in.readLong();
            if (in.dataPosition() - start >= size) {
                return;
            }
            uploadSpeed = in.readLong();
            if (in.dataPosition() - start >= size) {
                return;
            }
            ip = in.readString();
            if (in.dataPosition() - start >= size) {
                return;
            }
            isp = in.readString();
            if (in.dataPosition() - start >= size) {
                return;
            }
            city = in.readString();
            if (in.dataPosition() - start >= size) {
                return;
            }
            region = in.readString();
            if (in.dataPosition() - start >= size) {
                return;
            }
            pingTime = in.readLong();
            if (in.dataPosition() - start >= size) {
                return;
            }
        } finally {
            // Always resumes at start + size, skipping the bytes of any fields this class does not
            // read.
            in.setDataPosition(start + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = dest.dataPosition();
        // Reserves the length slot; after the fields it is filled with end - start, and the
        // position is restored to end so later writes follow the record.
        dest.writeInt(0);
        dest.writeLong(startTime);
        dest.writeLong(downloadSpeed);
        dest.writeLong(uploadSpeed);
        dest.writeString(ip);
        dest.writeString(isp);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeLong(pingTime);
        int end = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }
}
