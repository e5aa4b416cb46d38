/*
 * Extracts the numeric status code from the first line of an HTTP response read from a stream.
 */
package pl.rendator.rfcore.speedtest.probe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class HttpStatusReader {

    @Inject
    public HttpStatusReader() {
    }

    public int readStatusCode(InputStream inputStream) throws IOException {
        StringBuilder statusBuilder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        boolean readStatusCode = false;

        int last;
        // Skips to the first space, then collects characters until the next space, a newline or
        // the end of the stream. For "HTTP/1.1 200 OK" this yields "200", so the method returns
        // 200.
        while ((last = buffer.read()) >= 0 && last != '\n') {
            char ch = (char) last;
            if (!readStatusCode) {
                if (ch == ' ') {
                    readStatusCode = true;
                }
            } else if (ch != ' ') {
                statusBuilder.append(ch);
            } else {
                // don't go beyond next whitespace, new line, etc.
                break;
            }
        }
        // Returns 0 when no space appears before the line ends. If a second space directly follows
        // the first, the builder is empty and parseInt throws NumberFormatException.
        return readStatusCode ? Integer.parseInt(statusBuilder.toString()) : 0;
    }
}
