/*
 * Opens a download test by writing a hand-built HTTP/1.1 GET for the inherited target host and
 * path to an already-connected socket, then reading the response status. A 200 lets the inherited
 * download logic proceed; any other code, or a read failure, records a status or error and reports
 * failure.
 */
package pl.rendator.rfcore.speedtest.probe;

import java.io.PrintWriter;
import java.net.HttpURLConnection;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.tests.PlaybackStats;
import pl.rendator.rfcore.tests.SocketDownloader;
import pl.rendator.rfcore.b.connection.ConnectionSocket;

public class HttpGetTest extends SocketDownloader {
    public static final String TAG = "a";
    private final HttpStatusReader statusReader;

    @Inject
    public HttpGetTest(PlaybackStats playbackStats, HttpStatusReader statusReader) {
        super(playbackStats);
        this.statusReader = statusReader;
    }

    private String buildGetRequest(String host, String path) {
        // The arguments go path first and host second to match the placeholders, and the trailing
        // empty line ends the header block.
        return String.format("GET %s HTTP/1.1\r\nHost: %s\r\nACCEPT: */*\r\n\r\n", path, host);
    }

    @Override
    protected boolean open(ConnectionSocket socket) {
        // Auto-flush is off, so the explicit flush is what puts the request on the wire before the
        // status is read.
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), false);
        writer.print(buildGetRequest(getTarget(), getPath()));
        writer.flush();
        try {
            int code = this.statusReader.readStatusCode(socket.getInputStream());
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                // A 404, for example, lands here: it is stored via setStatus and logged, and open
                // then returns false.
                setStatus("Http response received: " + code);
                Logs.info(TAG, "Download test failed because of response: " + code);
            }
        } catch (Exception e) {
            logError("Exception while reading http header", e);
            Logs.info(TAG, "Exception while reading http header", e);
        }

        return false;
    }
}
