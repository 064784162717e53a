package handlers;

import app.crashreport.ControllerHandler;

public interface HandlerRegistry {
    void register(ControllerHandler handler);
}
