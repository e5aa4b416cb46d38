/*
 * Runs the text handshake that opens an upload socket: it sends HI, expects a line starting with
 * HELLO, then announces the upload size with an UPLOAD line.
 */
package pl.rendator.rfcore.b.handshake;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.tests.PlaybackStats;
import pl.rendator.rfcore.tests.UploadTask;
import pl.rendator.rfcore.b.connection.ConnectionSocket;

public class UploadHandshake extends UploadTask {
    public static final String TAG = UploadHandshake.class.getSimpleName();

    @Inject
    public UploadHandshake(PlaybackStats stats) {
        super(stats);
    }

    @Override
    protected boolean open(ConnectionSocket socket) {
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), false);
        writer.print("HI\n");
        writer.flush();
        BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        String server;
        // A read failure is reported both through the task's logError and the log, then treated
        // like a missing greeting.
        try {
            server = input.readLine();
        }
        catch (IOException ex) {
            logError("Exception while preparing upload", ex);
            Logs.error(TAG, "Error preparing upload", ex);
            server = null;
        }
        // Returns true only after the UPLOAD line has been flushed; any other reply leaves the
        // socket without a request and returns false.
        if (server != null && server.trim().startsWith("HELLO")) {
            writer.print("UPLOAD " + getUploadSize() + "\n");
            writer.flush();
            return true;
        }
        return false;
    }
}
