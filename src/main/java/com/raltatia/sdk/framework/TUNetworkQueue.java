/*
 * Keeps one process-wide list of tagged Runnables for network work, plus a run flag that decides
 * whether items may be handed out. Callers add to the back or the front. While the flag is set,
 * each add asks TUNetworkQueueExecutor to start its worker, which drains the list. Adding,
 * clearing and popping all happen while holding the list's monitor. The flag is an AtomicBoolean
 * and is read outside that lock.
 */
package com.raltatia.sdk.framework;

import util.ErrorMessageFormatter;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

class TUNetworkQueue {


    private static final String TAG;
    /**
     * Starts as true, so queued items are handed out as soon as they are added, until
     * stopQueueExecutions or setRunQueue(false) clears the flag.
     */
    private static AtomicBoolean runQueue;
    private static final LinkedList<TUNetworkQueue_Object> linky;

    static
    {
        TAG = "TUNetworkQueue";
        linky = new LinkedList<TUNetworkQueue_Object>();
        TUNetworkQueue.runQueue = new AtomicBoolean(true);
    }

    public static void addToEndOfQueue(final Runnable runnable, final String tag) {
        TNAT_SDK_Logger.i(TUNetworkQueue.TAG, ErrorMessageFormatter.concat("Adding to Queue ", tag));
        synchronized (TUNetworkQueue.linky) {
            TUNetworkQueue.linky.add(new TUNetworkQueue_Object(runnable, tag));
            if (TUNetworkQueue.runQueue.get()) {
                TUNetworkQueueExecutor.startUpTaskExecutor();
            }
        }
    }

    public static void addToFrontOfQueue(final Runnable runnable, final String tag) {
        TNAT_SDK_Logger.i(TUNetworkQueue.TAG, ErrorMessageFormatter.concat("Adding to Queue ", tag));
        synchronized (TUNetworkQueue.linky) {
            // push inserts at the head, so this item is taken before everything already waiting.
            TUNetworkQueue.linky.push(new TUNetworkQueue_Object(runnable, tag));
            if (TUNetworkQueue.runQueue.get()) {
                TUNetworkQueueExecutor.startUpTaskExecutor();
            }
        }
    }

    public static void flushOperationsQueue() {
        synchronized (TUNetworkQueue.linky) {
            TUNetworkQueue.linky.clear();
        }
    }

    /**
     * Returns the shared list itself, not a copy. Code that walks or changes it should lock on it,
     * as the methods here do.
     */
    public static LinkedList<TUNetworkQueue_Object> getTheListOfOperations() {
        return TUNetworkQueue.linky;
    }

    public static boolean isRunQueue() {
        return TUNetworkQueue.runQueue.get();
    }

    /**
     * Reads the size without taking the list's lock, so the value can be out of date while another
     * thread adds or pops.
     */
    public static int numberOfElementsInQueue() {
        return TUNetworkQueue.linky.size();
    }

    /**
     * Returns null when the list is empty or the run flag is off. With the flag off, items stay in
     * place for a later start. Any exception is logged and also gives null.
     */
    public static TUNetworkQueue_Object retrieveFirstElementFromQueue() {
        try {
            synchronized (TUNetworkQueue.linky) {
                if (TUNetworkQueue.linky.isEmpty()) {
                    return null;
                }
                if (TUNetworkQueue.runQueue.get()) {
                    return TUNetworkQueue.linky.pop();
                }
                return null;
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TUNetworkQueue.TAG, "Error retrieve first element from queue:", ex);
            return null;
        }
    }

    /**
     * Only flips the flag. Unlike startQueueExecutions, it does not start the executor, so waiting
     * items sit until the next add or start.
     */
    public static void setRunQueue(final boolean shouldRun) {
        TUNetworkQueue.runQueue.set(shouldRun);
    }

    public static void startQueueExecutions() {
        TUNetworkQueue.runQueue.set(true);
        TUNetworkQueueExecutor.startUpTaskExecutor();
    }

    public static void stopQueueExecutions() {
        TUNetworkQueue.runQueue.set(false);
    }
}
