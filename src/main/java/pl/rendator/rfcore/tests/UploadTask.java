/*
 * Implements the two transfer phases as uploads. Each phase writes the shared-size buffer to the
 * connection's output stream in bursts that end when one write takes longer than the window.
 * Warm-up bursts are reported through recordBytes and measured bursts through adjustBuffer, and
 * those return values decide when each loop ends. Connections get the configured send buffer size,
 * and isReady also requires a nonzero upload size.
 */
package pl.rendator.rfcore.tests;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

import pl.rendator.rfcore.b.connection.ConnectionSocket;

public abstract class UploadTask extends TransferTask implements UploadConfig {

    public final static String logTag = "f";
    private final boolean flushEnabled = false;
    private int uploadSize = 0;

    public UploadTask(PlaybackStats session) {
        super(session);
    }

    @Override
    protected void transferLoop(int threadIdx, ConnectionSocket worker, Buffer data) {
        new Random();
        int bytesTransferred;
        // Each outer pass resizes the buffer, writes until a write exceeds the window, and reports
        // the total. An IOException aborts the test, and recordBytes then returns true.
        do {
            open(data);
            bytesTransferred = 0;
            try {
                long start;
                long end;
                do {
                    start = microTime();
                    worker.getOutputStream().write(data.getData());
                    worker.getOutputStream().flush();
                    end = microTime();
                    bytesTransferred += data.getSize();
                } while (data.isWithinWindow(start, end));
            } catch (IOException e) {
                logError("Upload failed because", e);
                aborted.set(true);
            }
        } while (!recordBytes(bytesTransferred));
    }

    @Override
    protected abstract boolean open(ConnectionSocket worker);

    @Override
    protected ConnectionSocket createConnection() {
        // Applies the socket send buffer only when a nonzero size was configured.
        return new ConnectionSocket(getTarget(), getPort()) {

            @Override
            protected void onSocketCreated(Socket socket) throws SocketException {
                if (UploadTask.this.getSocketBufferSize() != 0) {
                    socket.setSendBufferSize(UploadTask.this.getSocketBufferSize());
                }
            }
        };
    }

    @Override
    protected void downloadLoop(int threadIdx, ConnectionSocket worker, Buffer data) {
        new Random();
        // binStart is taken from the first write and then carried forward, so consecutive bursts
        // cover back-to-back intervals for binning.
        long binStart = 0;
        boolean firstIteration = true;
        while (true) {
            open(data);
            long binEnd = binStart;
            int bytesTransferred = 0;
            try {
                long start;
                do {
                    start = microTime();
                    if (firstIteration) {
                        binStart = start;
                        firstIteration = false;
                    }
                    worker.getOutputStream().write(data.getData());
                    worker.getOutputStream().flush();
                    binEnd = microTime();
                    bytesTransferred += data.getSize();
                } while (data.isWithinWindow(start, binEnd));
            } catch (IOException e) {
                logError("Upload failed because", e);
                aborted.set(true);
            }

            // Reports this burst's interval and bytes; adjustBuffer may change bufferSize for the
            // next pass, and it returns true on a stop limit or an abort.
            if (adjustBuffer(threadIdx, binStart, binEnd, bytesTransferred)) return;

            binStart = binEnd;
        }
    }

    @Override
    public boolean isReady() {
        // Parent checks run first, so any earlier error is the status that gets recorded.
        if (!super.isReady()) return false;
        if (uploadSize == 0) {
            setStatusIfUnset("Upload parameter missing");
            return false;
        }
        return true;
    }

    @Override
    public void setUploadSize(int bytes) {
        uploadSize = bytes;
    }

    public int getUploadSize() {
        return uploadSize;
    }
}
