/*
 * Runs a multi-threaded transfer test in two phases. execute starts threadCount threads on this
 * object. Each thread connects, waits at a barrier, runs the subclass transferLoop as warm-up with
 * byte counts reported through recordBytes, and then runs downloadLoop for the measured phase,
 * reporting through adjustBuffer. adjustBuffer spreads bytes into 0.1-second bins, resizes the
 * shared buffer size from recent throughput, and decides when to stop. execute joins the threads
 * and passes the bins to the session. All shared counters are updated inside methods synchronized
 * on this object.
 */
package pl.rendator.rfcore.tests;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.b.connection.ConnectionSocket;

public abstract class TransferTask extends AbstractStatusTest implements TransferConfig {
    private final static String logTag = "c";
    private final PlaybackStats session;
    private final String address = "";
    private final boolean stopped = false;
    /**
     * Shared by all worker threads; setting it makes recordBytes and adjustBuffer return true, so
     * every loop ends.
     */
    protected AtomicBoolean aborted = new AtomicBoolean(false);
    private int threadCount;
    private long warmupTime = 0;
    private int warmupBytes = 0; // [B]
    private long transferTime; // [us]
    private int transferBytes; // [B]
    private long warmupStartNanos = 0;
    private long elapsedNanos = 0;
    private int bytesRead = 0; // [B]
    /**
     * Both counters act as thread barriers: arrivedCount for connection setup and warmupHits for
     * the end of warm-up.
     */
    private int warmupHits = 0; // threads done warmup
    private String targetUrl;
    private int port;
    private long transferStartMicros = 0;
    private long elapsedMicros = 0; // [us]
    private int totalBytes = 0;
    private Thread[] threads;
    private int socketBufferSize = 0; // Socket buffer, [B]
    private int bufferSize = 0; // Buffer size for this test, [B]
    /**
     * Set in execute to toBin(transferTime) + 1, so bins covers the configured transfer time at
     * 0.1-second resolution.
     */
    private int binCount; // # of bins (this.bins set size)
    private long[] bins;
    private Date startTime;
    private int arrivedCount; // # of thread start
    private String result = "FAIL";

    public TransferTask(PlaybackStats session) {
        this.session = session;
    }

    /**
     * Converts microseconds into a 0.1-second bin index, for example 250000 becomes bin 2.
     */
    private int toBin(long binElapsedMicros) {
        return (int) (binElapsedMicros / 100000L);
    }

    protected static long microTime() {
        return System.nanoTime() / 1000;
    }

    /**
     * Keeps an index inside bins; anything past the configured time goes into the last bin.
     */
    private int clampBin(int i) {
        if (i <= 0) return 0;
        if (i >= binCount) return binCount - 1;
        return i;
    }

    /**
     * A failed connect or open still goes through awaitThreads, so the other threads are released
     * instead of waiting forever, and then every thread sees aborted and returns.
     */
    private void runWorker(int threadIdx) {
        ConnectionSocket worker = createConnection();

        if (!worker.connect() || !open(worker)) {
            logFailure("Download failed");
            aborted.set(true);
        }

        awaitThreads();
        if (aborted.get()) {
            worker.close();
            return;
        }

        Buffer data = new Buffer(bufferSize);

        transferLoop(threadIdx, worker, data);
        if (aborted.get()) {
            worker.close();
            return;
        }

        // Only the first thread to get here sets the shared start time, so all bins are measured
        // from one origin.
        markStart();

        downloadLoop(threadIdx, worker, data);
        worker.close();
    }

    /**
     * Barrier: each thread waits until threadCount threads have arrived, and the last one wakes
     * them all.
     */
    private synchronized void awaitThreads() {
        arrivedCount++;
        if (arrivedCount < threadCount) {
            try {
                wait();
            } catch (InterruptedException e) {
                aborted.set(true);
            }
        } else {
            notifyAll();
        }
    }

