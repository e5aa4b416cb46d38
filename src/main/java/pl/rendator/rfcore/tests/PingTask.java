/*
 * Measures round-trip latency to a host over a single TCP connection and adjusts each measurement
 * using the server's timestamps. run allocates one PingData slot per round, connects, and hands
 * the streams to the subclass handshake. For each round it calls the subclass ping several times
 * and keeps the fastest successful reply. After the rounds it closes the connection, runs
 * calculatePing to fill calculatedRtt, and passes (requestTime, calculatedRtt) pairs to
 * computeStats. The private lock lets getProgress wait until an in-flight ping call has finished.
 */
package pl.rendator.rfcore.tests;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.rendator.rfcore.logging.Logs;

public abstract class PingTask extends TransferStatistics {
    public final static String logTag = "d";
    private final boolean reportEnabled = true;
    private final Object lock = new Object();
    private final int pingOffset = 0;
    private final int pingSkip = 0;
    private PingData[] pings = null;
    private int pingsPerRound = 1;
    /**
     * Filled in run with each round's best raw getRtt(), or 0 when that round had no successful
     * reply.
     */
    private long[] rttResults = null;

    // compares by round-trip time, ascending
    private static int comparePing(PingData o1, PingData o2) {
        final long rrt1 = o1.getRtt();
        final long rrt2 = o2.getRtt();
        return rrt1 < rrt2 ? -1 : rrt1 == rrt2 ? 0 : 1;
    }

    /**
     * Returns only the successful entries, ordered fastest first, so index 0 is the minimum-RTT
     * sample that calculatePing uses as its reference; an empty list means no round succeeded.
     */
    private List<PingData> sortedValid(PingData[] pings) {
        List<PingData> sortedValid = new ArrayList<>();

        for (final PingData ping : pings) {
            if (ping.success) {
                sortedValid.add(ping);
            }
        }
        Collections.sort(sortedValid, (lhs, rhs) -> comparePing(lhs, rhs));
        return sortedValid;
    }

    /**
     * Closes the input stream, then the output stream, then the socket, ignoring any IOException.
     */
    private void closeQuietly(Socket socket, InputStream in, OutputStream os) {
        try {
            if (in != null) in.close();
            if (os != null) os.close();
            if (socket != null) socket.close();
        } catch (IOException e) {}
    }

    /**
     * Used on early exits from run, where calculatePing, computeStats and markDone are not
     * reached; it closes the connection and then calls the parent's stop.
     */
    private void cleanup(Socket socket, InputStream in, OutputStream os) {
        closeQuietly(socket, in, os);
        super.stop();
    }

