/*
 * Keeps one instance per account, and for every upload URL both the speed of the latest finished
 * upload and running totals of bytes and milliseconds. onUploadFinished is the only writer: it
 * computes the speed, stores it and adds to the totals. The getters read these values back and
 * answer -1 for a URL with no finished upload.
 */
package app.messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.velsavan.iptv.model.FileInlineObject;
import logging.ErrorLogger;

/**
 * Per-account record of finished network tasks. The uploader reports each completed file here so
 * the measured throughput of every upload host is known (bytes per second of the last upload and
 * a running average).
 */
public class NetworkTaskManager {

    private static final Map<Integer, NetworkTaskManager> instances = new ConcurrentHashMap<>();

    private final int accountId;
    private final Map<String, Long> lastSpeedByHost = new ConcurrentHashMap<>();
    private final Map<String, long[]> totalsByHost = new ConcurrentHashMap<>();

    private NetworkTaskManager(int accountId) {
        this.accountId = accountId;
    }

    /**
     * Checks again under the class lock, so two threads asking for a new account at the same time
     * still share one instance.
     */
    public static NetworkTaskManager getInstance(int accountId) {
        NetworkTaskManager manager = instances.get(accountId);
        if (manager == null) {
            synchronized (NetworkTaskManager.class) {
                manager = instances.get(accountId);
                if (manager == null) {
                    manager = new NetworkTaskManager(accountId);
                    instances.put(accountId, manager);
                }
            }
        }
        return manager;
    }

    /** Records one finished upload of file to uploadUrl that took elapsedMs. */
    public void onUploadFinished(String uploadUrl, FileInlineObject file, long elapsedMs) {
        if (uploadUrl == null || file == null) {
            return;
        }
        // At least 1 ms, so an instant upload does not divide by zero.
        long millis = Math.max(1, elapsedMs);
        // Bytes per millisecond scaled to bytes per second: 2,000,000 bytes in 500 ms gives
        // 4,000,000 B/s.
        long speed = file.size * 1000 / millis;
        lastSpeedByHost.put(uploadUrl, speed);
        long[] totals = totalsByHost.get(uploadUrl);
        if (totals == null) {
            totals = new long[2];
            totalsByHost.put(uploadUrl, totals);
        }
        // Index 0 adds bytes and index 1 adds milliseconds. The lock on the array keeps a reader
        // from seeing one added without the other.
        synchronized (totals) {
            totals[0] += file.size;
            totals[1] += millis;
        }
        ErrorLogger.log("NetworkTaskManager", "account " + accountId + " uploaded " + file.size + " bytes to " + uploadUrl + " at " + speed + " B/s");
    }

    /** Bytes per second of the last upload to uploadUrl, or -1 if none finished yet. */
    public long getLastUploadSpeed(String uploadUrl) {
        Long speed = lastSpeedByHost.get(uploadUrl);
        return speed == null ? -1 : speed;
    }

    /** Average bytes per second over every upload to uploadUrl, or -1 if none finished yet. */
    public long getAverageUploadSpeed(String uploadUrl) {
        long[] totals = totalsByHost.get(uploadUrl);
        if (totals == null) {
            return -1;
        }
        synchronized (totals) {
            // Uses the totals, not a mean of the single speeds: 1,000,000 bytes in 1000 ms plus
            // 2,000,000 bytes in 500 ms gives 3,000,000 * 1000 / 1500 = 2,000,000 B/s.
            return totals[0] * 1000 / Math.max(1, totals[1]);
        }
    }
}