    /**
     * The null check makes later calls do nothing.
     */
    private synchronized void markStart() {
        if (startTime != null) return;
        startTime = new Date();
        transferStartMicros = microTime();
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    protected abstract void transferLoop(int threadIdx, ConnectionSocket worker, Buffer data);

    protected void logError(String text, Exception e) {
        failWithException(text, e);
        Logs.info(logTag, text, e);
    }

    /**
     * Resizes the buffer to the current bufferSize, which adjustBuffer may have changed since the
     * last call.
     */
    protected void open(Buffer alloc) {
        alloc.resize(bufferSize);
    }

    /**
     * Called after each measured burst with its start and end in microTime units. A written value
     * of -1 aborts the test and counts no bytes.
     */
    synchronized boolean adjustBuffer(int threadIdx, long lastStart, long lastEnd, int written) {
        boolean stop = false;
        if (written == -1) {
            aborted.set(true);
            written = 0;
        }
        totalBytes += written;

        // The burst's bytes are split evenly across the bins it spans. For example, bins 3 to 5
        // with 900 bytes add 300 to each.
        int realStart = toBin(lastStart - transferStartMicros);
        int binIndex = clampBin(realStart);
        int realEnd = toBin(elapsedMicros = lastEnd - transferStartMicros);
        int binEnd = clampBin(realEnd);
        int binSize = written / (Math.abs(realStart - realEnd) + 1);

        for (int i = binIndex; i <= binEnd; ++i) {
            bins[i] += binSize;
        }
        Logs.info(logTag, elapsedMicros + ": " + threadIdx + " -> " + realStart + ", " + binIndex + ", " + realEnd + ", " + binEnd + " -> " + binSize + " (" + written + ")");

        // Sums the last ten bins, about the most recent second, across all threads.
        int sum = 0;
        for (int i = Math.max(0, binEnd - 9); i <= binEnd; ++i) {
            sum += bins[i];
        }

        // Grows the buffer fourfold when the recent sum is more than 64 buffers. For example,
        // bufferSize 1024 and a sum of 70000 (more than 65536) give 4096. After the first ten bins
        // it shrinks fourfold, to no less than 128, when the sum is under 4 buffers.
        if (sum > bufferSize * 64) {
            bufferSize *= 4;
            Logs.info(logTag, elapsedMicros + ": " + threadIdx + " -> Sum is: " + sum + ", increasing buffersize to: " + bufferSize);
        } else if (binEnd >= 10 && sum < bufferSize * 4 && bufferSize > 128) {
            bufferSize /= 4;
            if (bufferSize < 128) bufferSize = 128;
            Logs.info(logTag, elapsedMicros + ": " + threadIdx + " -> Sum is: " + sum + ", decreasing buffersize to: " + bufferSize);
        }

        // A limit of 0 disables that check. The byte limit counts warm-up bytes together with
        // measured bytes.
        if (transferTime > 0) {
            if (elapsedMicros > transferTime) {
                stop = true;
            }
        }
        if (transferBytes > 0) {
            if (totalBytes + bytesRead > transferBytes) {
                stop = true;
            }
        }

        if (totalBytes > 0) {
            result = "OK";
        }
        // Any positive transfer marks the result OK, but the return value still reports stop or
        // abort.
        return stop || aborted.get(); // Merge stop and aborted
    }

    protected abstract boolean open(ConnectionSocket workers);

    @Override
    public void setTarget(String target) {
        targetUrl = target;
    }

    protected abstract ConnectionSocket createConnection();

    protected abstract void downloadLoop(int threadIdx, ConnectionSocket worker, Buffer data);

    protected void logFailure(String text) {
        setStatusIfUnset(text);
        Logs.info(logTag, text);
    }

    /**
     * Warm-up accounting. It adds bytes, times from the first call, and returns true once this
     * thread's warm-up limit is reached. A value of -1 logs a read error and aborts.
     */
    synchronized boolean recordBytes(int bytes) {
        boolean stop = false;
        if (bytes == -1) {
            logFailure("read error");
            aborted.set(true);
            bytes = 0;
        }
        bytesRead += bytes;
        if (warmupStartNanos == 0) warmupStartNanos = microTime();
        elapsedNanos = microTime() - warmupStartNanos;
        // warm-up completed?
        final boolean doneTime = warmupTime > 0 && elapsedNanos >= warmupTime;
        final boolean doneBytes = warmupBytes > 0 && bytesRead >= warmupBytes;
        // Each thread that reaches the limit adds one hit. Threads that finish early wait on this
        // object until the last one arrives and calls notifyAll.
        if (doneTime || doneBytes) {
            ++warmupHits;
            stop = true;
        }
        if (!aborted.get()) {
            // threads should not start until all threads have finished warm-up phases
            if (stop && warmupHits < threadCount) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    aborted.set(true);
                    notifyAll();
                    return true;
                }
            } else {
                // all threads will wake up at almost the same time
                if (stop) notifyAll();
            }
        } else {
            // After an abort, notifyAll wakes any thread still waiting here or in awaitThreads.
            notifyAll();
            return true;
        }
        return stop;
    }

    @Override
    public void setWarmupTime(int ms) {
        warmupTime = ms;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void setWarmupBytes(int bytes) {
        warmupBytes = bytes;
    }

    @Override
    public boolean isSuccessful() {
        return !aborted.get();
    }

    @Override
    public void done() {

    }

    public String getTarget() {
        return targetUrl;
    }

    @Override
    public void setTransferTime(int transferTime) {
        this.transferTime = transferTime;
    }

    @Override
    public void execute() {
        markRunning();
        // isReady should pass first: threadCount sizes the threads array and transferTime sizes
        // the bins.
        threads = new Thread[threadCount];
        // analyze with 0.1 second resolution
        binCount = toBin(transferTime) + 1;
        bins = new long[binCount];
        for (int i = 0; i < binCount; i++) {
            bins[i] = 0;
        }
        for (int i = 0; i < threadCount; ++i) {
            // Every thread runs this object's run method, which finds its own index in threads.
            threads[i] = new Thread(this);
            threads[i].start();
        }
        try {
            for (int i = 0; i < threadCount; ++i) {
                threads[i].join();
            }
        } catch (Exception e) {
            logError("Thread join exception: ", e);
            result = "FAIL";
        }
        // Passes the start time, the last bin reached (clamped) and the bin totals; startTime
        // stays null if no thread reached the measured phase.
        session.analyze(startTime, clampBin(toBin(elapsedMicros)), bins);

        markDone();
    }

    public int getPort() {
        return port;
    }

    @Override
    public void setTransferBytes(int bytes) {
        transferBytes = bytes;
    }

    @Override
    public int getScore() {
        return PlaybackStats.bitrate(elapsedMicros, totalBytes);
    }

    @Override
    public void setBufferSize(int bytes) {
        bufferSize = bytes;
    }

    /**
     * Based on time when transferTime is set, otherwise on bytes. For example, warmupTime 1000,
     * transferTime 9000 and 5000 elapsed give 50. The value is capped at 99 and is 0 before the
     * first recordBytes call.
     */
    @Override
    public int getProgress() {
        synchronized (this) {
            double progress = 0L;
            if(warmupStartNanos != 0) {
                progress = (transferTime != 0)
                        ? (microTime() - warmupStartNanos) / (double) (warmupTime + transferTime)
                        : (bytesRead + totalBytes) / (double) (warmupBytes + transferBytes);
                if (progress < 0) {
                    progress = 0;
                }
                if (progress >= 1.0) {
                    progress = 0.99d;
                }
            }
            return (int) (progress * 100);
        }
    }

    @Override
    public synchronized int getTotalBytes() {
        return bytesRead + totalBytes;
    }

    @Override
    public void setSocketBufferSize(int socketBufferSize) {
        this.socketBufferSize = socketBufferSize;
    }

    @Override
    public synchronized int getBytesRead() {
        return bytesRead;
    }

    @Override
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Checks the settings in order and records only the first problem as status.
     */
    @Override
    public boolean isReady() {
        String error = null;
        if (targetUrl == null || targetUrl.length() == 0) {
            error = "Target empty";
        } else if (port == 0) {
            error = "Port is zero";
        } else if (warmupTime == 0 && warmupBytes == 0) {
            error = "No warmup parameter defined";
        } else if (transferTime == 0 && transferBytes == 0) {
            error = "No transfer parameter defined";
        } else if (threadCount < 1 || threadCount > 100) {
            error = "Number of threads error, current is: " + threadCount + ". Min 1 Max 100.";
        } else if (bufferSize == 0) {
            error = "Buffer size missing";
        }

        if (error != null) {
            setStatusIfUnset(error);
            return false;
        }

        return true;
    }

    @Override
    public PlaybackStats getSession() {
        return session;
    }

    public int getMaxBytes() {
        return transferBytes;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    public int getSocketBufferSize() {
        return socketBufferSize;
    }

    @Override
    public int getElapsedMicros() {
        return (int) elapsedMicros;
    }

    @Override
    public int getWarmupElapsed() {
        return (int) elapsedNanos;
    }

    /**
     * Is running in a different thread
     */
    @Override
    public void run() {
        // Scans threads for the current thread's id; if no entry matches, -1 is passed as the
        // index.
        long id = Thread.currentThread().getId();
        int i = 0;
        int threadIndex = -1;
        while (i < threadCount) {
            if (threads[i] != null && threads[i].getId() == id) {
                threadIndex = i;
                break;
            }
            i++;
        }

        runWorker(threadIndex);
    }

    /**
     * Data buffer for benchmark
     */
    protected static class Buffer {
        /**
         * Backing array, which may be larger than size after a resize to a smaller size.
         */
        private byte[] data;
        private int size;
        private int capacity;

        public Buffer(int size) {
            allocate(size);
        }

        /**
         * Updates the logical size and reallocates only when capacity is too small, so shrinking
         * keeps the existing array.
         */
        private void allocate(int size) {
            this.size = size;

            if (this.capacity >= size) return;

            data = new byte[size];
            this.capacity = size;
        }

        public void resize(int size) {
            allocate(size);
        }

        /**
         * True while a single write took at most 5000 microTime units, so the write loops keep
         * going until one write is slower.
         */
        public boolean isWithinWindow(long start, long end) {
            return end - start <= 5000;
        }

        public byte[] getData() {
            return data;
        }

        public int getSize() {
            return size;
        }

        public boolean hasSize(int size) {
            return size == this.size;
        }

    }
}
