/*
 * Implements StatusListener with empty bodies, so status changes and resets have no effect and the
 * Application argument goes unused.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.Application;

import app.status.StatusListener;

public class StatusHandler implements StatusListener {

    public StatusHandler(Application app) {

    }

    @Override
    public void onStatusChanged(String s) {

    }

    @Override
    public void onReset() {

    }
}
