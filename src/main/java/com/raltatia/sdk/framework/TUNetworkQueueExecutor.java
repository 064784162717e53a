/*
 * Runs queued network operations one at a time on a background thread named TUNetQ.
 * currentlyRunningOperation also serves as a busy marker: startUpTaskExecutor starts a thread only
 * when the marker is null and the queue holds work, and sets it to temp until the worker records
 * the real tag. The worker pops items through TUNetworkQueue_Controller and runs them in order,
 * with a half-second pause between them. It clears the marker when it stops, so a later add can
 * start a new thread.
 */
package com.raltatia.sdk.framework;

class TUNetworkQueueExecutor {

    private static final String TAG = "TUNetworkQueueExecutor";
    private static String currentlyRunningOperation = null;
    /**
     * Limit checked after each task. When more than six items are still waiting, the whole queue
     * is dropped.
     */
    private static int buffereQueueSizeLimit = 6;
    private static Runnable run = new Runnable() {
        @Override
        public void run() {
            // Locks on this shared Runnable instance, so if two TUNetQ threads exist, their loops
            // run one after the other, never together.
            synchronized (this) {
                try {
                    // Nothing runs until the SDK reports itself initialized. The finally block
                    // still clears the marker, so the next add can try again.
                    if (!TNAT_EXTERNAL_Globals.isInitialized()) {
                        return;
                    }
                    while (TUNetworkQueueExecutor.hasQueuedWork()) {
                        // Stopping the queue ends the worker after the current task and leaves the
                        // remaining items in the list.
                        if (!TUNetworkQueue.isRunQueue()) {
                            TUNetworkQueueExecutor.currentlyRunningOperation = null;
                            return;
                        }

                        TUNetworkQueue_Object obj = TUNetworkQueue_Controller.retrieveFirstElementFromQueue();
                        if (obj == null) {
                            return;
                        }
                        TUNetworkQueueExecutor.currentlyRunningOperation = obj.getTag();
                        TULog.utilitiesLog(TUBaseLogCode.INFO.high, TUNetworkQueueExecutor.TAG, "NETWORK Q: RUN " + TUNetworkQueueExecutor.currentlyRunningOperation, null);
                        Runnable runTask = obj.getRunnable();
                        if (runTask != null) {
                            runTask.run();
                        }
                        // For example, with 7 items waiting after a task finishes, all 7 are
                        // thrown away; with 6 they are kept.
                        if (TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() > TUNetworkQueueExecutor.buffereQueueSizeLimit) {
                            TUNetworkQueue_Controller.flushOperationsQueue();
                        }
                        TNAT_SDK_Logger.i(TUNetworkQueueExecutor.TAG, "COMPLETED FOR: " + TUNetworkQueueExecutor.currentlyRunningOperation);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // Any exception from a task or from the queue ends the loop and throws away
                    // all queued work.
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TUNetworkQueueExecutor.TAG, "Error while processing network object. " + e.getMessage(), e);
                    TUNetworkQueue_Controller.flushOperationsQueue();
                } finally {
                    TUNetworkQueueExecutor.currentlyRunningOperation = null;
                }
            }
        }
    };

    /**
     * Shares the class lock with startUpTaskExecutor. When the queue is empty it also clears the
     * marker, so a later start can spawn a fresh thread.
     */
    private static synchronized boolean hasQueuedWork() {
        if (TUNetworkQueue.numberOfElementsInQueue() != 0) {
            return true;
        }
        currentlyRunningOperation = null;
        return false;
    }

    public static String getCurrentlyRunningOperation() {
        return currentlyRunningOperation;
    }

    public static void setCurrentlyRunningOperation(String currentlyRunningOperation) {
        TUNetworkQueueExecutor.currentlyRunningOperation = currentlyRunningOperation;
    }

    /**
     * The class-level lock makes the marker check and set atomic with respect to hasQueuedWork and
     * other callers of this method.
     */
    public static synchronized void startUpTaskExecutor() {
        if (TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() == 0) {
            // While a video test is running, an empty queue leaves the marker unchanged.
            if (!TUNetworkQueue_Controller.isVideoTestCurrentlyRunning()) {
                currentlyRunningOperation = null;
            }
        } else if (currentlyRunningOperation == null) {
            // Claims the marker before the thread starts, so a second caller sees it as non-null
            // and does not start another thread. Every failure branch below puts it back to null
            // so a later add can retry.
            currentlyRunningOperation = "temp";
            try {
                Thread externalNQ = new Thread(run);
                externalNQ.setName("TUNetQ");
                externalNQ.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
                externalNQ.start();
            } catch (OutOfMemoryError e) {
                currentlyRunningOperation = null;
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TUNetworkQueueExecutor.TAG, "OOM while creating NetQueue thread.", null);
            } catch (Exception e2) {
                currentlyRunningOperation = null;
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TUNetworkQueueExecutor.TAG, "Exception while creating NetQueue thread.", e2);
            } catch (InternalError e3) {
                currentlyRunningOperation = null;
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TUNetworkQueueExecutor.TAG, "InternalError while creating NetQueue thread.", null);
            }
        }
    }
}
