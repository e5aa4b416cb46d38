/*
 * Reads data from a ConnectionSocket in passes. transferLoop() fills a buffer sized by
 * getBufferSize() on each pass and hands the byte count to recordBytes(), repeating until that
 * returns true. downloadLoop() reopens the buffer on each pass, times the pass with microTime()
 * and lets adjustBuffer() decide when to stop. The task name set through setName() is kept as the
 * path.
 */
package pl.rendator.rfcore.tests;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import pl.rendator.rfcore.b.connection.ConnectionSocket;

/**
 * Abstract implementation of a socket-based downloader.
 */
public abstract class SocketDownloader extends TransferTask
    implements NamedTask {

  public static final String TAG = "a";

  private final boolean enabled;

  /** Stores the request path, the task's name. */
  private String path;

  /**
   * Constructor. Initializes downloader.
   *
   * @param stats instance of {@link PlaybackStats}.
   */
  public SocketDownloader(PlaybackStats stats) {
    super(stats);
    this.enabled = false;
    this.path = "";
  }

  /**
   * Getter for the request path.
   *
   * @return Current request path.
   */
  public String getPath() {
    return path;
  }

  @Override
  protected void transferLoop(int expectedTotal, ConnectionSocket conn, Buffer buffer) {

    int nb;
    int downloaded;

    do {
      buffer.resize(getBufferSize());
      downloaded = 0;

      try {
        // Download remaining data
        do {
          nb = conn.getInputStream().read(buffer.getData(), 0, buffer.getSize());
          // End of stream after data adds nothing, but -1 on the first read leaves downloaded at
          // -1. Reads of 4096, 4096 and -1 give 8192; a lone -1 gives -1.
          downloaded += (nb < 0 && downloaded > 0) ? 0 : nb;
        } while (buffer.hasSize(nb));
      } catch (IOException e) {
        logError("Download failed because", e);
        // The pass still ends with recordBytes(), which receives the bytes counted before the
        // failure.
        aborted.set(true);
      }

    } while (!recordBytes(downloaded));
  }

  @Override
  public void setName(String name) {
    // The task name is stored as the path that getPath() returns.
    this.path = name;
  }

  @Override
  protected ConnectionSocket createConnection() {
    return new ConnectionSocket(getTarget(), getPort()) {
      @Override
      protected void onSocketCreated(Socket socket) throws SocketException {
        // Zero keeps the platform's default receive buffer size.
        if (SocketDownloader.this.getSocketBufferSize() != 0) {
          socket.setReceiveBufferSize(SocketDownloader.this.getSocketBufferSize());
        }
      }
    };
  }

  @Override
  protected void downloadLoop(int count, ConnectionSocket conn, Buffer buffer) {
    int nb;
    int downloaded;
    long startTimeNs;
    long endTimeNs = microTime();

    do {
      // Each pass starts where the previous one ended, so the passes are timed back to back.
      startTimeNs = endTimeNs;
      open(buffer);
      downloaded = 0;

      try {
        // Download remaining data
        do {
          nb = conn.getInputStream().read(buffer.getData(), 0, buffer.getSize());
          downloaded += (nb < 0 && downloaded > 0) ? 0 : nb;
        } while (buffer.hasSize(nb));

        endTimeNs = microTime();
      } catch (IOException e) {
        logError("Download failed because", e);
        // A failed pass reaches adjustBuffer() with zero duration.
        endTimeNs = startTimeNs;
      }

    } while (!adjustBuffer(count, startTimeNs, endTimeNs, downloaded));
  }

  @Override
  public boolean isReady() {
    return super.isReady();
  }
}
