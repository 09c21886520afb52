/*
 * Callbacks for connection events and speed reports; ThroughputMeter calls onSpeed with bytes per
 * second.
 */
package app.pool;

public interface SpeedListener {
    void onConnect();
    void onSpeed(long speed);
    void onMessage(String msg);
    void onReset();
    void onPause();
    void onResume();
}
