package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The transfers behind the active tests: HTTP download and upload, the system ping for ICMP and
 * traceroute, and the byte counters the results are computed from.
 */
class TTQoSFileIO {

    private static final String TAG = "TTQoSFileIO";

    /** Byte counters: per uid, the traffic counted by the SDK's own streams, device totals, none. */
    static final int STAT_UID = 0;
    static final int STAT_OWN_STREAMS = 1;
    static final int STAT_TOTAL = 2;
    static final int STAT_UNSUPPORTED = 3;

    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private static final AtomicLong ownRxBytes = new AtomicLong();
    private static final AtomicLong ownTxBytes = new AtomicLong();

    private static volatile boolean connectionChanged = false;
    private static volatile boolean stopVideoTRTest = false;
    private static volatile boolean pingTimeout = false;
    private static volatile Process runningPing = null;
    private static volatile OnConnectionChangeListener onConnectionChangeListener = null;

    /** Ends a ping or traceroute that ran past its time. */
    public static final Runnable icmpTestFinishRunnable = new Runnable() {
        @Override
        public void run() {
            pingTimeout = true;
            Process process = runningPing;
            if (process != null) {
                process.destroy();
            }
        }
    };

    public interface OnConnectionChangeListener {
        void onConnectionChange();
    }

    public static void setOnConnectionListener(OnConnectionChangeListener listener) {
        onConnectionChangeListener = listener;
    }

    public static boolean getConnectionChanged() {
        return connectionChanged;
    }

    public static void setConnectionChanged(boolean changed) {
        connectionChanged = changed;
        OnConnectionChangeListener listener = onConnectionChangeListener;
        if (changed && listener != null) {
            listener.onConnectionChange();
        }
    }

    public static boolean getStopVideoTRTest() {
        return stopVideoTRTest;
    }

    public static void setStopVideoTRTest(boolean stop) {
        stopVideoTRTest = stop;
    }

    public static boolean isPingTimeout() {
        return pingTimeout;
    }