    /**
     * Failed pings are left out, so their calculatedRtt keeps the 0 that reset and copyFrom gave
     * them, and toResultPairs reports them with that value.
     */
    private void calculatePing(PingData[] pings) {
        final List<PingData> finalRttList = sortedValid(pings);
        if (finalRttList.size() == 0) return;

        final PingData fastest = finalRttList.get(0);
        final double minRttMs = fastest.getRtt() / 1e6;
        // First clock-offset guess, taken from the fastest ping: the midpoint of its request and
        // response times minus the server time. For example, with requestTime 100, responseTime
        // 110 and serverTime 1000, delta is 105 - 1000 = -895.
        double delta = (fastest.requestTime + fastest.responseTime) / 2.0 - fastest.serverTime;
        Logs.info(logTag, String.format("Initial delta: %.2f", delta));
        double csSum = 0, ceSum = 0;
        int csCount = 0, ceCount = 0;
        // cs estimates the outbound leg and ce the return leg under the current delta; only values
        // strictly between 0 and minRttMs are counted in the averages.
        for (final PingData ping : finalRttList) {
            // calculate upload half-way time - need to take in account network jitter
            double cs = ping.serverTime + delta - ping.requestTime;
            if (0 < cs && cs < minRttMs) {
                csSum += cs;
                ++csCount;
            }
            // calculate download half-way time - also consider network jitter
            double ce = ping.responseTime - (ping.serverTime + delta);
            if (0 < ce && ce < minRttMs) {
                ceSum += ce;
                ++ceCount;
            }
            Logs.info(logTag, String.format("rtt: %d, cs: %.2f, ce: %.2f", ping.getRtt(), cs, ce));
        }
        // csa and cea are the mean outbound and return legs of the samples that passed the filter.
        double csa = csSum / csCount;
        double cea = ceSum / ceCount;
        Logs.info(logTag, String.format("Final csa: %.2f, cea: %.2f", csa, cea));
        // Rebuilds delta by splitting the fastest RTT between the two legs in proportion to csa
        // and cea. For example, csa 3, cea 1 and minRttMs 8 put the server moment at requestTime +
        // 0.75 * 8 = requestTime + 6.
        delta = fastest.requestTime + +Math.abs(csa / (Math.abs(csa) + Math.abs(cea))) * minRttMs - fastest.serverTime;
        Logs.info(logTag, String.format("Final delta: %.2f", delta));
        for (final PingData ping : finalRttList) {
            final double cs = ping.serverTime + delta - ping.requestTime;
            final double ce = ping.responseTime - (ping.serverTime + delta);
            Logs.info(logTag, String.format("minRttMs: %.2f, cs: %.2f, ce: %.2f", minRttMs, cs, ce));
            // A leg counts only if it lies strictly between 0 and minRttMs; otherwise it becomes
            // 0.
            double csPass = (0 < cs && cs < minRttMs) ? cs : 0;
            double cePass = (0 < ce && ce < minRttMs) ? ce : 0;
            // Both legs valid gives cs + ce. If only one is valid it is counted twice, so csPass 2
            // and cePass 0 give 2 + 2 = 4.
            double littleBigDelta = (csPass > 0 ? csPass : cePass) + (cePass > 0 ? cePass : csPass);
            if (littleBigDelta == 0) {
                // Neither leg is in range, so this takes the smaller positive leg (or the only
                // positive one) and doubles it. For example, cs 12 and ce 3 give 6. If both legs
                // are non-positive the result stays 0.
                double downCs = 0 < cs ? cs : 0;
                double upCs = 0 < ce ? ce : 0;
                littleBigDelta = Math.min(downCs > 0 ? downCs : upCs, upCs > 0 ? upCs : downCs) * 2.0;
            }
            // Caps the estimate at the measured round trip, with getRtt() divided by 1e6 to match
            // the other values.
            if (ping.getRtt() > 0) {
                littleBigDelta = Math.min(littleBigDelta, ping.getRtt() / 1e6);
            }
            // Scales back by 1e6 and then by 0.95 before rounding into calculatedRtt.
            final double rttNs = littleBigDelta * 1e6 * 0.95;
            Logs.info(logTag, String.format("Calculated ping: %.2f", rttNs));
            ping.calculatedRtt = Math.round(rttNs);
        }
    }

    /**
     * Uses a 10-second timeout for both connect and reads, and disables Nagle so small ping
     * messages go out at once. On any failure it records the exception and returns null, which run
     * checks.
     */
    private Socket openSocket() {
        Socket result = null;
        try {
            final Socket socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(10000);
            socket.connect(new InetSocketAddress(host, port), 10000);
            hostAddress = socket.getInetAddress().getHostAddress();
            result = socket;
        } catch (Exception e) {
            failWithException("Couldn't get socket", e);
        }
        return result;
    }

    /**
     * Keeps the order and the full length of pings, so a failed round still appears as a pair,
     * with its calculatedRtt.
     */
    private List<Pair<Long, Long>> toResultPairs() {
        List<Pair<Long, Long>> rttResults = new ArrayList<Pair<Long, Long>>(pings.length);
        for (PingData ping : pings) {
            rttResults.add(new Pair<Long, Long>(ping.requestTime, ping.calculatedRtt));
        }
        return rttResults;
    }

    abstract protected boolean handshake(BufferedReader in, PrintWriter out) throws IOException;

    abstract protected boolean ping(BufferedReader reader, PrintWriter writer, PingData ping) throws IOException;

    public void setPingsPerRound(int count) {
        pingsPerRound = count;
    }

    @Override
    public int getProgress() {
        // Takes the same lock that run holds around each ping call, so a progress read waits for
        // the current ping to finish.
        synchronized (lock) {
            return super.getProgress();
        }
    }

