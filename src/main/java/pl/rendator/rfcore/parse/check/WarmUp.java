/*
 * Defines a Parse-stored test that downloads from a set URL to prime the network connection. The
 * task made by createTest reads the response in 1024-byte chunks until the end of the stream or
 * just past 100000 bytes. It succeeds whenever no IOException occurs, however few bytes arrived.
 * setUrl must be called before the task executes; cancel, done and getProgress do nothing.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.tests.ControllableTask;

@ParseClassName(WarmUp.PARSE_CLASS_NAME)
public class WarmUp extends BaseParseTest<ControllableTask> {
    public static final String PARSE_CLASS_NAME = "WarmUp";
    /**
     * Read by the task when execute runs, not when createTest is called, so setUrl may come
     * between the two.
     */
    private String url;

    public static ValueSource<WarmUp> createFactory() {
        return createSimpleFactory(WarmUp.class);
    }

    @Override
    public ControllableTask createTest() {
        return new ControllableTask() {
            // Stays false until an execute call completes without an IOException; isSuccessful
            // returns it.
            private boolean succeeded = false;
            private boolean executed = false;

            @Override
            public void cancel() {
            }
            @Override
            public boolean isSuccessful() {
                return succeeded;
            }

            @Override
            public void done() {
            }
            @Override
            public void execute() {
                // Blocks the calling thread for the whole download, bounded per step by the
                // timeouts below.
                succeeded = downloadUpTo(url, 100000);
                executed = true;
            }
            @Override
            public int getProgress() {
                return 0;
            }
            @Override
            public boolean isReady() {
                return true;
            }
            @Override
            public String getErrorMessage() {
                return null;
            }

            private boolean downloadUpTo(String url, long bytes) {
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    // A malformed url throws MalformedURLException, an IOException, so it ends in
                    // the failure branch.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // This setting applies only to this connection.
                    connection.setInstanceFollowRedirects(false);
                    // Each connect or single read waits at most 5 seconds, so a stalled server
                    // fails the warm-up instead of hanging.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    in = connection.getInputStream();
                    byte[] bytesBuffer = new byte[1024];
                    long bytesTotal = 0;
                    while (true) {
                        int bytesRead = in.read(bytesBuffer);
                        // End of stream stops the loop early; a body shorter than the limit still
                        // counts as success.
                        if (bytesRead == -1) {
                            break;
                        }
                        bytesTotal += bytesRead;
                        // The limit is checked after adding, so reading may overshoot by up to one
                        // buffer: 97 full reads give 99328 bytes and continue, and the 98th gives
                        // 100352 and stops.
                        if (bytesTotal > bytes) {
                            break;
                        }
                    }
                    connection.disconnect();
                    Logs.info(TAG, "Warmed up: " + bytesTotal + "bytes");
                    return true;
                } catch (IOException e) {
                    Logs.info(TAG, "Warm up failed", e);
                    return false;
                } finally {
                    // Runs on both paths, so the stream is closed and the connection released even
                    // after a failure.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
    }

    @Override
    public TestType2 getType() {
        return TestType2.WARM_UP;
    }

    @Override
    public boolean isReady() {
        // Ready at all times, even before a url has been set.
        return true;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
