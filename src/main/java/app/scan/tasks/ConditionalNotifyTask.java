package app.scan.tasks;

import app.diagnostics.config.RequestConfig;

import app.tasks.data.ScanController;

/**
 * Notifies the gate's {@link ScanController.ScanCallback} unless the request is enabled
 * and accepted by the gate.
 */
public final class ConditionalNotifyTask implements Runnable {

    /**
     * Both fields are set once in the constructor and read when the task runs.
     */
    public final ReceiverGate checker;
    public final RequestConfig request;

    public ConditionalNotifyTask(ReceiverGate checker, RequestConfig request) {
        this.checker = checker;
        this.request = request;
    }

    @Override
    public final void run() {
        // The callback fires when the request is disabled or when the gate rejects it; accepts is
        // only consulted for enabled requests.
        if (!(request.isEnabled() && checker.accepts(request))) {
            ScanController.ScanCallback callback = checker.callback;
            // With no callback registered a declined request passes silently.
            if (callback != null) {
                callback.onRequestDeclined();
            }
        }
    }
}
