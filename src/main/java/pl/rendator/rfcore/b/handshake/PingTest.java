/*
 * Implements a line-based ping exchange: handshake sends HI and accepts a HELLO reply, and each
 * ping sends the current wall-clock time, then records timestamps around the write and around the
 * reply.
 */
package pl.rendator.rfcore.b.handshake;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;

import pl.rendator.rfcore.tests.PingTask;

public class PingTest extends PingTask {
    @Inject
    public PingTest() {
        super();
    }

    @Override
    protected boolean handshake(BufferedReader input, PrintWriter output) throws IOException {
        output.println("HI");
        output.flush();

        String line = input.readLine();
        return line != null && line.trim().startsWith("HELLO");
    }

    @Override
    protected boolean ping(BufferedReader input, PrintWriter output, PingData pingData) throws IOException {
        output.print("PING ");
        pingData.requestTime = System.currentTimeMillis();
        output.print(pingData.requestTime);
        output.print('\n');

        // The nanoTime readings taken before the flush, after the flush and after the reply give
        // monotonic intervals; the currentTimeMillis values are wall-clock times.
        pingData.requestTimestamp = System.nanoTime();
        output.flush();
        pingData.sendTimestamp = System.nanoTime();

        final String line = input.readLine();
        pingData.responseTimestamp = System.nanoTime();
        pingData.responseTime = System.currentTimeMillis();

        try {
            // The server time is parsed from two characters past the first 'G': for the reply
            // "PING 1234", pos is 3 and parsing starts at index 5, giving 1234. A null reply or
            // unparsable text sets success to false.
            int pos = line.indexOf('G');
            pingData.serverTime = Long.parseLong(line.substring(pos + "G ".length()));

            pingData.success = true;
        }
        catch (Exception ignored) {
            pingData.success = false;
        }

        return pingData.success;
    }
}
