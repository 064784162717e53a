package com.raltatia.sdk.framework;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The entry point of the SDK's network queue: every test, export and upload goes through here and
 * runs one at a time on the queue executor.
 */
class TUNetworkQueue_Controller {

    private static final String TAG = "TUNetworkQueue_Controller";

    /**
     * Puts the task in front of everything that waits, so it runs next.
     */
    public static boolean acceleratedNetworkOperation(Runnable runnable, String tag) {
        try {
            TUNetworkQueue.addToFrontOfQueue(runnable, tag);
            return true;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Cannot add " + tag + " to the front of the queue", e);
            return false;
        }
    }

    public static boolean addToEndOfQueue(Runnable runnable, String tag) {
        try {
            TUNetworkQueue.addToEndOfQueue(runnable, tag);
            return true;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Cannot add " + tag + " to the queue", e);
            return false;
        }
    }

    public static void flushOperationsQueue() {
        TUNetworkQueue.flushOperationsQueue();
    }

    public static int getNumberOfOperationsInTheQueue() {
        return TUNetworkQueue.numberOfElementsInQueue();
    }

    public static boolean isExportInQ() {
        return "_E_DB".equals(TUNetworkQueueExecutor.getCurrentlyRunningOperation()) || isTagInQueue("_E_DB");
    }

    public static boolean isVideoTestCurrentlyRunning() {
        return "_V".equals(TUNetworkQueueExecutor.getCurrentlyRunningOperation());
    }

    public static void removeAnyOldValuesFromQueue(String tag) {
        LinkedList<TUNetworkQueue_Object> operations = TUNetworkQueue.getTheListOfOperations();
        synchronized (operations) {
            Iterator<TUNetworkQueue_Object> iterator = operations.iterator();
            while (iterator.hasNext()) {
                if (tag.equals(iterator.next().getTag())) {
                    iterator.remove();
                }
            }
        }
    }

    public static TUNetworkQueue_Object retrieveFirstElementFromQueue() {
        return TUNetworkQueue.retrieveFirstElementFromQueue();
    }

    public static void startQueueExecutions() {
        TUNetworkQueue.startQueueExecutions();
    }

    public static void stopQueueExecutions() {
        TUNetworkQueue.stopQueueExecutions();
    }

    private static boolean isTagInQueue(String tag) {
        LinkedList<TUNetworkQueue_Object> operations = TUNetworkQueue.getTheListOfOperations();
        synchronized (operations) {
            for (TUNetworkQueue_Object operation : operations) {
                if (tag.equals(operation.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }
}
