/*
 * Measures UDP round-trip latency to the inherited host and port. run() sends total + 2 numbered
 * 16-byte packets one at a time and waits up to warmupMs for the reply carrying the same sequence
 * number and the expected type. For every packet except the first two, which serve as warmup, it
 * stores the wall-clock send time and the round trip in nanoseconds. The inherited counters
 * completed (stored packets sent) and count (matching replies) are reset at the start, and the
 * sample table goes to computeStats before markDone.
 */
package pl.rendator.rfcore.speedtest.probe;

import android.util.Pair;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.tests.TransferStatistics;

public class UdpPingTest extends TransferStatistics {
    /**
     * Row 0 holds the send time from currentTimeMillis and row 1 the latency in nanoseconds.
     * Column completed - 1 belongs to the most recent non-warmup packet.
     */
    private long[][] samples2 = null;

    @Inject
    public UdpPingTest() {
    }

    @Override
    public void run() {
        markRunning();
        // Exactly total columns are allocated; warmup packets are not stored, so at most total
        // measured packets fill them.
        samples2 = new long[2][total];
        completed = 0;
        count = 0;
        DatagramSocket socket;
        DatagramPacket request;
        InetAddress remote;
        boolean warmup = true;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(warmupMs);
        } catch (SocketException e) {
            failWithException("Couldn't get socket", e);
            stop();
            return;
        }

        try {
            remote = InetAddress.getByName(host);
            hostAddress = remote.getHostAddress();
        } catch (UnknownHostException e) {
            failWithException("Unknown host", e);
            socket.close();
            stop();
            return;
        }

        // Iterations n = 0 and 1 are warmup. The loop also stops early once isTimedOut reports
        // true, leaving any later columns at their default of 0.
        for (int n = 0; n < total + 2 && !isTimedOut(); n++) {
            if (warmup && n >= 2) {
                warmup = false;
            }
            int packetType = 0b0000000000000001001000000000000;
            PingPacket packet = new PingPacket(n, packetType);
            byte[] data = packet.getData();
            request = new DatagramPacket(data, data.length, remote, port);
            long tick = System.currentTimeMillis();
            long start = System.nanoTime();
            // getData returns the packet's own array, so the timestamp is written into the same
            // bytes that request already wraps.
            packet.setTimestamp(start);
            try {
                socket.send(request);
                // Incremented only after a successful send, so a failed send takes no sample slot.
                if (!warmup) completed++;
            } catch (IOException e) {
                failWithException("Receive failed", e);
                // Skips the receive for this packet and moves straight to the next sequence
                // number.
                continue;
            }
            while (true) {
                long end = start;
                boolean stale = false;
                try {
                    long now = System.nanoTime();
                    // Remaining wait in ms: with warmupMs 1000 and 300 ms elapsed, it is 700. A
                    // value of zero or less throws before setSoTimeout is called.
                    long timeout = warmupMs - (now - start) / 1000000;
                    if (timeout <= 0) throw new DeadlineExceededException();
                    // Recomputed on each pass, so stale replies cannot stretch the total wait for
                    // one packet beyond warmupMs.
                    socket.setSoTimeout((int) timeout); // truncation
                    // The reply is received into the same packet and array that were sent, so it
                    // overwrites the sent bytes before being parsed.
                    socket.receive(request);
                    PingPacket reply = new PingPacket(data);
                    if ((reply.type != 0b0000000000000000110000000000000)
                            || (reply.sequence != n)) {
                        // not the reply to this packet: keep waiting without recording a sample
                        stale = true;
                        continue;
                    }
                    end = System.nanoTime();
                    // end is set only here. After a timeout or error it still equals start, so the
                    // slot for that packet records a latency of 0.
                    count++;
                } catch (SocketTimeoutException e) {
                    failWithException("Socket timeout", e);
                    Logs.debug(getClass().getName(), e.toString());
                    break;
                } catch (IOException e) {
                    failWithException("Recievie error", e);
                    Logs.debug(getClass().getName(), e.toString());
                    break;
                } catch (DeadlineExceededException e) {
                    failWithException("Receive timeout", e);
                    Logs.debug(getClass().getName(), e.toString());
                    break;
                } finally {
                    // The finally block also runs on the stale continue, which is why the stale
                    // flag suppresses storing a sample.
                    if (!stale) {
                        long latency = end - start;
                        if (!warmup) {
                            samples2[0][completed - 1] = tick;
                            samples2[1][completed - 1] = latency;
                        }
                    }
                }
                // Runs after a matching reply, and also after a timeout or error: waits out the
                // rest of the step time before the next packet.
                sleepRemaining(end - start);
                break;
            }
        }

        socket.close();
        // All total columns are passed on, including any left at 0.
        computeStats(getSamples2());
        markDone();

    }

    protected List<Pair<Long, Long>> getSamples2() {
        List<Pair<Long, Long>> samples = new ArrayList<>();
        for (int i = 0; i < samples2[0].length; i++) {
            samples.add(new Pair<>(samples2[0][i], samples2[1][i]));
        }

        return samples;
    }

    /**
     * The 16 bytes are big-endian: sequence in bytes 0–3, seconds in 4–7, microseconds in 8–11 and
     * type in 12–15. This matches the order in which the reading constructor takes them from
     * ByteBuffer, whose default order is big-endian.
     */
    private static class PingPacket {
        int sequence;
        int timestampSeconds;
        int timestampMicros;
        int type;
        byte[] data;

        PingPacket(int seq, int type) {
            this.sequence = seq;
            this.type = type;
            data = new byte[16];
            data[0] = (byte) (seq >>> 24);
            data[1] = (byte) (seq >>> 16);
            data[2] = (byte) (seq >>> 8);
            data[3] = (byte) (seq);
            data[12] = (byte) (type >>> 24);
            data[13] = (byte) (type >>> 16);
            data[14] = (byte) (type >>> 8);
            data[15] = (byte) (type);
        }

        PingPacket(byte[] data) {
            this.data = data;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            this.sequence = buffer.getInt();
            this.timestampSeconds = buffer.getInt();
            this.timestampMicros = buffer.getInt();
            this.type = buffer.getInt();
        }

        void setTimestamp(long time) {
            // Splits a System.nanoTime value. For example, 2,500,123,456 ns gives seconds 2 and
            // micros 2,500,123 % 1,000,000 = 500,123.
            int seconds = (int) (time / 1000000000L);
            int micros = (int) ((time / 1000L) % 1000000L);

            data[4] = (byte) (seconds >>> 24);
            data[5] = (byte) (seconds >>> 16);
            data[6] = (byte) (seconds >>> 8);
            data[7] = (byte) (seconds);

            data[8] = (byte) (micros >>> 24);
            data[9] = (byte) (micros >>> 16);
            data[10] = (byte) (micros >>> 8);
            data[11] = (byte) (micros);
        }

        byte[] getData() {
            return this.data;
        }
    }

    /**
     * Thrown when the remaining wait reaches zero, so that case leaves the receive loop in the
     * same way as a socket timeout.
     */
    private static class DeadlineExceededException extends Exception {
    }
}
