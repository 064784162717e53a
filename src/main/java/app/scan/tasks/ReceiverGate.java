package app.scan.tasks;

import app.diagnostics.config.RequestConfig;
import app.tasks.data.ScanController;

/**
 * Decides whether a location request is taken; the callback hears of declined ones.
 */
public abstract class ReceiverGate {
    public ScanController.ScanCallback callback;

    public abstract boolean accepts(RequestConfig request);
}
