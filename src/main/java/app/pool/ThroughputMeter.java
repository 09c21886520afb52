package app.pool;

public class ThroughputMeter
{
    private long bytes;
    private long startTime = System.currentTimeMillis();
    private SpeedListener listener;

    public ThroughputMeter(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized, so bytes and startTime are updated together even when several threads add
     * bytes.
     */
    public synchronized void addBytes(long n) {
        bytes += n;
        long period = System.currentTimeMillis() - startTime;
        // The period is at least 1000 ms here, so period / 1000 is at least 1 and never divides by
        // zero.
        if (period >= 1000) {
            // Integer division drops part seconds: 2500 bytes over 1500 ms gives 2500 / 1 = 2500.
            listener.onSpeed(bytes / (period / 1000));
            startTime = System.currentTimeMillis();
            bytes = 0;
        }
    }
}