    /**
     * Waits the given milliseconds, giving up early when running tests are stopped.
     */
    public static void delayLoop(long millis) {
        long end = SystemClock.elapsedRealtime() + millis;
        try {
            while (SystemClock.elapsedRealtime() < end && !TTQoSTestConfiguration.isStopRunningTestsFlag()) {
                Thread.sleep(Math.min(100, Math.max(1, end - SystemClock.elapsedRealtime())));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Picks the counter the throughput is measured with: the app's own TrafficStats where the
     * platform keeps them, otherwise the bytes the SDK's streams count themselves.
     */
    public static int getTrafficStatSupportOperation(int uid) {
        try {
            if (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED && TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED) {
                return STAT_UID;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "No uid traffic stats.", e);
        }
        return STAT_OWN_STREAMS;
    }

    /**
     * @param received true for received bytes, false for sent bytes
     */
    public static long getTrafficStats(boolean received, int useStat, int uid) {
        switch (useStat) {
            case STAT_UID:
                return received ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid);
            case STAT_OWN_STREAMS:
                return received ? ownRxBytes.get() : ownTxBytes.get();
            case STAT_TOTAL:
                return received ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
            default:
                return T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    /** Counts bytes that the SDK's own streams moved (video data sources included). */
    static void countReceivedBytes(long bytes) {
        ownRxBytes.addAndGet(bytes);
    }

    public static void downloadTest(int uid, int useStat, long bytesToDownload, String url, long timeoutMillis,
                                    boolean continuous, TTQoSThroughputResult result) {
        HttpURLConnection connection = null;
        InputStream in = null;
        int status = TTQoSTestStatusEnum.ERROR.getValue();
        long before = getTrafficStats(true, useStat, uid);
        long start = SystemClock.elapsedRealtime();
        long deadline = start + timeoutMillis;
        long read = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout((int) Math.max(1000, timeoutMillis));
            connection.setUseCaches(false);
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            start = SystemClock.elapsedRealtime();
            deadline = start + timeoutMillis;
            before = getTrafficStats(true, useStat, uid);
            byte[] buffer = new byte[BUFFER_SIZE];
            int rate = result.getMonitorCollectionRate()[0];
            long nextSample = start + rate;
            long sampleBytes = 0;
            int n;
            status = TTQoSTestStatusEnum.COMPLETED.getValue();
            while ((continuous || read < bytesToDownload) && (n = in.read(buffer)) != -1) {
                read += n;
                ownRxBytes.addAndGet(n);
                long now = SystemClock.elapsedRealtime();
                if (rate > 0 && now >= nextSample) {
                    result.addSample(true, ((read - sampleBytes) * 8.0) / (now - nextSample + rate));
                    sampleBytes = read;
                    nextSample = now + rate;
                }
                if (connectionChanged || TTQoSTestConfiguration.isStopRunningTestsFlag()) {
                    status = TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue();
                    result.setCancelled(TTQoSTestConfiguration.isStopRunningTestsFlag());
                    break;
                }
                if (now >= deadline) {
                    // a continuous test is meant to run until its time is up
                    status = continuous ? TTQoSTestStatusEnum.COMPLETED.getValue() : TTQoSTestStatusEnum.TIMEOUT.getValue();
                    break;
                }
            }
        } catch (java.net.SocketTimeoutException e) {
            status = TTQoSTestStatusEnum.TIMEOUT.getValue();
        } catch (java.net.UnknownHostException e) {
            status = TTQoSTestStatusEnum.DNS_ERROR.getValue();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Download test failed.", e);
            status = connectionChanged ? TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue() : TTQoSTestStatusEnum.ERROR.getValue();
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        long duration = SystemClock.elapsedRealtime() - start;
        long counted = getTrafficStats(true, useStat, uid) - before;
        result.setDownloadMeasurement(counted > 0 ? counted : read, duration);
        result.setDownloadTPStatus(status);
    }

    public static void uploadTest(long bytesToUpload, String url, int uid, int useStat,
                                  TTQoSDynamicTestContainer testConfig, TTQoSThroughputResult result) {
        HttpURLConnection connection = null;
        OutputStream out = null;
        int status = TTQoSTestStatusEnum.ERROR.getValue();
        long timeoutMillis = testConfig.getThroughputTestUploadTimeout() * 1000L;
        long before = getTrafficStats(false, useStat, uid);
        long start = SystemClock.elapsedRealtime();
        long written = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout((int) Math.max(1000, timeoutMillis));
            connection.setRequestMethod(testConfig.getUploadHttpMethod() == null ? "PUT" : testConfig.getUploadHttpMethod());
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytesToUpload);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] buffer = new byte[BUFFER_SIZE];
            new Random().nextBytes(buffer);
            out = connection.getOutputStream();
            start = SystemClock.elapsedRealtime();
            long deadline = start + timeoutMillis;
            int rate = result.getMonitorCollectionRate()[1];
            long nextSample = start + rate;
            long sampleBytes = 0;
            status = TTQoSTestStatusEnum.COMPLETED.getValue();
            while (written < bytesToUpload) {
                int n = (int) Math.min(buffer.length, bytesToUpload - written);
                out.write(buffer, 0, n);
                written += n;
                ownTxBytes.addAndGet(n);
                long now = SystemClock.elapsedRealtime();
                if (rate > 0 && now >= nextSample) {
                    result.addSample(false, ((written - sampleBytes) * 8.0) / (now - nextSample + rate));
                    sampleBytes = written;
                    nextSample = now + rate;
                }
                if (connectionChanged || TTQoSTestConfiguration.isStopRunningTestsFlag()) {
                    status = TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue();
                    result.setCancelled(TTQoSTestConfiguration.isStopRunningTestsFlag());
                    break;
                }
                if (now >= deadline) {
                    status = TTQoSTestStatusEnum.TIMEOUT.getValue();
                    break;
                }
            }
            if (status == TTQoSTestStatusEnum.COMPLETED.getValue()) {
                out.flush();
                out.close();
                out = null;
                if (connection.getResponseCode() >= 400) {
                    status = TTQoSTestStatusEnum.ERROR.getValue();
                }
            }
        } catch (java.net.SocketTimeoutException e) {
            status = TTQoSTestStatusEnum.TIMEOUT.getValue();
        } catch (java.net.UnknownHostException e) {
            status = TTQoSTestStatusEnum.DNS_ERROR.getValue();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Upload test failed.", e);
            status = connectionChanged ? TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue() : TTQoSTestStatusEnum.ERROR.getValue();
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        long duration = SystemClock.elapsedRealtime() - start;
        long counted = getTrafficStats(false, useStat, uid) - before;
        result.setUploadMeasurement(counted > 0 ? counted : written, duration);
        result.setUploadTPStatus(status);
    }

    /**
     * Records the service state seen after the download in the QoS row.
     */
    public static void updateBundleWithServiceStateInformation(TNAT_SDK_QOS_Result qosResult, Context context, int downloadStatus) {
        try {
            TUServiceState serviceState = TUConnectionInformation.getServiceStateData(context);
            qosResult.setDeviceServiceState(serviceState.getServiceState());
            qosResult.setServiceState(serviceState.getVoiceServiceState());
            qosResult.setLteDuplexMode(serviceState.getLteCADuplexMode());
            qosResult.setNrState(serviceState.getNrState());
            qosResult.setEndcState(serviceState.getEndcAvailable());
            qosResult.setNrFreqRange(serviceState.getNrFrequencyRange());
            qosResult.setServiceStateInfo(serviceState.getServiceStateInfo());
            qosResult.setServiceStateString(serviceState.getServiceStateString());
            qosResult.setCellBandwidths(serviceState.getCellBandwidthsString());
            qosResult.setLteCAState(serviceState.getLteUsingCA());
            qosResult.setNetworkRegInfo(serviceState.getNetworkRegInfoString(downloadStatus));
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Cannot read the service state.", e);
        }
    }

    /**
     * Runs the system ping with the configured count, interval and size.
     *
     * @return its output, or null when it could not run
     */
    public static String ping(String host, boolean isIPv6, TTQOSICMPConfig config) {
        String command = new TUPingArguments.Builder().setConfig(config).setHost(host).setPingVersion(isIPv6)
                .build().getPingCommand();
        // the whole ping may take count * interval plus one interval of grace
        long timeout = (long) ((config.getNumberOfTests() + 1) * Math.max(1.0, config.getIntervalInSeconds()) * 1000);
        return runPing(command, timeout);
    }

    /**
     * Sends the traceroute pings of one hop and reports who answered them.
     */
    public static TUTracerouteNodeInfo traceroute(String destination, boolean isIPv6, TTQOSICMPConfig config, int hop, Boolean internalAddressAllowed) {
        String command = new TUPingArguments.Builder().setConfig(config).setHost(destination).setPingVersion(isIPv6)
                .setTTL(hop).build().getTracerouteCommand();
        long timeout = (config.getTracerouteNodeTimeoutSeconds() + (long) Math.ceil(config.getIcmpTracerouteTestCount() * config.getTracerouteIntervalInSeconds())) * 1000L;
        String output = runPing(command, Math.max(1000L, timeout));
        if (output == null) {
            return null;
        }
        Matcher exceeded = Pattern.compile("[Ff]rom\\s+(\\S+?):?\\s.*(exceeded|Time to live)").matcher(output);
        Matcher reply = Pattern.compile("bytes from\\s+(\\S+?):?(?:\\s|$)").matcher(output);
        Matcher time = Pattern.compile("time=([0-9.]+)").matcher(output);
        double latency = time.find() ? Double.parseDouble(time.group(1)) : T_StaticDefaultValues.getDefaultErrorCode();
        String address;
        boolean last;
        if (reply.find()) {
            address = reply.group(1);
            last = true;
        } else if (exceeded.find()) {
            address = exceeded.group(1);
            last = false;
        } else {
            return null;
        }
        address = maskAddress(address.replace("(", "").replace(")", ""), isIPv6, config, hop, internalAddressAllowed);
        return new TUTracerouteNodeInfo(hop, address, latency, last);
    }

    /**
     * Hides the host part of private addresses (unless allowed) and of the first configured hops.
     */
    private static String maskAddress(String address, boolean isIPv6, TTQOSICMPConfig config, int hop, Boolean internalAddressAllowed) {
        try {
            InetAddress inetAddress = InetAddress.getByName(address);
            boolean internal = inetAddress.isSiteLocalAddress() || inetAddress.isLinkLocalAddress();
            if (hop > config.getIcmpTracerouteIPMaskHopCount() && !(internal && !Boolean.TRUE.equals(internalAddressAllowed))) {
                return address;
            }
            byte[] bytes = inetAddress.getAddress();
            String mask = isIPv6 ? config.getIcmpTracerouteIPv6Mask() : config.getIcmpTracerouteIPv4Mask();
            if (mask == null) {
                return address;
            }
            byte[] maskBytes;
            if (mask.startsWith("/")) {
                int prefix = Integer.parseInt(mask.substring(1));
                maskBytes = new byte[bytes.length];
                for (int i = 0; i < maskBytes.length; i++) {
                    int bits = Math.max(0, Math.min(8, prefix - i * 8));
                    maskBytes[i] = (byte) (0xFF << (8 - bits));
                }
            } else {
                maskBytes = InetAddress.getByName(mask).getAddress();
            }
            if (maskBytes.length != bytes.length) {
                return address;
            }
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] &= maskBytes[i];
            }
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (Exception e) {
            return address;
        }
    }

    private static String runPing(String command, long timeoutMillis) {
        pingTimeout = false;
        Timer watchdog = new Timer(true);
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            runningPing = process;
            watchdog.schedule(new TimerTask() {
                @Override
                public void run() {
                    icmpTestFinishRunnable.run();
                }
            }, timeoutMillis);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (connectionChanged) {
                    process.destroy();
                    break;
                }
            }
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Cannot run " + command, e);
            return null;
        } finally {
            watchdog.cancel();
            runningPing = null;
            TUUtilityFunctions.ioStreamSafeClose(reader);
        }
    }
}
