/*
 * Runs the SDK's network quality tests: an HTTP throughput test driven through TTQoSFileIO, a ping
 * test whose command output is parsed with regular expressions, a UDP echo round-trip test, a
 * hop-by-hop traceroute and a video playback test. For the UDP test one DatagramSocket is shared
 * by a sender, which runs on a one-thread scheduler or on the caller's thread, and by a receiver
 * thread. The sender hands its per-packet send times back through a delegate into sendResults,
 * while the receiver fills srReceivedDataBundle and then sets received, which the synchronized
 * caller polls with wait(20). The collected timestamps are then de-duplicated and turned into
 * latency, jitter and loss figures. The video test plays on a HandlerThread and polls
 * testVideoFinished, which the player's listener sets.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TTQoSHelperFunctions {

	private static final String TAG 							= "TTQoSHelperFunctions";

	/**
	 * Keys for the Bundles passed between UDPReceive, removeDuplicates, PacketReceiver and the
	 * server response test.
	 */
	private static final String PACKETS_RETURNED				= "srtest_1";
	private static final String PACKETS_TIMESTAMPS				= "srtest_2";
	private static final String PACKETS_NUMBERS					= "srtest_3";
	private static final String PACKETS_DUPLICATES				= "srtest_4";
	private static final String SR_STATUS						= "srtest_5";

	/**
	 * Each receive blocks for at most this long, so a 2 second gap between replies ends UDPReceive
	 * with READ_PACKET_TIMEOUT.
	 */
	private static final int DATAGRAM_SOCKET_SO_TIMEOUT = 2000; // 2 seconds
	/**
	 * Written into results[0] by the sender for non-IO failures; the polling loop compares
	 * sendResults[0] with it to choose ERROR rather than SEND_PACKET_ERROR.
	 */
	public static final int SEND_PACKET_UNKNOWN_ERROR = -1;

	/**
	 * Shared generator behind getIcmpServerPointer.
	 */
	private static Random random = new Random();
	/**
	 * Receiver thread of the current UDP test; startReceiving creates one only while this is null,
	 * and stopReceivingThread clears it.
	 */
	private Thread runner;
	/**
	 * Written by PacketReceiver before it sets received; read by startServerResponseMeasurements
	 * once received is true.
	 */
	private Bundle srReceivedDataBundle;
	private DatagramSocket socket = null;
	/**
	 * Send timestamps indexed by packet number, published by the delegate once sending ends; reset
	 * to a one-element zero array at test start, so a zero sendResults[0] means the sender has not
	 * reported yet.
	 */
	public volatile long[] sendResults;
	/**
	 * Set by the receiver thread when at least one reply was recorded; ends the polling loop in
	 * startServerResponseMeasurements.
	 */
	private boolean received = false;
	/**
	 * Set once the first completion status arrives from the video player or when stopping the
	 * player throws; the video wait loop runs until it is true.
	 */
	private AtomicBoolean testVideoFinished = new AtomicBoolean(false);

	/**
	 * Bridges the sender's completion back into this object; it runs on whichever thread finished
	 * sending, the scheduler thread or the caller for zero delay.
	 */
	public class SendUDPRunnableDelegate implements SendUDPRunnable.SendUDPRunnableDelegate {

		@Override
		public void didCompleteWithResult(long[] sendResults) {
			TTQoSHelperFunctions.this.sendResults = sendResults;
		}

	}

	/**
	 * Sends numberOfPackets datagrams of messageSize bytes to SERVER_PORT, writing the packet
	 * index into byte 0 and recording each send time in elapsed-realtime nanoseconds. With a
	 * positive delay run() is scheduled at a fixed rate and sends one packet per call; with zero
	 * delay start() sends them all in a loop. After the last packet, or on the first failure, the
	 * results array goes to the delegate once.
	 */
	public static class SendUDPRunnable implements Runnable {

		private static final int SERVER_PORT = 10050;
		/**
		 * Sleep step of the spin that waits for the interval since the previous send to pass.
		 */
		private static final int WAIT_TIME_NANOS = 100_000;

		/**
		 * One thread, so the scheduled run() calls execute one at a time over the unsynchronized
		 * packetIndex and finished fields.
		 */
		private final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1, new TNAT_INTERNAL_Globals.TutThreadFactory("TUS" + "r"));

		private final DatagramSocket socket;
		private final long startDelay = 0;
		private final InetAddress serverAddress;
		private final int numberOfPackets;
		private final int packetDelayNanos;
		private final long[] results;
		private final SendUDPRunnableDelegate delegate;

		/**
		 * One buffer reused for every packet; only byte 0 changes between sends.
		 */
		private byte[] message;
		private boolean finished = false;
		/**
		 * Number of the next packet to send and its slot in results.
		 */
		private int packetIndex = 0;

		public SendUDPRunnable(DatagramSocket socket, InetAddress serverAddress, int numberOfPackets, int messageSize,
				int packetDelayMillis, SendUDPRunnableDelegate delegate) {
			// At least one packet guarantees results has a slot 0, which the error paths
			// overwrite.
			if (numberOfPackets < 1) throw new IllegalArgumentException("Must send more than 0 packets");
			this.socket = socket;
			this.serverAddress = serverAddress;
			this.numberOfPackets = numberOfPackets;
			// Milliseconds to nanoseconds in int arithmetic, e.g. 20 ms becomes 20,000,000 ns.
			this.packetDelayNanos = packetDelayMillis * 1_000_000;
			this.message = new byte[messageSize];
			this.results = new long[numberOfPackets];
			this.delegate = delegate;
		}

		/**
		 * The cast keeps only the low 8 bits of the index, e.g. packet 257 is stamped as 1; the
		 * receiver reads it back with & 0xFF. The time is taken before the send but stored only
		 * after it succeeds, so a failed send leaves its slot at zero.
		 */
		private void sendPacket() throws IOException {
			message[0] = (byte) packetIndex;
			DatagramPacket request = new DatagramPacket(message, message.length, serverAddress, SERVER_PORT);
			long sendTime = SystemClock.elapsedRealtimeNanos();
			socket.send(request);
			results[packetIndex] = sendTime;
			packetIndex++;
		}

		/**
		 * Sends every packet back to back on the calling thread, then reports; any failure stops
		 * the loop and replaces the first timestamp with an error code.
		 */
		private void sendPacketsZeroDelay() {
			try {
				while (packetIndex < numberOfPackets) {
					sendPacket();
				}
			} catch (IOException e) {
				results[0] = T_StaticDefaultValues.getDefaultErrorCode();
			} catch (Exception e) {
				results[0] = SEND_PACKET_UNKNOWN_ERROR;
			}
			delegate.didCompleteWithResult(results);
		}

		/**
		 * Called once per scheduled tick: apart from the first packet, spins until the previous
		 * send time plus the interval has passed, so drift in the scheduler does not shorten gaps.
		 * E.g. with a 10 ms delay and the previous packet sent at t, a tick arriving at t+9.9 ms
		 * waits until t+10 ms. Once finished is set, later ticks return at once until the
		 * scheduler is shut down.
		 */
		public void run() {
			if (finished) return;
			try {
				if (packetIndex > 0) {
					long sendEndsAtNanos = results[packetIndex - 1] + packetDelayNanos;
					while (SystemClock.elapsedRealtimeNanos() < sendEndsAtNanos) {
						Thread.sleep(0, WAIT_TIME_NANOS); // Busy wait so we can send immediately after interval
					}
				}
				sendPacket();
				if (packetIndex == numberOfPackets) {
					finished = true;
				}
			}
			catch (IOException e) {
				results[0] = T_StaticDefaultValues.getDefaultErrorCode();
				finished = true;
			}
			catch (Exception e) {
				results[0] = SEND_PACKET_UNKNOWN_ERROR;
				finished = true;
			}
			// Reports exactly once, after the last packet or the first error, since later calls
			// return at the finished check.
			if (finished) {
				delegate.didCompleteWithResult(results);
			}
		}

		/**
		 * A zero delay sends synchronously and returns null, so the delegate has already fired and
		 * there is no future to cancel; a positive delay schedules run() starting immediately. A
		 * negative delay is rejected.
		 */
		public ScheduledFuture<?> start(long testTimeout) {
			if (packetDelayNanos < 0)
				throw new IllegalArgumentException("Attempted to start sending UDP with negative packet delay");
			if (packetDelayNanos == 0) {
				sendPacketsZeroDelay();
				return null;
			}
			else {
				return scheduler.scheduleAtFixedRate(this, startDelay, packetDelayNanos, TimeUnit.NANOSECONDS);
			}
		}

		/**
		 * Stops new ticks; a tick already running finishes.
		 */
		public void stopThreads() {
			scheduler.shutdown();
		}

		public static interface SendUDPRunnableDelegate {
			void didCompleteWithResult(long[] results);
		}
	}


	public TTQoSHelperFunctions(){};

	/**
	 * Records the arrival time in nanoseconds and byte 0 (the packet number) of each reply,
	 * reading into one reused buffer. It reads up to twice the sent count so duplicates fit, and
	 * stops at the overall deadline, a socket timeout or error, or once enough replies are in and
	 * the latest is the last packet. Empty lists come back as a single zero element, which callers
	 * treat as no data.
	 */
	private Bundle UDPReceive(DatagramSocket socket,int numberOfPacketsSent, long serverResponseTimeout, int packetPayloadSize) {
		//read up to twice the number of packets sent, to allow for duplicates
		final int numberOfPackets = 2 * numberOfPacketsSent;
		Bundle b = new Bundle();
		int status = TTQoSTestStatusEnum.COMPLETED.getValue();

		byte[] buf = new byte[packetPayloadSize];
		DatagramPacket datagram = new DatagramPacket(buf, packetPayloadSize);

		ArrayList<Long> receptionTimestamp = new ArrayList<>();
		ArrayList<Byte> packetsNumbers = new ArrayList<>();

		// Timeout is given in seconds, e.g. 5 gives a deadline 5000 ms from now.
		long timeout = SystemClock.elapsedRealtime()+ (serverResponseTimeout*1000);

		// The deadline is only checked between receives, so a blocked receive can run past it by
		// up to the socket timeout.
		for(int i = 0;i<numberOfPackets && SystemClock.elapsedRealtime() < timeout;i++) {
			try {
				socket.receive(datagram);
				receptionTimestamp.add(i,SystemClock.elapsedRealtimeNanos());
				byte msg = buf[0];
				packetsNumbers.add(i, msg);

				// E.g. with 10 sent, reading stops once at least 10 replies are recorded and the
				// latest carries number 9; an early reply 9 with fewer than 10 recorded does not
				// stop it.
				if (packetsNumbers != null && packetsNumbers.size() >= numberOfPacketsSent) {
					int lastPacketNumber = msg & 0xFF;
					if (lastPacketNumber == numberOfPacketsSent - 1) {
						break;
					}
				}
			} catch (SocketTimeoutException ste) {
				// The status only records why reading stopped; replies already recorded stay in
				// the bundle.
				status = TTQoSTestStatusEnum.READ_PACKET_TIMEOUT.getValue();
				break;
			} catch (IOException ioe) {
				status = TTQoSTestStatusEnum.READ_PACKET_ERROR.getValue();
				break;
			} catch (Exception e) {
				status = TTQoSTestStatusEnum.ERROR.getValue();
				break;
			}
		}

		long [] res = convertLongs(receptionTimestamp);
		int [] num = convertBytesToIntArray(packetsNumbers);
		b.putLongArray(PACKETS_TIMESTAMPS,res);
		b.putIntArray(PACKETS_NUMBERS,num);
		b.putInt(SR_STATUS,status);

		return b;
	}

	/**
	 * Estimates one-way latency as half the round trip: the reply's arrival time minus the send
	 * time stored for that packet number. E.g. sent at 1,000,000,000 ns and received at
	 * 1,040,000,000 ns gives 20,000,000 ns, reported as 20 ms. Jitter samples are the absolute
	 * change in latency between neighbouring entries whose packet numbers follow each other; other
	 * neighbour pairs count as discarded.
	 */
	private void calculateServerResponseMeasures(TTQoSDynamicTestContainer testConfig, long[] packetsTimestamps, long[] sendResults, int[] packetsNumbers, TTQoSServerResponseResult result) {
		//check if duplicates exist in the packetsnumber array and remove them together with the respective packetsNumber and packetTimestamp
		removeDuplicates:
		{
			// Keeps the first reply for each packet number and drops later copies with their
			// timestamps.
			Bundle duplicates = removeDuplicates(packetsTimestamps, packetsNumbers);
			packetsTimestamps = duplicates.getLongArray(PACKETS_TIMESTAMPS);
			packetsNumbers = duplicates.getIntArray(PACKETS_NUMBERS);
		}

		// nothing to measure without timestamps and packet numbers
		if (packetsTimestamps == null || packetsNumbers == null)
			return;

		long jitterMax = 0, jitterMin = 0, jitterSum = 0;
		long latencyMax = 0, latencyMin = 0, latencyAvg = 0;
		long previousResult = 0;
		boolean invalidTestFlag = false;

		int packetLatencyCount = 0;
		int intervalJitterCount=0;
		int packetsDiscarded = 0;

		for (int i = 0; i < packetsTimestamps.length; i++) {
			// The packet number indexes sendResults, so it must be below the number of packets
			// sent.
			long thisResult = (packetsTimestamps[i] - sendResults[packetsNumbers[i]]) / 2;

			//a negative latency makes the collected data invalid, so the test is aborted
			if (thisResult < 0) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG,
					"Negative latency found - Aborting SR Test", null);
				invalidTestFlag = true;
				break;
			}

			packetLatencyCount++;

			//latency
			if (packetLatencyCount == 1 | thisResult < latencyMin) {
				latencyMin = thisResult;
			}
			if (thisResult > latencyMax) {
				latencyMax = thisResult;
			}
			latencyAvg += thisResult; // this is actually a sum of latencies

			if (i > 0) {
				// Holds the previous entry's packet number.
				long packetDifference = packetsNumbers[i - 1];
				// jitter is only measured between consecutive packet numbers
				if (packetDifference == packetsNumbers[i] - 1) {
					// E.g. a previous latency of 20 ms and a current one of 23 ms give a jitter
					// sample of 3 ms.
					long difference = Math.abs(thisResult - previousResult);

					jitterSum += difference;
					intervalJitterCount++;

					if (intervalJitterCount == 1 | difference < jitterMin) {
						jitterMin = difference;
					}
					if (difference > jitterMax) {
						jitterMax = difference;
					}
				}
				else {
					// E.g. numbers 3 then 5 produce no jitter sample and add one discarded packet.
					packetsDiscarded += 1;
				}
			}
			// Updated for every sample, so after a gap the next jitter sample compares with the
			// packet just after the gap.
			previousResult = thisResult;
		}

		// Everything starts at the default error code and keeps it when the test is invalid or has
		// no samples for that figure.
		double jitterAvgResult =T_StaticDefaultValues.getDefaultErrorCode(), jitterMinResult=T_StaticDefaultValues.getDefaultErrorCode(), jitterMaxResult=T_StaticDefaultValues.getDefaultErrorCode();
		int packetLostCount=T_StaticDefaultValues.getDefaultErrorCode(),packetDiscardCount=T_StaticDefaultValues.getDefaultErrorCode();
		double latencyMaxResult=T_StaticDefaultValues.getDefaultErrorCode(), latencyMinResult=T_StaticDefaultValues.getDefaultErrorCode(), latencyAvgResult=T_StaticDefaultValues.getDefaultErrorCode();
		double packetLostPercentage=T_StaticDefaultValues.getDefaultErrorCode(), packetDiscardedPercentage=T_StaticDefaultValues.getDefaultErrorCode();
		int sentPackets=testConfig.getNumberOfServerResponseTestPackets();

		if (invalidTestFlag) {
			result.setSuccess(false);
		}
		else {
			if (intervalJitterCount != 0) {
				// average jitter and datacollect
				jitterAvgResult = ((double) (jitterSum / (long) intervalJitterCount)) / (double) 1_000_000;

				jitterMaxResult = ((double) jitterMax) / (double) 1_000_000;
				jitterMinResult = ((double) jitterMin) / (double) 1_000_000;
			}

			if (packetLatencyCount != 0) {
				// average latency and add to datacollect
				latencyAvgResult = ((double) (latencyAvg / (long) packetLatencyCount)) / (double) 1_000_000;

				// max,min latency and add to datacollect
				latencyMaxResult = ((double) latencyMax) / (double) 1_000_000;
				latencyMinResult = ((double) latencyMin) / (double) 1_000_000;
			}

			// number of lost packets and add to datacollect
			packetLostCount = sentPackets - packetLatencyCount;
			// percentage of lost packets
			packetLostPercentage = ((double) (packetLostCount * 100) / (double) sentPackets);

			// number of discarded packets (lost packets plus packets out of sequence)
			packetDiscardCount = packetLostCount + packetsDiscarded;
			// percentage of discarded packets
			packetDiscardedPercentage = ((double) (packetDiscardCount * 100) / (double) sentPackets);

			result.setSuccess(true);
		}

		// Set on both branches, so an invalid test still reports error-code figures and the sent
		// count.
		result.setAvgJitt(jitterAvgResult);
		result.setMaxJitt(jitterMaxResult);
		result.setMinJitt(jitterMinResult);
		result.setAvgLat(latencyAvgResult);
		result.setMaxLat(latencyMaxResult);
		result.setMinLat(latencyMinResult);
        result.setPacketsLost(packetLostCount);
		result.setPacketsLostPercent(packetLostPercentage);
		result.setPacketsDiscarded(packetDiscardCount);
		result.setPacketsDiscardPercent(packetDiscardedPercentage);
		result.setPacketsSent(sentPackets);
	}

	/**
	 * Converts signed bytes to 0-255; an empty list gives {0}, the no-data marker the callers
	 * check.
	 */
	private static int[] convertBytesToIntArray(ArrayList<Byte> receptionTimestamp) {
		int[] intReceptionTimestamp=new int[receptionTimestamp.size()];

		if(receptionTimestamp.size()<=0) {
			intReceptionTimestamp = new int[1];
			intReceptionTimestamp[0] = 0;
			return intReceptionTimestamp;
		}

		int index=0;
		for (Iterator<Byte> iterator = receptionTimestamp.iterator(); iterator.hasNext();) {
			int b = ((int)iterator.next()) & 0xFF;
			intReceptionTimestamp[index++] = b;
		}

		return intReceptionTimestamp;
	}

	/**
	 * An empty list gives {0}, the same marker as the other converters.
	 */
	private static int[] convertIntegers(ArrayList<Integer> integers)
	{
		int[] ret=new int[integers.size()];

		if(integers.size()<=0) {
			ret=new int[1];
			ret[0]=0;
			return ret;
		}

		int i=0;
		for (Iterator<Integer> iterator = integers.iterator(); iterator.hasNext();)
		{
			ret[i++] = iterator.next().intValue();
		}
		return ret;
	}

	/**
	 * An empty list gives {0}; a zero first timestamp is what the receiver and caller read as no
	 * replies.
	 */
	private static long[] convertLongs(ArrayList<Long> longs)
	{
		long[] ret=new long[longs.size()];

		if(longs.size()<=0) {
			ret=new long[1];
			ret[0]=0;
			return ret;
		}

		Iterator<Long> iterator = longs.iterator();
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = iterator.next().longValue();
		}
		return ret;
	}

	/**
	 * Parses the ping summary into {sent, lost, loss percent}, each left at the default error code
	 * when its pattern is absent. E.g. "10 packets transmitted, 8 received, 20% packet loss" gives
	 * {10, 2, 20}; lost is only computed when the sent count is positive.
	 */
	private int[] getPacketLoss(String pingResult){

		int packetSent = T_StaticDefaultValues.getDefaultErrorCode();
		int packetLost = T_StaticDefaultValues.getDefaultErrorCode();
		int packetLossPercentage = T_StaticDefaultValues.getDefaultErrorCode();

        if (pingResult != null) {
			try {
				Pattern replyPattern;
				Pattern receivedPattern;
				Pattern packageLostPattern;
				Matcher m;

				replyPattern = Pattern.compile("(\\d+)\\spackets\\stransmitted");
				m = replyPattern.matcher(pingResult);
				if(m.find()) {
					packetSent = Integer.parseInt(m.group(1));
				}

				int packetReceived = 0;
				receivedPattern = Pattern.compile("(\\d+)\\sreceived");
				m = receivedPattern.matcher(pingResult);
				if(m.find()) {
					packetReceived = Integer.parseInt(m.group(1));
				}

				packageLostPattern = Pattern.compile("([0-9]+)%\\spacket\\sloss");
				m = packageLostPattern.matcher(pingResult);
				if(m.find()) {
					packetLossPercentage = Integer.parseInt(m.group(1));
				}

				if(packetSent > 0 && packetReceived >= 0) {
					packetLost = packetSent - packetReceived;
				}
			}
			catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception during regex4", e);
			}
		}
		return new int[]{packetSent,packetLost,packetLossPercentage};
	}

	/**
	 * Reads min, avg and max from the "min/avg/max/mdev = a/b/c/" line and halves each to
	 * approximate one-way latency, e.g. 20.0/30.0/40.0 gives 10, 15 and 20. A value that is zero
	 * or fails to parse becomes the default error code; no match or null output gives null.
	 */
	private Double[] getLatencyFromRTT(String pingResult){
        if(pingResult!=null){

			try {
				final Pattern RTTpattern = Pattern.compile("min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/");
				Matcher m = RTTpattern.matcher(pingResult);

				if(m.find()) {
					Double[] latencies = new Double[3];
					for (int i = 0; i < m.groupCount(); i++) {
						try {
							latencies[i] = Double.parseDouble(m.group(i + 1)) / 2.0;
							//if there is 0 for any value of min/avg/max latency, set the corresponding value to the default error code
							latencies[i] = latencies[i] == 0 ? T_StaticDefaultValues.getDefaultErrorCode() : latencies[i];
						} catch (Exception e) {
							latencies[i] = (double) T_StaticDefaultValues.getDefaultErrorCode();
						}
					}
					return latencies;
				} else {
					return null;
				}
			}
			catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception during regex1", e);
			}

		}
		return null;
	}

	/**
	 * Takes the first "ttl=N " in the output, e.g. "ttl=57 time" gives 57.
	 */
	private int getIcmpTtl(String pingResult) {

		int icmpTtl = T_StaticDefaultValues.getDefaultErrorCode();

        if (pingResult != null) {
			try {
				Pattern ttlPattern = Pattern.compile("ttl=(\\d+)\\s");
				Matcher m;
				m = ttlPattern.matcher(pingResult);
				if(m.find()) {
					icmpTtl = Integer.parseInt(m.group(1));
				}
			}
			catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception during icmp ttl regex", e);
			}
		}
		return icmpTtl;
	}

	/**
	 * For IPv4 reads the number in parentheses of "56(84) bytes of", giving 84; for IPv6 reads "N
	 * data bytes" and adds 48, e.g. 56 gives 104.
	 */
	private int getIcmpBytesSent(String pingResult, boolean isIPv6) {

		int icmpBytesSent = T_StaticDefaultValues.getDefaultErrorCode();

        if (pingResult != null) {
			try {
				Pattern icmpBytesPattern = isIPv6
					? Pattern.compile(".(\\d+)\\sdata\\sbytes")
					: Pattern.compile("\\d+\\((\\d+)\\)\\sbytes\\sof");
				Matcher m = icmpBytesPattern.matcher(pingResult);
				if(m.find()) {
					icmpBytesSent = Integer.parseInt(m.group(1));
					// for IPv6 only the data bytes are shown, so 48 header bytes are added
					icmpBytesSent += isIPv6 ? 48 : 0;
				}
			}
			catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception during icmp byte sent regex", e);
			}
		}
		return icmpBytesSent;
	}

	/**
	 * Returns the first parenthesised token of the output, which in the ping header line is the
	 * resolved address.
	 */
	private String getIPAddress(String pingResult) {

		String ipAddress = T_StaticDefaultValues.getDefaultErrorCodeString();

        if (pingResult != null) {
			try {
				Pattern ipAddressPattern = Pattern.compile("[^(]*\\(([^)]*)\\)");
				Matcher m = ipAddressPattern.matcher(pingResult);
				if (m.find()) {
					ipAddress = m.group(1);
				}
			}
			catch (Exception e) {
				TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception during regex3", e);
			}
		}
		return ipAddress;
	}

	/**
	 * Keeps the first occurrence of each packet number together with its timestamp and counts the
	 * later copies; the contains check scans the list, so work grows with the square of the packet
	 * count.
	 */
	private Bundle removeDuplicates(long [] packetsTimestamps, int []  packetsNumbers){
		ArrayList <Integer> packetsNumbersList=new ArrayList<>();
		ArrayList <Integer> packetsNumbersListNoDupl=new ArrayList<>();
		ArrayList <Long> packetsTimestampsListNoDupl=new ArrayList<>();
        int duplicatesFound=0,index=0;

        // method to remove duplicate values from arrays
		for(int i:packetsNumbers){
			if(!packetsNumbersList.contains(i)){
				packetsNumbersList.add(i);
				packetsNumbersListNoDupl.add(i);
				packetsTimestampsListNoDupl.add(packetsTimestamps[index]);
			}
			else{
				duplicatesFound++;
			}
			index++;
		}

		Bundle b=new Bundle();
		b.putLongArray(PACKETS_TIMESTAMPS,convertLongs(packetsTimestampsListNoDupl));
		b.putIntArray(PACKETS_NUMBERS,convertIntegers(packetsNumbersListNoDupl));
		b.putInt(PACKETS_DUPLICATES,duplicatesFound);

		return b;
	}

	/**
	 * Builds the download URL from the first base plus the size suffix and the upload URL from the
	 * second, then runs download and, unless the connection changed, upload. Traffic statistics
	 * are counted by the app uid; support operation 3 ends the test with
	 * ERROR_RETRIEVING_BYTECOUNT for both directions. The test counts as a success when either
	 * direction completed.
	 */
	public TTQoSThroughputResult activeThroughputTest(Context context, TTQoSDynamicTestContainer testConfig, String[] urlsArr, TNAT_SDK_QOS_Result sdkQOSResultObj) {
		String downloadLink, uploadLink;
		TTQoSTestObject testObject = new TTQoSTestObject(testConfig.getThroughputTestSize());
        TTQoSThroughputResult throughputResult = new TTQoSThroughputResult(TTQoSTestStatusEnum.ERROR.getValue(), testObject.getBytes2Download(), testObject.getUploadBytes2Send());
		boolean success = false;

        //initialize download/upload links
        downloadLink = urlsArr[0] + testObject.getDownloadURLSize();

        uploadLink = urlsArr[1];
		// E.g. a range of 5 appends a random 0 to 4 to the upload URL.
		if (testConfig.getUploadThroughputTestURLSuffixRange() > 0) {
			uploadLink = uploadLink + new Random()
				.nextInt(testConfig.getUploadThroughputTestURLSuffixRange());
		}

		//retrieve the uid of the app for the network traffic statistics
		int myUid = TUUtilityFunctions.getUidFromName(context);

		//assigning the method to check if traffic stats is supported by the device operating system
		int tsSupportOperation = TTQoSFileIO.getTrafficStatSupportOperation(myUid);

		//fall back to operation 2 when the uid is 0
		tsSupportOperation = myUid == 0 ? 2 : tsSupportOperation;

        //download throughput test
        if (tsSupportOperation!=3){
			// Collection rates are stored in the order download, upload.
			throughputResult.setMonitorCollectionRate(new int[] {testConfig.getDownloadMonitorCollectionRate(),testConfig.getUploadMonitorCollectionRate()});
			TTQoSFileIO.downloadTest(myUid, tsSupportOperation, testObject.getBytes2Download(),
				downloadLink, testConfig.getThroughputTestDownloadTimeout() * 1000L, testConfig
					.isContinuousTest(), throughputResult);

			TTQoSFileIO.updateBundleWithServiceStateInformation(sdkQOSResultObj, context, throughputResult.getDownloadTPStatus());

            // A connection change during download marks upload as not performed and skips the
            // closing delay.
            if(throughputResult.getDownloadTPStatus()!=TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue()){
				//add a time delay before uploading
				TTQoSFileIO.delayLoop(testConfig.getDlTpPostDelay());
				TTQoSFileIO.uploadTest(testObject.getUploadBytes2Send(), uploadLink, myUid, tsSupportOperation, testConfig, throughputResult);
            } else{
				throughputResult.setUploadTPStatus(TTQoSTestStatusEnum.NOT_PERFORMED.getValue());
				throughputResult.setUploadTestNotPerformed();
				return throughputResult;
            }

        } else{
			TTQoSTestStatusEnum errorRetrievingBytecount = TTQoSTestStatusEnum.ERROR_RETRIEVING_BYTECOUNT;
			throughputResult.setDownloadTPStatus(errorRetrievingBytecount.getValue());
			throughputResult.setUploadTPStatus(errorRetrievingBytecount.getValue());
			return throughputResult;
        }

        // One completed direction is enough for success.
        if(throughputResult.getDownloadTPStatus()==TTQoSTestStatusEnum.COMPLETED.getValue() || throughputResult.getUploadTPStatus()==TTQoSTestStatusEnum.COMPLETED.getValue()){
			success = true;
        }
		throughputResult.setSuccess(success);

		//if not cancelled by user
        if (!throughputResult.isCancelled()) {
		// add a delay only if next are pings or traceroutes
			if (testConfig.getIcmpConfig().isIcmpEnabled() || testConfig.getIcmpConfig().isTracerouteEnabled()) {
				TTQoSFileIO.delayLoop(testConfig.getUlTpPostDelay());
			}
		}

		return throughputResult;
    }

    /**
     * Uniform index in [0, size); the caller only calls it with a non-empty list.
     */
    public int getIcmpServerPointer(int size) {
   		return random.nextInt(size);
   	}

    /**
     * Picks the configured server or a random one from the list, resolves it except on Android P,
     * runs ping through TTQoSFileIO and parses the output. The status is COMPLETED only when the
     * round-trip summary parses; the other figures are parsed regardless and fall back to
     * defaults. When traceroute is enabled its parameters are recorded here for the later
     * traceroute.
     */
    public TTQoSPingResult startPingTest(TTQOSICMPConfig icmpConfig) {

		TTQoSPingResult pingResult = new TTQoSPingResult(icmpConfig.getNumberOfTests(),icmpConfig.getPacketSize(),icmpConfig.getInterval(),icmpConfig.getExtraPingArgument());

        String ipAddress = icmpConfig.getServerURL();

    	String pingRes = null;
    	
    	// If a list of servers is set, randomly choose one
		if (icmpConfig.getServerURLList().size() > 0) {
			int urlIndex = getIcmpServerPointer(icmpConfig.getServerURLList().size());
			ipAddress = icmpConfig.getServerURLList().get(urlIndex);
		}

		//setting the server url for the current ping test for ping/traceroute results
		pingResult.setIcmpServerUrl(ipAddress);

    	boolean isIPv6 = false;

		// on Android P the server IP is taken from the ping output instead of a DNS lookup
		if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.P) {
			try {
				InetAddress address = InetAddress.getByName(ipAddress);
				ipAddress = address.getHostAddress();
				isIPv6 = address instanceof Inet6Address;
			} catch (Exception e) {
				pingResult.setIcmpTestStatus(TTQoSTestStatusEnum.DNS_ERROR.getValue());
				return pingResult;
			}
		}

		String pingOutput = TTQoSFileIO.ping(Build.VERSION.SDK_INT==Build.VERSION_CODES.P ? ipAddress : ipAddress, isIPv6, icmpConfig);
		// Output is dropped after a connection change, so every parser below sees null and returns
		// its default.
		pingRes = TTQoSFileIO.getConnectionChanged() ? null : pingOutput;

		Double[] latencies = getLatencyFromRTT(pingRes);
		int[] packetLoss = getPacketLoss(pingRes);
		// Parsed order is min, avg, max.
		if(latencies != null && latencies.length == 3) {

			//properly setting successful icmp test status
			pingResult.setIcmpTestStatus(TTQoSTestStatusEnum.COMPLETED.getValue());

			pingResult.setIcmpLatencyMax(latencies[2]);
			pingResult.setIcmpLatencyMin(latencies[0]);
			pingResult.setIcmpLatencyAvg(latencies[1]);

			if (icmpConfig.isTracerouteEnabled()) {
				// initializing TR results
				pingResult.setTracerouteStatus(TTQoSTestStatusEnum.ERROR.getValue());
				pingResult.setTracerouteInterval(icmpConfig.getTracerouteTestPeriodMillis());
				pingResult.setTracerouteNodeTimeout(icmpConfig.getTracerouteNodeTimeoutSeconds());
				pingResult.setTracerouteMaxTTL(icmpConfig.getTracerouteMaxHopCount());
				pingResult.setTraceroutePacketCount(icmpConfig.getIcmpTracerouteTestCount());
				pingResult.setTracerouteFirstHop(TUConnectionInformation
					.isOnMobile(TNAT_INTERNAL_Globals.getContext())
					? icmpConfig.getTracerouteFirstCellularHop()
					: icmpConfig.getTracerouteFirstWiFiHop());
				int maskHopCount = icmpConfig.getIcmpTracerouteIPMaskHopCount();
				if (maskHopCount > 0) {
					String maskString = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
					if (isIPv6) {
						if (!"/128" .equals(
							icmpConfig.getIcmpTracerouteIPv6Mask())) {
							maskString = icmpConfig.getIcmpTracerouteIPv6Mask();
						}
					} else {
						if (!"255.255.255.255" .equals(
							icmpConfig.getIcmpTracerouteIPv4Mask())) {
							maskString = icmpConfig.getIcmpTracerouteIPv4Mask();
						}
					}
					pingResult.setTracerouteIPMask(maskString);
				}
				pingResult.setTracerouteIPMaskHopCount(maskHopCount > 0
					? maskHopCount
					: T_StaticDefaultValues.getDefaultTestNotPerformedCode());
			}
		} else {
			// Cause priority: connection change, then ping timeout, then a plain error.
			if (TTQoSFileIO.getConnectionChanged()) {
				// if none of the ping tests returned anything and the reason is a connection change
				pingResult.setIcmpTestStatus(TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue());
			} else if (TTQoSFileIO.isPingTimeout()) {
				// if none of the ping tests returned anything and the reason is qos test timeout
				pingResult.setIcmpTestStatus(TTQoSTestStatusEnum.TIMEOUT.getValue());
			} else {
				pingResult.setIcmpTestStatus(TTQoSTestStatusEnum.ERROR.getValue());
			}
		}

		// On Android P there was no lookup, so the address is read from the ping output.
		pingResult.setIcmpServerIP(	Build.VERSION.SDK_INT==Build.VERSION_CODES.P ? getIPAddress(pingRes) : ipAddress);
		pingResult.setIcmpTtl(getIcmpTtl(pingRes));
		pingResult.setIcmpBytesSent(getIcmpBytesSent(pingRes, isIPv6));
		pingResult.setIcmpPacketSent(packetLoss[0]);
		pingResult.setIcmpPacketLost(packetLoss[1]);
		pingResult.setIcmpPacketLostPercentage(packetLoss[2]);

		return pingResult;
    }

	/**
	 * Starts the receiver only if none is running; if the thread cannot be created the failure is
	 * logged, received stays false and the caller's loop ends on its deadline.
	 */
	private void startReceiving(int numberOfPacketsSent, int serverResponseTestTimeout,
								int packetPayloadSize) {
		try {
			if (runner == null) {
				runner = new Thread(new PacketReceiver(numberOfPacketsSent,
					serverResponseTestTimeout, packetPayloadSize));
				runner.setName("TUR" + "ec-t-0");
				runner.setUncaughtExceptionHandler(
					TNAT_SDK_UncaughtExceptionHandler.getInstance());
				runner.start();
			}
		} catch (InternalError ie) {
			TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
				"InternalError while creating SR test thread.",
				null);
		} catch (OutOfMemoryError oome) {
			TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
				"OOM while creating SR test thread.", null);
		}
	}

	/**
	 * Interrupts the receiver and drops the reference so the next test starts a fresh thread.
	 */
	private void stopReceivingThread() {
		try {
			if (runner != null) {
				runner.interrupt();
				runner = null;
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Runs UDPReceive on the shared socket, stores the bundle and only then sets received, the
	 * order the polling caller reads them in.
	 */
	public class PacketReceiver implements Runnable {

		private int numberOfPacketsSent;
		private int serverResponseTimeout;
		private int packetPayloadSize;

		public void run() {
			srReceivedDataBundle = UDPReceive(socket, numberOfPacketsSent,serverResponseTimeout,packetPayloadSize);
			long[] packetsTimestamp = srReceivedDataBundle.getLongArray(PACKETS_TIMESTAMPS);
			// A zero first timestamp is the empty marker from convertLongs.
			received = packetsTimestamp != null && packetsTimestamp[0] != 0;
		}

		private PacketReceiver(int numberOfPacketsSent, int serverResponseTimeout,
				int packetPayloadSize) {
			this.numberOfPacketsSent = numberOfPacketsSent;
			this.serverResponseTimeout = serverResponseTimeout;
			this.packetPayloadSize = packetPayloadSize;
		}
	}

	/**
	 * Synchronized because wait(20) needs this object's monitor; it also keeps tests from
	 * overlapping on the shared socket and runner fields. The receiver is started before sending
	 * so no early reply is missed, then the caller polls every 20 ms until replies arrive or a
	 * deadline, send error or stop flag ends the wait. The finally block stops the receiver,
	 * closes the socket, cancels the sender and shuts its scheduler down on every path.
	 */
	public synchronized TTQoSServerResponseResult startServerResponseMeasurements(
			TTQoSDynamicTestContainer testConfig, String srURL) {
		InetAddress serverIP;

		TTQoSServerResponseResult serverResponseResult = new TTQoSServerResponseResult(
				testConfig.getNumberOfServerResponseTestPackets(),
				testConfig.getServerResponseTestPacketSize(),
				testConfig.getServerResponsePacketDelay(), srURL, TTQoSTestStatusEnum.ERROR.getValue());

		// Cleared so a flag left from an earlier run cannot end the wait early.
		received = false;
		ScheduledFuture<?> periodicTaskFuture = null;
		SendUDPRunnableDelegate mainThreadDelegate = new SendUDPRunnableDelegate();
		SendUDPRunnable sendThread = null;

		// A zero in slot 0 means the sender has not reported yet.
		sendResults = new long[1];

		final int numberOfPacketsSent = testConfig.getNumberOfServerResponseTestPackets();
		final int serverResponseTestPacketSize = testConfig.getServerResponseTestPacketSize();
		final int serverResponseTestTimeout = testConfig.getServerResponseTestTimeout();

		try {

			socket = new DatagramSocket();
			socket.setSoTimeout(DATAGRAM_SOCKET_SO_TIMEOUT);

			// DNS resolution
			long dnsStartTime = SystemClock.elapsedRealtime();
			serverIP = InetAddress.getByName(srURL);
			// DNS lookup time in milliseconds.
			serverResponseResult.setSrDNS((int) (SystemClock.elapsedRealtime() - dnsStartTime));

			serverResponseResult.setSrHostIP(serverIP.getHostAddress());

			//start receiving thread before starting process
			startReceiving(numberOfPacketsSent, serverResponseTestTimeout,
				serverResponseTestPacketSize);

			// Same timeout in seconds as the receiver uses, e.g. 10 gives a deadline 10,000 ms
			// from now.
			long udpSendEndTime = SystemClock.elapsedRealtime()
				+ TimeUnit.SECONDS.toMillis(serverResponseTestTimeout);

			int packetDelayMillis = testConfig.getServerResponsePacketDelay();

			sendThread = new SendUDPRunnable(socket, serverIP, numberOfPacketsSent,
				serverResponseTestPacketSize, packetDelayMillis, mainThreadDelegate);

			// start sending packets
			periodicTaskFuture = sendThread.start(serverResponseTestTimeout);

			// received turns true only after the receiver's whole read loop has finished.
			while (!received) {

				// sendResults is only replaced when sending finished, so a nonzero first entry
				// means all packets were sent.
				boolean packetsSent = sendResults[0] != 0;
				boolean sendError = sendResults[0] < 0;

				//stop waiting on timeout, on a send error or when running tests are stopped
				if (SystemClock.elapsedRealtime() >= udpSendEndTime || sendError || TTQoSTestConfiguration
					.isStopRunningTestsFlag()) {
					if (TTQoSTestConfiguration.isStopRunningTestsFlag()) {
						serverResponseResult.setServerResponseStatus(TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue());
						serverResponseResult.setCancelled(true);
					} else if (sendError) {
						serverResponseResult.setServerResponseStatus(sendResults[0] == SEND_PACKET_UNKNOWN_ERROR
							? TTQoSTestStatusEnum.ERROR.getValue()
							: TTQoSTestStatusEnum.SEND_PACKET_ERROR.getValue());
					} else if (!packetsSent) {
						serverResponseResult.setServerResponseStatus(
							TTQoSTestStatusEnum.ERROR.getValue());
					} else {
						serverResponseResult.setServerResponseStatus(TTQoSTestStatusEnum.TIMEOUT.getValue());
					}
					return serverResponseResult;
				}
				// Releases the monitor and returns after 20 ms unless notified.
				wait(20);

			}

			if (received) {

				int srReceivedStatus = srReceivedDataBundle
					.getInt(SR_STATUS, TTQoSTestStatusEnum.ERROR.getValue());

				long[] packetTimestamps = srReceivedDataBundle.getLongArray(PACKETS_TIMESTAMPS);

				// Same no-data marker check as the receiver's.
				boolean success = packetTimestamps != null && packetTimestamps[0] != 0;

				if (success) {
					int[] packetsNumbers = srReceivedDataBundle.getIntArray(PACKETS_NUMBERS);

					// Stores the raw send and receive arrays before the derived figures are
					// computed.
					serverResponseResult
						.setUdpPacketArray(numberOfPacketsSent, sendResults, packetTimestamps,
							packetsNumbers);
					calculateServerResponseMeasures(testConfig, packetTimestamps, sendResults,
						packetsNumbers, serverResponseResult);

					if (serverResponseResult.isSuccess()) {
						serverResponseResult.setServerResponseStatus(TTQoSTestStatusEnum.COMPLETED.getValue());
					} else {
						serverResponseResult.setServerResponseStatus(TTQoSTestStatusEnum.ERROR.getValue());
					}
				} else {
					// No replies recorded, so the receiver's own status (read timeout, read error)
					// is reported.
					serverResponseResult.setServerResponseStatus(srReceivedStatus);
				}
			}
		} catch (UnknownHostException e) {
			serverResponseResult
					.setServerResponseStatus(TTQoSTestStatusEnum.DNS_ERROR.getValue());
		} catch (SocketException e) {
			serverResponseResult
				.setServerResponseStatus(TTQoSTestStatusEnum.SOCKET_OPEN_FAILURE.getValue());
		} catch (Exception e) {
			// the result keeps the status it already has
		} finally {
			// Runs on every exit, including the early return from the polling loop.
			stopReceivingThread();

			// close socket
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}

			if (periodicTaskFuture != null) {
				// false lets a tick that is already sending finish.
				periodicTaskFuture.cancel(false);
			}

			if (sendThread != null) {
				sendThread.stopThreads();
			}
		}

		return serverResponseResult;
	}

	/**
	 * Probes one hop at a time from the network's configured first hop up to the maximum hop
	 * count, collecting node information. A timeout runnable is posted on the SDK looper for the
	 * whole trace and removed afterwards. The Bundle carries the status under "ttqos_9" and, when
	 * the destination was reached, the node list under "ttqos_8" and the hop count under the TTL
	 * key.
	 */
	public Bundle startTracerouteTest(TTQOSICMPConfig pingConfig, String destinationAddress, String finalDestinationIP) {

		// final ICMP ping result Bundle
		Bundle icmpResult = new Bundle();
		boolean destinationIPv6 = false;

		// find out if ping string is IPv6, except on Android P
		if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.P) {
			try {
				InetAddress ipaddr = InetAddress.getByName(destinationAddress);
				destinationIPv6 = ipaddr instanceof Inet6Address;
			} catch (Exception e) {
				icmpResult.putInt("ttqos_9", TTQoSTestStatusEnum.DNS_ERROR.getValue());
				return icmpResult;
			}
		}

		// Stays 1 if an exception occurs before the first hop is set.
		int packetHop = 1;
		String previousIp = T_StaticDefaultValues.getDefaultErrorCodeString();
		boolean reachedDestination = false;
		ArrayList<TUTracerouteNodeInfo> nodes = new ArrayList<>();
		TUTracerouteNodeInfo nodeInfo;

		try {
			Boolean enableInternalAddressForTraceroute;
			int firstHop;
			if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
				enableInternalAddressForTraceroute = TNAT_INTERNAL_Globals.getConfiguration().enableInternalAddressForCellularTraceroute;
				firstHop = pingConfig.getTracerouteFirstCellularHop();
			} else {
				enableInternalAddressForTraceroute = TNAT_INTERNAL_Globals.getConfiguration().enableInternalAddressForWifiTraceroute;
				firstHop = pingConfig.getTracerouteFirstWiFiHop();
			}

			Handler traceTimeoutHandler = new Handler(TNAT_SDK_HandlerThread.getMainSDKLooper());
			traceTimeoutHandler.postDelayed(TTQoSFileIO.icmpTestFinishRunnable, pingConfig.getTracerouteTestTimeoutMillis());

			packetHop = firstHop;
			while (packetHop <= pingConfig.getTracerouteMaxHopCount()) {

				nodeInfo = TTQoSFileIO.traceroute(finalDestinationIP, destinationIPv6, pingConfig, packetHop, enableInternalAddressForTraceroute);

				if ( nodeInfo != null) {

					// The same address twice means the previous hop was the destination, e.g. hops
					// 5 and 6 both answering from one address give a hop count of 5, and hop 6 is
					// not added.
					if (!previousIp.equals(T_StaticDefaultValues.getDefaultErrorCodeString()) && previousIp.equals(nodeInfo.getIpAddress()) ) {
						// the same address again: the destination was reached at the previous hop
						packetHop--;
						reachedDestination = true;
						break;
					}

					nodes.add(nodeInfo);
					previousIp = nodeInfo.getIpAddress();

					//if it is the last then stop tracerouting immediately
					if (nodeInfo.isLastNode() || destinationAddress.equals(nodeInfo.getIpAddress()) ) {
						reachedDestination = true;
						break;
					}
				}

				// if the connection changed, the ping timed out
				// or traceroute stop signal has been given, then stop routing.
				if (TTQoSFileIO.getConnectionChanged() || TTQoSFileIO.isPingTimeout() || TTQoSFileIO.getStopVideoTRTest()) {
					break;
				}

				packetHop++;
			}

			traceTimeoutHandler.removeCallbacks(TTQoSFileIO.icmpTestFinishRunnable);

		} catch (Exception e) {

			TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Exception submitting timeout runnable.", e);

		}

		// Status priority: connection change, timeout, hop limit exhausted, destination reached,
		// otherwise error.
		if (TTQoSFileIO.getConnectionChanged()) {
			// if none of the ping tests returned anything and the reason is a connection change
			icmpResult.putInt("ttqos_9",
					TTQoSTestStatusEnum.CONNECTION_CHANGED.getValue());
		}
		else if (TTQoSFileIO.isPingTimeout()) {
			// if none of the ping tests returned anything and the reason is qos test timeout
			icmpResult.putInt("ttqos_9",
					TTQoSTestStatusEnum.TIMEOUT.getValue());
		}
		else if (!reachedDestination && packetHop > pingConfig.getTracerouteMaxHopCount()) {
			icmpResult.putInt("ttqos_9",
					TTQoSTestStatusEnum.TRACEROUTE_TTL_EXCEEDED.getValue());
		}
		else if (reachedDestination) {
			icmpResult.putInt("ttqos_9",
					TTQoSTestStatusEnum.COMPLETED.getValue());
			icmpResult.putString("ttqos_8", nodes.toString());
			// The hop at which the destination answered.
			icmpResult.putInt(T_StaticDefaultValues.getQosIcmpTtl(), packetHop);
		}
		else {
			icmpResult.putInt("ttqos_9",
					TTQoSTestStatusEnum.ERROR.getValue());
		}

		return icmpResult;
	}

	/**
	 * Plays the test video with a MediaPlayer or an ExoPlayer and collects the playback measurements.
     */
	public TTQoSVideoResult startVideoTest(Context context, final TTQoSVideoConfig videoConfig, String cookie, String sessionID, boolean isWifiConnection) {

		// Created before anything else so every early return still carries the configured test.
		final TTQoSVideoResult videoResult = new TTQoSVideoResult(videoConfig);

		//TUMediaURLResolver for all resolver types to subclass
		//Based on the video test type the url to play is either taken from the config or retrieved by a resolver.
		final TUMediaURLResolver urlResolver;
		String url;

		// The test type picks the URL source: a direct link from the config, or one of the
		// resolvers; an unknown type leaves url null and the result is returned with its initial
		// status.
		switch (videoConfig.getVideoTestType()) {
			case 0:
			case 4:
			case 7: {
				url = videoConfig.getVideoTestLink();
				urlResolver = null;
				break;
			}
			case 1:
			case 5:
			case 8: {
				final TUYoutubeURLResolver youtubeURLResolver = new TUYoutubeURLResolver(videoConfig);
				urlResolver = youtubeURLResolver;
				url = youtubeURLResolver.getVideoURL(context, cookie, sessionID);
				break;
			}
			case 2:
			case 9: {
				final TUFacebookURLResolver fbURLResolver = new TUFacebookURLResolver(videoConfig);
				urlResolver = fbURLResolver;
				url = fbURLResolver.getVideoURL(context, cookie, sessionID);
				break;
			}
			case 3: {
				final TUNetflixURLResolver netflixURLResolver = new TUNetflixURLResolver(videoConfig);
				urlResolver = netflixURLResolver;
				url = netflixURLResolver.getVideoURL(context, cookie, sessionID);
				break;
			}
			case 6: {
				final TUABRFacebookURLResolver fbURLResolver = new TUABRFacebookURLResolver(videoConfig);
				urlResolver = fbURLResolver;
				url = fbURLResolver.getVideoURL(context, cookie, sessionID);
				break;
			}
			case 10:
			case 11:
			case 12: {
				final TUGenericURLResolver genericURLResolver = new TUGenericURLResolver(videoConfig);
				urlResolver = genericURLResolver;
				url = genericURLResolver.getVideoURL(context, cookie, sessionID);
				break;
			}
			default:
				url = null;
				urlResolver = null;
		}

		//In case no test url, write appropriate reason in video result and return immediately.
		if (url == null) {
			// A resolver that failed reports why; a missing direct link leaves the status
			// unchanged.
			if (urlResolver != null) {
				videoResult.setTestStatus(urlResolver.getStatus().getValue());
			}
			return videoResult;
		}

		// If the network already differs from the one the test was planned for (Wi-Fi versus
		// mobile), the test ends before playback starts.
		if ((isWifiConnection && TUConnectionInformation.isOnMobile(context)) || (!isWifiConnection && TUConnectionInformation.isOnWifi(context, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi))) {
			videoResult.setTestStatus(TTQoSTestStatusEnum.VIDEO_CONNECTIVITY_CHANGE.getValue());
			return videoResult;
		}

		// Only the first status is kept; testVideoFinished blocks later ones and ends the wait
		// loop.
		final TTQoSVideoPlayer.OnVideoMeasurementFinishedListener listener = new TTQoSVideoPlayer.OnVideoMeasurementFinishedListener() {
			@Override
			public void onVideoMeasurementCompleted(int testStatus) {
				TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "VIDEO RESULT: "+testStatus+" TESTVIDEOFINISHED: " + testVideoFinished.get(), null);
				if (!testVideoFinished.get()) {
					videoResult.setTestStatus(testStatus);
					testVideoFinished.set(true);
				}
			}
		};

		//provide the appropriate player instance for the test.
		final TTQoSVideoPlayer videoTest;
		if (videoConfig.requiresExoPlayer()) {
			videoTest = new TTQoSExoPlayer(context, url, videoConfig, listener);
		}
		else {
			videoTest = new TTQoSMediaPlayer(context, url, videoConfig, listener);
		}
		// Timeout in seconds, e.g. 60 gives a deadline 60,000 ms from now.
		final long timeoutAt = SystemClock.elapsedRealtime() + (videoConfig.getVideoTestTimeout() * 1000);

		//the player is run on a background handler thread
		HandlerThread handlerThread = new HandlerThread("TUVid_"+TNAT_SDK_SystemConfiguration.getSdkId(), 1);
		handlerThread.setUncaughtExceptionHandler(
			TNAT_SDK_UncaughtExceptionHandler.getInstance());
		handlerThread.start();
		final Handler handler = new Handler(handlerThread.getLooper());

		// The player starts on the handler thread's looper, not on the waiting thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				videoTest.startVideoTest();
			}
		});

		boolean waitingForQuit = false;

    	/* We need a boolean flag to see if we have switched network while the video is running
         * so that we quit the video test.
         *
         * We achieve that by registering an OnConnectionChangeListener with TTQoSFileIO,
         * which calls onConnectionChange below whenever the connection changes.
         */
		final AtomicBoolean cancelVideoOnConnectionChange = new AtomicBoolean(false);
		TTQoSFileIO.setOnConnectionListener(new TTQoSFileIO.OnConnectionChangeListener() {
			@Override
			public void onConnectionChange() {
				// Unregisters itself on the first network mismatch, so the cancel flag is set
				// once.
				if (!testVideoFinished.get() && (isWifiConnection && TUConnectionInformation.isOnMobile(context) || (!isWifiConnection && TUConnectionInformation.isOnWifi(context, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)))) {
					TTQoSFileIO.setOnConnectionListener(null);
					cancelVideoOnConnectionChange.set(true);
				}
			}
		});

		long loopWaitingForQuit = 0;
        while(!testVideoFinished.get()) { //Check if video finished playing. In both cases we need to exit the loop after quitting the player

        	// A quit is requested only once; the cause is stored on the player before stopping,
        	// with priority connection change, then SDK stop, then timeout.
        	if(!waitingForQuit && (cancelVideoOnConnectionChange.get() || SystemClock.elapsedRealtime() >= timeoutAt || TTQoSFileIO.getStopVideoTRTest())) { //If testing time has ended or timeOut has occurred, quit the player.
				waitingForQuit = true;
				loopWaitingForQuit = SystemClock.elapsedRealtime();
				if (cancelVideoOnConnectionChange.get()) {
					videoTest.status = TTQoSTestStatusEnum.VIDEO_CONNECTIVITY_CHANGE.getValue();
				} else if (TTQoSFileIO.getStopVideoTRTest()) {
					videoTest.status = TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue();
				} else {
					videoTest.status = TTQoSTestStatusEnum.TIMEOUT.getValue();
				}
            	Runnable r = new Runnable() {
	            	@Override
	            	public void run() {
	        	        try {
	        	            videoTest.stopVideoTestAbruptly();
	                    } catch (Exception e) {
	                        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "Exception while stopping video: ", e);
	                        // If stopping throws, the finished flag is set so the wait loop ends.
	                        testVideoFinished.set(true);
	                    }
	            	}
            	};
				if (videoConfig.requiresExoPlayer()) {
					// Posted at the front so the stop runs before other pending work on the
					// player's thread.
					handler.postAtFrontOfQueue(r);
				}
				else {
					// the MediaPlayer is stopped on a separate thread
					new Thread(r).start();
				}
            }
        	try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	// After a quit request an SDK stop exits at once; otherwise the loop waits up to 10 s
        	// for the player's status, e.g. a quit at T gives up after T+10,000 ms with
        	// UNKNOWN_STATUS.
        	if (waitingForQuit && TTQoSFileIO.getStopVideoTRTest()) {
				TULog.utilitiesLog(TUBaseLogCode.DEBUG.high, TAG, "Exiting loop on SDK Stop.", null);
				break;
			} else if (waitingForQuit && SystemClock.elapsedRealtime() > loopWaitingForQuit+10000) {
				videoResult.setTestStatus(TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue());
				TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Exiting loop without any result.", null);
				break;
			}
        }

        //Remove connection change listeners
        TTQoSFileIO.setOnConnectionListener(null);
        TUDefaultBandwidthMeter.setOnConnectionTechListener(null);

        //Terminate the handler
        if (handler.getLooper() != null) {
			// Stops the player's looper and then the thread itself.
			handler.getLooper().quit();
			handlerThread.quitSafely();
		}

		//if on video stop return null test
		if (TTQoSFileIO.getStopVideoTRTest() && videoResult.getTestStatus() == TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue()) {
			return null;
		}

		// Metrics common to both players are copied first, then the player-specific ones.
		videoResult.setTestConfig(videoTest.getVideoConfig());
		videoResult.setInitialBufferInterval(videoTest.getInitBufferInterval());
		videoResult.setPlaybackStartTimestamp(videoTest.getPlaybackStartTimestamp());
		videoResult.setPlaybackDuration(videoTest.getVideoPlaybackDuration());
		videoResult.setTestDuration(videoTest.getVideoTestDuration());
		videoResult.setBufferUnderrunCount(videoTest.getBufferUnderrunCounter());
		videoResult.setBytesTransferred(videoTest.getBytesTransferred());
		videoResult.setBufferUnderrunEvents(videoTest.getBufferUnderrunEvents());
		videoResult.setStallCount(videoTest.getVideoStallCounter());
		// The player type was fixed by requiresExoPlayer, so the else branch always holds an
		// ExoPlayer-based test.
		if (videoTest instanceof TTQoSMediaPlayer) { // MediaPlayer attributes
			TTQoSMediaPlayer mediaPlayerTest = (TTQoSMediaPlayer) videoTest;

			videoResult.setFirstFrameInterval(mediaPlayerTest.getTimeToFirstFrame());
			videoResult.setObservedBitrate(mediaPlayerTest.getObservedBitrate());
			videoResult.setInitializationInterval(mediaPlayerTest.getInitializationDuration());
			videoResult.setTestServer(mediaPlayerTest.getVideoTestServer());
			videoResult.setBufferingCount(mediaPlayerTest.getBufferCounter());

			videoResult.setPlaybackErrors(mediaPlayerTest.getVideoPlaybackErrors());
			videoResult.setBufferingInterval(mediaPlayerTest.getVideoBufferingInterval());

		} else { //ExoPlayer attributes
			TTQoSExoPlayer exoPlayer = (TTQoSExoPlayer) videoTest;

			//getting data for upper limit on avg bitrates
			videoResult.setInitialEstimatedLinkSpeed(exoPlayer.getInitialEstimatedLinkSpeed());
			//Video segment information
			videoResult.setVideoCodeSegment(exoPlayer.getVideoCodeSegments());
			videoResult.setVideoServers(exoPlayer.getVideoServers());
			//ABR test specific
			videoResult.setCodeSegmentCount(exoPlayer.getCodeSegmentCount());
			videoResult.setMediaSegmentCount(exoPlayer.getMediaSegmentCount());
			//Quality segment count
			videoResult.setQualityDowngradeCount(exoPlayer.getQualityDowngradeCount());
			videoResult.setStreamErrors(exoPlayer.getStreamErrors());
			videoResult.setStreamErrorCount(exoPlayer.getStreamErrorCount()) ;

			//returning the initial default values - upper quality ceiling
			videoResult.setExoplayerDefaultsSet(videoTest.getExoplayerDefaults());
		}

		return videoResult;
	}
}