    @Override
    public void run() {
        // Both arrays are sized from total, which must be set before run; a total of 0 skips the
        // ping loop.
        pings = new PingData[this.total];
        rttResults = new long[this.total];
        for (int i = 0; i < this.total; i++) {
            this.pings[i] = new PingData();
            this.rttResults[i] = 0;
        }
        markRunning();
        Socket socket = openSocket();
        // Connection failed; openSocket has already recorded the exception, and setStatusIfUnset
        // leaves that earlier status in place.
        if (socket == null) {
            setStatusIfUnset("Null socket ");
            cleanup(socket, null, null);
            return;
        }
        OutputStream os = null;
        InputStream in = null;
        PrintWriter writer;
        BufferedReader reader;
        try {
            os = socket.getOutputStream();
            in = socket.getInputStream();
            writer = new PrintWriter(os, false);
            reader = new BufferedReader(new InputStreamReader(in));

            // The subclass exchanges any opening messages; false aborts the test before any pings
            // are sent.
            boolean successHandshake = handshake(reader, writer);

            if (!successHandshake) {
                setStatusIfUnset("Incorrect answer");
                cleanup(socket, in, os);
                return;
            }
        } catch (IOException e) {
            failWithException("IOexception while reading http: ", e);
            cleanup(socket, in, os);
            return;
        }

        // One scratch object is reused for every attempt and reset each time, and only a better
        // result is copied into the round's slot.
        final PingData tmpPing = new PingData();
        for (int i = 0; i < this.total; i++) {
            final long time = System.nanoTime();
            if (isTimedOut()) {
                break;
            }
            final PingData ping = pings[i];
            // Each round is counted as completed before its attempts run, so progress advances
            // even if every attempt fails.
            ++this.completed;
            for (int j = 0; j < pingsPerRound; j++) {
                Logs.info(logTag, "Ping " + i + "." + j);
                if (isTimedOut()) {
                    break;
                }
                tmpPing.reset();
                synchronized (lock) {
                    try {
                        ping(reader, writer, tmpPing);
                    } catch (IOException e) {
                        failWithException("IOexception while reading http: ", e);
                    }
                }
                // Replaces the stored result if the stored one has not succeeded yet, or if the
                // new one succeeded with a shorter RTT. A failed attempt can overwrite a slot that
                // has not succeeded, but never one that has.
                if (!ping.success || (tmpPing.success && ping.getRtt() > tmpPing.getRtt())) {
                    ping.copyFrom(tmpPing);
                }
                // Short pause between attempts in the same round.
                sleepNanos(50, 0);
            }
            rttResults[i] = ping.getRtt(); //Save result to quickly compute stats.
            if (ping.success) this.count++;
            final long duration = System.nanoTime() - time;
            // Passes this round's elapsed time so the parent can pad the rest of the round
            // interval.
            sleepRemaining(duration);
        }

        // The socket is closed before the offset calculation, which uses only the collected
        // PingData.
        closeQuietly(socket, in, os);
        calculatePing(pings);
        computeStats(toResultPairs());
        markDone();
    }

    /**
     * Timestamps of one ping exchange. getRtt uses the request and response timestamps, while
     * calculatePing uses requestTime, responseTime and serverTime.
     */
    public static class PingData {
        public boolean success;
        public long calculatedRtt;
        public long requestTimestamp;
        public long responseTimestamp;
        public long sendTimestamp;
        public long requestTime;
        public long responseTime;
        public long serverTime;

        public PingData() {
            reset();
        }

        public void reset() {
            success = false;
            calculatedRtt = 0;
            requestTimestamp = 0;
            responseTimestamp = 0;
            sendTimestamp = 0;
            requestTime = 0;
            responseTime = 0;
            serverTime = 0;
        }

        public void copyFrom(PingData copy) {
            success = copy.success;
            calculatedRtt = copy.calculatedRtt;
            requestTimestamp = copy.requestTimestamp;
            responseTimestamp = copy.responseTimestamp;
            sendTimestamp = copy.sendTimestamp;
            requestTime = copy.requestTime;
            responseTime = copy.responseTime;
            serverTime = copy.serverTime;
        }

        public long getRtt() {
            // Returns 0 when no response was recorded or the timestamps are out of order, so a
            // zero RTT marks an unusable sample.
            return (responseTimestamp == 0 || responseTimestamp < requestTimestamp) ? 0 : responseTimestamp - requestTimestamp;
        }

        @Override
        public String toString() {
            return "PingData{" +
                    "success=" + success +
                    ", calculatedRtt=" + calculatedRtt +
                    ", requestTimestamp=" + requestTimestamp +
                    ", responseTimestamp=" + responseTimestamp +
                    ", sendTimestamp=" + sendTimestamp +
                    ", requestTime=" + requestTime +
                    ", responseTime=" + responseTime +
                    ", serverTime=" + serverTime +
                    '}';
        }
    }
}
