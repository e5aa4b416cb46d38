/*
 * Runs a line-based ping exchange over the inherited connection. The handshake sends "UP" and
 * expects a line starting with "DOWN". Each ping then sends "UP" with the local millisecond time,
 * parses the server's time from the reply, and fills the timing fields of PingData.
 */
package pl.rendator.rfcore.speedtest.probe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;

import pl.rendator.rfcore.tests.PingTask;

public class UpDownTest extends PingTask {

    @Inject
    public UpDownTest() {
    }

    @Override
    protected boolean handshake(BufferedReader reader, PrintWriter writer) throws IOException {
        writer.println("UP");
        writer.flush();
        String line = reader.readLine();
        // readLine returns null on a closed stream, which fails the handshake.
        return line != null && line.trim().startsWith("DOWN");
    }

    @Override
    protected boolean ping(BufferedReader reader, PrintWriter writer, PingData stats) throws IOException {
        String line;
        writer.print("UP ");
        stats.requestTime = System.currentTimeMillis();
        writer.print(stats.requestTime);
        writer.print('\n');
        // requestTimestamp is taken before the flush and sendTimestamp after it, so their
        // difference covers writing the request out.
        stats.requestTimestamp = System.nanoTime();
        writer.flush();
        stats.sendTimestamp = System.nanoTime();
        line = reader.readLine();
        stats.responseTimestamp = System.nanoTime();
        stats.responseTime = System.currentTimeMillis();

        try {
            // The number starts two characters after the first 'N'. For "DOWN 123" that is index
            // 5, which gives 123. A null line or unparsable text falls into the catch and marks
            // the ping as failed.
            int nsep = line.indexOf('N');
            stats.serverTime = Long.parseLong(line.substring(nsep + 2));
            stats.success = true;
        } catch (Exception ignored) {
            stats.success = false;
        }
        return stats.success;
    }
}
