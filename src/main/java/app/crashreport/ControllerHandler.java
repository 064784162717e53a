package app.crashreport;

/** The controller's handler, registered with the HandlerRegistry at initialization. */
public class ControllerHandler {

    public final CrashController controller;

    public ControllerHandler(CrashController controller) {
        this.controller = controller;
    }
}
