/*
 * Opens an upload test by sending only the header of an HTTP/1.1 POST to the server root,
 * declaring the inherited upload size as Content-Length and asking for a 100-continue reply. Only
 * a status of 100 lets the inherited upload code go on to send the body. Any other code, or an
 * exception while reading, records the problem and returns false.
 */
package pl.rendator.rfcore.speedtest.probe;

import java.io.PrintWriter;
import java.net.HttpURLConnection;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.tests.PlaybackStats;
import pl.rendator.rfcore.tests.UploadTask;
import pl.rendator.rfcore.b.connection.ConnectionSocket;

public class HttpPostTest extends UploadTask {
    public static final String TAG = "e";
    private final HttpStatusReader statusReader;

    @Inject
    public HttpPostTest(PlaybackStats playbackStats, HttpStatusReader statusReader) {
        super(playbackStats);
        this.statusReader = statusReader;
    }

    private String buildPostRequest(String host, int length) {
        // The header ends with a blank line and carries no body. Expect: 100-continue asks the
        // server to answer with an interim 100 before the body is sent.
        return String.format("POST / HTTP/1.1\r\n"
                + "Host: %s\r\n"
                + "Accept: */*\r\n"
                + "Accept-Charset: utf-8\r\n"
                + "Accept-Encoding: identity\r\n"
                + "Content-Length: %s\r\n"
                + "Content-Type: application/x-www-form-urlencoded\r\n"
                + "Expect: 100-continue\r\n"
                + "\r\n", host, length);
    }

    @Override
    protected boolean open(ConnectionSocket socket) {
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), false);
        // The upload size becomes the declared Content-Length.
        int length = getUploadSize();
        writer.print(buildPostRequest(getTarget(), length));
        writer.flush();
        try {
            int code = this.statusReader.readStatusCode(socket.getInputStream());
            // Only the interim 100 is accepted, so a server that skips it and answers 200 at once
            // is reported as a failure.
            if (code == 100) {
                return true;
            } else {
                setStatus("Http response received: " + code);
                Logs.info(TAG, "Http response received: " + code);
            }
        } catch (Exception e) {
            // Covers an IOException from the stream as well as a NumberFormatException that
            // readStatusCode throws on a malformed status line.
            logError("Exception while reading http header", e);
            Logs.info(TAG, "Exception while reading http header", e);
        }

        return false;
    }
}
