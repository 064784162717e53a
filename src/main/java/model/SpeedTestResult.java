package model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import speedtest.SpeedTestResultParcel;

/**
 * One stored speed test: a row of table speed_test (see app.db.SpeedTestDaoImpl for the SQL).
 * Speeds are in kbps, latency in ms, sizes in bytes; connectionType is 0 for mobile, 1 for Wi-Fi.
 */
@Entity(tableName = "speed_test")
public class SpeedTestResult {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public long time;
    public double latitude;
    public double longitude;
    @ColumnInfo(name = "connection_type")
    public int connectionType;
    @ColumnInfo(name = "network_name_sim")
    public String networkNameSim;
    @ColumnInfo(name = "network_name")
    public String networkName;
    public long latency;
    @ColumnInfo(name = "download_speed")
    public long downloadSpeed;
    @ColumnInfo(name = "upload_speed")
    public long uploadSpeed;
    @ColumnInfo(name = "public_ip")
    public String publicIp;
    @ColumnInfo(name = "internal_ip")
    public String internalIp;
    public String ssid;
    /** The apps JSON (AppUtils.buildAppsJson) of this test. */
    @ColumnInfo(name = "app_performance")
    public String appPerformance;
    @ColumnInfo(name = "network_type")
    public int networkType;
    @ColumnInfo(name = "download_size")
    public long downloadSize;
    @ColumnInfo(name = "upload_size")
    public long uploadSize;
    /** The rating the map screen gives the result; not stored. */
    @Ignore
    public app.performance.PerformanceRating rating;

    public SpeedTestResult() {
    }

    /** A result taken from a (possibly unfinished) test of the measurement service. */
    @Ignore
    public SpeedTestResult(SpeedTestResultParcel parcel) {
        time = parcel.getStartEpoch() > 0 ? parcel.getStartEpoch() : System.currentTimeMillis();
        connectionType = parcel.getConnectionType();
        networkName = parcel.getCarrier() != null ? parcel.getCarrier() : parcel.getIspName();
        latency = parcel.getLatencyMin();
        downloadSpeed = (long) parcel.getDownloadSpeed();
        uploadSpeed = (long) parcel.getUploadSpeed();
        publicIp = parcel.getPublicIp();
        downloadSize = parcel.getDownloadBytes();
        uploadSize = parcel.getUploadBytes();
    }
}
