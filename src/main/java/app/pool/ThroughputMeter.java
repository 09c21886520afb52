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
        // The period is at least 1000 ms here, so it never divides by zero.
        if (period >= 1000) {
            // Bytes per second over the whole period: 2500 bytes over 1500 ms gives 1666.
            listener.onSpeed(bytes * 1000 / period);
            startTime = System.currentTimeMillis();
            bytes = 0;
        }
    }
}
