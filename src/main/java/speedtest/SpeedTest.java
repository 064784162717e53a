package speedtest;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A measurement that reports its stats to observers while it runs.
 */
public abstract class SpeedTest {

    public interface Observer {
        void onStart(TrafficStats2 kpi);

        void onProgress(TrafficStats2 kpi);

        void onResult(TrafficStats2 kpi);

        void onComplete(TrafficStats2 kpi);
    }

    public final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public abstract void start(Context context, TrafficStats2 stats);

    public abstract void stop();
}
