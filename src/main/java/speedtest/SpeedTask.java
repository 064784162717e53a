package speedtest;

import java.util.TimerTask;

/**
 * Ends a transfer test when it fires.
 */
public class SpeedTask extends TimerTask {
    public final BaseSpeedTest test;
    public final BaseSpeedTest.TestType type;

    public SpeedTask(BaseSpeedTest test, BaseSpeedTest.TestType type) {
        this.test = test;
        this.type = type;
    }

    @Override
    public void run() {
        test.stopTest(type);
    }
}
