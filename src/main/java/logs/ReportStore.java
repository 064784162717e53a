package logs;

/** Stores crash reports. */
public interface ReportStore {

    interface Listener {
    }
}
